/*
 * Handles a tap on a row of LogDetailsAdapter, choosing the action from the row's view type.
 * Daylight rows show an alert with the item's warning text. Violation rows open an HosErrorDialog
 * with the violation type, message and formatted start and end times. Duty rows go to the
 * reclassify, remark-only edit, current-status update or full edit screens. The adapter supplies
 * logId, todayLog and the context for every dialog and intent, and its showMessageDialog covers
 * rows awaiting co-driver approval; permission flags are read from SharedPreferences at tap time,
 * not bind time.
 */
package app.solretix

import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.ui.listeners.DialogCancelListener
import app.dialogs.HosErrorDialog
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.EditDutyStatusActivity
import com.braneto.gooddealgps.ui.activities.ReclassifyDutyStatusActivity
import com.braneto.gooddealgps.ui.activities.UpdateCurrentDutyStatusActivity
import model.LogDetailsItemInSeconds

/**
 * A new instance is made for every bound row, so item and editingLastEvent match the row the user
 * tapped. prefs, item and adapter are assigned in the init block.
 */
class SolreTixClickListener internal constructor(private val actionType: Int, prefs: DriverSettingsStore, item: LogDetailsItemInSeconds, adapter: LogDetailsAdapter, private val editingLastEvent: Boolean) : View.OnClickListener {
    private val prefs: DriverSettingsStore
    private val item: LogDetailsItemInSeconds
    private val adapter: LogDetailsAdapter
    override fun onClick(v: View?) {
        val prefs = prefs
        val item = item
        val adapter = adapter
        val actionType = actionType
        // All dialogs and activities start from the adapter's context, so it must be an activity.
        // The violation branch also casts it to AppCompatActivity to get its fragment manager.
        val context = adapter.appContext
        // actionType is the row's view type: 0 daylight message, 1 violation message, 2 duty event
        when (actionType) {
            0 -> {
                val builder = AlertDialogBuilder(context)
                builder.setTitle(context.getString(R.string.daylight_time))
                builder.setMessage(item.dayLightWarningMessage)
                builder.setPositiveButton(android.R.string.ok, DialogCancelListener(0))
                builder.setIcon(R.drawable.ic_time)
                builder.show()
            }
            1 -> {
                val message = item.violationMessage
                val startTimeTxt = context.getString(R.string.start_time) + context.getString(R.string.text_separator)
                // The start line adds the date in "E, MMM d" form after the zone abbreviation,
                // while the end line carries only the time and zone.
                val startDateTxt = TimeZoneUtils.formatTimeWithSeconds(item.startTime, item.timeZone) + context.getString(R.string.text_separator) + TimeZoneUtils.getTimeZoneAbbreviation(item.timeZone) + " (" + TimeZoneUtils.formatDate(item.startTime, "E, MMM d", item.timeZone) + ")"
                val endTimeTxt = context.getString(R.string.end_time) + context.getString(R.string.text_separator)
                val endDateTxt = TimeZoneUtils.formatTimeWithSeconds(item.endTime, item.timeZone) + context.getString(R.string.text_separator) + TimeZoneUtils.getTimeZoneAbbreviation(item.timeZone)
                val dialog = HosErrorDialog()
                val args = Bundle()
                args.putInt("com.braneto.gooddeal.gps.EXTRA_HOS_VIOLATION_TYPE", item.hosType)
                args.putString("com.braneto.gooddeal.gps.EXTRA_HOS_ERROR_MESSAGE", message)
                args.putString("com.braneto.gooddeal.gps.EXTRA_START_TIME", startTimeTxt + startDateTxt)
                args.putString("com.braneto.gooddeal.gps.EXTRA_END_TIME", endTimeTxt + endDateTxt)
                dialog.setArguments(args)
                dialog.show((context as AppCompatActivity).supportFragmentManager, "tag")
            }
            2 -> {
                val logId = adapter.logId
                val todayLog = adapter.todayLog
                // Co-driver keys apply only when both the co-driver token and id are non-empty and
                // the store is not in driver view perspective; otherwise the driver keys are read.
                // A missing key means editing is allowed and reclassifying is not.
                val editLogsAllowed = if (prefs.getCoDriverToken().length > 0 && prefs.getCoDriverId().length > 0 && !prefs.isDriverViewPerspective()) (prefs.sharedPreferences as SharedPreferences).getBoolean("co_driver_edit_logs_allowed", true) else (prefs.sharedPreferences as SharedPreferences).getBoolean("driver_edit_logs_allowed", true)
                val reclassifyDrivingAllowed = if (prefs.getCoDriverToken().length > 0 && prefs.getCoDriverId().length > 0 && !prefs.isDriverViewPerspective()) (prefs.sharedPreferences as SharedPreferences).getBoolean("co_driver_reclassify_driving_allowed", false) else (prefs.sharedPreferences as SharedPreferences).getBoolean("driver_reclassify_driving_allowed", false)
                val type = item.eventType
                val isFromUnidenfLogs = item.fromUnidentifiedAccount
                val waitingCoDriverApproval = item.waitingCoDriverApproval
                val eventId = item.eventId
                val editingLastEvent = editingLastEvent
                // The branches are tried in order and the first match wins. For example, an
                // ELD-compliant driver with reclassify allowed who taps a type 13 row that is
                // neither awaiting approval nor from the unidentified account reaches
                // ReclassifyDutyStatusActivity. With reclassify not allowed, the same tap falls
                // through to the remark-only edit.
                if (!waitingCoDriverApproval && prefs.isDriverEldCompliant() && !isFromUnidenfLogs && reclassifyDrivingAllowed && (type == 13 || type == 31 || type == 32)) {
                    val intent = Intent(context, ReclassifyDutyStatusActivity::class.java)
                    intent.putExtra("com.braneto.gooddeal.gps.LOG_ID", logId)
                    intent.putExtra("com.braneto.gooddeal.gps.TODAY_LOG", todayLog)
                    intent.putExtra("com.braneto.gooddeal.gps.EDITING_LAST_EVENT", editingLastEvent)
                    intent.putExtra("com.braneto.gooddeal.gps.EVENT_ID", eventId)
                    intent.putExtra("com.braneto.gooddeal.gps.EXTRA_START_TIME", item.startTime)
                    intent.putExtra("com.braneto.gooddeal.gps.EXTRA_END_TIME", item.endTime)
                    context.startActivity(intent)
                } else if (waitingCoDriverApproval) {
                    adapter.showMessageDialog()
                } else if ((prefs.isDriverEldCompliant() && !isFromUnidenfLogs || !prefs.isDriverEldCompliant() && !editLogsAllowed) && (type == 13 || type == 31 || type == 32)) {
                    // only the remark may be edited
                    val intent = Intent(context, EditDutyStatusActivity::class.java)
                    intent.putExtra("com.braneto.gooddeal.gps.LOG_ID", logId)
                    intent.putExtra("com.braneto.gooddeal.gps.TODAY_LOG", todayLog)
                    intent.putExtra("com.braneto.gooddeal.gps.EDITING_LAST_EVENT", editingLastEvent)
                    intent.putExtra("com.braneto.gooddeal.gps.EXTRA_ONLY_REMARK_ALLOWED", true)
                    intent.putExtra("com.braneto.gooddeal.gps.EVENT_ID", eventId)
                    intent.putExtra("com.braneto.gooddeal.gps.EXTRA_START_TIME", item.startTime)
                    intent.putExtra("com.braneto.gooddeal.gps.EXTRA_END_TIME", item.endTime)
                    intent.putExtra("com.braneto.gooddeal.gps.USE_WAITING_TIME", item.useWaitingTime)
                    context.startActivity(intent)
                } else if (todayLog && item.endTime == 0L) {
                    if (prefs.getCurrentVehicleId() == 0L) {
                        val message = context.getString(R.string.no_vehicle_msg)
                        val msg = Toast.makeText(context, message, Toast.LENGTH_SHORT)
                        // setGravity is applied only below API level R, since text toasts ignore
                        // it from R onward.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            msg.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                        }
                        msg.show()
                    } else {
                        val intent = Intent(context, UpdateCurrentDutyStatusActivity::class.java)
                        context.startActivity(intent)
                    }
                } else {
                    // Every remaining duty-row tap opens the full editor. It gets the same extras
                    // as the remark-only path, without EXTRA_ONLY_REMARK_ALLOWED.
                    val intent = Intent(context, EditDutyStatusActivity::class.java)
                    intent.putExtra("com.braneto.gooddeal.gps.LOG_ID", logId)
                    intent.putExtra("com.braneto.gooddeal.gps.TODAY_LOG", todayLog)
                    intent.putExtra("com.braneto.gooddeal.gps.EDITING_LAST_EVENT", editingLastEvent)
                    intent.putExtra("com.braneto.gooddeal.gps.EVENT_ID", eventId)
                    intent.putExtra("com.braneto.gooddeal.gps.EXTRA_START_TIME", item.startTime)
                    intent.putExtra("com.braneto.gooddeal.gps.EXTRA_END_TIME", item.endTime)
                    intent.putExtra("com.braneto.gooddeal.gps.USE_WAITING_TIME", item.useWaitingTime)
                    context.startActivity(intent)
                }
            }
        }
    }

    init {
        this.prefs = prefs
        this.item = item
        this.adapter = adapter
    }
}
