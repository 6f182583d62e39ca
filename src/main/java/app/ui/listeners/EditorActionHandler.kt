/*
 * Routes the keyboard Done action of a login field to attemptLogin, on CoDriverLoginActivity when
 * mode is 0 or on LoginActivity for any other mode.
 */
package app.ui.listeners

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.braneto.gooddealgps.ui.activities.CoDriverLoginActivity
import com.braneto.gooddealgps.ui.activities.LoginActivity

class EditorActionHandler(@JvmField val activity: BaseTrackingActivity, @JvmField val mode: Int) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        return when (mode) {
            0 -> (activity as CoDriverLoginActivity).run {
                // Only IME_ACTION_DONE is handled; true marks it consumed, while false for any
                // other action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin()
                    return@run true
                }
                return@run false
            }
            else -> (activity as LoginActivity).run {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin()
                    return@run true
                }
                return@run false
            }
        }
    }
}
