/*
 * Shows the home screen for whichever user is active, the co-driver or the driver, chosen in
 * onResume by the same test each time. onResume opens the Realm instance, fills the user fields
 * and calls refreshViews. refreshViews queries that user's logs, rebuilds the today section and
 * the list of other logs, and draws today's chart through drawChart. onPause stops the repeating
 * task and closes the instance again, so every Realm read here must happen between those two
 * calls. checkedLogIds is shared by the row check boxes, the options menu and the extra sent to
 * SendLogsActivity, and no refresh clears it.
 */
package app.belrovan

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.dialogs.ClickHandler
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.eld.util.EldUtils
import app.event.Event
import app.event.LogBase
import app.logs.EventLogUtils
import app.ui.listeners.ScheduledRunnable
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.ui.activities.SendLogsActivity
import com.braneto.gooddealgps.ui.activities.UpdateCurrentDutyStatusActivity
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import model.TripEvent

/**
 * Home screen: current duty status and vehicle, the special-driving (bypass) banner, today's log
 * with its chart, the other logs of the cycle, and shortcuts to a new DVIR, unidentified logs and
 * vehicles. Checked logs can be sent by e-mail. ScheduledRunnable(1) reruns TaskRunner(4) every
 * log increment, which refreshes the screen or, after midnight, opens the sync screen.
 */
class LogsFragment : Fragment() {

    /**
     * Set in onAttach, so reading it before the fragment is attached throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appCompatActivity: AppCompatActivity
    lateinit var prefs: DriverSettingsStore
    /**
     * Opened in onResume and closed in onPause; results read from it, such as allLogs, are only
     * valid in between.
     */
    lateinit var realmDB: Realm
    /**
     * Null after onDestroyView, so refreshViews and drawChart return early instead of touching
     * views that are gone.
     */
    var binding: FragmentLogsBinding? = null
    /**
     * Reassigned on each refreshViews call: this user's logs, newest date first.
     */
    lateinit var allLogs: RealmResults<LogBase>

    // Ids of the logs checked for sending.
    val checkedLogIds = HashSet<Long>()
    /**
     * The Send logs item added in onCreateOptionsMenu. It is null until the menu is built, so
     * refreshViews updates it only when it exists.
     */
    var menuItem: MenuItem? = null
    /**
     * Set from prefs.isWrongPhoneTime() in onResume; while it is true, openDutyStatusUpdate
     * refuses to open the status screen.
     */
    var deviceTimeInvalid = false
    /**
     * Filled in onResume from the settings of whichever user is shown. userId filters every log
     * query here, and timeZone picks today's date label.
     */
    var token = ""
    var userId = ""
    var timeZone = ""

    // Current duty status code (11, 12, 13, 14, 31 or 32).
    var userType = 0

    // Special driving category: 0 none, 1 personal conveyance, 2 yard move.
    var maxDutyHours = 0
    /**
     * Dismissed in onPause, so it doesn't stay on screen once the fragment is paused.
     */
    var progressDialog: AlertDialog? = null
    /**
     * Reset to 0 in each onResume, before the repeating task is posted.
     */
    var timeCounter = 0
    var skipChecks = false
    /**
     * Created on the main looper in onResume and cleared in onPause, so the posted task runs on
     * the UI thread and stops while the fragment is paused.
     */
    var handler: Handler? = null
    var handlerTask: Runnable? = null
    /**
     * 15 until onResume reads the active user's setting; the co-driver's value also falls back to
     * 15 when its key is absent.
     */
    var logIncrementMinutes = 15

