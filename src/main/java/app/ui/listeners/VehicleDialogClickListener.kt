/*
 * A dialog button handler that passes the stored vehicle to the activity's selectVehicle. Both
 * mode branches do the same thing, and the index of the pressed button is ignored.
 */
package app.ui.listeners

import android.content.DialogInterface
import com.braneto.gooddealgps.ui.activities.VehiclesActivity
import model.VehicleItem

class VehicleDialogClickListener(private val activity: VehiclesActivity, private val item: VehicleItem, private val mode: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                activity.selectVehicle(item)
            }
            else -> {
                activity.selectVehicle(item)
            }
        }
    }
}
