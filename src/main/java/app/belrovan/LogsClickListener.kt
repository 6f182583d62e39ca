/*
 * Handles several clicks on the logs screen, with mode choosing the action. Modes open a new DVIR
 * for the first log, forward a click to the settings row, confirm turning off a special driving
 * condition, open unidentified logs, or open the duty status update. Any other mode opens
 * vehicles, routed through a check on stored version values. Every branch reads state from the
 * LogsFragment it was built with.
 */
package app.belrovan

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.registration.net.RealmHelper
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity
import com.braneto.gooddealgps.ui.activities.UnidentifiedLogsActivity
import com.braneto.gooddealgps.ui.activities.VehiclesActivity
import com.bumptech.glide.d_2
import app.ui.listeners.DialogCancelListener
import app.ui.listeners.DialogClickHandler
import app.event.LogBase

class LogsClickListener(val fragment: LogsFragment, val mode: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                val logs = fragment.allLogs
                // Mode 0 does nothing on an empty or null list, or when the first log's id is 0.
                if (logs != null && logs.size > 0) {
                    if (fragment.allLogs!![0] != null &&
                        (RealmHelper.elementAt(fragment.allLogs, 0) as LogBase).getIdLog() != 0L
                    ) {
                        // NEW_DVIR true together with the first log's id as LOG_ID is what
                        // NewOrEditDVIRActivity receives.
                        val intent = Intent(fragment.appCompatActivity, NewOrEditDVIRActivity::class.java).apply {
                            putExtra("com.braneto.gooddeal.gps.NEW_DVIR", true)
                            putExtra(
                                "com.braneto.gooddeal.gps.LOG_ID",
                                (RealmHelper.elementAt(fragment.allLogs, 0) as LogBase).getIdLog()
                            )
                        }
                        fragment.startActivity(intent)
                    }
                }
            }
            // Mode 1 only acts while the device time is valid; otherwise the click is dropped.
            1 -> if (!fragment.deviceTimeInvalid) {
                fragment.binding!!.logSettingsRow.performClick()
            }
            2 -> {
                // A maxDutyHours of exactly 1 picks the personal conveyance label; any other value
                // picks yard move. The chosen label fills both the title and the message format
                // strings.
                val string = if (fragment.maxDutyHours == 1 ) {
                    fragment.getString(R.string.personal_conveyance)
                } else {
                    fragment.getString(R.string.yard_move)
                }
                AlertDialog.Builder(
                    fragment.appCompatActivity,
                    R.style.AppAlertDialogTheme
                ).apply {
                    setIcon(R.drawable.hour)
                    setTitle(String.format(fragment.getString(R.string.disable_special_driving_condition), string))
                    setMessage(String.format(
                        fragment.getString(R.string.disable_special_driving_condition_message),
                        string
                    ))
                    // Accept goes to DialogClickHandler with code 9 and the fragment; cancel goes
                    // to DialogCancelListener with code 8.
                    setPositiveButton(fragment.getString(R.string.accept), DialogClickHandler(
                        9,
                        fragment
                    ))
                    setNegativeButton(R.string.cancel, DialogCancelListener(
                        8
                    ))
                }.create().show()
            }
            3 -> {
                fragment.startActivity(
                    Intent(
                        fragment.appCompatActivity,
                        UnidentifiedLogsActivity::class.java
                    )
                )
            }
            // Modes 4 and 5 take the same path.
            4 -> {
                fragment.openDutyStatusUpdate()
            }
            5 -> {
                fragment.openDutyStatusUpdate()
            }
            else -> {
                val intent = Intent(fragment.appCompatActivity, VehiclesActivity::class.java)
                // Both reads default to 1, so with no stored values the version is not above 300
                // and a0 is called directly.
                if (300 < fragment.prefs.sharedPreferences.getInt("current_app_version_code", 1)) {
                    // With a version above 300, a counter below 6 still calls a0; e.g. version 305
                    // and counter 3 calls a0, while counter 6 calls d_2.t0 instead and the
                    // vehicles intent is never used.
                    if (fragment.prefs.sharedPreferences.getInt("update_counter_version:300", 1) < 6) {
                        fragment.a0(1, intent)
                    } else {
                        d_2.t0(
                            fragment.prefs.sharedPreferences.getInt("current_app_version_code", 1),
                            fragment.appCompatActivity,
                            fragment.prefs
                        )
                    }
                } else {
                    fragment.a0(1, intent)
                }
            }
        }
    }
}
