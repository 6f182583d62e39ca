/*
 * Shows an edited log in a tabbed pager and reacts to the server's answer to approving or
 * rejecting its edits. onCreate binds the views, opens the default Realm into realmDB and loads
 * the LogBase whose idLog matches the LOG_ID extra into log; these two fields are shared by every
 * later method, so onCreate must run first. ApproveEditedLogEvent arrives through EventBus. On
 * success the returned events replace the log's events inside a transaction. On a 401 or 404 with
 * error 1 a message is shown, and any other failure queues the log id and flag in
 * DriverSettingsStore. Both the success path and the queueing path end in syncAndOpenMain.
 */
package com.braneto.gooddealgps.ui.activities

import app.belrovan.EditedLogListener
import io.realm.Sort

import app.currentdata.MaintenanceMessagesSaver

import app.ui.listeners.BaseTrackingActivity
import app.ui.listeners.DetailsPagerAdapter
import app.ui.listeners.EditedLogsClickListener

import F3.BuilderContext

import app.belrovan.EditedLogFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import app.logs.EventLogUtils

import app.driver.DriverSettingsStore

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.braneto.gooddealgps.R
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

import app.eld.util.EldUtils

import io.realm.Realm
import io.realm.RealmList

import app.event.Event
import app.event.LogBase

import app.event2.ApproveEditedLogEvent
import app.event2.ChangeEventsState

/**
 * Acts as the EditedLogListener that onAttachFragment hands to each attached EditedLogFragment.
 */
class EditedLogsActivity : BaseTrackingActivity(), EditedLogListener {

    companion object { const val INITIAL_STATE = 0 }

    lateinit var binding: BuilderContext
    lateinit var realmDB: Realm
    lateinit var prefs: DriverSettingsStore

    /**
     * Stays 0 when the intent has no LOG_ID extra, so loadLog then matches only a log whose idLog
     * is 0; otherwise log stays null and the log?. writes below are skipped.
     */
    @JvmField
    var logId = 0L
    /**
     * A managed Realm object: it may only be changed inside a realmDB transaction and is unusable
     * once onDestroy closes realmDB.
     */
    var log: LogBase? = null

    var dialog: AlertDialog? = null

    var lastSavedTime: Long = 0

