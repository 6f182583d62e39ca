package app.ui.listeners

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat
import com.braneto.gooddealgps.ui.activities.MainActivity
import com.braneto.gooddealgps.ui.activities.SyncDataActivity
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.textfield.TextInputLayout
import app.dialogs2.TimeZoneUtils
import app.belrovan.LogsFragment
import org.greenrobot.eventbus.EventBus
import app.event2.FlagEvent
import app.event2.ChangeEventsState
import app.logs.EventLogUtils

/**
 * Runs one action chosen by kind on target. Each kind casts target to its own type, so a
 * mismatched pair throws ClassCastException. Any kind not listed treats target as an Activity.
 */
class TaskRunner(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val flag = (target as ChangeEventsState).finished
                EventBus.getDefault().post(FlagEvent(flag))
            }
            1 -> {
                val target = target as MainActivity
                target.backPressedOnce = false
            }
            4 -> {
                val target = target as LogsFragment
                try {
                    // A set skipChecks makes this run skip all checks and clears the flag, so only
                    // one run is skipped.
                    if (!target.skipChecks) {
                        target.timeCounter += target.prefs.driverLogIncrement
                        // The counter grows by the log increment on each run. It restarts at 0 when it
                        // reaches 30, so a step of 5 refreshes on every sixth run.
                        if (target.timeCounter == 30) {
                            target.timeCounter = 0
                            // Periodic refresh, depending on the user type
                            val userType = target.userType
                            if (userType == 14 || userType == 32) {
                                com.bumptech.glide.c_2.d(
                                    target.appCompatActivity,
                                    target.realmDB,
                                    target.allLogs
                                )
                            } else if (userType == 11 || userType == 12 || userType == 31) {
                                com.bumptech.glide.c_2.e(
                                    target.appCompatActivity,
                                    target.realmDB
                                )
                            }
                        }
                        // The match is plain string equality, so dateString must hold the same
                        // "E, MMM d" text in the same time zone for it to succeed.
                        val currentDate = TimeZoneUtils.formatDate(
                            System.currentTimeMillis(),
                            "E, MMM d", target.timeZone
                        )
                        val tempDate: String?
                        tempDate =
                            if (target.allLogs!!.size > 0 && target.allLogs!![0] != null) target.allLogs!![0]!!.dateString else null
                        // First log record is from today: reset the chart and refresh the panel
                        if (target.allLogs!!.size > 0 && tempDate != null && currentDate == tempDate) {
                            (target.binding!!.lineChart as LineChart).clear()
                            target.chartLabels.clear()
                            target.chartDataSets.clear()
                            target.lastEventId = 0L
                            target.endTime = 0L
                            target.drvDutyDurationInSeconds = 0L
                            target.eventCount = 0L
                            target.refreshViews()
                            target.syncPendingEvents() //Post pending events
                        } else {
                            // Otherwise stop the periodic task and open the synchronization screen
                            target.handler?.removeCallbacks(target.handlerTask!!)
                            if (com.bumptech.glide.d_2.L(target.appCompatActivity)) {
                                EventLogUtils.requestLogs(
                                    target.appCompatActivity,
                                    false,
                                    target.prefs.driverEventType,
                                    false
                                )
                                // A co-driver sync is requested only when a co-driver name is
                                // stored. It passes true as the last argument, where the driver's
                                // own request passes false.
                                if (target.prefs.coDriverName.isNotEmpty()) EventLogUtils.requestLogs(
                                    target.appCompatActivity,
                                    false,
                                    target.prefs.coDriverEventType, true
                                )
                                target.startActivity(
                                    Intent(
                                        target.appCompatActivity,
                                        SyncDataActivity::class.java
                                    )
                                )
                            }
                        }
                    } else target.skipChecks = false
                } catch (ignored: Exception) {
                }
            }
            6 -> {
                val target = target as View
                val imm =
                    target.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(target, 0)
            }
            11 -> {
                val target = target as TextInputLayout
                target.editText?.requestLayout()
            }
            12 -> {
                val target = target as ComponentActivity
                target.invalidateOptionsMenu()
            }
            else -> {
                val target = target as Activity
                // A finishing activity is not recreated.
                if (!target.isFinishing) {
                    ActivityCompat.recreate(target)
                }
            }
        }
    }
}
