/*
 * Sets a LoginOnAnotherDeviceActivity panel's visibility once an animation ends: mode 0 shows
 * rightPanel when visible is true and hides it otherwise, while any other mode applies the reverse
 * to leftPanel.
 */
package app.ui.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.braneto.gooddealgps.ui.activities.LoginOnAnotherDeviceActivity

class VisibilityAnimatorListener(
    @JvmField val activity: LoginOnAnotherDeviceActivity,
    @JvmField val visible: Boolean,
    @JvmField val mode: Int
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        when (mode) {
            0 -> {
                activity.binding.rightPanel.visibility =
                    if (visible) View.VISIBLE else View.GONE
            }
            else -> {
                activity.binding.leftPanel.visibility =
                    if (visible) View.GONE else View.VISIBLE
            }
        }
    }
}
