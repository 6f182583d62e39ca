/*
 * Handles the retry and exit buttons of LoginOnAnotherDeviceActivity. Action 0 shows a connecting
 * state and retries the login by posting a fresh LoginBody on the default EventBus. Any other
 * action finishes the activity.
 */
package app.ui.listeners

import android.view.View
import com.bumptech.glide.d_2
import org.greenrobot.eventbus.EventBus
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.LoginBody
import com.braneto.gooddealgps.ui.activities.LoginOnAnotherDeviceActivity

class LoginRetryClickListener(
    val activity: LoginOnAnotherDeviceActivity,
    val action: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> { //Try again...
                // The retry runs only when d_2.L(activity) returns true. Otherwise the
                // network-not-available string goes to d_2.z0 and nothing is posted.
                if (d_2.L(activity)) {
                    activity.binding.subtitleView.setText(R.string.text_connecting_to_the_server)
                    activity.crossfadeViews(true)
                    // The body is stored on the activity as well as posted. Missing email or
                    // password extras become empty strings rather than null.
                    activity.loginBody = LoginBody (
                        activity.intent.getStringExtra("com.braneto.gooddeal.gps.EXTRA_EMAIL_OR_USERNAME")?:"",
                        activity.intent.getStringExtra("com.braneto.gooddeal.gps.EXTRA_PASSWORD")?:"",
                        true, false, 300, null)
                    EventBus.getDefault().post(activity.loginBody)

                } else d_2.z0(activity, activity.getString(R.string.error_network_not_available))
            }
            else -> activity.finish()//Exit
        }
    }
}
