package com.braneto.gooddealgps.ui.activities

import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DialogClickHandler
import app.ui.listeners.DialogClickListener
import app.ui.listeners.DutyStatusCheckListener
import app.ui.listeners.EditDutyStatusClickListener
import alerts.AlertParams
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import chart.DutyLogEntry
import com.braneto.gooddealgps.R
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.binding.ActivityEditDutyStatusBinding
import dbutils.RealmQueries
import dialogs.AlertDialogBuilder
import app.logs.EventLogUtils
import io.realm.Realm
import io.realm.RealmQuery
import app.event.Event
import app.event.LogBase
import app.driver.DriverSettingsStore
import sorting.ListSorter
import app.dialogs2.TimeZoneUtils

class EditDutyStatusActivity : BaseTrackingActivity(), TimePickerDialog.OnTimeSetListener {
    lateinit var saveMenuItem: MenuItem
    lateinit var binding: ActivityEditDutyStatusBinding
    var editingLastEvent: Boolean = false
    lateinit var prefs: DriverSettingsStore
    lateinit var realmDB: Realm
    var selectedDutyStatus: Int = 0
    var eventDutyStatus: Int = 0
    lateinit var timeZone: String
    var defaultCycleType: Int = 0
    var isModified: Boolean = false
    var selectedStartTime: Long = 0L
    var initialStartTime: Long = 0L
    var endTime: Long = 0L
    var lastSavedTime: Long = 0L
    var eventId: Long = 0L

    var solreTix: Event? = null
    var lastEvent: Event? = null
    var log: LogBase? = null
    var insertedDutyStatus: Boolean = false
    var useWaitingTime: Boolean = false
    var isEditMode: Boolean = false
    var fieldsLocked: Boolean = false

    var loadingDialog: AlertDialog? = null

    var selectedEvent: Event? = null
    var openWarningDialog: Boolean = false
    var sameDayLog: Boolean = false
    var driverEditLogsAllowed: Boolean = false
    var hasLeadingGap: Boolean = false
    var fromUnidentifiedAccount: Boolean = false
    var prefLatitude: String? = null
    var prefLongitude: String? = null
    var prefTimeZone: String? = null
    var currentLogId: Long = 0L
    var note: String = ""
    var locationText: String = ""
    var allEvents: ArrayList<Event?> = ArrayList()

    val chartDataSets = ArrayList<ILineDataSet?>()

    var firstRun: Boolean = true

    var originalChartPoints: ArrayList<DutyLogEntry?> = ArrayList()
    var currentChartPoints: ArrayList<DutyLogEntry?> = ArrayList()
    /**
     * Both stay "M" unless a selected event supplies coordinates.
     */
    var latitude: String = "M"
    var longitude: String = "M"


