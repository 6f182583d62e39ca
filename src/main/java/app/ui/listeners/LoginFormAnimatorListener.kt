/*
 * Sets login-screen visibility once an animation ends. Mode 0 shows the progress layout when
 * showLayout is true and removes it otherwise. Any other mode shows the form scroll only when
 * showLayout is false, so one flag keeps the two views opposite.
 */
package app.ui.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import com.braneto.gooddealgps.ui.activities.LoginActivity

class LoginFormAnimatorListener(
    val loginActivity: LoginActivity,
    val showLayout: Boolean,
    val mode: Int) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        when (mode) {
            0 -> (loginActivity.binding.progressLayout as LinearLayout).visibility = if (showLayout) View.VISIBLE else View.GONE
            else -> (loginActivity.binding.formScroll as ScrollView).visibility = if (showLayout) View.GONE else View.VISIBLE
        }
    }
}