    // Today's chart and what it was drawn from.
    val chartLabels = ArrayList<String>()
    val chartDataSets = ArrayList<ILineDataSet>()
    /**
     * Left by drawChart from the last event it drew: its id and its end time, clamped to now.
     * drawChart resets the duration and count but not these two, so a chart with no drawable
     * events keeps the earlier values.
     */
    var lastEventId = 0L
    var endTime = 0L
    /**
     * Summed seconds of the drawn driving and on-duty events, plus the count of events drawn.
     */
    var drvDutyDurationInSeconds = 0L
    var eventCount = 0L

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity, or this cast throws ClassCastException. prefs is
        // built here so it exists before onResume reads it.
        appCompatActivity = context as AppCompatActivity
        prefs = DriverSettingsStore(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked for this fragment and the Send
        // logs item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentLogsBinding.inflate(inflater, container, false)
        // Each clickable view gets a LogsClickListener with its own code; the codes run from 0 to
        // 6 and each is used once.
        binding!!.dutyStatusButton.setOnClickListener(LogsClickListener(this, 4))
        binding!!.statusText.setOnClickListener(LogsClickListener(this, 5))
        binding!!.bypassButton.setOnClickListener(LogsClickListener(this, 2))
        binding!!.lineChart.setOnClickListener(LogsClickListener(this, 1))
        binding!!.dvirButton.setOnClickListener(LogsClickListener(this, 0))
        binding!!.unidentifiedButton.setOnClickListener(LogsClickListener(this, 3))
        binding!!.vehiclesButton.setOnClickListener(LogsClickListener(this, 6))
        return binding!!.root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menuItem = menu.add(R.string.send_logs)
        // Shown only while at least one log is checked.
        menuItem!!.isVisible = checkedLogIds.isNotEmpty()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Compared by identity with the item from onCreateOptionsMenu, because that item was added
        // without an id of its own.
        if (item === menuItem) {
            val intent = Intent(appCompatActivity, SendLogsActivity::class.java)
            // The checked ids go as a long array; a HashSet keeps no order, so the order of the
            // array is arbitrary.
            intent.putExtra("com.braneto.gooddeal.gps.SEND_LOGS_IDS", checkedLogIds.toLongArray())
            startActivity(intent)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // If the default Realm configuration isn't set yet, getDefaultInstance throws
        // IllegalStateException; the app's Realm is then initialised and the call retried.
        realmDB = try {
            Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            EldUtils.initRealm(appCompatActivity)
            Realm.getDefaultInstance()
        }
        // The co-driver's logs are shown only when a co-driver is logged in and the driver view
        // perspective is off, the same rule as MainActivity.
        if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
            token = prefs.coDriverToken
            userId = prefs.coDriverUserId
            timeZone = prefs.coDriverLogTimeZone
            userType = prefs.coDriverEventType
            maxDutyHours = prefs.coDriverSpecialDrivingCategory
            // Only the co-driver's increment is read directly from the app's shared preferences.
            logIncrementMinutes = appCompatActivity.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
                .getInt("co_driver_log_increment", 15)
        } else {
            token = prefs.driverToken
            userId = prefs.driverUserId
            timeZone = prefs.driverLogTimeZone
            userType = prefs.driverEventType
            maxDutyHours = prefs.driverSpecialDrivingCategory
            logIncrementMinutes = prefs.driverLogIncrement
        }
        deviceTimeInvalid = prefs.isWrongPhoneTime()
        // Runs only after every user field above is set, since its queries, labels and banner all
        // read them.
        refreshViews()

        // Posted at once; skipChecks makes that first run skip its checks, as the screen was just
        // refreshed.
        skipChecks = true
        timeCounter = 0
        handler = Handler(Looper.getMainLooper())
        handlerTask = ScheduledRunnable(1, this)
        // post queues the task for the main loop rather than running it here, so it runs after
        // onResume returns.
        handler!!.post(handlerTask!!)
    }