    // Called when the activity is created
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate layout with view binding
        binding = ActivityEditDutyStatusBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())

        // Initialize preferences and database
        prefs = DriverSettingsStore(this)
        realmDB = d_2.R(this)

        // Keep screen on while editing
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        d_2.u(this, binding.etLocation as EditText)

        // Get event and log IDs from intent
        eventId = getIntent().getLongExtra(EXTRA_EVENT_ID, 0L)
        currentLogId = getIntent().getLongExtra(EXTRA_LOG_ID, 0L)
        log = RealmQueries.findFirstEqual(currentLogId, realmDB.where(LogBase::class.java), "idLog") as LogBase?
        editingLastEvent = getIntent().getBooleanExtra(EXTRA_EDITING_LAST_EVENT, false)
        selectedEvent = RealmQueries.findFirstEqual(eventId, realmDB.where(Event::class.java), "idEvent") as Event?

        if (prefs.getCoDriverToken().length > 0 && prefs.getCoDriverUserId().length > 0 && !prefs.isDriverViewPerspective()
        ) {
            // Co-driver is logged in, initialize prefs for co-driver
            prefLatitude = prefs.getCoDriverToken()
            prefLongitude = prefs.getCoDriverUserId()
            prefTimeZone = prefs.getCoDriverId()
            driverEditLogsAllowed = (prefs.store as SharedPreferences).getBoolean("co_driver_edit_logs_allowed", true)
            timeZone = prefs.getCoDriverLogTimeZone()
        } else {
            // Driver is logged in, initialize prefs for driver
            prefLatitude = prefs.getDriverToken()
            prefLongitude = prefs.getDriverUserId()
            prefTimeZone = prefs.getDriverId()
            driverEditLogsAllowed = (prefs.store as SharedPreferences).getBoolean("driver_edit_logs_allowed", true)
            timeZone = prefs.getDriverLogTimeZone()
        }

        // Handle state restoration or intent extras
        if (savedInstanceState != null) {
            useWaitingTime = savedInstanceState.getBoolean("use_waiting_time")
            insertedDutyStatus = savedInstanceState.getBoolean("inserted_duty_status")
        } else {
            useWaitingTime =
                getIntent().getBooleanExtra(EXTRA_USE_WAITING_TIME, false)
        }

        // Check if only remark editing is allowed
        isEditMode =
            getIntent().getBooleanExtra(EXTRA_ONLY_REMARK_ALLOWED, false)
        Log.d("EditDutyStatus", "allowOnlyRemark$isEditMode")

        if (isEditMode) {
            // Lock all editing except for note and save
            binding.dutyStatusLayout.setVisibility(View.GONE)
            binding.statusOptionsLayout.setVisibility(View.GONE)

            val location: String? = selectedEvent?.getTextLoc()
            if (location == null || location.length == 0) {
                binding.locationLayout.setVisibility(View.GONE)
            } else {
                binding.tvLocation.setVisibility(View.VISIBLE)
                binding.tvLocation.setText(location)
            }

            (binding.etLocation as EditText).setVisibility(View.GONE)

            binding.tvEndTime.setEnabled(false)
            binding.tvEndTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock_24_grey, 0)
            binding.tvStartTime.setEnabled(false)
            binding.tvStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock_24_grey, 0)

            fieldsLocked = true
            (binding.fabEdit as FloatingActionButton).setVisibility(View.GONE)

            if (getSupportActionBar() != null) {
                getSupportActionBar()!!.setTitle(getString(R.string.label_edit_remark))
            }
        }

        // A missing selected event counts as not coming from the unidentified account.
        fromUnidentifiedAccount = selectedEvent?.getFromUnidentifiedAccount() ?: false
        // Non-compliant drivers see the edit actions only when driverEditLogsAllowed is set.
        // Compliant drivers see them only for events from the unidentified account.
        if ((!prefs.isDriverEldCompliant() || fromUnidentifiedAccount) && (prefs.isDriverEldCompliant() || driverEditLogsAllowed)) {
            binding.editActionsLayout.setVisibility(View.VISIBLE)
        } else {
            binding.editActionsLayout.setVisibility(View.GONE)
        }

        // Without a matching log this whole block is skipped. The times then stay 0 and no chart
        // is set up.
        log?.let { log ->
            // Determine time zone for log
            timeZone = log.getTimeZone()

            // Check if log is on a DST start or end date
            sameDayLog = (TimeZoneUtils.isDstStartDate(TimeZoneUtils.formatDate(log.getDate(), "yyyy-MM-dd", timeZone))
                    || TimeZoneUtils.isDstEndDate(TimeZoneUtils.formatDate(log.getDate(), "yyyy-MM-dd", timeZone)))

            // Get last event and all events for the log
            val lastEventDB: RealmQuery<Event> = realmDB.where(Event::class.java)
            lastEventDB.equalTo("idEvent", log.getLastIdEvent())
            lastEvent = lastEventDB.findFirst()

            allEvents = EventLogUtils.getEventsToSendWithEdits(log)
            ListSorter.sort(allEvents)

            // The unsynced-data warning and the chart-point building only happen on a fresh start.
            // After recreation, the saved flag and the saved point lists are used instead.
            if (savedInstanceState == null) {
                // Warn if any event has not been synchronized yet
                for (currentEvent in allEvents) {
                    // An idEvent of 0 marks an event that is not yet synchronized. The loop breaks
                    // after the first one so only one dialog opens. The !! requires allEvents to
                    // hold no null entries.
                    if (currentEvent!!.getIdEvent() == 0L) {
                        openWarningDialog = true
                        val message = getString(R.string.data_not_sync_message)
                        val DialogBuilder = AlertDialogBuilder(this)
                        val dialogParams = DialogBuilder.params as AlertParams

                        dialogParams.iconId = R.drawable.ic_warning_24
                        dialogParams.title = getString(R.string.title_please_know)
                        dialogParams.message = message

                        DialogBuilder.setPositiveButton(
                            R.string.button_close,
                            DialogClickHandler(10, this)
                        )
                        DialogBuilder.setNegativeButton(R.string.button_open_logs, DialogClickListener(2, this, true))

                        // Create and configure the dialog
                        val dialog = DialogBuilder.create()
                        // The dialog cannot be dismissed with Back, so one of its two buttons must
                        // be used.
                        dialog.setCancelable(false)
                        dialog.show()
                        break
                    }
                }

                // Build original and current chart points
                originalChartPoints = ArrayList<DutyLogEntry?>()
                currentChartPoints = ArrayList<DutyLogEntry?>()
                // Add an empty entry when the first event of a log without a last event does not start at midnight
                if ((log.getLastIdEvent() == 0L && !allEvents.isEmpty())
                    && TimeZoneUtils.formatTime12h(allEvents.get(0)!!.getStartTime(), log.getTimeZone()) != "12:00 AM"
                ) {
                    hasLeadingGap = true
                    val duty = DutyLogEntry()
                    duty.eventId = 0L
                    duty.dutyStatus = 0
                    duty.startTime = allEvents.get(0)!!.getStartTime()
                    duty.endTime = allEvents.get(0)!!.getStartTime()
                    duty.duration = 0
                    // The same DutyLogEntry instance goes into both lists here and below. Changing
                    // an entry through one list changes it in the other, and only removeAll
                    // separates their contents.
                    originalChartPoints.add(duty)
                    currentChartPoints.add(duty)
                }
                // Carry the last event over into the start of the day
                if (lastEvent != null && (allEvents.isEmpty() || TimeZoneUtils.formatTime12h(
                        allEvents.get(0)!!.getStartTime(),
                        timeZone
                    ) != "12:00 AM")
                ) {
                    val duty = DutyLogEntry()
                    duty.eventId = lastEvent!!.getIdEvent()
                    duty.dutyStatus = lastEvent!!.getEventType()
                    duty.startTime = TimeZoneUtils.getStartOfDay(log.getDate(), timeZone)

                    if (allEvents.isEmpty()) {
                        if (log.getDateStringOrEmpty() == TimeZoneUtils.formatDate(
                                System.currentTimeMillis(),
                                "E, MMM d",
                                log.getTimeZone()
                            )
                        ) {
                            duty.endTime = System.currentTimeMillis()
                        } else {
                            duty.endTime =
                                TimeZoneUtils.getEndOfDay(log.getDate(), timeZone)
                        }
                    } else {
                        duty.endTime = allEvents.get(0)!!.getStartTime()
                    }
                    duty.duration = TimeZoneUtils.getMinuteDifference(
                        duty.startTime,
                        duty.endTime,
                        timeZone
                    )

                    originalChartPoints.add(duty)
                    currentChartPoints.add(duty)
                }

                for (index in allEvents.indices) {
                    val duty = DutyLogEntry()
                    duty.eventId = allEvents.get(index)!!.getIdEvent()
                    duty.dutyStatus = allEvents.get(index)!!.getEventType()
                    duty.startTime = allEvents.get(index)!!.getStartTime()

                    // An end time of 0 marks an event that is still open. It is closed at the
                    // current time for today's log and at the end of the log's day otherwise.
                    if (allEvents.get(index)!!.getEndTime() == 0L) {
                        val endTime: Long
                        // "Today" means the log's date string equals the current time formatted as
                        // "E, MMM d" in the log's own time zone.
                        if (log.getDateStringOrEmpty() == TimeZoneUtils.formatDate(
                                System.currentTimeMillis(),
                                "E, MMM d",
                                log.getTimeZone()
                            )
                        ) {
                            endTime = System.currentTimeMillis()
                        } else {
                            endTime =
                                TimeZoneUtils.getEndOfDay(log.getDate(), timeZone)
                        }
                        duty.endTime = endTime
                        val duration: Int
                        // When the open event is the only one, its duration is computed
                        // differently from the multi-event case below.
                        if (allEvents.size == 1) {
                            duration = TimeZoneUtils.getMinutesSinceMidnight(
                                0L,
                                timeZone
                            )
                        } else {
                            duration = TimeZoneUtils.getMinuteDifference(
                                allEvents.get(index)!!.getStartTime(),
                                endTime,
                                timeZone
                            )
                        }
                        duty.duration = duration
                    } else {
                        duty.duration = allEvents.get(index)!!.getDuration()
                        duty.endTime = allEvents.get(index)!!.getEndTime()
                    }

                    originalChartPoints.add(duty)
                    currentChartPoints.add(duty)
                }

                // Merge consecutive entries with the same duty status
                if (originalChartPoints.size > 1) {
                    val duplicateList = ArrayList<DutyLogEntry?>()
                    var i = originalChartPoints.size - 1
                    // Walks from the end and, for each run of equal duty statuses, queues every
                    // entry but the earliest for removal. Example with statuses A,B,B,B,C: i=4
                    // stops at j=3 (B differs from C), then i=3 queues indices 3 and 2 and stops
                    // at j=0, leaving A,B,C. If a run reaches index 0, its entries can be queued
                    // twice; removeAll handles the repeats.
                    while (i > 0) {
                        for (j in i - 1 downTo 0) {
                            if (originalChartPoints.get(i)!!.dutyStatus != originalChartPoints.get(j)!!.dutyStatus) {
                                i = j + 1
                                break
                            }
                            duplicateList.add(originalChartPoints.get(j + 1))
                        }
                        i--
                    }
                    if (!duplicateList.isEmpty()) {
                        currentChartPoints.removeAll(duplicateList)
                        originalChartPoints.removeAll(duplicateList)
                        // After merging, each kept entry is stretched to the next kept entry's
                        // start so the runs leave no gaps. The last entry ends now if the log is
                        // for today, otherwise at the end of the log's day. These entries are the
                        // same objects held in currentChartPoints, so both lists see the new
                        // times.
                        for (i in originalChartPoints.indices) {
                            if (i < originalChartPoints.size - 1) {
                                originalChartPoints.get(i)!!.endTime = originalChartPoints.get(i + 1)!!
                                    .startTime
                                originalChartPoints.get(i)!!.duration = TimeZoneUtils.getMinuteDifference(
                                    originalChartPoints.get(i)!!.startTime,
                                    originalChartPoints.get(i)!!.endTime,
                                    timeZone
                                )
                            } else {
                                val endTime: Long
                                if (log.getDateStringOrEmpty() == TimeZoneUtils.formatDate(
                                        System.currentTimeMillis(),
                                        "E, MMM d",
                                        log.getTimeZone()
                                    )
                                ) {
                                    endTime = System.currentTimeMillis()
                                } else {
                                    endTime =
                                        TimeZoneUtils.getEndOfDay(log.getDate(), timeZone)
                                }
                                originalChartPoints.get(i)!!.endTime = endTime
                                originalChartPoints.get(i)!!.duration = TimeZoneUtils.getMinuteDifference(
                                    originalChartPoints.get(i)!!.startTime,
                                    endTime,
                                    timeZone
                                )
                            }
                        }
                    }
                }
            } else {
                // Restore state from bundle
                if (savedInstanceState.getBoolean("open_warning_dialog")) {
                    val message = getString(R.string.data_not_sync_message)
                    d_2.S(message, this)
                }
                // A missing saved list falls back to an empty one, so the chart code never
                // receives null.
                originalChartPoints = savedInstanceState.getParcelableArrayList<DutyLogEntry?>("original_chart_points")
                    ?: ArrayList<DutyLogEntry?>()
                currentChartPoints = savedInstanceState.getParcelableArrayList<DutyLogEntry?>("current_chart_points")
                    ?: ArrayList<DutyLogEntry?>()
            }

            solreTix = EventLogUtils.findLastEventOfType(log)

            // Get start and end times from intent or saved state
            initialStartTime = getIntent().getLongExtra(EXTRA_START_TIME, 0L)
            lastSavedTime = getIntent().getLongExtra(EXTRA_END_TIME, 0L)

            // Saved start and end times take precedence over the intent extras, which only seed a
            // fresh start.
            if (savedInstanceState != null) {
                selectedStartTime = savedInstanceState.getLong("selected_start_time")
                endTime = savedInstanceState.getLong("selected_end_time")
            } else {
                selectedStartTime = initialStartTime
                endTime = lastSavedTime
            }

            // Restore or initialize values from the selected event
            if (selectedEvent != null) {
                // The editable fields come from the bundle on recreation. eventDutyStatus is
                // always taken from the stored event so the original status is kept for
                // comparison.
                if (savedInstanceState != null) {
                    selectedDutyStatus = savedInstanceState.getInt("selected_duty_status")
                    locationText = savedInstanceState.getString("text_location") ?: ""
                    note = savedInstanceState.getString("note") ?: ""
                } else {
                    selectedDutyStatus = selectedEvent!!.getEventType()
                    locationText = selectedEvent!!.getTextLoc()
                    note = ""
                }
                eventDutyStatus = selectedEvent!!.getEventType()
                latitude = selectedEvent!!.getLatitude()
                longitude = selectedEvent!!.getLongitude()
            }

            defaultCycleType = prefs.getSequenceNumber()

            // firstRun is still true while refreshSelection runs and becomes false only
            // afterwards.
            refreshSelection()
            firstRun = false

            // Set UI fields
            binding.tvStartTime.setText(TimeZoneUtils.formatDate(selectedStartTime, "hh:mm a", timeZone))
            binding.tvEndTime.setText(TimeZoneUtils.formatDate(endTime, "hh:mm a", timeZone))
            (binding.etLocation as EditText).setText(locationText)
            (binding.etNote as EditText).setText(note)

            updateTimeButtons()

            val chart = binding.chartDay1 as LineChart

            c_2.k0(
                this,
                chartDataSets,
                chart,
                0,
                0,
                0,
                0,
                sameDayLog
            )
            // drawChart is told whether the points came from a saved state.
            drawChart(savedInstanceState != null)
        }

        // insertedDutyStatus is only set from the saved bundle. This block runs after the
        // remark-only lock above and re-enables both time fields even when that lock was applied.
        if (insertedDutyStatus) {
            fieldsLocked = false
            (binding.fabEdit as FloatingActionButton).setVisibility(View.GONE)
            binding.tvStartTime.setEnabled(true)
            binding.tvStartTime.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_keyboard_arrow_down_24,
                0
            )
            binding.tvEndTime.setEnabled(true)
            binding.tvEndTime.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_keyboard_arrow_down_24,
                0
            )
            if (getSupportActionBar() != null) {
                getSupportActionBar()!!.setTitle(getString(R.string.label_add_duty_status))
            }
        }

        // Show the waiting time option only when the exception is enabled
        if ((prefs.store as SharedPreferences).getBoolean("driver_log_waiting_time_exception_enabled", false)) {
            (binding.cbWaitingTime as CheckBox).setVisibility(View.VISIBLE)
            binding.tvWaitingTimeInfo.setVisibility(View.VISIBLE)
            (binding.cbWaitingTime as CheckBox).setOnCheckedChangeListener(
                DutyStatusCheckListener(
                    this,
                    0
                )
            )
        } else {
            (binding.cbWaitingTime as CheckBox).setVisibility(View.GONE)
            binding.tvWaitingTimeInfo.setVisibility(View.GONE)
        }
        (binding.cbWaitingTime as CheckBox).setChecked(useWaitingTime)

        if (!prefs.isDriverLogPersonalConveyance() && !prefs.isDriverLogYardMovesEnabled()) {
            (binding.rgSpecialDriving as RadioGroup).setVisibility(View.GONE)
            binding.specialDrivingLabel.setVisibility(View.GONE)
        } else if (prefs.isDriverEldCompliant() && !(selectedEvent != null && selectedEvent!!.getEventType() == 13
                    && selectedEvent!!.getFromUnidentifiedAccount())
        ) {
            // Compliant drivers only get these options on event type 13 from the unidentified account
            (binding.rgSpecialDriving as RadioGroup).setVisibility(View.GONE)
            binding.specialDrivingLabel.setVisibility(View.GONE)
        } else {
            if (prefs.isDriverLogPersonalConveyance()) {
                (binding.rbPersonalConveyance as RadioButton).setVisibility(View.VISIBLE)
                (binding.rbPersonalConveyance as RadioButton).setOnCheckedChangeListener(
                    DutyStatusCheckListener(
                        this,
                        1
                    )
                )
            } else {
                (binding.rbPersonalConveyance as RadioButton).setVisibility(View.GONE)
            }

            if (prefs.isDriverLogYardMovesEnabled()) {
                (binding.rbYardMoves as RadioButton).setVisibility(View.VISIBLE)
                (binding.rbYardMoves as RadioButton).setOnCheckedChangeListener(
                    DutyStatusCheckListener(
                        this,
                        2
                    )
                )
            } else {
                (binding.rbYardMoves as RadioButton).setVisibility(View.GONE)
            }

            (binding.rbRegular as RadioButton).setOnCheckedChangeListener(
                DutyStatusCheckListener(
                    this,
                    3
                )
            )
        }

        // Set listeners
        binding.tvStartTime.setOnClickListener(
            EditDutyStatusClickListener(
                this,
                4
            )
        )

        binding.tvEndTime.setOnClickListener(
            EditDutyStatusClickListener(
                this,
                5
            )
        )

        (binding.btnCancel as Button).setOnClickListener(
            EditDutyStatusClickListener(
                this,
                6
            )
        )

        (binding.btnSave as Button).setOnClickListener(
            EditDutyStatusClickListener(
                this,
                0
            )
        )

        (binding.btnNext as Button).setOnClickListener(
            EditDutyStatusClickListener(
                this,
                1
            )
        )

        (binding.btnPrevious as Button).setOnClickListener(
            EditDutyStatusClickListener(
                this,
                2
            )
        )

        (binding.fabEdit as FloatingActionButton).setOnClickListener(
            EditDutyStatusClickListener(
                this,
                3
            )
        )
    }

    // Called to initialize the options menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu resource
        getMenuInflater().inflate(R.menu.menu_edit_duty_status, menu)
        // Keep a reference to the second menu item
        saveMenuItem = menu.getItem(1)

        // Hide the first menu item if in edit mode
        if (isEditMode) {
            menu.getItem(0).setVisible(false)
        }
        return super.onCreateOptionsMenu(menu)
    }

    // Called when the activity is destroyed
    override fun onDestroy() {
        // Dismiss loading dialog if it's showing
        if (loadingDialog != null && loadingDialog!!.isShowing()) {
            loadingDialog!!.dismiss()
        }
        // The Realm instance opened in onCreate is closed only here, after the activity has been
        // torn down.
        super.onDestroy()
        // Close the Realm database connection
        realmDB.close()
    }

    companion object {

        /**
         * These keys must match the ones the launching code puts in the intent. A mismatch yields
         * the defaults silently.
         */
        private const val EXTRA_LOG_ID = "com.braneto.gooddeal.gps.LOG_ID"

        private const val EXTRA_EVENT_ID = "com.braneto.gooddeal.gps.EVENT_ID"

        private const val EXTRA_START_TIME = "com.braneto.gooddeal.gps.EXTRA_START_TIME"

        private const val EXTRA_END_TIME = "com.braneto.gooddeal.gps.EXTRA_END_TIME"

        private const val EXTRA_USE_WAITING_TIME = "com.braneto.gooddeal.gps.USE_WAITING_TIME"

        private const val EXTRA_ONLY_REMARK_ALLOWED =
            "com.braneto.gooddeal.gps.EXTRA_ONLY_REMARK_ALLOWED"
        private const val EXTRA_EDITING_LAST_EVENT =
            "com.braneto.gooddeal.gps.EDITING_LAST_EVENT"

    }
}
