/*
 * At the end of a show/hide animation, sets the final visibility: mode 0 shows progressLayout when
 * visible is true, and any other mode hides formScroll when visible is true.
 */
package app.ui.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.braneto.gooddealgps.ui.activities.CoDriverLoginActivity

class CoDriverLoginFormAnimatorListener(
    private val activity: CoDriverLoginActivity,
    private val visible: Boolean,
    private val mode: Int
) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        when (mode) {
            0 -> {
                activity.binding.progressLayout.visibility = if (visible) View.VISIBLE else View.GONE
            }

            else -> {
                activity.binding.formScroll.visibility = if (visible) View.GONE else View.VISIBLE
            }
        }
    }

}
