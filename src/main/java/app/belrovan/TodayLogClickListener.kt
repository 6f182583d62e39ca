/*
 * On click, opens today's log details unless one of two toasts blocks it. An invalid device time
 * shows an error toast; otherwise, if checkChanges is set and the driver is ELD compliant, a toast
 * says events were changed by someone else. Only when neither applies does LogDetailsActivity
 * start with today's date label, logId and reCertify.
 */
package app.belrovan

import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.View
import app.registration.net.RealmHelper
import app.dialogs2.TimeZoneUtils
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.LogDetailsActivity

class TodayLogClickListener(
    val fragment: LogsFragment,
    val checkChanges: Boolean,
    val logId: Long,
    val reCertify: Boolean
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (fragment.deviceTimeInvalid) {
            RealmHelper.makeToast(
                fragment,
                R.string.error_detected_with_device_time_date_message,
                "getString(R.string.error…device_time_date_message)",
                fragment.appCompatActivity,
                1
            ).apply {
                // Centering is set only below API 30, since text toasts ignore gravity from that
                // level on.
                if (Build.VERSION.SDK_INT < 30) setGravity(
                    Gravity.CENTER_VERTICAL,
                    0,
                    0
                )
            }.show()
        } else {
            // Both conditions are needed; with checkChanges set for a driver who is not compliant,
            // the details still open.
            if (checkChanges && fragment.prefs.isDriverEldCompliant()) {
                RealmHelper.makeToast(
                    fragment,
                    R.string.events_changed_by_other,
                    "getString(R.string.events_changed_by_other)",
                    fragment.appCompatActivity,
                    1
                ).apply {
                    if (Build.VERSION.SDK_INT < 30) setGravity(
                        Gravity.CENTER_VERTICAL,
                        0,
                        0
                    )
                }.show()
            } else {
                // The DATE label comes from getDayLabel with 0 and the fragment's time zone, and
                // TODAY_LOG is always true on this path.
                val intent = Intent(fragment.appCompatActivity, LogDetailsActivity::class.java).apply {
                    putExtra(
                        "com.braneto.gooddeal.gps.DATE",
                        TimeZoneUtils.getDayLabel(0, fragment.timeZone)
                    )
                    putExtra("com.braneto.gooddeal.gps.TODAY_LOG", true)
                    putExtra("com.braneto.gooddeal.gps.LOG_ID", logId)
                    putExtra("com.braneto.gooddeal.gps.RE_CERTIFY", reCertify)
                }
                fragment.startActivity(intent)
            }
        }
    }
}
