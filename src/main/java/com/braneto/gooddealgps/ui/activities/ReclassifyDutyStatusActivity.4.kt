package com.braneto.gooddealgps.ui.activities

import alerts.AlertDialogBuilder
import android.app.AlertDialog
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.WindowManager
import chart.DutyLogEntry
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.databinding.ActReclassifyDutyStatusBinding
import app.dialogs2.TimeZoneUtils
import db.RealmQueries
import io.realm.Realm
import app.logs.EventLogUtils
import app.event.Event
import app.event.LogBase
import app.driver.DriverSettingsStore
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DialogClickHandler
import app.ui.listeners.DialogClickListener
import app.ui.listeners.ReclassifyDutyStatusClickListener

class ReclassifyDutyStatusActivity : BaseTrackingActivity() {

    var editNote: String = ""

    lateinit var timeZone: String
    lateinit var binding: ActReclassifyDutyStatusBinding
    var firstEvent: Event? = null
    var solreTix: LogBase? = null
    var logId: Long = DEFAULT_LOG_ID
    var dialog: AlertDialog? = null
    lateinit var prefs: DriverSettingsStore
    lateinit var realmDB: Realm
    var editedEvent: Event? = null
    var dataNotSynced = false
    lateinit var token: String
    lateinit var driverId: String
    var allDutyStatusEvents = arrayListOf<Event>()
    var eventId: Long = DEFAULT_EVENT_ID
    lateinit var userId: String
    var selectedDutyStatus = 0
    var enabled = true
    val chartEntries = arrayListOf<ChartingFewDays>()
    var counter = 0
    var selectedEndTime: Long = 0
    var enteredNote: String = ""

    var currentEvent: Event? = null
    var selectedStartTime: Long = 0
    var flag = false
    var eventType = 0
    var defaultRuleMode: String = "M"
    var defaultCycleMode: String = "M"
    var addedFirstPoint: Boolean = false
    var editingLastEvent = false

    /**
     * Both lists are filled with the same entry objects during setup.
     */
    var originalChartPoints = arrayListOf<DutyLogEntry>()
    var currentChartPoints = arrayListOf<DutyLogEntry>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActReclassifyDutyStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = DriverSettingsStore(this)
        realmDB = com.bumptech.glide.d_2.R(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        com.bumptech.glide.d_2.u(this, binding.etLocation)

        // Missing extras give 0, the same as DEFAULT_EVENT_ID and DEFAULT_LOG_ID, so the lookups
        // then search for key 0.
        eventId = intent.getLongExtra("com.braneto.gooddeal.gps.EVENT_ID", 0L)
        logId = intent.getLongExtra("com.braneto.gooddeal.gps.LOG_ID", 0L)
        solreTix = RealmQueries.findByKey(logId, realmDB.where(LogBase::class.java), "idLog") as LogBase?
        editingLastEvent = intent.getBooleanExtra("com.braneto.gooddeal.gps.EDITING_LAST_EVENT", false)
        editedEvent = RealmQueries.findByKey(eventId, realmDB.where(Event::class.java), "idEvent") as Event?

        token =
            if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
                prefs.coDriverToken
            } else {
                prefs.driverToken
            }

