/*
 * Click handler that re-sends a co-driver login built from the activity's intent extras. It
 * switches the subtitle to the logging-in message, shows progress, and posts a LoginBody with
 * coDriver set on the default EventBus.
 */
package app.ui.listeners

import org.greenrobot.eventbus.EventBus

import android.view.View
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.LoginBody
import com.braneto.gooddealgps.ui.activities.CoDriverLoginOnAnotherDeviceActivity
import com.bumptech.glide.d_2

/**
 * Mode 0 repeats the login with isSignAnyway = true. Any other mode just closes the
 * screen.
 */
class CoDriverLoginAnotherDeviceClickListener(
    private val activity: CoDriverLoginOnAnotherDeviceActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // The retry starts only when d_2.L(activity) is true. Otherwise the
                // network-not-available string is passed to d_2.z0 and nothing is posted.
                if (d_2.L(activity)) {
                    with(activity.binding) {
                        subtitleView.setText(R.string.msg_loging_in_another_device)
                        activity.showProgress(true)
                        EventBus.getDefault().post(
                            LoginBody(
                                emailOrUsername = activity.intent.getStringExtra("com.braneto.gooddeal.gps.EXTRA_EMAIL_OR_USERNAME")
                                    ?: "",
                                password = activity.intent.getStringExtra("com.braneto.gooddeal.gps.EXTRA_PASSWORD") ?: "",
                                isSignAnyway = true,
                                coDriver = true,
                                mobAppDateVersion = 300,
                                driverUserId = activity.prefs.driverUserId
                            )
                        )
                    }
                } else {
                    d_2.z0(activity, activity.getString(R.string.error_network_not_available))
                }
            }

            else -> {
                activity.finish()
            }
        }
    }

}
