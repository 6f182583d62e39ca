/*
 * Handles toggling of the driver and mechanic checkboxes on the DVIR sign fragment. Type DRIVER
 * stores the state in driverChecked and in the host activity's trailerInspected, and any other
 * type stores it in mechanicChecked and certified.
 */
package app.belrovan

import android.widget.CompoundButton
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity

class DvirCheckedChangeListener(
    private val owner: DvirSignFragment,
    private val type: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (type) {
            DRIVER -> {
                owner.driverChecked = isChecked
                if (owner.signListener != null) {
                    (owner.signListener as NewOrEditDVIRActivity).trailerInspected = isChecked
                }
                // Checking one box unchecks the other, which fires that box's listener with false
                // and clears its flags too. This step needs the fragment's view to exist.
                if (isChecked) owner.binding!!.mechanicCheckBox.isChecked = false
            }
            else -> {
                owner.mechanicChecked = isChecked
                if (owner.signListener != null) {
                    (owner.signListener as NewOrEditDVIRActivity).certified = isChecked
                }
                if (isChecked) owner.binding!!.driverCheckBox.isChecked = false
            }
        }
    }

    companion object {
        const val DRIVER = 0
    }
}
