/*
 * When a panel animation ends, sets its final visibility: mode 0 makes rightPanel VISIBLE when
 * visible is true and GONE otherwise, while any other mode applies the inverse to leftPanel.
 */
package app.ui.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.braneto.gooddealgps.ui.activities.CoDriverLoginOnAnotherDeviceActivity

class CoDriverLoginOnAnotherDeviceAnimatorListener(
    private val activity: CoDriverLoginOnAnotherDeviceActivity,
    private val visible: Boolean,
    private val mode: Int
) :
    AnimatorListenerAdapter() {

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
