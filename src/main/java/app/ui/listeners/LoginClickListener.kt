/*
 * Routes taps on login-screen controls by the action code fixed at construction. Codes 0 and 1
 * start other activities, 2 and 3 open documents through the activity's openUrl, and any other
 * code starts a login attempt.
 */
package app.ui.listeners

import android.content.Intent
import android.view.View
import com.braneto.gooddealgps.ui.activities.CreateAccountActivity
import com.braneto.gooddealgps.ui.activities.ForgotPasswordActivity
import com.braneto.gooddealgps.ui.activities.LoginActivity

class LoginClickListener(
    val activity: LoginActivity,
    val action: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            // 0 is the forgot-password link and 1 the create-account link (LoginActivity).
            0 -> activity.startActivity(Intent(activity, ForgotPasswordActivity::class.java))
            1 -> activity.startActivity(Intent(activity, CreateAccountActivity::class.java))
            // Codes 2 and 3 pass a document-viewer address to openUrl: the terms file here and the
            // privacy policy file on the next line.
            2 -> activity.openUrl("http://docs.google.com/gview?embedded=true&url=https://portal.example/Terms/TC.pdf")
            3 -> activity.openUrl("http://docs.google.com/gview?embedded=true&url=https://portal.example/Terms/PrivacyPolicy.pdf")
            else -> activity.attemptLogin()
        }
    }
}
