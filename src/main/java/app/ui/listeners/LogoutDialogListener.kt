/*
 * Handles the confirm button of a logout dialog opened from InspectionLogsActivity (type 0) or
 * MainActivity (any other type). Both branches find the day's log in Realm and build one logout
 * event with a checksum from vehicle, position and engine data in the activity's prefs. They post
 * a push-notification body and a change-events request on the default EventBus, then show a
 * non-cancelable spinner. The branches differ only in the cast and in calling logoutFromServer or
 * sendLogoutConditions between the two posts.
 */
package app.ui.listeners

import androidx.appcompat.app.AppCompatActivity as BaseActivity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import org.greenrobot.eventbus.EventBus
import app.dialogs2.TimeZoneUtils
import app.event.LogBase
import app.event.LogEntry
import app.event2.ChangeEventsEvent
import app.registration.net.RealmHelper
import app.checksum.EventChecksum
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetPushNotificationsBody
import com.braneto.gooddealgps.ui.activities.InspectionLogsActivity
import com.braneto.gooddealgps.ui.activities.MainActivity

/**
 * dateMillis picks the day's log, stamps the event and feeds the checksum date and time. userId
 * selects the log and goes on the event. driverId goes into both the checksum and the event.
 */
class LogoutDialogListener(
    val dateMillis: Long,
    val target: BaseActivity,
    val userId: String,
    val isPrimary: Boolean,
    val driverId: String,
    val type: Int) : DialogInterface.OnClickListener {

    /**
     * dialog must be non-null, since both branches use !! on it. It is cancelled before the
     * lookup, so it closes even when no log is found.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type) {
            0/*InspectionLogsActivity*/ -> {
                // The cast throws ClassCastException if type 0 comes with a different activity.
                val activity = target as InspectionLogsActivity
                dialog!!.cancel()
                // Uses pattern "E, MMM d" (abbreviated weekday, month, day) in the driver log time
                // zone. It must equal a stored LogBase dateString for equalTo to match.
                val currentDate = TimeZoneUtils.formatDate(
                    dateMillis,
                    "E, MMM d", activity.prefs.driverLogTimeZone)
                val query = activity.realmDB.where(LogBase::class.java)
                query.equalTo("userId", userId)
                query.equalTo("dateString", currentDate)
                // findFirst gives the first match or null. On null nothing below runs: no event,
                // no logout call, no spinner.
                val log = query.findFirst()
                if (log != null) {
                    val sbuild = StringBuilder()
                    // Takes the second character of the event type's string form. isPrimary
                    // selects the co-driver's type, otherwise the driver's.
                    val eventIndicator = if (isPrimary) activity.prefs.coDriverEventType.toString().substring(1, 2) else activity.prefs.driverEventType.toString().substring(1, 2)
                    // Starts at the current vehicle. After the loop it holds the vehicle id placed
                    // on the event.
                    var lastVehicleId = activity.prefs.currentVehicleId
                    // 1-based position of the first entry whose vehicle repeats the one compared before it
                    // (the current vehicle for the first entry); "1" when there is none
                    var logVehicleString = "1"
                    if (log.vehicles != null && log.vehicles!!.size > 0) {
                        val size = log.vehicles!!.size
                        for (i in 0 until size) {
                            // Null entries are skipped and leave lastVehicleId unchanged, so the
                            // next entry is compared with the last non-null one.
                            if (log.vehicles!![i] != null) {
                                // Example: current vehicle 7 and entries with vehicles 3, 3. Entry
                                // 1 differs and sets lastVehicleId to 3, then entry 2 matches,
                                // giving "2" with lastVehicleId 3. With 3, 5 there is no repeat,
                                // the string stays "1" and lastVehicleId ends as 5.
                                if (lastVehicleId == (RealmHelper.getVehicleAt(log, i) as LogEntry).vehicleId) {
                                    logVehicleString = (i + 1).toString()
                                    break
                                }
                                lastVehicleId = (RealmHelper.getVehicleAt(log, i) as LogEntry).vehicleId
                            }
                        }
                    }
                    // Two-digit month, day and year, then 24-hour hours, minutes and seconds, both
                    // derived from dateMillis and the log through RealmHelper.formatLogDate.
                    val dateTime = RealmHelper.formatLogDate(log, "log.timeZone", dateMillis, "MMddyy")
                    val time = RealmHelper.formatLogDate(log, "log.timeZone", dateMillis, "HHmmss")
                    // The fields are appended in this order to form the checksum input, so
                    // reordering or changing any of them changes jChecksum. The telemetry values
                    // are those in prefs at the time of the tap.
                    EventChecksum.appendFields(sbuild,
                        "1",
                        eventIndicator,
                        dateTime,
                        time,
                        activity.prefs.currentOdometer,
                        activity.prefs.currentTotalEngineHours,
                        activity.prefs.currentLatitude,
                        activity.prefs.currentLongitude,
                        logVehicleString,
                        driverId)
                    val idOnUnit = log.idLog
                    // One past the stored sequence number; for example, 41 gives 42.
                    val sequenceId = activity.prefs.sequenceNumber + 1
                    val checksumInput = sbuild.toString()
                    val jChecksum = EventChecksum.compute(checksumInput)
                    // lastVehicleId from the loop, dateMillis, sequenceId and jChecksum fill their
                    // slots here. The odometer is converted to Long, and the other telemetry is
                    // passed as held in prefs.
                    val eventModel = EventModel(idOnUnit,
                        0, 0, 11, false, lastVehicleId, userId, driverId, dateMillis,
                        0, 0, sequenceId, 2, 1, "0", 0, 0, jChecksum,
                        activity.prefs.currentOdometer.toLong(), activity.prefs.currentAccumulatedVehicleMiles,
                        activity.prefs.currentDistanceSinceLastCoordinate, activity.prefs.currentTotalEngineHours,
                        activity.prefs.currentElapsedEngineHours, activity.prefs.currentLongitude,
                        activity.prefs.currentLatitude, activity.prefs.currentLocation, "",
                        false, false, "Android_Logout_Off_Event",
                        true, false, "", "", "")
                    // The change-events request carries a one-element list holding only this
                    // event.
                    val events = ArrayList<EventModel>()
                    events.add(eventModel)
                    // isPrimary picks the co-driver's token and user id, otherwise the driver's.
                    // All numeric fields are 0.
                    val body = if (isPrimary)
                        SetPushNotificationsBody(activity.prefs.coDriverToken,
                            activity.prefs.coDriverUserId,
                            0, 0,
                            0,
                            0)
                    else
                        SetPushNotificationsBody(activity.prefs.driverToken,
                            activity.prefs.driverUserId,
                            0, 0,
                            0,
                            0)
                    // Posting order is this body, then the activity's logout call, then the
                    // change-events event.
                    EventBus.getDefault().post(body)
                    activity.logoutFromServer(isPrimary)
                    val changeEventsBody = if (isPrimary)
                        ChangeEventsBody(activity.prefs.coDriverToken, activity.prefs.coDriverUserId, false, events)
                    else
                        ChangeEventsBody(activity.prefs.driverToken, activity.prefs.driverUserId, false, events)
                    // The event wraps the body together with true and the isPrimary flag.
                    EventBus.getDefault().post(ChangeEventsEvent(changeEventsBody, true, isPrimary))

                    // setCancelable(false) keeps back presses and outside taps from closing the
                    // spinner. It is kept in activity.dialog so the activity holds a reference to
                    // close it.
                    val builder1 = AlertDialog.Builder(activity)
                    builder1.setView(View.inflate(activity, R.layout.spinner2_layout, null))
                    builder1.setCancelable(false)
                    val progressDialog = builder1.create()
                    activity.dialog = progressDialog
                    progressDialog.show()

                }
            }
            else/*MainActivity*/ -> {
                // Follows the same steps as the type 0 branch. The cast throws unless target is a
                // MainActivity.
                val activity = target as MainActivity
                dialog!!.cancel()
                val currentDate = TimeZoneUtils.formatDate(
                    dateMillis,
                    "E, MMM d", activity.prefs.driverLogTimeZone)
                val query = activity.realmDB.where(LogBase::class.java)
                query.equalTo("userId", userId)
                query.equalTo("dateString", currentDate)
                // A null result skips everything below, as in the type 0 branch.
                val log = query.findFirst()
                if (log != null) {
                    val sbuild = StringBuilder()
                    val eventIndicator = if (isPrimary) activity.prefs.coDriverEventType.toString().substring(1, 2) else activity.prefs.driverEventType.toString().substring(1, 2)
                    var lastVehicleId = activity.prefs.currentVehicleId
                    // 1-based position of the first entry whose vehicle repeats the one compared before it
                    // (the current vehicle for the first entry); "1" when there is none
                    var logVehicleString = "1"
                    if (log.vehicles != null && log.vehicles!!.size > 0) {
                        val size = log.vehicles!!.size
                        for (i in 0 until size) {
                            if (log.vehicles!![i] != null) {
                                if (lastVehicleId == (RealmHelper.getVehicleAt(log, i) as LogEntry).vehicleId) {
                                    logVehicleString = (i + 1).toString()
                                    break
                                }
                                lastVehicleId = (RealmHelper.getVehicleAt(log, i) as LogEntry).vehicleId
                            }
                        }
                    }
                    val dateTime = RealmHelper.formatLogDate(log, "log.timeZone", dateMillis, "MMddyy")
                    val time = RealmHelper.formatLogDate(log, "log.timeZone", dateMillis, "HHmmss")
                    EventChecksum.appendFields(sbuild,
                        "1",
                        eventIndicator,
                        dateTime,
                        time,
                        activity.prefs.currentOdometer,
                        activity.prefs.currentTotalEngineHours,
                        activity.prefs.currentLatitude,
                        activity.prefs.currentLongitude,
                        logVehicleString,
                        driverId)
                    val idOnUnit = log.idLog
                    val sequenceId = activity.prefs.sequenceNumber + 1
                    val checksumInput = sbuild.toString()
                    val jChecksum = EventChecksum.compute(checksumInput)
                    val eventModel = EventModel(idOnUnit,
                        0, 0, 11, false, lastVehicleId, userId, driverId, dateMillis,
                        0, 0, sequenceId, 2, 1, "0", 0, 0, jChecksum,
                        activity.prefs.currentOdometer.toLong(), activity.prefs.currentAccumulatedVehicleMiles,
                        activity.prefs.currentDistanceSinceLastCoordinate, activity.prefs.currentTotalEngineHours,
                        activity.prefs.currentElapsedEngineHours, activity.prefs.currentLongitude,
                        activity.prefs.currentLatitude, activity.prefs.currentLocation, "",
                        false, false, "Android_Logout_Off_Event",
                        true, false, "", "", "")
                    val events = ArrayList<EventModel>()
                    events.add(eventModel)
                    val body = if (isPrimary)
                        SetPushNotificationsBody(activity.prefs.coDriverToken,
                            activity.prefs.coDriverUserId,
                            0, 0,
                            0,
                            0)
                    else
                        SetPushNotificationsBody(activity.prefs.driverToken,
                            activity.prefs.driverUserId,
                            0, 0,
                            0,
                            0)
                    EventBus.getDefault().post(body)
                    // sendLogoutConditions takes the place of logoutFromServer between the two
                    // posts.
                    activity.sendLogoutConditions(isPrimary)
                    val changeEventsBody = if (isPrimary)
                        ChangeEventsBody(activity.prefs.coDriverToken, activity.prefs.coDriverUserId, false, events)
                    else
                        ChangeEventsBody(activity.prefs.driverToken, activity.prefs.driverUserId, false, events)
                    EventBus.getDefault().post(ChangeEventsEvent(changeEventsBody, true, isPrimary))

                    val builder1 = AlertDialog.Builder(activity)
                    builder1.setView(View.inflate(activity, R.layout.spinner2_layout, null))
                    builder1.setCancelable(false)
                    val progressDialog = builder1.create()
                    // Shown last, after both posts and the logout call have been issued.
                    activity.dialog = progressDialog
                    progressDialog.show()
                }
            }
        }
    }
}
