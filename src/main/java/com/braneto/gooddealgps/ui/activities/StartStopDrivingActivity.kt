package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import app.binding.DetailScreenBinding
import app.dialogs.AccountChangesDialogFragment
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.eld.util.EldUtils
import app.event.Event
import app.event.LogBase
import app.event2.AccountChangedEvent
import app.event2.CurrentDataUpdatedEvent
import app.logs.EventLogUtils
import app.ui.listeners.ActivityCountDownTimer
import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DrivingTimerTask
import app.ui.listeners.StartStopDrivingClickListener
import com.androidadvance.topsnackbar.TSnackbar
import com.braneto.gooddealgps.R
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.hookedonplay.decoviewlib.DecoView
import com.hookedonplay.decoviewlib.charts.SeriesItem
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Calendar
import java.util.Date

/**
 * Driving mode: shown while the duty status is driving (13), personal conveyance (31) or yard move
 * (32). The gauge shows the time left before the first HOS limit; the remaining driving, on-duty
 * and cycle times are counted down once a minute by DrivingTimerTask/DrivingUiUpdater. After an
 * automatic stop (FCM "auto_stop_driving"), ActivityCountDownTimer runs a one-minute countdown that
 * ends in finishCountdown.
 */
class StartStopDrivingActivity : BaseTrackingActivity() {

    lateinit var binding: DetailScreenBinding
    lateinit var prefs: DriverSettingsStore
    lateinit var realmDB: Realm
    lateinit var allLogsInCycle: RealmResults<LogBase>
    var token = ""
    var userId = ""
    var timeZone = ""
    var currentStatus = 0

    // All counters are in minutes.
    var onDutyRemaining = 0
    var drivingRemaining = 0
    var cycleRemaining = 0
    var remainingMinutes = 0
    var elapsedMinutes = 0
    var driveTimeExceeded = false
    var onDutyExceeded = false
    var cycleExceeded = false
    var sevenDayExceeded = false

    // Set when the remaining times were just recomputed, so the next minute tick is skipped.
    var needsRefresh = false

    // Set once the duty status was changed automatically; the stop button then edits that event.
    var reloadRequested = false
    var offlineSnackbar: TSnackbar? = null

    // One-minute ticker.
    var timerHandler: Handler? = null
    var timerRunnable: Runnable? = null

    // One-second countdown after an automatic stop.
    var handler2: Handler? = null
    var refreshTask2: DrivingTimerTask? = null
    var countDownTimer: ActivityCountDownTimer? = null
    var progress = 0f
    var alertDialog: AlertDialog? = null
    var statusItem: MenuItem? = null
    var inspectionItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = LayoutInflater.from(this).inflate(R.layout.activity_start_stop_driving, null, false)
        binding = DetailScreenBinding(
            view as CoordinatorLayout,
            requireView(view, R.id.fuel_button) as Button,
            requireView(view, R.id.stop_driving_button) as Button,
            requireView(view, R.id.hos_recap_button) as Button,
            requireView(view, R.id.driving_gauge) as DecoView,
            requireView(view, R.id.layout_main) as LinearLayout,
            requireView(view, R.id.sync_button) as Button,
            requireView(view, R.id.driving_title) as TextView,
            requireView(view, R.id.driving_elapsed) as TextView,
            requireView(view, R.id.driving_remaining) as TextView,
            requireView(view, R.id.driving_limits) as TextView,
            requireView(view, R.id.driving_limit_exceeded) as TextView
        )
        setContentView(binding.root)
        prefs = DriverSettingsStore(this)
        realmDB = try {
            Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            EldUtils.initRealm(this)
            Realm.getDefaultInstance()
        }

