/*
 * Shows the unidentified driving events stored in Realm as suggested log rows, and applies the
 * server's answer when the driver accepts or rejects them. In onCreate, the activity groups the
 * sorted events into rows, one per day, each starting at an event of type 13 and optionally closed
 * by an event of type 14. Each row's checkbox listener gets prepared UnAssignEventModel objects,
 * and the two buttons go to UnidentifiedLogsActionListener. When an
 * AcceptUnAssignEventsFinishedEvent arrives over EventBus, the activity writes accepted, inactive
 * and rejected events into Realm, rebuilds log times through adjustLogTimes, and then reopens the
 * main screens. The Realm instance, the driver-or-co-driver credentials and the two queues are
 * state shared across these steps.
 */
package com.braneto.gooddealgps.ui.activities

import android.view.Gravity
import app.registration.net.RealmHelper
import io.realm.Sort
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.UnidentifiedLogsActionListener
import app.ui.listeners.UnidentifiedLogCheckedChangeListener
import app.ui.listeners.RealmChangeListener
import databinding.LogDetailsBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.dialogs2.TimeZoneUtils
import app.logs.EventLogUtils
import app.driver.DriverSettingsStore
import app.checksum.EventChecksum
import app.event2.AcceptUnAssignEventsFinishedEvent
import app.event2.AccountChangedEvent
import app.event2.ChangeEventsEvent
import app.dialogs.AccountChangesDialogFragment
import com.androidadvance.topsnackbar.TSnackbar as TopSnackbar
import androidx.core.content.ContextCompat as ColorUtils
import app.eld.util.EldUtils
import app.event.Event
import app.event.LogBase
import app.event.RankedItem
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.model.UnAssignEventModel
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetPushNotificationsBody
import io.realm.Realm
import io.realm.RealmList
import java.util.ArrayList
import java.util.Locale

/**
 * Reads and writes Realm through realmDB on the main thread, from onCreate until onDestroy closes
 * it, so every query in the EventBus handlers assumes the activity is still alive.
 */
class UnidentifiedLogsActivity : BaseTrackingActivity() {
    companion object {
        /**
         * Zero sentinel: an odometer equal to it counts as missing when the row's distance is
         * chosen.
         */
        const val NO_VALUE = 0
    }

    /**
     * Opened in onCreate and closed in onDestroy; adjustLogTimes and both onEvent handlers use
     * this same instance.
     */
    lateinit var realmDB: Realm
    lateinit var prefs: DriverSettingsStore
    lateinit var binding: LogDetailsBinding
    /**
     * When it is set and showing, it is dismissed as soon as an accept result arrives.
     */
    var alertDialog: AlertDialog? = null
    /**
     * Matched by idEvent against the server's unaccepted events; the duration, dateTimeString and
     * idOfOnDutyEvent that onCreate stored on the accept models are read back from here.
     */
    val pendingUnAssigns = ArrayList<UnAssignEventModel>()
    /**
     * Walked only when the server reports success but returns no accepted events or the request
     * held no models; each entry's RankedItem goes to RealmChangeListener with mode 3.
     */
    val unAssignQueue = ArrayList<UnAssignEventModel>()

    /**
     * This field and the three after it are filled once in onCreate, from the co-driver values
     * when a co-driver session is active and from the driver values otherwise.
     */
    lateinit var timeZone: String
    lateinit var userId: String
    lateinit var token: String
    lateinit var driverId: String
    /**
     * A value of 1 selects the miles label and conversion; any other value shows kilometres.
     */
    var odometerUnits: Int = 1

