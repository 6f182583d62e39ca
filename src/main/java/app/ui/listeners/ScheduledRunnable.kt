package app.ui.listeners

import org.greenrobot.eventbus.EventBus

import android.util.Log
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.belrovan.LogsFragment
import app.event2.LongKeyEvent
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.textfield.TextInputLayout
import java.io.IOException

/**
 * Dispatches on kind and casts target to the type that kind expects, so a kind paired with the
 * wrong target type throws ClassCastException when run.
 */
class ScheduledRunnable(
    val kind: Int,
    val target: Any,
) : Runnable {

    override fun run() {
        when (kind) {
            // Requests data for the selected vehicle, then repeats every five minutes.
            0 -> {
                val activity = target as BaseTrackingActivity
                if (activity.trackingPrefs.getCurrentVehicleId() != 0L) {
                    Log.d("GET_DATA_TIMER", "requesting vehicle data")
                    EventBus.getDefault().post(LongKeyEvent(activity.trackingPrefs.getCurrentVehicleId()))
                } else {
                    Log.d("GET_DATA_TIMER", "no vehicle selected")
                }
                // Reposts itself while handler is non-null, every 5 * 60 * 1000 = 300000 ms; only
                // removeCallbacks in onPause stops the loop.
                activity.handler?.postDelayed(this, 5 * 60 * 1000L)
            }

            // Refreshes the fragment on the UI thread, repeating every few minutes.
            1 -> {
                val fragment = target as LogsFragment
                fragment.appCompatActivity.runOnUiThread(TaskRunner(4, fragment))
                // The delay is computed in Int before widening, e.g. 15 minutes gives 900000 ms.
                fragment.handler?.postDelayed(this, (fragment.logIncrementMinutes * 60 * 1000).toLong())
            }

            // Clicks the view and resets its drawable state.
            3 -> {
                (target as TextInputLayout).passwordVisibilityToggleRequested(true)
            }

            // Fails the pending call with a timeout.
            5 -> {
                val cause = IOException("TIMEOUT")
                val pending = target as TaskCompletionSource<*>
                // The warning is logged only when trySetException returns true.
                if (pending.trySetException(cause)) Log.w("Rpc", "No response")
            }

            10 -> throw NullPointerException()

            // Notifies the dismiss listener.
            14 -> {
                val listener = target as DialogFragment
                listener.dialog?.let { listener.onDismiss(it) }
            }

            15 -> (target as FragmentManager).executePendingTransactions()

            21 -> (target as Toolbar).showOverflowMenu()

            // Runs the pending item animations.
            23 -> {
                val recyclerView = target as RecyclerView
                recyclerView.itemAnimator?.runPendingAnimations()
            }
        }
    }
}