        userId =
            if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
                prefs.coDriverUserId
            } else {
                prefs.driverUserId
            }

        driverId =
            if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
                prefs.coDriverId
            } else {
                prefs.driverId
            }

        timeZone =
            if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
                prefs.coDriverLogTimeZone
            } else {
                prefs.driverLogTimeZone
            }

        // Yard moves are hidden only when personal conveyance is enabled. When personal conveyance
        // is off, the yard-moves layout keeps its layout-defined visibility.
        if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
            if (!prefs.store.getBoolean("co_driver_log_personal_conveyance", false)) {
                binding.personalConveyanceLayout.visibility = View.GONE
            } else {
                if (!prefs.store.getBoolean("co_driver_log_yard_moves_enabled", false)) {
                    binding.yardMovesLayout.visibility = View.GONE
                }
            }
        } else {
            if (!prefs.isDriverLogPersonalConveyance) {
                binding.personalConveyanceLayout.visibility = View.GONE
            } else {
                if (!prefs.isDriverLogYardMovesEnabled) {
                    binding.yardMovesLayout.visibility = View.GONE
                }
            }
        }

        solreTix?.let {
            // The log's own time zone replaces the one from settings, so every time below is
            // formatted in the log's zone.
            timeZone = it.timeZone

            // True when the log's date is a DST start or end day. It is passed to the chart setup
            // below.
            flag = TimeZoneUtils.isDstStartDay(
                TimeZoneUtils.formatDate(it.date, "yyyy-MM-dd", timeZone)
            ) || TimeZoneUtils.isDstEndDay(
                TimeZoneUtils.formatDate(it.date, "yyyy-MM-dd", timeZone)
            )

            currentEvent =
                realmDB.where(Event::class.java).equalTo("idEvent", it.lastIdEvent).findFirst()
            allDutyStatusEvents = EventLogUtils.getEventsToSendWithEdits(it)
            // The chart setup below treats index 0 as the day's first event, so it relies on this
            // ordering.
            allDutyStatusEvents.sort()

            // Chart points are built only on a fresh start. On recreation they come back from the
            // saved state with the same keys, so a rebuild would discard the user's edits.
            if (savedInstanceState == null) {
                for (event in allDutyStatusEvents) {
                    // An idEvent of 0 marks an event that has no assigned id yet. One warning is
                    // enough, so the loop stops at the first match.
                    if (event.idEvent == DEFAULT_EVENT_ID) {
                        dataNotSynced = true
                        val message = getString(R.string.data_not_sync_message)
                        val builder = AlertDialogBuilder(this@ReclassifyDutyStatusActivity)
                        val params = builder.params
                        params.iconId = R.drawable.red_exclamation_point
                        params.title = getString(R.string.reclassify_duty_note_not_synced_title)
                        params.message = message
                        builder.setPositiveButton(
                            R.string.reclassify_duty_note_not_synced_ok,
                            DialogClickHandler(10, this@ReclassifyDutyStatusActivity)
                        )
                        builder.setNegativeButton(
                            R.string.cancel_button,
                            DialogClickListener(2, this@ReclassifyDutyStatusActivity, true)
                        )
                        val warningDialog = builder.create()
                        warningDialog.setCancelable(false)
                        warningDialog.show()
                        break
                    }
                }
                originalChartPoints = arrayListOf()
                currentChartPoints = arrayListOf()

                // With no event carried over from before this log (lastIdEvent is 0) and a first
                // event that is not at midnight, a zero-length type-0 entry is placed at the first
                // event's start.
                if (it.lastIdEvent == DEFAULT_EVENT_ID) {
                    if (allDutyStatusEvents.isNotEmpty() && TimeZoneUtils.formatTime12h(
                            allDutyStatusEvents[0].startTime,
                            it.timeZone
                        ) != "12:00 AM"
                    ) {
                        addedFirstPoint = true
                        val entry = DutyLogEntry()
                        entry.id = 0L
                        entry.eventType = 0
                        entry.startTime = allDutyStatusEvents[0].startTime
                        entry.endTime = allDutyStatusEvents[0].startTime
                        entry.duration = 0
                        currentChartPoints.add(entry)
                        originalChartPoints.add(entry)
                    }
                }

                // The event carried over from before this log fills the gap from the start of the
                // day up to the first event. If there are no events, it runs to now for today's
                // log or to the end of the day otherwise.
                currentEvent?.let { event ->
                    if (allDutyStatusEvents.isEmpty() || TimeZoneUtils.formatTime12h(
                            allDutyStatusEvents[0].startTime,
                            timeZone
                        ) != "12:00 AM"
                    ) {
                        val entry = DutyLogEntry()
                        entry.id = event.idEvent
                        entry.eventType = event.eventType
                        entry.startTime = TimeZoneUtils.getStartOfDay(it.date, timeZone)
                        entry.endTime =
                            if (allDutyStatusEvents.size == 0) {
                                if (it.dateStringOrEmpty == TimeZoneUtils.formatDate(
                                        System.currentTimeMillis(),
                                        "E, MMM d",
                                        it.timeZone
                                    )
                                ) System.currentTimeMillis()
                                else TimeZoneUtils.getEndOfDay(it.date, timeZone)
                            } else allDutyStatusEvents[0].startTime
                        entry.duration = TimeZoneUtils.getMinuteDifference(
                            entry.startTime,
                            entry.endTime,
                            timeZone
                        )
                        currentChartPoints.add(entry)
                        originalChartPoints.add(entry)
                    }
                }

                allDutyStatusEvents.indices.forEach { pos ->
                    val entry = DutyLogEntry()
                    entry.id = allDutyStatusEvents[pos].idEvent
                    entry.eventType = allDutyStatusEvents[pos].eventType
                    entry.startTime = allDutyStatusEvents[pos].startTime
                    // An endTime of 0 marks an event that is still open. It is closed at now for
                    // today's log or at the end of the day, and its duration is computed rather
                    // than read from the event.
                    if (allDutyStatusEvents[pos].endTime == 0L) {
                        entry.endTime = if (it.dateStringOrEmpty == TimeZoneUtils.formatDate(
                                System.currentTimeMillis(),
                                "E, MMM d",
                                it.timeZone
                            )
                        ) System.currentTimeMillis()
                        else TimeZoneUtils.getEndOfDay(it.date, timeZone)
                        val mDiff = if (allDutyStatusEvents.size == 1) TimeZoneUtils.getMinutesSinceMidnight(
                            0L,
                            timeZone
                        ) else TimeZoneUtils.getMinuteDifference(
                            allDutyStatusEvents[pos].startTime,
                            entry.endTime,
                            timeZone
                        )
                        entry.duration = mDiff
                    } else {
                        entry.duration = allDutyStatusEvents[pos].duration
                        entry.endTime = allDutyStatusEvents[pos].endTime
                    }
                    currentChartPoints.add(entry)
                    originalChartPoints.add(entry)
                }

                // Merge consecutive entries that have the same duty status
                if (originalChartPoints.size > 1) {
                    val toRemove = arrayListOf<DutyLogEntry>()
                    var pos1 = originalChartPoints.size - 1
                    // Walks runs of equal eventType from the end and keeps only the first entry of
                    // each run. For types [1,1,2,2,2] it queues indices 4, 3 and 1, leaving
                    // entries 0 and 2. A run that reaches index 0 is queued again on the next
                    // pass, and removeAll tolerates those duplicates.
                    while (pos1 > 0) {
                        for (pos2 in pos1 - 1 downTo 0) {
                            if (originalChartPoints[pos1].eventType != originalChartPoints[pos2].eventType) {
                                pos1 = pos2 + 1
                                break
                            }
                            toRemove.add(originalChartPoints[pos2 + 1])
                        }
                        pos1--
                    }
                    if (toRemove.size > 0) {
                        currentChartPoints.removeAll(toRemove)
                        originalChartPoints.removeAll(toRemove)

                        // The two lists hold the same entry objects, so rewriting endTime and
                        // duration here also changes the entries in currentChartPoints.
                        originalChartPoints.indices.forEach { idx ->
                            if (idx < originalChartPoints.size - 1) {
                                // After merging, each kept entry is stretched to the next kept
                                // entry's start, so the merged run covers the whole span of the
                                // removed entries.
                                originalChartPoints[idx].endTime = originalChartPoints[idx + 1].startTime
                                originalChartPoints[idx].duration = TimeZoneUtils.getMinuteDifference(
                                    originalChartPoints[idx].startTime,
                                    originalChartPoints[idx + 1].startTime,
                                    timeZone
                                )
                            } else {
                                // The last entry ends now if the log's date string matches today's
                                // in "E, MMM d" form, otherwise at the end of the log's day.
                                originalChartPoints[idx].endTime = if (it.dateStringOrEmpty ==
                                    TimeZoneUtils.formatDate(
                                        System.currentTimeMillis(),
                                        "E, MMM d",
                                        it.timeZone
                                    )
                                ) System.currentTimeMillis()
                                else TimeZoneUtils.getEndOfDay(it.date, timeZone)
                                originalChartPoints[idx].duration = TimeZoneUtils.getMinuteDifference(
                                    originalChartPoints[idx].startTime,
                                    originalChartPoints[idx].endTime,
                                    timeZone
                                )
                            }
                        }
                    }
                }
            } else {
                if (savedInstanceState.getBoolean("open_warning_dialog")) {
                    val message = getString(R.string.data_not_sync_message)
                    com.bumptech.glide.d_2.S(message, this)
                }
                originalChartPoints =
                    savedInstanceState.getParcelableArrayList("original_chart_points") ?: arrayListOf()
                currentChartPoints =
                    savedInstanceState.getParcelableArrayList("current_chart_points") ?: arrayListOf()
            }

            firstEvent = EventLogUtils.findLastEventOfType(solreTix)
            // Saved selections win over the intent extras. The intent is only read on a fresh
            // start.
            savedInstanceState?.apply {
                selectedStartTime = getLong(EXTRA_START_TIME)
                selectedEndTime = getLong(EXTRA_END_TIME)
            } ?: run {
                selectedStartTime = intent.getLongExtra("com.braneto.gooddeal.gps.EXTRA_START_TIME", 0L)
                selectedEndTime = intent.getLongExtra("com.braneto.gooddeal.gps.EXTRA_END_TIME", 0L)
            }

            // After recreation, the status, location and note the user entered take precedence
            // over the stored event's values.
            editedEvent?.let { event ->
                if (savedInstanceState != null) {
                    selectedDutyStatus = savedInstanceState.getInt("selected_duty_status")
                    enteredNote = savedInstanceState.getString("text_location")
                        ?: ""
                    editNote = savedInstanceState.getString("note") ?: ""
                } else {
                    selectedDutyStatus = event.eventType
                    enteredNote = event.textLoc
                    editNote = ""
                }
                eventType = event.eventType
                defaultRuleMode = event.latitude
                defaultCycleMode = event.longitude
            }

            counter = prefs.sequenceNumber

            // Any other status code leaves no button highlighted.
            when (selectedDutyStatus) {
                31 -> highlightSecondStatus()
                32 -> highlightThirdStatus()
                13 -> highlightFirstStatus()
            }

            enabled = false

            binding.tvStart.text =
                TimeZoneUtils.formatDate(selectedStartTime, "hh:mm a", timeZone)

            binding.tvEnd.text = TimeZoneUtils.formatDate(selectedEndTime, "hh:mm a", timeZone)

            binding.etLocation.setText(enteredNote)
            binding.etNote.setText(editNote)

            com.bumptech.glide.c_2.k0(this, chartEntries, binding.chartDay1, 0, 0, 0, 0, flag)
            // The argument is true only when the points were restored from saved state.
            if (savedInstanceState != null) redrawChart(true) else redrawChart(false)
        }

        binding.buttonFirst.setOnClickListener(ReclassifyDutyStatusClickListener(this, 0))
        binding.buttonSecond.setOnClickListener(ReclassifyDutyStatusClickListener(this, 1))
        binding.buttonThird.setOnClickListener(ReclassifyDutyStatusClickListener(this, 2))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.undo_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        super.onDestroy()
        // The Realm is closed last. No Realm object fetched in onCreate may be used after this
        // point.
        realmDB.close()
    }

    companion object {
        private const val EXTRA_START_TIME = "selected_start_time"
        private const val EXTRA_END_TIME = "selected_end_time"
        /**
         * 0 marks an event with no assigned id.
         */
        private const val DEFAULT_EVENT_ID: Long = 0L
        private const val DEFAULT_LOG_ID: Long = 0L
    }
}