    // leaves the current session: a co-driver session is closed, otherwise the stored app data is cleared
    fun logout() {
        // A co-driver session is active only when its token and user id are both non-empty and the
        // app is not in the driver's perspective. The same test picks the credentials in onCreate
        // and the event-type setter in adjustLogTimes.
        if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
            EventLogUtils.resetCoDriverPrefs(this)
            startActivity(Intent(this, DispatchActivity::class.java))
            return
        }
        // Clearing the file removes every stored setting except these two keys, which are read
        // first and written back before apply().
        val sharedPreferences = getSharedPreferences("default_app_prefs", 0)
        val editor = sharedPreferences.edit()
        val registrationId = sharedPreferences.getString("firebase_registration_id", "")
        val showNewAppFeatures = sharedPreferences.getBoolean("show_new_app_features", true)
        editor.clear()
        editor.putString("firebase_registration_id", registrationId)
        editor.putBoolean("show_new_app_features", showNewAppFeatures)
        editor.apply()
        val intent = Intent(this, DispatchActivity::class.java)
        // NEW_TASK with CLEAR_TASK starts DispatchActivity in a fresh task and finishes every
        // activity in the current one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is inflated by hand and each required child is looked up by id. If one is
        // missing, the lookup fails fast with a NullPointerException that names the resource,
        // instead of failing later on a null view.
        val view = layoutInflater.inflate(2131492929, null, false)
        val button = com.bumptech.glide.d_2.s(view, 2131296393) as Button?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296393))
        val otherButton = com.bumptech.glide.d_2.s(view, 2131296408) as Button?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296408))
        com.bumptech.glide.d_2.s(view, 2131296668) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296668))
        // The root view is the CoordinatorLayout; it is passed twice to the binding because it is
        // both the root and the snackbar host used by layoutMain.
        val layoutMain = view as CoordinatorLayout
        val logsLayout = com.bumptech.glide.d_2.s(view, 2131296700) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131296700))
        val titleView = com.bumptech.glide.d_2.s(view, 2131297219) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(2131297219))
        binding = LogDetailsBinding(layoutMain, button, otherButton, layoutMain, logsLayout, titleView, 7)
        setContentView(layoutMain)

        // Keeps the display on while this screen is open.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // If the default instance is not available and Realm throws IllegalStateException, Realm
        // is initialized and the call is tried once more; a second failure propagates out of
        // onCreate.
        realmDB = try {
            Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            EldUtils.initRealm(this)
            Realm.getDefaultInstance()
        }

        prefs = DriverSettingsStore(this)
        // Every later query and request uses the identity chosen here, so changing the session
        // test must stay in step with logout and adjustLogTimes.
        if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) {
            token = prefs.getCoDriverToken()
            userId = prefs.getCoDriverUserId()
            driverId = prefs.getCoDriverId()
            timeZone = prefs.getCoDriverLogTimeZone()
            odometerUnits = prefs.getCoDriverLogOdometerUnits()
        } else {
            token = prefs.getDriverToken()
            userId = prefs.getDriverUserId()
            driverId = prefs.getDriverId()
            timeZone = prefs.getDriverLogTimeZone()
            odometerUnits = prefs.getDriverLogOdometerUnits()
        }

        // Candidates are events that are not rejected, have statusCode 1, have eventType 13 or 14
        // and are not assigned by the fleet. They are sorted by startTime ascending, which the
        // grouping loop below depends on.
        val query = realmDB.where(RankedItem::class.java)
        query.equalTo("rejected", false)
        query.equalTo("statusCode", 1)
        query.`in`("eventType", arrayOf<Int>(13, 14))
        query.equalTo("assignByFleet", false)
        val unidentifiedEvents = query.findAll().sort("startTime", Sort.ASCENDING)

        // Collects the ids of the events that lie between a row's starting event and its closing
        // event on the same day.
        val eventsIds: ArrayList<Long> = ArrayList()
        var drivingEvent: RankedItem? = null
        var i = 0
        // Walks the sorted events once by index. Example: A(13, Mon 8:00), B(13, Mon 9:00), C(14,
        // Mon 10:00), D(13, Tue). A starts a row; B has the same date and is not type 14, so it
        // goes into eventsIds; C closes the row. The final i += 1 then skips past C, and D starts
        // a second row with no closing event.
        while (i < unidentifiedEvents.size) {
            if (unidentifiedEvents[i] != null) {
                // Only a non-rejected type 13 event can start a row. drivingEvent is reset to null
                // after each row, so a type 14 event without a start before it is skipped.
                if (unidentifiedEvents[i]!!.eventType == 13 && !unidentifiedEvents[i]!!.isRejected) drivingEvent = unidentifiedEvents[i]
                if (drivingEvent != null) {
                    var onDutyEvent: RankedItem? = null
                    // Looks ahead only when later events exist; the last event in the list starts
                    // a row with no closing event.
                    if (i < (unidentifiedEvents.size - 1)) {
                        val size = unidentifiedEvents.size
                        // lastIndex remembers the last event taken into the row. Resuming from it
                        // means an event of another day is examined again as a possible new start.
                        var lastIndex = i
                        i++
                        while (true) {
                            if (i < size) {
                                if (unidentifiedEvents[i] == null) {
                                    i++
                                    continue
                                }
                                // Two events belong to the same row only when both start times
                                // format to the same date_format3 string in the log time zone.
                                val timeDateString: String = TimeZoneUtils.formatDate(
                                    unidentifiedEvents[i]!!.startTime,
                                    getString(R.string.date_format3),
                                    timeZone)
                                if (timeDateString == TimeZoneUtils.formatDate(
                                        drivingEvent.startTime,
                                        getString(R.string.date_format3),
                                        timeZone)) {
                                    if (unidentifiedEvents[i]!!.eventType == 14) {
                                        onDutyEvent = unidentifiedEvents[i]
                                        break
                                    }
                                    // An event of the same day that is not type 14 is folded into
                                    // the row and the scan continues. Example: A Mon, B Tue gives
                                    // a date mismatch at B, so i falls back to 0 and the outer i
                                    // += 1 resumes at B.
                                    eventsIds.add(unidentifiedEvents[i]!!.idEvent)
                                    lastIndex = i
                                    i++
                                    continue
                                }
                            }
                            // no closing event on the same day: go on after the last collected event
                            i = lastIndex
                            break
                        }
                    } else if (i == unidentifiedEvents.size) {
                        if (unidentifiedEvents[i]!!.eventType == 14) {
                            onDutyEvent = unidentifiedEvents[i]
                        } else {
                            eventsIds.add(unidentifiedEvents[i]!!.idEvent)
                        }
                    }

                    // Each row gets its own inflated item view; it is attached to the container
                    // only if its duration is non-zero.
                    val viewOfUnidentifiedLogs = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_unidentified_logs, binding.logsContainer as LinearLayout, false)

                    val suggestedGroup = viewOfUnidentifiedLogs as ConstraintLayout
                    val selectLog = suggestedGroup.findViewById<CheckBox>(R.id.select_suggested_log)

                    // The day's log is found by userId and by the "E, MMM d" date of the starting
                    // event in the log time zone. If there is no match, the row has no log and
                    // every model below stays null.
                    val logQuery = realmDB.where(LogBase::class.java)
                    logQuery.equalTo("userId", userId)
                    logQuery.equalTo("dateString", TimeZoneUtils.formatDate(drivingEvent.startTime, "E, MMM d", timeZone))
                    val log = logQuery.findFirst()

                    // When a log exists, each event id gets one model with true and one with
                    // false. This covers the starting event, every folded event in the two lists,
                    // and the closing event if there is one.
                    var setAssignUnIdOnLogEvent: UnAssignEventModel? = null
                    val setAssignMultipleUnIdOnLogEvents: ArrayList<UnAssignEventModel> = ArrayList()
                    val setAssignMultipleUnIdCorrectionEvents: ArrayList<UnAssignEventModel> = ArrayList()
                    var setAssignUnIdOnCorrectionLogEvent: UnAssignEventModel? = null
                    var setUnassignUnIdOnLog: UnAssignEventModel? = null
                    var setUnassignUnIdOffLog: UnAssignEventModel? = null
                    if (log != null) {
                        setAssignUnIdOnLogEvent = UnAssignEventModel(log.idLog, drivingEvent.idEvent, true)
                        if (eventsIds.isNotEmpty()) {
                            for (eventId in eventsIds) {
                                setAssignMultipleUnIdOnLogEvents.add(UnAssignEventModel(log.idLog, eventId, true))
                                setAssignMultipleUnIdCorrectionEvents.add(UnAssignEventModel(log.idLog, eventId, false))
                            }
                        }
                        setAssignUnIdOnCorrectionLogEvent = onDutyEvent?.let { UnAssignEventModel(log.idLog, it.idEvent, true) }
                        setUnassignUnIdOnLog = UnAssignEventModel(log.idLog, drivingEvent.idEvent, false)
                        setUnassignUnIdOffLog = onDutyEvent?.let { UnAssignEventModel(log.idLog, it.idEvent, false) }
                    }

                    // The checkbox listener receives all prepared models, the row view and the
                    // checkbox itself, so checking or unchecking a row acts on exactly these
                    // objects.
                    selectLog.setOnCheckedChangeListener(UnidentifiedLogCheckedChangeListener(
                                                        log, setAssignUnIdOnLogEvent, this, setAssignUnIdOnCorrectionLogEvent, setUnassignUnIdOnLog, setUnassignUnIdOffLog, setAssignMultipleUnIdOnLogEvents, setAssignMultipleUnIdCorrectionEvents, suggestedGroup, selectLog))

                    val logTimeTV = suggestedGroup.findViewById<TextView>(R.id.tv_suggested_date_of_log)

                    //if onDutyEvent is null then compare dateString of log with the current date in the timezone of the log and use the end of the log's day for a past day
                    val endTime: Long = if (onDutyEvent != null) {
                        // With a closing event, the row ends where that event starts; otherwise
                        // the end depends on whether the log's day is today.
                        onDutyEvent.startTime
                    } else if (log != null && log.dateString != null) {
                        // The log's dateString is compared with today's date in the log's own time
                        // zone. A past day ends at the end of that day, and today ends at the
                        // current time.
                        if (log.dateString != TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", log.timeZone))
                            TimeZoneUtils.getEndOfDay(log.date, log.timeZone)
                        else System.currentTimeMillis()
                    } else System.currentTimeMillis()

                    // duration in minutes; an end at 11:59 PM is counted directly
                    val totalLogTimeMillis: Int = if (endTime > drivingEvent.startTime) {
                        // The value is in minutes despite its name; an end that is not after the
                        // start gives 0. Example: start 22:00:00, end 23:59:59 formats as 11:59
                        // PM, so (7,199,000 ms) / 60,000 = 119 minutes by integer division. Any
                        // other end uses the time-zone-aware getMinuteDifference.
                        if (log != null) {
                            if (TimeZoneUtils.formatDate(
                                    endTime,
                                    getString(R.string.time_format),
                                    log.timeZone).uppercase(Locale.getDefault()) != "11:59 PM") {
                                TimeZoneUtils.getMinuteDifference(drivingEvent.startTime, endTime, log.timeZone)
                            } else (endTime - drivingEvent.startTime).toInt() / (60 * 1000)
                        } else (endTime - drivingEvent.startTime).toInt() / (60 * 1000)
                    } else 0

                    // The label is the start date and time, a dash, then the end time, both in the
                    // log time zone. The same string is stored on the accept model as
                    // dateTimeString.
                    val logTimeString: String = "${TimeZoneUtils.formatDate(drivingEvent.startTime, getString(R.string.date_time_format), timeZone)} - ${TimeZoneUtils.formatDate(endTime, getString(R.string.time_format), timeZone)}"
                    logTimeTV.text = logTimeString

                    val totalTime = suggestedGroup.findViewById<TextView>(R.id.tv_suggested_total_time)
                    // Total time is shown only when a log exists. The DST flag is true when the
                    // log's yyyy-MM-dd date is either a DST start date or a DST end date.
                    if (log != null) {
                        totalTime.text = TimeZoneUtils.formatMinutesOfDay(totalLogTimeMillis,
                                                         TimeZoneUtils.isDstStartDate(TimeZoneUtils.formatDate(log.date, "yyyy-MM-dd", log.timeZone)) || TimeZoneUtils.isDstEndDate(TimeZoneUtils.formatDate(log.date, "yyyy-MM-dd", log.timeZone)))
                    }

                    val odometerString = if (odometerUnits == 1) getString(R.string.miles) else getString(R.string.km)
                    val distanceDuringEvent = suggestedGroup.findViewById<TextView>(R.id.tv_suggested_distance_during)
                    // The odometer is used only when both events have a non-zero reading and the
                    // closing one is higher. The difference is treated as kilometres and converted
                    // for the miles unit. Example: 1000 to 1080 gives 80, then round(80 ×
                    // 0.62137119) = round(49.71) = 50 miles.
                    if (drivingEvent.odometer != NO_VALUE.toLong() && onDutyEvent != null && onDutyEvent.odometer != NO_VALUE.toLong() && ((onDutyEvent.odometer - drivingEvent.odometer) > NO_VALUE.toLong())) {
                        var odometerDriven: Long = onDutyEvent.odometer - drivingEvent.odometer
                        if (odometerUnits == 1) odometerDriven = Math.round(odometerDriven * 0.62137119)
                        distanceDuringEvent.text = String.format(getString(R.string.d_s), odometerDriven, odometerString)

                    } else if (drivingEvent.latitude != "M" && drivingEvent.longitude != "M" && drivingEvent.latitude != "X" && drivingEvent.longitude != "X"
                            && onDutyEvent != null && onDutyEvent.latitude != "M" && onDutyEvent.longitude != "M" && onDutyEvent.latitude != "X" && onDutyEvent.longitude != "X") {
                        // Fallback: straight-line GPS distance in metres, used when neither event
                        // has "M" or "X" as a coordinate. Example: 16,093 m gives round(10.0) = 10
                        // miles, or round(16.09) = 16 km when the distance is recomputed for
                        // kilometres. If a coordinate fails to parse, the exception is caught and
                        // the text is left as inflated.
                        try {
                            val startLoc = Location(drivingEvent.textLoc)
                            startLoc.latitude = drivingEvent.latitude.toFloat().toDouble()
                            startLoc.longitude = drivingEvent.longitude.toFloat().toDouble()
                            val endLoc = Location(onDutyEvent.textLoc)
                            endLoc.latitude = onDutyEvent.latitude.toFloat().toDouble()
                            endLoc.longitude = onDutyEvent.longitude.toFloat().toDouble()
                            var distance: Long = Math.round(startLoc.distanceTo(endLoc) * 0.000621371192)
                            if (odometerUnits != 1) distance = Math.round(startLoc.distanceTo(endLoc) * 0.001)

                            distanceDuringEvent.text = String.format(getString(R.string.d_s), distance, odometerString)
                        } catch (e: Exception) {
                        }
                    } else {
                        // Without a closing event or usable readings, both distance views are
                        // hidden.
                        distanceDuringEvent.visibility = View.GONE
                        suggestedGroup.findViewById<TextView>(R.id.tv_suggested_miles_of_event).visibility = View.GONE
                    }

                    //location to show for log
                    val latLongTV = suggestedGroup.findViewById<TextView>(R.id.tv_suggested_lat_long_of_log)

                    // Location text is trimmed of leading and trailing control and space
                    // characters; an empty text shows the unknown string.
                    if (drivingEvent.textLoc.isNotEmpty()) {
                        latLongTV.text = drivingEvent.textLoc.trim { it <= ' ' }
                    } else latLongTV.text = getString(R.string.unknown)

                    // The end location view is filled only for rows that have a closing event.
                    if (onDutyEvent != null) {
                        val latLongTVE = suggestedGroup.findViewById<TextView>(R.id.tv_suggested_lat_long_of_log_end)
                        if (onDutyEvent.textLoc.isNotEmpty()) latLongTVE.text = onDutyEvent.textLoc.trim { it <= ' ' }
                        else latLongTVE.text = getString(R.string.unknown)

                    }

                    //initializing unassigned events
                    setAssignUnIdOnLogEvent?.let { it.duration = totalLogTimeMillis }
                    // These values go onto the accept model only, and the result handler later
                    // reads them from pendingUnAssigns. If there is no log, the model is null and
                    // nothing is set.
                    setAssignUnIdOnLogEvent?.let { it.dateTimeString = logTimeString }
                    setAssignUnIdOnLogEvent?.let { it.idOfOnDutyEvent = onDutyEvent?.idEvent }
                    // A zero-minute row is never shown, although its checkbox listener and models
                    // were already built.
                    if (totalLogTimeMillis != 0) {
                        val logsContainer = binding.logsContainer as LinearLayout
                        logsContainer.addView(viewOfUnidentifiedLogs, logsContainer.childCount)
                    }
                    // Clearing both values ends the row, so the next iteration can only start a
                    // new one from a type 13 event.
                    eventsIds.clear()
                    drivingEvent = null
                }
            }
            // Always advances by one. After a closing event this steps past it; after a fallback
            // it steps to the event just after lastIndex.
            i += 1
        }

        (binding.titleView as TextView).text = String.format(getString(R.string.accept_driving_events), prefs.getDriverName())
        (binding.primaryButton as Button).setOnClickListener(UnidentifiedLogsActionListener(this, 0))
        (binding.secondaryButton as Button).setOnClickListener(UnidentifiedLogsActionListener(this, 1))
    }

    // recalculates end times and durations of the events in every log of the user
    fun adjustLogTimes(realm: Realm?) {
        // Does nothing for a null or closed Realm. Otherwise it rewrites, in place, the end time
        // and duration of every event in every log of the current userId.
        if (realm == null || realm.isClosed) return
        val allLogs = realm.where(LogBase::class.java)
            .equalTo("userId", userId)
            .findAll()

        if (allLogs.size > 0) {
            for (i in 0 until allLogs.size) {
                if (allLogs[i] != null) {
                    // The sorted events are copied into an ArrayList, so the indices used for j
                    // and j + 1 stay fixed while events are deleted during the loop.
                    val eventsInLog = ArrayList(allLogs[i]!!.events.sort("startTime", Sort.ASCENDING))
                    if (eventsInLog.size > 0) {
                        // All changes to one log happen in a single transaction, committed after
                        // its last event.
                        realm.beginTransaction()
                        for (j in 0 until eventsInLog.size) {
                            val dateOfEvent: String = TimeZoneUtils.formatDate(eventsInLog[j].startTime, "E, MMM d", allLogs[i]!!.timeZone)
                            // An event whose start date, in the log's time zone, differs from the
                            // log's dateString is deleted from Realm.
                            if (dateOfEvent == allLogs[i]!!.dateString) {
                                if (j != eventsInLog.size - 1) {
                                    // By default an event runs to the end of the log's day; it is
                                    // cut at the next event's start when that event falls on the
                                    // same date.
                                    var lastDutyTime: Long = TimeZoneUtils.getEndOfDay(allLogs[i]!!.date, allLogs[i]!!.timeZone)
                                    // an event followed by one of the same day ends where the next one starts
                                    if (TimeZoneUtils.formatDate(eventsInLog[j + 1].startTime, "E, MMM d", allLogs[i]!!.timeZone) == allLogs[i]!!.dateString) {
                                        lastDutyTime = eventsInLog[j + 1].startTime
                                    }

                                    val difference =
                                        (lastDutyTime - eventsInLog[j].startTime).toInt() / (60 * 1000)

                                    // A gap under one minute gives 0 after integer division, and
                                    // that event is deleted. Example: the next event starts 40 s
                                    // later, and 40,000 / 60,000 = 0.
                                    if (difference == 0) {
                                        eventsInLog[j].deleteFromRealm()
                                    } else {
                                        eventsInLog[j].setEndTime(lastDutyTime)
                                        eventsInLog[j].setDuration(difference)
                                    }
                                } else if (i == 0) {
                                    if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) prefs.setCoDriverEventType(eventsInLog[j].dutyStatus)
                                    else prefs.setDriverEventType(eventsInLog[j].dutyStatus)
                                    eventsInLog[j].setEndTime(0L)
                                    eventsInLog[j].setDuration(0)
                                } else {
                                    // The last event of any other log runs to the end of its day,
                                    // and its duration is raised to at least 1 minute.
                                    val lastDutyTime: Long = TimeZoneUtils.getEndOfDay(allLogs[i]!!.date, allLogs[i]!!.timeZone)
                                    val difference =
                                        (lastDutyTime - eventsInLog[j].startTime).toInt() / (60 * 1000)

                                    eventsInLog[j].setEndTime(lastDutyTime)
                                    eventsInLog[j].setDuration(if (difference == 0) 1 else difference)
                                }
                            } else {
                                eventsInLog[j].deleteFromRealm()
                            }
                        }
                        realm.commitTransaction()
                    } else if (i == 0) {
                        // If the first log has no events, the current duty status comes from the
                        // Event whose id is the log's lastEventId, when that Event exists.
                        val currentEvent: Event? = realm.where(Event::class.java).equalTo("idEvent", allLogs[i]!!.lastEventId).findFirst()
                        if (currentEvent != null) {
                            if (prefs.getCoDriverToken().isNotEmpty() && prefs.getCoDriverUserId().isNotEmpty() && !prefs.isDriverViewPerspective()) prefs.setCoDriverEventType(currentEvent.dutyStatus)
                            else prefs.setDriverEventType(currentEvent.dutyStatus)
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance opened in onCreate. The EventBus handlers must not touch realmDB
        // after this point.
        realmDB.close()
    }

    /**
     * Sticky delivery passes on a result even if it was posted before this activity subscribed.
     * The event is removed at the end so it is handled only once; a null event only dismisses the
     * dialog.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: AcceptUnAssignEventsFinishedEvent?) {
        Log.d("eventi", event.toString())
        val dialog: Dialog? = alertDialog
        if (dialog != null && dialog.isShowing) {
            alertDialog!!.dismiss()
        }
        if (event != null) {
            // Successful result: Realm is updated, the finally block recalculates the logs, and
            // the app moves on. The failure branch below only shows a message or logs out.
            if (event.acceptUnAssignEventsResults?.isSuccess == true) {
                try {
                    val acceptedEvents = event.acceptUnAssignEventsResults?.acceptedEvents
                    val currentTimeMillis = System.currentTimeMillis()
                    // Events are written locally only when the server accepted at least one event
                    // and the request carried models; otherwise the queued models are processed
                    // instead.
                    if (acceptedEvents != null && acceptedEvents.isNotEmpty() && event.acceptUnAssignEventsBody != null && event.acceptUnAssignEventsBody?.unAssignEvents != null && event.acceptUnAssignEventsBody?.unAssignEvents!!.isNotEmpty()) {
                        val logEvents = RealmList<Event>()
                        var log: LogBase? = null
                        var serverEventsCreated = false
                        // log and logEvents act as a one-day cache. They are reloaded only when a
                        // model's event starts on a different date string, so consecutive models
                        // of the same day add to the same list.
                        for (model in event.acceptUnAssignEventsBody!!.unAssignEvents) {
                            // A model whose RankedItem is not stored locally is skipped entirely.
                            val drivingEvent = realmDB.where(RankedItem::class.java).equalTo("idEvent", model.idEvent).findFirst() ?: continue
                            if (log == null || TimeZoneUtils.formatDate(drivingEvent.startTime, "E, MMM d", timeZone) != log.dateString) {
                                val logQuery = realmDB.where(LogBase::class.java)
                                logQuery.equalTo("userId", userId)
                                logQuery.equalTo("dateString", TimeZoneUtils.formatDate(drivingEvent.startTime, "E, MMM d", timeZone))
                                log = logQuery.findFirst()
                                if (log != null) {
                                    logEvents.clear()
                                    logEvents.addAll(log.events)
                                }
                            }
                            // Only accepting models create local events. The server's new id is
                            // found by matching oldEventId; if nothing matches, newEventId stays 0
                            // and no event is created.
                            if (log != null && model.isAccept) {
                                var newEventId = 0L
                                for (index in 0 until acceptedEvents.size) {
                                    if (acceptedEvents[index].oldEventId == drivingEvent.idEvent) {
                                        newEventId = acceptedEvents[index].newEventId
                                        break
                                    }
                                }
                                if (newEventId != 0L) {
                                    realmDB.beginTransaction()
                                    val sequenceNumber: Int
                                    // For the current vehicle, the stored sequence counter is
                                    // incremented and saved before use; for any other vehicle, the
                                    // number comes from the event's vehicle id and the Realm.
                                    if (drivingEvent.idVehicle != prefs.getCurrentVehicleId()) {
                                        sequenceNumber = com.bumptech.glide.d_2.t(drivingEvent.idVehicle, realmDB)
                                    } else {
                                        sequenceNumber = prefs.sequenceNumber + 1
                                        prefs.setSequenceNumber(sequenceNumber)
                                    }
                                    logEvents.add(EventLogUtils.createAcceptedUnidentifiedEvent(realmDB, model.idLog, newEventId, drivingEvent, this, sequenceNumber, log.timeZone))
                                    log.setEvents(logEvents)
                                    realmDB.commitTransaction()
                                }
                                // Server-created events are written only once per result, on the
                                // first accepting model. Each goes into the log for its start
                                // date, or into the current log when that date has no log.
                                if (!serverEventsCreated && event.acceptUnAssignEventsResults?.events != null && !event.acceptUnAssignEventsResults?.events!!.isEmpty()) {
                                    serverEventsCreated = true
                                    for (eventModel in event.acceptUnAssignEventsResults!!.events) {
                                        val eventLog = realmDB.where(LogBase::class.java).equalTo("userId", userId)
                                            .equalTo("dateString", TimeZoneUtils.formatDate(eventModel.startTime, "E, MMM d", timeZone))
                                            .findFirst() ?: log
                                        realmDB.beginTransaction()
                                        EventLogUtils.createEvent(realmDB, eventLog.id, eventModel.idEvent, eventModel.referenceId,
                                            eventModel.userId, eventModel.createdBy, eventModel.idVehicle,
                                            eventModel.sequenceNumber, eventModel.eventType,
                                            eventModel.isUseWaitingTimeException, eventModel.startTime,
                                            eventModel.endTime, eventModel.duration, eventModel.note,
                                            eventModel.textLoc, eventModel.longitude, eventModel.latitude,
                                            eventModel.originCode, eventModel.statusCode, eventModel.diagnosticCode,
                                            eventModel.malfunctionIndicatorStatus,
                                            eventModel.dataDiagnosticIndicatorStatus,
                                            eventModel.eventDataCheckValue, eventModel.odometer,
                                            eventModel.accumulatedVehicleMiles,
                                            eventModel.distanceSinceLastCoord, eventModel.engHours,
                                            eventModel.elapsedEngineHours,
                                            eventModel.isUseWaitingTimeException,
                                            eventModel.createdFrom ?: "listener",
                                            eventLog.timeZone, eventModel.fromUnidentifiedAccount,
                                            eventModel.waitingCoDriverApproval)
                                        realmDB.commitTransaction()
                                    }
                                }
                            }
                            // Runs for every model found, whether accepted or rejected, in its own
                            // transaction, with RealmChangeListener mode 2.
                            realmDB.executeTransaction(RealmChangeListener(drivingEvent, 2))
                        }

                        // Each inactive id is marked with status codeOf(34), both on the Event and
                        // on the RankedItem that share that id.
                        if (event.acceptUnAssignEventsResults?.inactiveEventIds != null && !event.acceptUnAssignEventsResults?.inactiveEventIds!!.isEmpty()) {
                            for (eventId in event.acceptUnAssignEventsResults!!.inactiveEventIds) {
                                val inactiveEvent = realmDB.where(Event::class.java).equalTo("idEvent", eventId).findFirst()
                                if (inactiveEvent != null) {
                                    realmDB.beginTransaction()
                                    inactiveEvent.setStatusCode(RealmHelper.codeOf(34))
                                    realmDB.commitTransaction()
                                }
                                val inactiveUnidentifiedEvent = realmDB.where(RankedItem::class.java).equalTo("idEvent", eventId).findFirst()
                                if (inactiveUnidentifiedEvent != null) {
                                    realmDB.beginTransaction()
                                    inactiveUnidentifiedEvent.setStatusCode(RealmHelper.codeOf(34))
                                    realmDB.commitTransaction()
                                }
                            }
                        }

                        // with no unidentified events left, the pending unidentified driving diagnostics are cleared
                        val remainingQuery = realmDB.where(RankedItem::class.java)
                        // Counts every stored RankedItem of these types, whatever its status;
                        // diagnostics are cleared only when none is left.
                        remainingQuery.`in`("eventType", arrayOf<Int>(13, 12, 11, 14, 31, 32))
                        if (remainingQuery.findAll().size == 0) {
                            val diagnosticQuery = realmDB.where(RankedItem::class.java)
                            diagnosticQuery.equalTo("eventType", RealmHelper.codeOf(27))
                            diagnosticQuery.equalTo("statusCode", RealmHelper.codeOf(33))
                            diagnosticQuery.equalTo("diagnosticCode", RealmHelper.stringCode(6))
                            // Each matching diagnostic gets its status and type changed, and a new
                            // Event is written into the log of its start date. The same one-day
                            // log cache is used as for the accepted events.
                            val unidentifiedDiagnostics = diagnosticQuery.findAll()
                            if (unidentifiedDiagnostics.size > 0) {
                                for (unifiedDiagnosticEvent in unidentifiedDiagnostics) {
                                    if (log == null || TimeZoneUtils.formatDate(unifiedDiagnosticEvent.startTime, "E, MMM d", timeZone) != log.dateString) {
                                        val logQuery = realmDB.where(LogBase::class.java)
                                        logQuery.equalTo("userId", userId)
                                        logQuery.equalTo("dateString", TimeZoneUtils.formatDate(unifiedDiagnosticEvent.startTime, "E, MMM d", timeZone))
                                        log = logQuery.findFirst()
                                        if (log != null) {
                                            logEvents.clear()
                                            logEvents.addAll(log.events)
                                        }
                                    }
                                    if (log != null) {
                                        realmDB.beginTransaction()
                                        val changedEvents = ArrayList<EventModel>()
                                        val eventCheckBuilder = StringBuilder()
                                        unifiedDiagnosticEvent.setStatusCode(RealmHelper.codeOf(34))
                                        unifiedDiagnosticEvent.setEventType(RealmHelper.codeOf(28))
                                        // Every cleared diagnostic takes the next number from the
                                        // stored sequence counter.
                                        val sequenceNumber = prefs.sequenceNumber + 1
                                        prefs.setSequenceNumber(sequenceNumber)
                                        // The event code is the single character at index 1 of the
                                        // decimal text of codeOf(28).
                                        val eventCode = RealmHelper.codeOf(28).toString().substring(1, 2)
                                        // vehicleIndex is the 1-based position of the diagnostic's
                                        // vehicle in the log's vehicle list, and "1" when there is
                                        // no match. Example: vehicles [V1, V2] with the event on
                                        // V2 gives "2".
                                        var vehicleIndex = "1"
                                        if (log.vehicles != null && log.vehicles.size > 0) {
                                            for (index in 0 until log.vehicles.size) {
                                                if (log.vehicles[index] != null) {
                                                    if (unifiedDiagnosticEvent.idVehicle == log.vehicles[index]!!.idVehicle) {
                                                        vehicleIndex = (index + 1).toString()
                                                    }
                                                }
                                            }
                                        }
                                        // The checksum uses the current time in the log's time
                                        // zone, not the diagnostic's own start time.
                                        val date = TimeZoneUtils.formatDate(currentTimeMillis, "MMddyy", log.timeZone)
                                        val time = TimeZoneUtils.formatDate(currentTimeMillis, "HHmmss", log.timeZone)
                                        // The fields are appended in this order, and
                                        // EventChecksum.compute over the joined text becomes the
                                        // new event's check value; changing the order changes the
                                        // checksum.
                                        EventChecksum.appendFields(eventCheckBuilder, "7", eventCode, date, time,
                                            unifiedDiagnosticEvent.odometer, unifiedDiagnosticEvent.totalEngineHours,
                                            unifiedDiagnosticEvent.latitude, unifiedDiagnosticEvent.longitude,
                                            vehicleIndex, driverId)
                                        val newEvent = EventLogUtils.createEvent(realmDB, log.id, 0L,
                                            unifiedDiagnosticEvent.idEvent, userId, driverId,
                                            unifiedDiagnosticEvent.idVehicle, sequenceNumber,
                                            unifiedDiagnosticEvent.eventType, false,
                                            unifiedDiagnosticEvent.startTime, unifiedDiagnosticEvent.endTime,
                                            unifiedDiagnosticEvent.duration, "", unifiedDiagnosticEvent.textLoc,
                                            unifiedDiagnosticEvent.longitude, unifiedDiagnosticEvent.latitude,
                                            RealmHelper.codeOf(30), RealmHelper.codeOf(33),
                                            unifiedDiagnosticEvent.diagnosticCode,
                                            unifiedDiagnosticEvent.malfunctionIndicatorStatus,
                                            unifiedDiagnosticEvent.dataDiagnosticIndicatorStatus,
                                            EventChecksum.compute(eventCheckBuilder.toString()),
                                            unifiedDiagnosticEvent.odometer,
                                            unifiedDiagnosticEvent.accumulatedVehicleMiles,
                                            unifiedDiagnosticEvent.distanceSinceLastCoord,
                                            unifiedDiagnosticEvent.totalEngineHours,
                                            unifiedDiagnosticEvent.elapsedEngineHours, false,
                                            "Android_auto_clear_unidentified", log.timeZone, false, false)
                                        // Emptied after use, although a new builder is created for
                                        // each diagnostic.
                                        eventCheckBuilder.delete(0, eventCheckBuilder.length)
                                        val eventModel = EventLogUtils.toEventModel(newEvent)
                                        if (eventModel != null) {
                                            changedEvents.add(eventModel)
                                        }
                                        logEvents.add(newEvent)
                                        log.setEvents(logEvents)
                                        realmDB.commitTransaction()
                                        // The change request is posted only after the commit, and
                                        // only when the new event converted to an EventModel.
                                        if (changedEvents.size > 0) {
                                            EventBus.getDefault().post(ChangeEventsEvent(true,
                                                ChangeEventsBody(token, userId, com.bumptech.glide.d_2.L(this), changedEvents)))
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Fallback when nothing was accepted: each queued model's RankedItem goes
                        // to RealmChangeListener with mode 3, even if the query returned null.
                        if (unAssignQueue.size > 0) {
                            for (model in unAssignQueue) {
                                val unidentifiedEvent = realmDB.where(RankedItem::class.java).equalTo("idEvent", model.idEvent).findFirst()
                                realmDB.executeTransaction(RealmChangeListener(unidentifiedEvent, 3))
                            }
                        }
                    }

                    // Runs after either branch. For each unaccepted event that matches a pending
                    // model by id, a message line is formatted, and the local Event with that id
                    // is deleted, as is the closing Event recorded on the model when it exists.
                    if (event.acceptUnAssignEventsResults?.unAcceptedEvents != null && !event.acceptUnAssignEventsResults?.unAcceptedEvents!!.isEmpty()) {
                        var message = ""
                        for (unAcceptedEvent in event.acceptUnAssignEventsResults!!.unAcceptedEvents) {
                            for (pendingUnAssign in pendingUnAssigns) {
                                if (unAcceptedEvent.idEvent != pendingUnAssign.idEvent) continue
                                if (message.isNotEmpty()) {
                                    message = message + "\n" + String.format(getString(2131886372),
                                        TimeZoneUtils.formatMinutes(pendingUnAssign.duration),
                                        pendingUnAssign.dateTimeString, unAcceptedEvent.acceptedByDriver)
                                } else {
                                    message = String.format(getString(2131886372),
                                        TimeZoneUtils.formatMinutes(pendingUnAssign.duration),
                                        pendingUnAssign.dateTimeString, unAcceptedEvent.acceptedByDriver)
                                }
                                val acceptedEvent = realmDB.where(Event::class.java).equalTo("idEvent", unAcceptedEvent.idEvent).findFirst()
                                if (acceptedEvent != null) {
                                    realmDB.beginTransaction()
                                    acceptedEvent.deleteFromRealm()
                                    realmDB.commitTransaction()
                                }
                                if (pendingUnAssign.idOfOnDutyEvent != null) {
                                    val onDutyEvent = realmDB.where(Event::class.java).equalTo("idEvent", pendingUnAssign.idOfOnDutyEvent).findFirst()
                                    if (onDutyEvent != null) {
                                        realmDB.beginTransaction()
                                        onDutyEvent.deleteFromRealm()
                                        realmDB.commitTransaction()
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure is logged, and an open transaction is cancelled so the finally
                    // block can start its own transactions.
                    Log.e("eventi", "error while handling accept result", e)
                    if (realmDB.isInTransaction) realmDB.cancelTransaction()
                } finally {
                    try {
                        // Runs whether or not the writes above failed. Log times are rebuilt
                        // first, then the later steps use the updated logs, counters and alert
                        // values.
                        adjustLogTimes(realmDB)
                        com.bumptech.glide.c_2.e(this, realmDB)
                        val userLogs = realmDB.where(LogBase::class.java).equalTo("userId", userId).findAll().sort("date", Sort.ASCENDING)
                        if (userLogs.size > 0) {
                            com.bumptech.glide.c_2.d(this, realmDB, userLogs)
                        }
                        EventLogUtils.resetCounters(this, realmDB)
                        // Posts the push-notification settings with the four remaining-alert
                        // values, in the order this body expects.
                        EventBus.getDefault().post(SetPushNotificationsBody(token, userId,
                            EventLogUtils.getAlertRemainingA(this), EventLogUtils.getAlertRemainingC(this),
                            EventLogUtils.getAlertRemainingD(this), EventLogUtils.getAlertRemainingB(this)))
                    } catch (e: Exception) {
                        // the main screen is opened in any case
                    } finally {
                        // MainActivity is started even if the refresh failed. DispatchActivity is
                        // then started in a cleared new task.
                        val mainIntent = Intent(this, MainActivity::class.java)
                        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(mainIntent)
                    }
                    val intent = Intent(this, DispatchActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                }
            } else {
                // Error codes 401/1 and 404/1 show a long toast and then log out; every other
                // error only shows a snackbar at the top of the screen.
                if (event.errorResults?.statusCode == 401 && event.errorResults?.error == 1) {
                    val toast = Toast.makeText(this, getString(R.string.error_user_unauthorized), Toast.LENGTH_LONG)
                    // The gravity is set only below API 30, since text toasts ignore setGravity
                    // from API 30 onward.
                    if (Build.VERSION.SDK_INT < 30) {
                        toast.setGravity(16, 0, 0)
                    }
                    toast.show()
                    logout()
                } else if (event.errorResults?.statusCode == 404 && event.errorResults?.error == 1) {
                    val toast = Toast.makeText(this, getString(R.string.error_user_id_not_found), Toast.LENGTH_LONG)
                    if (Build.VERSION.SDK_INT < 30) {
                        toast.setGravity(16, 0, 0)
                    }
                    toast.show()
                    logout()
                } else if (event.errorResults?.statusCode == 404 && event.errorResults?.error == 2) {
                    // Each snackbar is moved to the top of the CoordinatorLayout and stretched
                    // across its width before it gets its colors.
                    val snackBar = TopSnackbar.make(binding.layoutMain as CoordinatorLayout, getString(R.string.error_un_assign_log_not_found), 0)
                    val snackBarView = snackBar.view
                    val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackBarView.layoutParams = params
                    snackBarView.setBackgroundColor(ColorUtils.getColor(this, 2131100460))
                    snackBarView.findViewById<TextView>(2131296940).setTextColor(-1)
                    snackBar.show()
                } else if (event.errorResults?.statusCode == 404 && event.errorResults?.error == 3) {
                    val snackBar = TopSnackbar.make(binding.layoutMain as CoordinatorLayout, getString(2131886510), 0)
                    val snackBarView = snackBar.view
                    val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackBarView.layoutParams = params
                    snackBarView.setBackgroundColor(ColorUtils.getColor(this, 2131100460))
                    snackBarView.findViewById<TextView>(2131296940).setTextColor(-1)
                    snackBar.show()
                } else if (event.errorResults?.statusCode == -1) {
                    val snackBar = TopSnackbar.make(binding.layoutMain as CoordinatorLayout, getString(2131886475), 0)
                    val snackBarView = snackBar.view
                    val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackBarView.layoutParams = params
                    snackBarView.setBackgroundColor(ColorUtils.getColor(this, 2131100460))
                    snackBarView.findViewById<TextView>(2131296940).setTextColor(-1)
                    snackBar.show()
                } else {
                    val snackBar = TopSnackbar.make(binding.layoutMain as CoordinatorLayout, getString(R.string.error_server_error), 0)
                    val snackBarView = snackBar.view
                    val params = snackBarView.layoutParams as CoordinatorLayout.LayoutParams
                    params.gravity = Gravity.TOP or Gravity.FILL_HORIZONTAL
                    snackBarView.layoutParams = params
                    snackBarView.setBackgroundColor(ColorUtils.getColor(this, 2131100460))
                    snackBarView.findViewById<TextView>(2131296940).setTextColor(-1)
                    snackBar.show()
                }
            }
            // Removing the sticky event keeps it from being delivered again when this or another
            // subscriber registers.
            EventBus.getDefault().removeStickyEvent(event)
        }
    }

    @Subscribe(sticky = true)
    fun onEvent(event: AccountChangedEvent) {
        if (prefs.getDriverAccountChangesMadeByFleet().length > 0) {
            val dialog = AccountChangesDialogFragment()
            val bundle = Bundle()
            // The boolean extra tells the dialog which account to report: true for the driver and
            // false for the co-driver.
            bundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
            dialog.arguments = bundle
            dialog.show(supportFragmentManager, "Changed account")
        }
        if (prefs.getCoDriverAccountChangesMadeByFleet().length > 0) {
            val dialog = AccountChangesDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
            dialog.arguments = bundle
            dialog.show(supportFragmentManager, "Changed account")
        }
        EventBus.getDefault().removeStickyEvent(event)
    }
}