        // The co-driver's data are shown only when a co-driver is logged in and the driver view
        // perspective is off, the same rule as MainActivity.
        if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
            token = prefs.coDriverToken
            userId = prefs.coDriverUserId
            timeZone = prefs.coDriverLogTimeZone
            currentStatus = prefs.coDriverEventType
        } else {
            token = prefs.driverToken
            userId = prefs.driverUserId
            timeZone = prefs.driverLogTimeZone
            currentStatus = prefs.driverEventType
        }

        binding.titleText.text = when (currentStatus) {
            31 -> getString(R.string.off_duty_pc)
            32 -> getString(R.string.on_duty_ym)
            else -> getString(R.string.driving)
        }
        binding.headerView.setOnClickListener(StartStopDrivingClickListener(this, 0))
        binding.contentView.setOnClickListener(StartStopDrivingClickListener(this, 1))
        binding.confirmButton.setOnClickListener(StartStopDrivingClickListener(this, 2))
        binding.noteText.setOnClickListener(StartStopDrivingClickListener(this, 3))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        statusItem = menu.add(R.string.set_your_duty_status)
        inspectionItem = menu.add(R.string.inspection)
        // While the automatic stop counts down, the status can't be changed by hand.
        if (refreshTask2 != null) {
            statusItem?.isVisible = false
            inspectionItem?.isVisible = false
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            item === statusItem -> {
                StartStopDrivingClickListener(this, 2).onClick(binding.confirmButton)
                true
            }
            item === inspectionItem -> {
                startActivity(Intent(this, InspectionLogsActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        loadRemainingTimes()
        if (refreshTask2 == null) {
            // Posted at once; needsRefresh makes that first run skip the countdown, so the first
            // minute is taken off a minute from now.
            needsRefresh = true
            timerHandler = Handler(Looper.getMainLooper())
            timerRunnable = DrivingTimerTask(this, 0)
            timerHandler!!.post(timerRunnable!!)
        }
        // An automatic stop pushed by the server starts the finishing countdown once.
        if (getSharedPreferences("default_app_prefs", MODE_PRIVATE).getBoolean("auto_stop_driving", false) && refreshTask2 == null) {
            countDownTimer = ActivityCountDownTimer(this)
            countDownTimer!!.start()
        }
    }

    override fun onPause() {
        super.onPause()
        timerRunnable?.let { timerHandler?.removeCallbacks(it) }
        timerHandler = null
        timerRunnable = null
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        refreshTask2?.let {
            handler2?.removeCallbacks(it)
        }
        handler2 = null
        refreshTask2 = null
        offlineSnackbar?.dismiss()
        alertDialog?.dismiss()
        realmDB.close()
        super.onDestroy()
    }

    /**
     * Reads the logs of the current cycle and computes the remaining times, as
     * EventLogUtils.resetCounters does: logs from one day before the cycle start, newest first.
     */
    fun loadRemainingTimes() {
        val calendar = Calendar.getInstance()
        val startCycle = if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
            prefs.coDriverStartCycleTime
        } else {
            prefs.driverStartCycleTime
        }
        calendar.time = Date(startCycle)
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        allLogsInCycle = realmDB.where(LogBase::class.java)
            .equalTo("userId", userId)
            .greaterThan("date", calendar.time)
            .findAll()
            .sort("date", Sort.DESCENDING)
        if (allLogsInCycle.size > 0) {
            EventLogUtils.computeRemainingTime(this, realmDB, allLogsInCycle, userId)
            // A: time till the next break or limit, B: cycle, C: on-duty window, D: driving.
            // A is set only after a break inside the shift (0 from the shift's start), so the
            // gauge takes D, the driving left, which is already at most B and C.
            remainingMinutes = EventLogUtils.alertTimerD
            cycleRemaining = EventLogUtils.alertTimerB
            onDutyRemaining = EventLogUtils.alertTimerC
            drivingRemaining = EventLogUtils.alertTimerD
            // Minutes since the last event of today's log started, i.e. since driving began.
            val lastEvent = realmDB.where(Event::class.java)
                .equalTo("idLog", allLogsInCycle[0]!!.idLog)
                .findAll().sort("startTime", Sort.DESCENDING).first(null)
            elapsedMinutes = if (lastEvent != null) ((System.currentTimeMillis() - lastEvent.startTime) / 60000L).toInt() else 0
        }
        updateElapsedTime()
        updateRemainingTimes()
        checkLimits()
    }

    fun updateElapsedTime() {
        binding.subtitleText.text = TimeZoneUtils.formatMinutes(if (elapsedMinutes < 0) 0 else elapsedMinutes)
    }

    /**
     * The gauge shows the driving time left (at most the on-duty and cycle time left) against the
     * driving limit of the rule; the line below lists driving, on-duty and cycle time left.
     */
    fun updateRemainingTimes() {
        if (refreshTask2 != null) return
        // Time left: a limit already passed shows 00:00 (checkLimits reads the values as they are).
        binding.priceText.text = TimeZoneUtils.formatMinutes(remainingMinutes.coerceAtLeast(0))
        binding.discountText.text = getString(R.string.driving_remaining_times,
            TimeZoneUtils.formatMinutes(drivingRemaining.coerceAtLeast(0)),
            TimeZoneUtils.formatMinutes(onDutyRemaining.coerceAtLeast(0)),
            TimeZoneUtils.formatMinutes(cycleRemaining.coerceAtLeast(0)))
        val cycleRule = if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) prefs.coDriverLogCycleRule else prefs.driverLogCycleRule
        val cargoType = if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) prefs.coDriverLogCargoType else prefs.driverLogCargoType
        val maxMinutes = c_2.R(cycleRule, cargoType) * 60f
        (binding.footerView as DecoView).apply {
            deleteAll()
            addSeries(SeriesItem.Builder(ContextCompat.getColor(this@StartStopDrivingActivity, R.color.drivingColor))
                .setRange(0f, maxMinutes, remainingMinutes.coerceIn(0, maxMinutes.toInt()).toFloat())
                .setShowLineBackground(true)
                .setLineWidth(5f)
                .build())
        }
    }

    /**
     * A limit is exceeded once its remaining time is used up; an exhausted cycle counts as the
     * 7-day limit for the rules that look back seven days and as the cycle limit otherwise.
     */
    fun checkLimits() {
        val cycleRule = if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) prefs.coDriverLogCycleRule else prefs.driverLogCycleRule
        // Yard moves (32) and personal conveyance (31) are not driving time.
        driveTimeExceeded = currentStatus == 13 && drivingRemaining <= 0
        onDutyExceeded = currentStatus == 13 && onDutyRemaining <= 0
        sevenDayExceeded = cycleRemaining <= 0 && c_2.O(cycleRule) == 7
        cycleExceeded = cycleRemaining <= 0 && c_2.O(cycleRule) != 7
    }

    /**
     * End of the automatic-stop countdown: the status change is handed to the duty-status screen,
     * which then edits the on-duty event that replaces driving.
     */
    fun finishCountdown(status: Int) {
        refreshTask2?.let {
            handler2?.removeCallbacks(it)
            timerHandler?.removeCallbacks(it)
        }
        handler2 = null
        refreshTask2 = null
        statusItem?.isVisible = true
        inspectionItem?.isVisible = true
        binding.confirmButton.visibility = View.VISIBLE
        if (status == 13 || status == 31 || status == 32) {
            reloadRequested = true
            StartStopDrivingClickListener(this, 2).onClick(binding.confirmButton)
        } else {
            finish()
        }
    }

    @Subscribe
    fun onEvent(event: CurrentDataUpdatedEvent) {
        runOnUiThread { loadRemainingTimes() }
    }

    @Subscribe
    fun onEvent(event: AccountChangedEvent) {
        if (prefs.driverAccountChangesMadeByFleet.isNotEmpty()) {
            val newFragment = AccountChangesDialogFragment()
            val args = Bundle()
            args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
            newFragment.arguments = args
            newFragment.show(supportFragmentManager, "Changed account")
        }
        EventBus.getDefault().removeStickyEvent(event)
    }

    private fun requireView(root: View, id: Int): View =
        d_2.s(root, id) ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
}