    override fun onPause() {
        super.onPause()
        // The pending run is removed before realmDB is closed below, so no later tick can query
        // the closed instance.
        handlerTask?.let { handler?.removeCallbacks(it) }
        handler = null
        handlerTask = null
        progressDialog?.dismiss()
        realmDB.close()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    fun refreshViews() {
        val binding = binding ?: return
        // Queried again on each call, so logs added since the last refresh show up. Sorting newest
        // first makes index 0 the only candidate for today.
        allLogs = realmDB.where(LogBase::class.java).equalTo("userId", userId).findAll().sort("date", Sort.DESCENDING)
        val logs = allLogs

        binding.statusText.text = statusName(userType)
        // With a vehicle set (id not 0), the company number is shown, or the plate number when the
        // company number is empty.
        binding.vehicleText.text = if (prefs.currentVehicleId != 0L) {
            prefs.currentVehicleCompanyNumber.ifEmpty { prefs.currentVehiclePlateNumber }
        } else {
            getString(R.string.no_vehicle_msg)
        }

        // A value of 1 names personal conveyance and any other non-zero value names yard move; 0
        // hides the banner.
        if (maxDutyHours != 0) {
            val condition = if (maxDutyHours == 1) getString(R.string.personal_conveyance) else getString(R.string.yard_move)
            binding.bypassText.text = getString(R.string.special_driving_active, condition)
            binding.llBypassContent.visibility = View.VISIBLE
        } else {
            binding.llBypassContent.visibility = View.GONE
        }

        // Today's log: the first one when its date is today in the log time zone.
        val today = TimeZoneUtils.getDayLabel(0, timeZone)
        // Example: if the newest log's date string is yesterday's label, todayLog is null and
        // every log, index 0 included, goes to the list below.
        val todayLog = if (logs.size > 0 && logs[0] != null && logs[0]!!.dateString == today) logs[0] else null
        binding.todayDate.text = today
        // The old listener is removed before isChecked is set, so restoring the checked state
        // doesn't fire a listener bound to an earlier log.
        binding.todayCheckBox.setOnCheckedChangeListener(null)
        binding.todayCheckBox.isChecked = todayLog != null && checkedLogIds.contains(todayLog.idLog)
        if (todayLog != null) {
            binding.logSettingsRow.setOnClickListener(TodayLogClickListener(this, todayLog.hasEdits, todayLog.idLog, false))
            binding.todayCheckBox.setOnCheckedChangeListener(LogCheckedListener(this, todayLog.idLog))
            binding.todayCheckBox.visibility = View.VISIBLE
            if (todayLog.hasEdits) {
                binding.editedLogsText.visibility = View.VISIBLE
                binding.editedLogsText.setOnClickListener(EditedLogsClickListener(this, todayLog.idLog))
            } else {
                binding.editedLogsText.visibility = View.GONE
            }
            // The chart is drawn only for today's log; without one, it is left as it was.
            drawChart(todayLog)
        } else {
            binding.logSettingsRow.setOnClickListener(null)
            binding.todayCheckBox.visibility = View.GONE
            binding.editedLogsText.visibility = View.GONE
        }

        // The other logs of the cycle, newest first. Each row's TripEvent carries the log id as
        // its start time, the key SelectionCheckedListener keeps in checkedLogIds.
        binding.logsContainer.removeAllViews()
        val inflater = LayoutInflater.from(appCompatActivity)
        // Starts at 1 when index 0 is today's log, so that log isn't listed twice. With 5 logs and
        // a today log, for example, rows are built for indices 1 to 4.
        for (i in (if (todayLog != null) 1 else 0) until logs.size) {
            val log = logs[i] ?: continue
            // The container supplies layout parameters, but the row isn't attached until addView
            // below, once it is fully set up.
            val row = inflater.inflate(R.layout.item_cycle_log, binding.logsContainer, false) as RelativeLayout
            val tripEvent = TripEvent(log.idLog, log.date, log.idLog, log.dateString, false, 0, log.hasEdits, false, log.timeZone, true)
            row.findViewById<TextView>(R.id.cycle_log_date).text = log.dateString
            val status = row.findViewById<TextView>(R.id.cycle_log_status)
            status.text = if (log.hasEdits) getString(R.string.edited) else ""
            // The Edited mark opens that log's pending edits, as today's banner does.
            if (log.hasEdits) status.setOnClickListener(EditedLogsClickListener(this, log.idLog))
            val checkBox = row.findViewById<CheckBox>(R.id.cycle_log_check_box)
            // Set before the listener is attached, so restoring the state doesn't record anything.
            checkBox.isChecked = checkedLogIds.contains(log.idLog)
            checkBox.setOnCheckedChangeListener(SelectionCheckedListener(row, this, tripEvent, 0))
            row.setOnClickListener(ClickHandler(tripEvent, 3, this))
            binding.logsContainer.addView(row)
        }
        // Brought in step with checkedLogIds after the rows are rebuilt; before the menu exists,
        // this does nothing.
        menuItem?.isVisible = checkedLogIds.isNotEmpty()
    }

    /** Draws today's duty statuses: one line per event on the row of its status. */
    private fun drawChart(log: LogBase) {
        val binding = binding ?: return
        // This log's events are read by idLog, oldest first, so previousStatus always holds the
        // status of the event drawn just before.
        val events = realmDB.where(Event::class.java).equalTo("idLog", log.idLog).findAll().sort("startTime", Sort.ASCENDING)
        // Cleared on every call, so a redraw replaces the old chart data instead of adding to it.
        chartDataSets.clear()
        chartLabels.clear()
        val entries = ArrayList<Entry>()
        // Minutes per row: on duty, off duty, sleeper, driving.
        val totals = IntArray(4)
        var previousStatus = 0
        drvDutyDurationInSeconds = 0L
        eventCount = 0L
        val now = System.currentTimeMillis()
        for (event in events) {
            val status = event.eventType
            // Only the six duty-status codes are drawn; any other event type is skipped and
            // changes neither previousStatus nor the totals.
            if (status != 11 && status != 12 && status != 13 && status != 14 && status != 31 && status != 32) continue
            // An open event (end 0) or one ending in the future is drawn only up to now.
            val end = if (event.endTime == 0L || event.endTime > now) now else event.endTime
            val from = Entry(c_2.Y(event.startTime, log.timeZone), c_2.Z(status))
            val to = Entry(c_2.Y(end, log.timeZone), c_2.Z(status))
            c_2.a(appCompatActivity, entries, chartDataSets, from, to, status, previousStatus, status == 31 || status == 32, false, false, false)
            chartLabels.add(statusName(status))
            // Whole minutes, truncated: an event from 08:00:00 to 08:14:59 adds 14.
            val minutes = ((end - event.startTime) / 60000L).toInt()
            // After the filter above, 13 (driving) is the only code left for the else branch.
            when (status) {
                14, 32 -> totals[0] += minutes
                11, 31 -> totals[1] += minutes
                12 -> totals[2] += minutes
                else -> totals[3] += minutes
            }
            // Driving (13) and on-duty (14, 32) time adds up in seconds, so it isn't truncated to
            // minutes the way the totals are.
            if (status == 13 || status == 14 || status == 32) drvDutyDurationInSeconds += (end - event.startTime) / 1000L
            previousStatus = status
            lastEventId = event.idEvent
            endTime = end
            eventCount++
        }
        // Runs even when no event was drawn, with empty data sets and all totals zero.
        c_2.k0(appCompatActivity, chartDataSets, binding.lineChart, totals[0], totals[1], totals[2], totals[3], false)
    }

    /**
     * 31 and 32 get their own labels rather than those of 11 and 14; any other code gives an empty
     * string, leaving the status text blank.
     */
    private fun statusName(status: Int): String = when (status) {
        11 -> getString(R.string.off_duty)
        12 -> getString(R.string.sleeper_berth)
        13 -> getString(R.string.driving)
        14 -> getString(R.string.on_duty_not_driving)
        31 -> getString(R.string.off_duty_pc)
        32 -> getString(R.string.on_duty_ym)
        else -> ""
    }

    /** Sends the events recorded while offline. */
    fun syncPendingEvents() {
        // The sync service starts only when d_2.L(appCompatActivity) returns true; otherwise
        // nothing happens.
        if (d_2.L(appCompatActivity)) {
            val intent = Intent()
            intent.action = "com.braneto.gooddeal.gps.ACTION_SEND_UNSENT_EVENTS"
            EventLogUtils.startSyncService(appCompatActivity, intent)
        }
    }

    fun openDutyStatusUpdate() {
        // A wrong device time would put the new status at a wrong time.
        if (deviceTimeInvalid) {
            val toast = Toast.makeText(appCompatActivity, R.string.error_detected_with_device_time_date_message, Toast.LENGTH_LONG)
            // Before Android 11 the toast is centred vertically. From Android 11 on, gravity on a
            // text toast has no effect for apps targeting that level or higher, so it isn't set.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
            return
        }
        startActivity(Intent(appCompatActivity, UpdateCurrentDutyStatusActivity::class.java))
    }

    /** Opens intent for a result under requestCode. */
    fun a0(requestCode: Int, intent: Intent) {
        // The result comes back to this fragment's onActivityResult with the same requestCode.
        startActivityForResult(intent, requestCode)
    }
}
