/*
 * Lists recent events as location entries in a RecyclerView. It also reacts to sticky EventBus
 * events: a change-events result rewrites one stored log's events in Realm and recalculates logs,
 * a 401 or 404 error logs the user out, and an account-change event opens dialogs. Each item is a
 * copy of an event returned by EventLogUtils.findRecentEventsList. When a location dialog closes,
 * its item is removed, and the activity finishes once the list is empty. Both handlers read the
 * lateinit realmDB and prefs, so onCreate must assign them before any event arrives; onDestroy
 * closes realmDB.
 */
package com.braneto.gooddealgps.ui.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.currentdata.DispatchTask
import app.dialogs.AccountChangesDialogFragment
import app.dialogs.EnterLocationListener
import app.driver.DriverSettingsStore
import app.solretix.LogAdapter
import app.eld.util.EldUtils
import app.event.Event
import app.event.LogBase
import app.event2.AccountChangedEvent
import app.event2.ChangeEventsState
import app.logs.EventLogUtils
import app.maintenance.ActivityDefectsBinding
import androidx.recyclerview.widget.DividerItemDecoration as MaintenanceItemDecoration
import app.host.MissingLocationsHost
import app.registration.net.RealmHelper
import app.ui.listeners.BaseTrackingActivity
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.results.ChangeEventResults
import com.bumptech.glide.c_2
import io.realm.Realm
import io.realm.RealmList
import io.realm.Sort
import java.util.Calendar
import java.util.Date
import model.MissingLocationItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The adapter gets this activity as both context and host, so location dialogs report back through
 * onLocationSaveFailed and onLocationDialogClosed.
 */
class MissingLocationsActivity : BaseTrackingActivity(), MissingLocationsHost, EnterLocationListener {

