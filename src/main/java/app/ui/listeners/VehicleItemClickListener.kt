/*
 * Handles a tap on a row of the vehicle list by reading the VehicleItem at that position and
 * showing one of four AlertDialogs. An available vehicle with no current vehicle id stored in
 * prefs gets a set-vehicle confirmation handled by VehicleDialogClickListener action 0. Otherwise,
 * a stored co-driver token and id with the driver view perspective off lead to a warning only.
 * Failing that, a co-driver confirmation uses VehicleDialogClickListener action 1. An unavailable
 * vehicle gets an explanation instead.
 */
package app.ui.listeners

import android.view.View
import android.widget.AdapterView
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.VehiclesActivity
import model.VehicleItem

class VehicleItemClickListener(private val activity: VehiclesActivity) :
    AdapterView.OnItemClickListener {

    override fun onItemClick(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
        // The item is cast to a nullable VehicleItem, and the !! on the next line throws
        // NullPointerException if the adapter returns null. An item of another type throws
        // ClassCastException here.
        val clickedItem = adapterView.adapter.getItem(position) as VehicleItem?

        val isAvailable = clickedItem!!.available
        val clickedVehicleName = clickedItem.plateNumber
        val clickedVehicleNumber = clickedItem.vehicleCompanyNo
        if (isAvailable) {
            // Only a current vehicle id of 0 shows the plain set-vehicle dialog. Any other id
            // leads to the co-driver checks below.
            if (activity.prefs.getCurrentVehicleId() == 0L) {
                val builder = AlertDialog.Builder(activity)
                // The title is formatted with the company number, and the message with that number
                // and then the plate number.
                builder.setTitle(activity.getString(R.string.set_vehicle_dialog_title, clickedVehicleNumber))
                builder.setMessage(
                    activity.getString(
                        R.string.set_vehicle_dialog_msg,
                        clickedVehicleNumber,
                        clickedVehicleName
                    )
                )
                builder.setPositiveButton(
                    R.string.set_vehicle_dialog_positive_option,
                    VehicleDialogClickListener(
                        activity,
                        clickedItem,
                        0
                    )
                )
                // DialogCancelListener(27) cancels the dialog, as every value except 12 does.
                builder.setNegativeButton(
                    R.string.set_vehicle_dialog_negative_option,
                    DialogCancelListener(27)
                )
                val dialog = builder.create()
                dialog.show()
            } else {
                // All three conditions must hold: a non-empty co-driver token, a non-empty
                // co-driver id, and the driver view perspective off. The assign button is then
                // hidden before the warning. For example, a token and id with the perspective on
                // skip this and offer the co-driver dialog.
                if (activity.prefs.getCoDriverToken().length > 0 && activity.prefs.getCoDriverId().length > 0 && !activity.prefs.isDriverViewPerspective()) {
                    (activity.binding.assignEldButton as Button).visibility = View.GONE
                    val title = activity.getString(R.string.warning)
                    val message =
                        activity.getString(R.string.change_vehicle_message_warning)
                    val builder = AlertDialog.Builder(
                        activity,
                        R.style.AppCompatAlertDialogStyle
                    )
                    // The warning has only an OK button, which cancels, so no vehicle change
                    // happens on this path.
                    builder.setIcon(R.drawable.ic_error_outline_red_24dp)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(
                            R.string.generic_ok_button,
                            DialogCancelListener(19)
                        )
                    val dialog = builder.create()
                    // Being cancelable lets back or an outside tap close the warning as well as
                    // OK.
                    dialog.setCancelable(true)
                    dialog.show()
                } else {
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(
                        activity.getString(
                            R.string.set_co_driver_vehicle_dialog_title,
                            clickedVehicleNumber
                        )
                    )
                    builder.setMessage(
                        activity.getString(
                            R.string.set_co_driver_vehicle_dialog_msg,
                            clickedVehicleNumber,
                            clickedVehicleName
                        )
                    )
                    // The co-driver path reuses VehicleDialogClickListener with action 1 and the
                    // same clicked item.
                    builder.setPositiveButton(
                        R.string.set_vehicle_dialog_positive_option,
                        VehicleDialogClickListener(
                            activity,
                            clickedItem,
                            1
                        )
                    )
                    builder.setNegativeButton(
                        R.string.set_vehicle_dialog_negative_option,
                        DialogCancelListener(28)
                    )
                    val dialog = builder.create()
                    dialog.show()
                }
            }
        } else {
            val reason = clickedItem.usedByDriver
            // isNullOrEmpty picks the format string. For plate AB12, number 7 and driver D, the
            // first argument is "AB12 (7) " with a trailing space, and D follows. A null or empty
            // usedByDriver uses the one-argument message.
            val message = if (!reason.isNullOrEmpty()) {
                String.format(
                    activity.getString(R.string.unavailable_vehicle_message1),
                    "$clickedVehicleName ($clickedVehicleNumber) ",
                    reason
                )
            } else {
                String.format(
                    activity.getString(R.string.unavailable_vehicle_message),
                    "$clickedVehicleName ($clickedVehicleNumber) "
                )
            }
            val title = activity.getString(R.string.unavailable_vehicle)
            val builder = AlertDialog.Builder(
                activity,
                R.style.AppCompatAlertDialogStyle
            )
            builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                    R.string.generic_ok_button,
                    DialogCancelListener(15)
                )
            val dialog = builder.create()
            dialog.setCancelable(true)
            dialog.show()
        }
    }
}
