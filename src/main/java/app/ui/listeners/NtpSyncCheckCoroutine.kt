/*
 * Checks the phone clock against an NTP offset. run suspends while fetchNtpOffset runs on the IO
 * dispatcher, then resumes in the caller's context. There it shows a non-cancelable alert with the
 * difference, or only logs when the offset is null.
 */
package app.ui.listeners

import android.util.Log
import androidx.appcompat.app.AlertDialog
import app.dialogs2.DialogClickListener
import app.dialogs2.fetchNtpOffset
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.MainActivity
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NtpSyncCheckCoroutine(private val activity: MainActivity) {

    suspend fun run() {
        val ntpOffset = withContext(Dispatchers.IO) {
            fetchNtpOffset(activity.ntpSyncChecker)
        }

        // A non-null offset is treated as a mismatch, while null takes the synchronized path.
        if (ntpOffset != null) {
            Log.d("NTP-Sync", "Phone time is NOT synchronized, difference: $ntpOffset ms")
            // abs gives the same text whether the phone is ahead or behind. For example, 3,723,500
            // ms gives 1 hour, 62 % 60 = 2 minutes and 3723 % 60 = 3 seconds.
            val duration = abs(ntpOffset)
            val hours = TimeUnit.MILLISECONDS.toHours(duration)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(duration) % 60
            val seconds = TimeUnit.MILLISECONDS.toSeconds(duration) % 60

            // Zero parts are dropped and commas go only between present parts, so an offset under
            // one second yields an empty string.
            val timeDiff = buildString {
                if (hours > 0) append("${hours} hours")
                if (minutes > 0) {
                    if (isNotEmpty()) append(", ")
                    append("${minutes} minutes")
                }
                if (seconds > 0) {
                    if (isNotEmpty()) append(", ")
                    append("${seconds} seconds")
                }
            }

            AlertDialog.Builder(activity)
                .setTitle(R.string.title_alert)
                .setMessage(activity.getString(R.string.message_ntp_mismatch, timeDiff))
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, DialogClickListener(activity, 1))
                .show()
        } else {
            Log.d("NTP-Sync", "Phone time is synchronized with NTP server, difference: $ntpOffset ms")
        }
    }
}