    // event of change log status
    @Subscribe(sticky = true)
    fun onEvent(result: ChangeEventsState?) {
        // realmDB can already be closed by onDestroy when a sticky event is delivered, so it is
        // reopened. If Realm has no default configuration, getDefaultInstance throws
        // IllegalStateException, so Realm is initialised and the call is retried.
        if (realmDB.isClosed) realmDB = try {
            Realm.getDefaultInstance()
        } catch (e: IllegalStateException) {
            EldUtils.initRealm(this)
            Realm.getDefaultInstance()
        }

        val changeEventResult: ChangeEventResults? = result?.changeEventResult
        // try to find our log
        var log: LogBase? = null
        if (changeEventResult != null && changeEventResult.events.isNotEmpty()) {
            // Only the first event's idLog picks the log. Events for any other log in the same
            // result are skipped by the idLog check further down.
            log = RealmHelper.findById(
                changeEventResult.events[0].idLog, realmDB.where(LogBase::class.java), "idLog"
            ) as LogBase?
        }
        // On success with no matching log, nothing is stored, and the recalculation below is
        // skipped too because log stays null.
        if (changeEventResult?.isSuccess == true && changeEventResult.events.isNotEmpty()) {
            if (log != null) {
                try {
                    // Exceptions from this transaction are swallowed, and the finally block still
                    // runs, so the events are rewritten even if this step failed.
                    realmDB.executeTransaction(DispatchTask(log, 3, this))
                } catch (ignored: Exception) {
                } finally {
                    // add active and inactive events
                    try {
                        // Everything is done in one manual transaction. The catch below cancels
                        // it, so objects created before a failure are rolled back.
                        realmDB.beginTransaction()
                        val events: RealmList<Event?> = RealmList<Event?>()
                        val inactiveEvents: RealmList<Event?> = RealmList<Event?>()
                        for (e in changeEventResult.events) {
                            if (e.idLog == log.idLog) {
                                // Events with status 2 or 4 go to the inactive list only when the
                                // driver is ELD compliant; otherwise they are dropped. Example:
                                // statuses 1, 2 and 3 for a non-compliant driver leave events
                                // holding 1 and 3 and inactiveEvents empty.
                                if (e.statusCode == 2 || e.statusCode == 4) {
                                    if (prefs.isDriverEldCompliant) {
                                        val event: Event? = realmDB.createObject(Event::class.java)
                                        if (event != null) {
                                            val timeZone = log.timeZone
                                            EventLogUtils.fillEventFromModel(event, e, timeZone)
                                            inactiveEvents.add(event)
                                        }
                                    }
                                } else {
                                    // for other statuses
                                    val event: Event? = realmDB.createObject(Event::class.java)
                                    if (event != null) {
                                        val timeZone = log.timeZone
                                        EventLogUtils.fillEventFromModel(event, e, timeZone)
                                        events.add(event)
                                    }
                                }
                            }
                        }
                        // update log
                        log.isYardMoveEnabled = true
                        // Both lists are replaced by the newly created objects rather than merged.
                        // The yard move flag is set true here, while clearLogFlag sets it false on
                        // the other paths.
                        log.setEvents(events)
                        log.setInactiveEvents(inactiveEvents)

                        realmDB.commitTransaction()
                    } catch (ignored: Exception) {
                        // beginTransaction itself may have thrown, and then there is no open
                        // transaction to cancel.
                        if (realmDB.isInTransaction) realmDB.cancelTransaction()
                    }
                }
            }
        } else if (result != null && result.errorResult != null &&
            result.errorResult.statusCode == 401 && result.errorResult.error == 1
        ) {
            // user is unauthorized
            val str = getString(R.string.error_user_unauthorized)
            val toast: Toast = Toast.makeText(this, str, Toast.LENGTH_LONG)
            // Gravity is set only below API 30, where text toasts still honour it.
            if (Build.VERSION.SDK_INT < 30) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
            // The error toast is shown first, then the session ends.
            logOut()
        } else if (result != null && result.errorResult != null &&
            result.errorResult.statusCode == 404 && result.errorResult.error == 1
        ) {
            // user id was not found
            val str = getString(R.string.error_user_id_not_found)
            val toast: Toast = Toast.makeText(this, str, Toast.LENGTH_LONG)
            if (Build.VERSION.SDK_INT < 30) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
            toast.show()
            logOut()
        } else if (result != null && result.errorResult != null && result.errorResult.error == -1) {
            // Every other outcome clears the flag on the found log, including a failed result or
            // an empty event list. With a null log, clearLogFlag does nothing.
            clearLogFlag(log)
        } else {
            clearLogFlag(log)
        }

        // recalculate the logs since the day before the start of the cycle
        if (log != null && result != null) {
            // Runs for any non-null result whose log was found, error paths included. Any
            // exception here is swallowed.
            try {
                c_2.u0(this, realmDB, log)

                // Uses the co-driver only when a co-driver token and user id are both set and the
                // view is not the driver's perspective. logOut uses the same test.
                val driverId = if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
                    prefs.coDriverUserId
                } else {
                    prefs.driverUserId
                }

                val startCycleTime = if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective) {
                    Date(prefs.coDriverStartCycleTime)
                } else {
                    Date(prefs.driverStartCycleTime)
                }

                val startCycleDate = Calendar.getInstance()
                startCycleDate.time = startCycleTime
                // Example: a cycle start of 10 March 08:00 gives dateStart 9 March 08:00, so logs
                // dated from then on are selected in ascending date order.
                startCycleDate.add(Calendar.DATE, -1)
                val dateStart = startCycleDate.time
                val logs = realmDB.where(LogBase::class.java).apply {
                    equalTo("userId", driverId)
                    greaterThanOrEqualTo("date", dateStart)
                }.findAll().sort("date", Sort.ASCENDING)
                // The c_2 calls below run only when at least one log matched.
                if (logs.size > 0) {
                    c_2.d(this, realmDB, logs)
                    c_2.e(this, realmDB)
                }
            } catch (e: Exception) {
            }
        }

        // Removing the sticky event stops it from being delivered again on a later registration.
        if (result != null) EventBus.getDefault().removeStickyEvent(result)
    }

    // show account changes made by the fleet
    @Subscribe(sticky = true)
    fun onEvent(event: AccountChangedEvent) {
        // If both the driver and co-driver lists are non-empty, two dialogs are shown one after
        // the other. The boolean argument is true for the driver and false for the co-driver.
        if (prefs.driverAccountChangesMadeByFleet.isNotEmpty()) {
            val dialogFragment = AccountChangesDialogFragment()
            val args = Bundle()
            args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", true)
            dialogFragment.arguments = args
            dialogFragment.show(supportFragmentManager, "Changed account")
        }

        if (prefs.coDriverAccountChangesMadeByFleet.isNotEmpty()) {
            val dialogFragment = AccountChangesDialogFragment()
            val args = Bundle()
            args.putBoolean("com.braneto.gooddeal.gps.EXTRA_DRIVER_ACCOUNT_CHANGES", false)
            dialogFragment.arguments = args
            dialogFragment.show(supportFragmentManager, "Changed account")
        }
        // Removing the event stops the dialogs from reappearing on a later registration.
        EventBus.getDefault().removeStickyEvent(event)
    }

    /**
     * Commits a single-field change in its own transaction and is a no-op for a null log. It must
     * not be called while another transaction is open on realmDB.
     */
    private fun clearLogFlag(log: LogBase?) {
        try {
            if (log != null) {
                realmDB.beginTransaction()
                log.isYardMoveEnabled = false
                realmDB.commitTransaction()
            }
        } catch (ignored: Exception) {
            if (realmDB.isInTransaction) realmDB.cancelTransaction()
        }
    }

    override fun onLocationSaveFailed() {
        val str = getString(R.string.error_entering_missing_location)
        val toast: Toast = Toast.makeText(this, str, Toast.LENGTH_LONG)
        if (Build.VERSION.SDK_INT < 30) toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
        toast.show()
    }

    /**
     * position must be a valid index into items. The adapter holds this same list, so after
     * removal a full refresh shows the change.
     */
    override fun onLocationDialogClosed(position: Int) {
        items.removeAt(position)
        if (items.size == 0) finish()
        else adapter?.notifyDataSetChanged()
    }

    /**
     * In the co-driver case, only the co-driver prefs are reset, and DispatchActivity opens on top
     * of the existing stack.
     */
    private fun logOut() {
        if (prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() &&
            !prefs.isDriverViewPerspective
        ) {
            // end session for co-driver
            EventLogUtils.resetCoDriverPrefs(this)
            val intent: Intent = Intent(this, DispatchActivity::class.java)
            startActivity(intent)
        } else {
            val sharedPreferences: SharedPreferences = getSharedPreferences(
                "default_app_prefs", Context.MODE_PRIVATE
            )
            val edit: SharedPreferences.Editor = sharedPreferences.edit()
            // These two values are read before clear so they survive it. Editor applies clear
            // before the puts, whatever order they are called in.
            val registrationId: String? = sharedPreferences.getString("firebase_registration_id", "")
            val newAppFeaturesShown: Boolean = sharedPreferences.getBoolean("show_new_app_features", true)
            edit.clear()
            edit.putString("firebase_registration_id", registrationId)
            edit.putBoolean("show_new_app_features", newAppFeaturesShown)
            edit.apply()

            val intent = Intent(this, DispatchActivity::class.java)
            // NEW_TASK with CLEAR_TASK drops every activity in the task, this one included, so the
            // user cannot go back into the logged-out session.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    /**
     * Shared by reference with the adapter, which is why onLocationDialogClosed edits it in place.
     */
    val items: ArrayList<MissingLocationItem> = ArrayList()
    private var adapter: LogAdapter? = null
    private lateinit var realmDB: Realm
    private lateinit var prefs: DriverSettingsStore

    private lateinit var binding: ActivityDefectsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDefectsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Same fallback as in onEvent, for an uninitialised default Realm.
        realmDB = try {
            Realm.getDefaultInstance()
        } catch (ignored: IllegalStateException) {
            EldUtils.initRealm(this)
            Realm.getDefaultInstance()
        }

        prefs = DriverSettingsStore(this)

        // build the items from the recent events
        val list: MutableList<Event> = EventLogUtils.findRecentEventsList(this, realmDB)
        if (list.isNotEmpty()) {
            for (event in list) {
                // copy the event properties into the new item
                items.add(
                    MissingLocationItem(
                        event.idEvent,
                        event.eventType,
                        event.useWaitingTimeException,
                        event.startTime,
                        event.duration, event.timeZone
                    )
                )
            }
        }
        // setup adapter
        adapter = LogAdapter(this, items, this)
        // setup layout manager
        val orientation = RecyclerView.VERTICAL
        val manager = LinearLayoutManager(this, orientation, false)
        binding.recyclerView.layoutManager = manager
        // setup item decoration
        val decoration = MaintenanceItemDecoration(
            binding.recyclerView.context,
            orientation
        )
        // The divider uses the same vertical orientation as the layout manager, so lines are drawn
        // between rows.
        binding.recyclerView.addItemDecoration(decoration)
        // set adapter for recycler view
        binding.recyclerView.adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the instance opened in onCreate. A sticky event that arrives afterwards reopens
        // it in onEvent.
        realmDB.close()
    }

    companion object {
        const val INITIAL_STATE: Int = 0
    }
}