    var hasPendingSync = false

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        val view = layoutInflater.inflate(2131492904, null, false)
        // views are bound by hand; the first one missing is reported below
        var missingId = 2131296575
        val firstFab = d_2.s(view, 2131296575) as FloatingActionButton?
        if (firstFab != null) {
            missingId = 2131296579
            val secondFab = d_2.s(view, 2131296579) as FloatingActionButton?
            if (secondFab != null) {
                val root = view as CoordinatorLayout
                val tabLayout = d_2.s(view, 2131296972) as TabLayout?
                if (tabLayout != null) {
                    val viewPager = d_2.s(view, 2131297271) as ViewPager?
                    if (viewPager != null) {
                        binding = BuilderContext(root, firstFab, secondFab, tabLayout, viewPager, 17)
                        setContentView(root)

                        prefs = DriverSettingsStore(this)

                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

                        val adapter = DetailsPagerAdapter(this, supportFragmentManager, INITIAL_STATE)
                        (binding.viewPager as ViewPager).adapter = adapter
                        (binding.tabLayout as TabLayout).setupWithViewPager(binding.viewPager as ViewPager)

                        logId = intent.getLongExtra("com.braneto.gooddeal.gps.LOG_ID", 0)
                        // If getDefaultInstance throws IllegalStateException,
                        // EldUtils.initRealm(this) runs and the lookup is tried once more; an
                        // exception from that retry is not caught.
                        try {
                            realmDB = Realm.getDefaultInstance()
                        } catch (e: IllegalStateException) {
                            EldUtils.initRealm(this)
                            realmDB = Realm.getDefaultInstance()
                        }
                        // Must follow the realmDB assignment, since loadLog queries it.
                        loadLog()

                        (binding.firstFab as FloatingActionButton).setOnClickListener(EditedLogsClickListener(this, 0))
                        (binding.secondFab as FloatingActionButton).setOnClickListener(EditedLogsClickListener(this, 1))
                        return
                    }
                    missingId = 2131297271
                } else {
                    missingId = 2131296972
                }
            }
        }
        // Reached only when a lookup came back null, with missingId holding the id checked last.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    fun loadLog() {
        val query = realmDB.where(LogBase::class.java)
        // findFirst returns null when no row matches, which leaves log null.
        log = query.equalTo("idLog", logId).findFirst()
    }

    override fun onDestroy() {
        super.onDestroy()
        realmDB.close()
    }

    fun saveFailedEdit(event: ApproveEditedLogEvent) {
        // A failed write is cancelled, but the id and flag are still queued and syncAndOpenMain
        // still runs.
        try {
            realmDB.beginTransaction()
            log?.yardMoveEnabled = false
            realmDB.commitTransaction()
        } catch (e: Exception) {
            realmDB.cancelTransaction()
        }
        // The log id and the event flag, tagged with that id, are appended to the two stored
        // collections and written back under their keys.
        val ids = prefs.driverApproveRejectEditedLogsIds
        val flags = prefs.driverApproveRejectEditedLogsFlags
        // For logId 42, "42" goes into ids and "42:" followed by the flag goes into flags.
        ids.add(logId.toString())
        flags.add("$logId:${event.flag}")
        prefs.putStringSet("driver_approve_reject_edited_logs_ids", ids)
        prefs.putStringSet("driver_approve_reject_edited_logs_flags", flags)

        syncAndOpenMain()
    }

    fun syncAndOpenMain() {
        c_2.u0(this, realmDB, log)
        // The co-driver's id is chosen only when both the co-driver token and the co-driver id are
        // non-empty and the driver perspective is off; in every other case the driver's id is
        // used.
        val userId = if (prefs.coDriverToken.isNotEmpty()
            && prefs.coDriverUserId.isNotEmpty()
            && !prefs.isDriverViewPerspective) {
            prefs.coDriverUserId
        } else prefs.driverUserId

        val query = realmDB.where(LogBase::class.java)
        query.equalTo("userId", userId)
        val logs = query.findAll().sort("date", Sort.ASCENDING)
        // Logs are sorted by date, oldest first, and c_2.d is skipped when the user has none.
        if (logs.isNotEmpty()) {
            c_2.d(this, realmDB, logs)
        }

        c_2.e(this, realmDB)

        startActivity(Intent(this, MainActivity::class.java))
    }

    @Subscribe
    fun onEvent(event: ApproveEditedLogEvent) {
        if (dialog != null && dialog?.isShowing == true) {
            dialog?.dismiss()
        }

        // Success needs a non-null approveResults with isSuccess; only otherwise is baseResults
        // examined.
        if (event.approveResults != null && event.approveResults!!.isSuccess) {
            try {
                val driverTimeZone = prefs.driverLogTimeZone
                var timeZone = driverTimeZone
                // executeTransaction commits on its own, so this write persists even if the
                // transaction that follows is cancelled.
                realmDB.executeTransaction(MaintenanceMessagesSaver(3, this))
                realmDB.beginTransaction()
                var logIdForEvents = 0L
                val events = RealmList<Event>()
                for (eventModel in event.approveResults!!.events) {

                    // The log is looked up only when idLog differs from the previous event's.
                    // Events with idLog 5, 5, 7 cause two queries. If no log is found, the
                    // previous time zone is kept, and the first fallback is driverLogTimeZone.
                    if (logIdForEvents == 0L || logIdForEvents != eventModel.idLog) {
                        logIdForEvents = eventModel.idLog
                        // take the time zone of the log the following events belong to
                        val logQuery = realmDB.where(LogBase::class.java)
                        logQuery.equalTo("idLog", logIdForEvents)
                        val logModel = logQuery.findFirst() as LogBase?
                        if (logModel != null) {
                            timeZone = logModel.timeZone
                        }
                    }

                    // Created inside the open transaction and collected in order into the new
                    // RealmList.
                    val eventObj = realmDB.createObject(Event::class.java)
                    if (eventObj != null) {
                        EventLogUtils.fillEventFromModel(eventObj, eventModel, timeZone)
                    }
                    events.add(eventObj)
                }

                log?.yardMoveEnabled = true
                // The log's whole event list is replaced, not appended to.
                log?.events = events
                // The answer settles every pending edit of the log: home's "Edited" banner goes.
                log?.hasEdits = false

                realmDB.commitTransaction()
            } catch (e: Exception) {
                realmDB.cancelTransaction()
            }

            syncAndOpenMain()
        } else if (event.baseResults != null
            && event.baseResults!!.statusCode == 401
            && event.baseResults!!.error == 1) {

            // Neither the 401 nor the 404 case queues the edit or syncs.
            val message = getString(R.string.error_user_unauthorized)
            d_2.z0(this, message)
            d_2.N(this)
        } else if(event.baseResults != null &&
            event.baseResults!!.statusCode == 404 &&
            event.baseResults!!.error == 1) {

            val message = getString(R.string.error_user_id_not_found)
            d_2.z0(this, message)
            d_2.N(this)
        } else if (event.baseResults != null
            && event.baseResults!!.error == -1) {
            saveFailedEdit(event)
        } else {
            saveFailedEdit(event)
        }
    }

    @Subscribe
    fun onEvent(event: ChangeEventsState) {
        // EventBus keeps a sticky event until it is removed, so removing it here stops it reaching
        // later subscribers.
        EventBus.getDefault().removeStickyEvent(event)
    }

    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is EditedLogFragment) {
            fragment.editedLogListener = this
        }
    }
}
