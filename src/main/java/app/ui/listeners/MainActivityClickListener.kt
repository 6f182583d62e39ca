/*
 * Handles taps on MainActivity controls, with mode choosing the action: 0 opens
 * CoDriverLoginActivity, 1 starts the logout check, 2 warns about or confirms leaving the vehicle,
 * 3 calls toggleDriverView only while driverViewPerspective is false and any other mode only while
 * it is true. Dialogs built here are non-cancelable, so they close only through their buttons'
 * listeners.
 */
package app.ui.listeners

import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.CoDriverLoginActivity
import com.braneto.gooddealgps.ui.activities.MainActivity
import com.bumptech.glide.d_2

class MainActivityClickListener(
    val activity: MainActivity,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View)
    {
        when (mode)
        {
            0 -> {
                // Only a non-zero currentVehicleId opens the co-driver login; 0 shows a long toast
                // instead.
                if (activity.prefs.currentVehicleId != 0L)
                {
                    activity.startActivity(Intent(activity, CoDriverLoginActivity::class.java))
                }
                else
                {
                    val text = activity.getString(R.string.co_driver_during_in_use_trip)
                    val duration = Toast.LENGTH_LONG
                    val toast = Toast.makeText(activity, text, duration)

                    // Toast.setGravity has no effect on text toasts from API 30 (R), so it is
                    // applied only below that level.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    }

                    toast.show()
                }
            }
            1 -> {
                // When d_2.L returns false, checkLogoutConditions is not called and the
                // network-unavailable string is passed to d_2.z0.
                if (d_2.L(activity))
                {
                    activity.checkLogoutConditions(true)
                }
                else
                {
                    val string = activity.getString(R.string.error_network_not_available)

                    d_2.z0(activity, string)
                }
            }
            2 -> {
                // Event types 13, 31 and 32 get an OK-only swap warning; any other type gets a
                // Yes/No confirmation whose Yes runs MainActivityDialogClickListener mode 6, which
                // posts a SwitchDriversBody.
                if (activity.prefs.driverEventType == 13 || activity.prefs.driverEventType == 31 || activity.prefs.driverEventType == 32)
                {
                    val title = activity.getString(R.string.warning)
                    val message = activity.getString(R.string.swap_drivers_warning)
                    val style = R.style.AlertDialogStyle

                    val builder = AlertDialogBuilder(activity, style).apply {
                        setIcon(R.drawable.ic_permission)
                        setTitle(title)
                        setMessage(message)

                        setPositiveButton(R.string.common_ok, DialogCancelListener(19))
                    }

                    builder.create().apply {
                        setCancelable(false)
                        show()
                    }
                }
                else
                {
                    val title = activity.getString(R.string.left_van)
                    val message = activity.getString(R.string.confirmation_question)
                    val builder = AlertDialogBuilder(activity).apply {
                        setTitle(title)
                        setMessage(message)

                        setPositiveButton(R.string.common_yes, MainActivityDialogClickListener(activity, 6))
                        setNegativeButton(R.string.common_no, DialogCancelListener(17))
                    }

                    builder.create().apply {
                        setCancelable(false)
                        show()
                    }
                }
            }
            3 -> {
                // Checking the preference first means tapping the perspective that is already
                // active does nothing.
                if (!activity.prefs.driverViewPerspective)
                {
                    activity.toggleDriverView()
                }
            }
            else -> {
                if (activity.prefs.driverViewPerspective)
                {
                    activity.toggleDriverView()
                }
            }
        }
    }
}
