/*
 * Dispatches a back-gesture callback by kind: 0 calls ChartPoint.handleBack, 1 runs a no-argument
 * function, 2 calls F, any other kind runs a Runnable.
 */
package app.back

import android.window.OnBackInvokedCallback
import d.F

/**
 * The target's type must match kind, or the cast throws ClassCastException when back is invoked.
 */
class BackCallbackAdapter(val kind: Int, val target: Any) : OnBackInvokedCallback {
    override fun onBackInvoked() {
        when (kind) {
            0 -> {
                (target as ChartPoint).handleBack()
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val function = target as () -> Unit
                function.invoke()
            }
            2 -> {
                (target as F).F()
            }
            else -> {
                (target as Runnable).run()
            }
        }
    }
}
