package listeners

import androidx.appcompat.app.AlertDialog
import java.util.Timer
import java.util.TimerTask

/**
 * Closes an HOS alarm dialog once the timer fires (MainActivity.showDelayedDialog schedules it
 * 60 s after the dialog is shown), then stops the timer. It runs on the timer's thread;
 * Dialog.dismiss hands the work to the dialog's own thread.
 */
class CheckChangeListener(private val dialog: AlertDialog?, private val timer: Timer) : TimerTask() {

    override fun run() {
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
        timer.cancel()
    }
}
