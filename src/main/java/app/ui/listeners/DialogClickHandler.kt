/*
 * Handles the confirming click of dialogs on many screens: the action number picks a branch, and
 * target is cast to the screen or fragment that branch expects, so a mismatched pair throws
 * ClassCastException at the cast. Most branches either change local state (Realm records, shared
 * preferences) or post a request body on the default EventBus. Several also show a non-cancelable
 * progress dialog and store it on the target, which keeps it reachable after this listener
 * returns. In branches 0, 1, 7 and 9 the co-driver token and user id are chosen only when both are
 * non-empty and the driver view perspective is off; otherwise the driver's values are used.
 */
package app.ui.listeners

import org.greenrobot.eventbus.EventBus
import io.realm.Sort

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.AcceptUnAssignEventsBody
import com.braneto.gooddealgps.network.retrofit.request.body.ApproveEditedLogBody
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.braneto.gooddealgps.network.retrofit.request.body.DeleteFuelCostBody
import com.braneto.gooddealgps.network.retrofit.request.body.ReleaseVehicleBody
import com.braneto.gooddealgps.network.retrofit.request.body.SetDrivingConditionsBody
import com.braneto.gooddealgps.ui.activities.EditedLogsActivity
import com.braneto.gooddealgps.ui.activities.FuelCostDetailActivity
import com.braneto.gooddealgps.ui.activities.InspectionLogsActivity
import com.braneto.gooddealgps.ui.activities.LogsSettingsActivity
import com.braneto.gooddealgps.ui.activities.MainActivity
import com.braneto.gooddealgps.ui.activities.ReassignDrivingActivity
import com.braneto.gooddealgps.ui.activities.ReclassifyDutyStatusActivity
import com.braneto.gooddealgps.ui.activities.StartStopDrivingActivity
import com.braneto.gooddealgps.ui.activities.UnidentifiedLogsActivity
import com.braneto.gooddealgps.ui.activities.VehiclesActivity
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import app.dialogs.LogDetailDialogFragment
import com.google.gson.reflect.TypeToken
import com.braneto.gooddealgps.network.retrofit.model.FuelModel
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import app.belrovan.LogsFragment
import app.event.Event
import app.event.LogBase
import app.event.RankedItem
import app.event2.ChangeEventsEvent
import app.event2.SetDrivingConditionsEvent
import app.logs.EventLogUtils
import io.realm.RealmList
import com.google.gson.Gson

/**
 * Dialog click listener shared by several screens; [action] selects which handler runs for [target].
 */
class DialogClickHandler(
    val action: Int,
    val target: Any
) : DialogInterface.OnClickListener {

    /**
     * The which argument is never read, so the chosen branch runs for whichever dialog button this
     * listener is attached to.
     */
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                // Approves an edited log in three stages: collect reference ids of events with
                // status 3 and origin 2 or 3, update matching Realm records and split the log's
                // events, then post ApproveEditedLogBody and show a progress dialog.
                val activity = target as EditedLogsActivity
                // The log is reloaded when it is null or when io.realm.RealmObject.e rejects it. The rest
                // of this branch reads activity.log after this point.
                if (activity.log == null || !io.realm.RealmObject.isValid(activity.log)) {
                    activity.loadLog()
                }
                val events: ArrayList<Event> =
                    EventLogUtils.getEventsToSyncIncludingEdits(activity.log)
                val logEvents = RealmList<Event>()
                val uneditedEvents = RealmList<Event>()
                // Only non-zero referenceIds are kept, so an event with reference 0 never reaches
                // the RankedItem queries below.
                val assignableEvents: MutableList<Long> = ArrayList()
                for (i in events.indices) {
                    val evt = events.get(i)
                    if (evt?.statusCode == 3 && (evt.originCode == 3 || evt.originCode == 2)) {
                        if (evt.referenceId != 0L) {
                            assignableEvents.add(evt.referenceId)
                            // lastSavedTime is set at most once, by the first origin-2 event with
                            // a reference while it is still 0. Example: events with references 0,
                            // 500 (origin 3), 700 (origin 2) and 900 (origin 2) give
                            // assignableEvents [500, 700, 900] and lastSavedTime 700.
                            if (activity.lastSavedTime == 0L && evt.originCode == 2) activity.lastSavedTime =
                                evt.referenceId
                        }
                    }
                }
                try {
                    for (i in assignableEvents.indices) {
                        // Matches only a RankedItem with that idEvent that is not rejected, has
                        // statusCode 1, was assigned by fleet and has eventType 11, 12, 13, 14, 31
                        // or 32; findFirst means only the first such record per id is handled.
                        val ranked: RankedItem? = activity.realmDB
                            .where(RankedItem::class.java)
                            .equalTo("idEvent", assignableEvents.get(i))
                            .equalTo("rejected", false)
                            .equalTo("statusCode", 1)
                            .equalTo("assignByFleet", true)
                            .`in`("eventType", arrayOf<Int>(13, 12, 11, 14, 31, 32))
                            .findFirst()
                        // Each match goes through its own executeTransaction, so these writes
                        // commit one by one and are not undone if the later manual transaction is
                        // cancelled.
                        if (ranked != null) activity.realmDB.executeTransaction(
                            RealmChangeListener(ranked, 0)
                        )
                    }
                    var staleEvent: Event? = null
                    // staleEvent stays null when lastSavedTime is 0 or no Event has that idEvent,
                    // and then the approval flag below is not touched.
                    if (activity.lastSavedTime != 0L) {
                        staleEvent = activity.realmDB.where(Event::class.java)
                            .equalTo("idEvent", activity.lastSavedTime).findFirst()
                    }
                    // Everything from here to commitTransaction is one write; any exception thrown
                    // inside the try sends control to the catch, which cancels the transaction.
                    activity.realmDB.beginTransaction()
                    for (i in events.indices) {
                        val evt = events.get(i)
                        if (evt?.statusCode == 3 && (evt.originCode == 3 || evt.originCode == 2)) {
                            // Same status and origin filter as the first loop, but the event type
                            // now decides: the six listed types get sequenceNumber 4 and go to the
                            // inactive list, all other events stay active. Example: status 3,
                            // origin 2, type 13 becomes inactive with sequence 4; status 3, origin
                            // 2, type 1 stays active; status 1, type 13 stays active.
                            if (evt.eventType == 14 || evt.eventType == 13 || evt.eventType == 11 || evt.eventType == 12 || evt.eventType == 31 || evt.eventType == 32) {
                                evt.sequenceNumber = 4
                                uneditedEvents.add(evt)
                            } else logEvents.add(evt)
                        } else logEvents.add(evt)
                    }
                    // Clears the co-driver approval wait on the stored event inside the same
                    // transaction as the log update.
                    if (staleEvent != null) staleEvent.setWaitingCoDriverApproval(false)
                    // With a null log these safe calls write nothing, yet the transaction still
                    // commits.
                    activity.log?.setEvents(logEvents)
                    activity.log?.setInactiveEvents(uneditedEvents)
                    activity.log?.setReassignAllowed(false)
                    activity.realmDB.commitTransaction()
                } catch (e: Exception) {
                    activity.realmDB.cancelTransaction()
                }
                // The request uses the logId field rather than the log object, so it is built even
                // when the Realm update failed.
                val prefs8 = activity.prefs
                val logId: Long = activity.logId
                val body: ApproveEditedLogBody =
                    if (prefs8.getCoDriverToken().length > 0 && prefs8.getCoDriverUserId().length > 0 && !prefs8.isDriverViewPerspective()) ApproveEditedLogBody(
                        prefs8.getCoDriverToken(),
                        prefs8.getCoDriverUserId(),
                        logId,
                        false
                    ) else ApproveEditedLogBody(
                        prefs8.getDriverToken(),
                        prefs8.getDriverUserId(),
                        logId,
                        false
                    )
                // Posted whether the Realm transaction committed or was cancelled.
                EventBus.getDefault().post(body)
                val dialogBuilder = AlertDialog.Builder(activity)
                val dialogView: View = View.inflate(activity, R.layout.dialog_progress, null)
                dialogBuilder.setView(dialogView)
                dialogBuilder.setCancelable(false)
                val progressDialog = dialogBuilder.create()
                activity.dialog = progressDialog
                progressDialog.show()
            }

            1 -> {
                // Deletes a fuel cost: an unsent entry is removed from the local JSON list, any
                // other entry is either sent as a delete request or handled locally, depending on
                // d_2.L.
                val detailActivity = target as FuelCostDetailActivity
                if (detailActivity.getIntent()
                        .getBooleanExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_UNSENT", false)
                ) {
                    // Position of the entry in the unsent list; 0 when the extra is absent.
                    val unsentIndex = detailActivity.getIntent()
                        .getIntExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_UNSENT_INDEX", 0)
                    val mapper2 = Gson()
                    val mapper1 = Gson()
                    val sp = detailActivity.getSharedPreferences(
                        "default_app_prefs",
                        Context.MODE_PRIVATE
                    )
                    // A missing or empty "unsent_fuel_cost" value leaves fuelList null, and it is
                    // then replaced by an empty list.
                    val jsonFuel = sp.getString("unsent_fuel_cost", "")
                    var fuelList: MutableList<Any?>? = null
                    if (!jsonFuel.isNullOrEmpty()) fuelList = mapper1.fromJson(
                        jsonFuel,
                        object : TypeToken<List<FuelModel>>() {}.type
                    ) as MutableList<Any?>?
                    if (fuelList == null) fuelList = ArrayList()
                    // Removal happens only for an index below the list size; for example, with 3
                    // entries and index 3 nothing is removed but the list is still written back
                    // unchanged.
                    if (unsentIndex < fuelList.size) fuelList.removeAt(unsentIndex)
                    // The list is serialized again and saved with apply, which writes
                    // asynchronously, and then the screen closes without waiting for it.
                    val fuelJson: String = mapper2.toJson(fuelList)
                    val prefs = detailActivity.getSharedPreferences(
                        "default_app_prefs",
                        Context.MODE_PRIVATE
                    )
                    val prefsEditor = prefs.edit()
                    prefsEditor.putString("unsent_fuel_cost", fuelJson)
                    prefsEditor.apply()
                    detailActivity.finish()
                } else {
                    // When d_2.L(detailActivity) is true, a progress dialog is shown and
                    // DeleteFuelCostBody is posted with fuelCostId; otherwise d_2.d gets the id,
                    // the fuel cost sync flag is set to false and runRealmTransaction runs.
                    if (d_2.L(detailActivity)) {
                        val dialogBuilder = AlertDialog.Builder(detailActivity)
                        val dialogView: View =
                            View.inflate(detailActivity, R.layout.dialog_progress, null)
                        dialogBuilder.setView(dialogView)
                        dialogBuilder.setCancelable(false)
                        val progressDialog = dialogBuilder.create()
                        detailActivity.alertDialog = progressDialog
                        progressDialog.show()
                        val prefs15 = detailActivity.prefs
                        if (prefs15.getCoDriverToken().length > 0 && prefs15.getCoDriverUserId()
                                .length > 0 && !prefs15.isDriverViewPerspective()
                        ) EventBus.getDefault().post(
                            DeleteFuelCostBody(
                                prefs15.getCoDriverToken(),
                                prefs15.getCoDriverUserId(),
                                detailActivity.fuelCostId
                            )
                        ) else EventBus.getDefault().post(
                            DeleteFuelCostBody(
                                prefs15.getDriverToken(),
                                prefs15.getDriverUserId(),
                                detailActivity.fuelCostId
                            )
                        )
                    } else {
                        d_2.d(
                            detailActivity,
                            detailActivity.fuelCostId
                        )
                        val prefs14 = detailActivity.prefs
                        prefs14.setFuelCostsSync(false)
                        detailActivity.runRealmTransaction()
                    }
                }
            }

            2 -> {
                val inspActivity = target as InspectionLogsActivity
                // Starts logout and then cancels the dialog that was clicked.
                inspActivity.startLogout(true)
                dialogInterface.cancel()
            }

            3 -> {
                val reassignActivity = target as ReassignDrivingActivity
                try {
                    // Any exception is swallowed, so a failed submit gives no feedback from this
                    // listener.
                    reassignActivity.submitReassign(true)
                } catch (e: Exception) {
                }
            }

            4 -> {
                val recActivity = target as ReclassifyDutyStatusActivity
                try {
                    // Exceptions from redrawChart are swallowed like in branch 3.
                    recActivity.redrawChart(true)
                } catch (e: Exception) {
                }
            }

            5 -> {
                val drivingActivity = target as StartStopDrivingActivity
                val prefs20 = drivingActivity.prefs
                // Stores the negation of isDriverViewPerspective() under
                // "driver_view_perspective"; the rest of the branch works with the activity's
                // realmDB, userId and token.
                prefs20.putBoolean(
                    "driver_view_perspective",
                    !prefs20.isDriverViewPerspective()
                )
                try {
                    val dialogBuilder = AlertDialog.Builder(drivingActivity)
                    val dialogView: View =
                        View.inflate(drivingActivity, R.layout.dialog_progress, null)
                    dialogBuilder.setView(dialogView)
                    dialogBuilder.setCancelable(false)
                    val progressDialog = dialogBuilder.create()
                    drivingActivity.alertDialog = progressDialog
                    progressDialog.show()
                    c_2.e(
                        drivingActivity,
                        drivingActivity.realmDB
                    )
                    // History of LogBase records for this user, sorted by date ascending, so the
                    // last element has the latest date.
                    val historyList = drivingActivity.realmDB.where(
                        LogBase::class.java
                    )
                        .equalTo("userId", drivingActivity.userId)
                        .findAll().sort("date", Sort.ASCENDING)
                    // With an empty history all sync work is skipped, yet the finally block still
                    // runs and MainActivity is still started.
                    if (historyList.size > 0) {
                        c_2.d(
                            drivingActivity,
                            drivingActivity.realmDB,
                            historyList
                        )
                        // eventModels gathers the events built from the history and, when the
                        // condition below holds, the events from collectEventModels.
                        val eventModels: MutableList<EventModel> = ArrayList()
                        val logEvents =
                            EventLogUtils.buildLogEvents(
                                drivingActivity,
                                drivingActivity.realmDB,
                                historyList
                            )
                        eventModels.addAll(logEvents)
                        val prefsSnap = drivingActivity.prefs
                        // Extra events are added only when a vehicle is selected (id not 0) and
                        // either the driver is ELD compliant or the vehicle allows malfunction.
                        // They are built from the latest history record and findRecentEventsList.
                        if (prefsSnap.getCurrentVehicleId() != 0L && (prefsSnap.isDriverEldCompliant() || prefsSnap.isCurrentVehicleAllowedMalfunction())) {
                            val recentEvents =
                                EventLogUtils.findRecentEventsList(
                                    drivingActivity,
                                    drivingActivity.realmDB
                                )
                            val malfunctionEvents =
                                EventLogUtils.collectEventModels(
                                    drivingActivity.realmDB, drivingActivity,
                                    historyList.get(historyList.size - 1), recentEvents
                                )
                            eventModels.addAll(malfunctionEvents)
                        }
                        // clearStaleEvents runs only when isWrongPhoneTime is false.
                        if (!prefsSnap.isWrongPhoneTime) EventLogUtils.clearStaleEvents(
                            drivingActivity, drivingActivity.realmDB
                        )
                        // Posts only when there is at least one event and d_2.L(drivingActivity)
                        // is true; that same call result is also passed as the third constructor
                        // argument of ChangeEventsBody.
                        if (eventModels.size > 0 && d_2.L(drivingActivity)) {
                            val body2 = ChangeEventsBody(
                                drivingActivity.token,
                                drivingActivity.userId,
                                d_2.L(
                                    drivingActivity
                                ), eventModels
                            )
                            EventBus.getDefault()
                                .post(ChangeEventsEvent(false, body2))
                        }
                    }
                } catch (e: Exception) {
                } finally {
                    // Runs on success and on a swallowed exception, so the progress dialog is
                    // always cancelled before MainActivity is started below.
                    drivingActivity.alertDialog?.cancel()
                }
                val mainIntent =
                    Intent(drivingActivity, MainActivity::class.java)
                drivingActivity.startActivity(mainIntent)
            }

            6 -> {
                val unidActivity = target as UnidentifiedLogsActivity
                // Sends the activity's unAssignQueue with an empty string as the third argument,
                // then shows a progress dialog stored in alertDialog.
                val body3 = AcceptUnAssignEventsBody(
                    unidActivity.token,
                    unidActivity.userId,
                    "",
                    unidActivity.unAssignQueue
                )
                EventBus.getDefault().post(body3)
                val dialogBuilder = AlertDialog.Builder(unidActivity)
                val dialogView: View = View.inflate(unidActivity, R.layout.dialog_progress, null)
                dialogBuilder.setView(dialogView)
                dialogBuilder.setCancelable(false)
                val progressDialog = dialogBuilder.create()
                unidActivity.alertDialog = progressDialog
                progressDialog.show()
            }

            7 -> {
                val vehiclesActivity = target as VehiclesActivity
                // When d_2.L(vehiclesActivity) is false nothing is posted and only the
                // network-not-available message is passed to d_2.z0.
                if (d_2.L(vehiclesActivity)) {
                    val dialogBuilder = AlertDialog.Builder(vehiclesActivity)
                    val dialogView: View =
                        View.inflate(vehiclesActivity, R.layout.dialog_progress, null)
                    dialogBuilder.setView(dialogView)
                    dialogBuilder.setCancelable(false)
                    val progressDialog = dialogBuilder.create()
                    vehiclesActivity.loadingDialog = progressDialog
                    progressDialog.show()
                    val prefs23 = vehiclesActivity.prefs
                    if (prefs23.getCoDriverToken().length > 0 && prefs23.getCoDriverUserId()
                            .length > 0 && !prefs23.isDriverViewPerspective()
                    ) {
                        // In the co-driver case only the co-driver's category is checked; a
                        // non-zero value is posted as the second argument of
                        // SetDrivingConditionsEvent with 0 and an empty string in the body, and
                        // the stored category is then reset to 0.
                        if (prefs23.getCoDriverSpecialDrivingCategory() != 0) {
                            EventBus.getDefault().post(
                                SetDrivingConditionsEvent(
                                    SetDrivingConditionsBody(
                                        prefs23.getCoDriverToken(),
                                        prefs23.getCoDriverUserId(),
                                        0,
                                        ""
                                    ), prefs23.getCoDriverSpecialDrivingCategory()
                                )
                            )
                            prefs23.setCoDriverSpecialDrivingCategory(0)
                        }
                    } else if (prefs23.getDriverSpecialDrivingCategory() != 0) {
                        EventBus.getDefault().post(
                            SetDrivingConditionsEvent(
                                SetDrivingConditionsBody(
                                    prefs23.getDriverToken(),
                                    prefs23.getDriverUserId(), 0, ""
                                ),
                                prefs23.getDriverSpecialDrivingCategory()
                            )
                        )
                        prefs23.setDriverSpecialDrivingCategory(0)
                    }
                    // Posted on every pass through this path, after any driving-condition request,
                    // with the driver token and user id and the current vehicle id.
                    EventBus.getDefault().post(
                        ReleaseVehicleBody(
                            prefs23.getDriverToken(),
                            prefs23.getDriverUserId(),
                            prefs23.getCurrentVehicleId()
                        )
                    )
                } else {
                    val msg: String = vehiclesActivity.getString(R.string.error_network_not_available)
                    d_2.z0(vehiclesActivity, msg)
                }
            }

            8 -> {
                val logFragment = target as LogDetailDialogFragment
                val targetActivity = logFragment.requireActivity()
                // Opens LogsSettingsActivity with LOG_ID set to the Int 0; the intent is built
                // from the host activity but started through the fragment.
                val cleaningIntent = Intent(targetActivity, LogsSettingsActivity::class.java)
                cleaningIntent.putExtra("com.braneto.gooddeal.gps.LOG_ID", 0)
                logFragment.startActivity(cleaningIntent)
            }

            9 -> {
                val bridgeFragment = target as LogsFragment
                // Shows a progress dialog on the fragment's host activity and keeps it in
                // progressDialog before posting the request.
                val hostActivity = bridgeFragment.appCompatActivity
                val byepassDialog = AlertDialog.Builder(hostActivity)
                val viewProgress: View = View.inflate(hostActivity, R.layout.dialog_progress, null)
                byepassDialog.setView(viewProgress)
                byepassDialog.setCancelable(false)
                val progressDialog = byepassDialog.create()
                bridgeFragment.progressDialog = progressDialog
                progressDialog.show()
                // Posts SetDrivingConditionsBody with 0 and an empty string, passing maxDutyHours
                // as the event's second argument.
                EventBus.getDefault().post(
                    SetDrivingConditionsEvent(
                        SetDrivingConditionsBody(
                            bridgeFragment.token,
                            bridgeFragment.userId, 0, ""
                        ), bridgeFragment.maxDutyHours
                    )
                )
                val uiPrefs = bridgeFragment.prefs
                // Resets only one stored category, chosen by the same co-driver rule as the other
                // branches.
                if (uiPrefs.getCoDriverToken().length > 0 && uiPrefs.getCoDriverUserId()
                        .length > 0 && !uiPrefs.isDriverViewPerspective()
                ) uiPrefs.setCoDriverSpecialDrivingCategory(0) else uiPrefs.setDriverSpecialDrivingCategory(
                    0
                )
                // The !! throws NullPointerException when binding is null, and then the dialog
                // below is not cancelled.
                bridgeFragment.binding!!.llBypassContent.visibility = View.GONE
                (dialogInterface as DialogInterface).cancel()
            }

            else -> {
                // Any other action value expects an AppCompatActivity. Kind 10 lands here: the
                // "sync now" / "send data" button of the not-synced dialogs (d_2.S and the edit
                // screens) reopens DispatchActivity, which sends the unsent data and syncs. When
                // d_2.L is false, the dialog is cancelled first and then the
                // network-not-available message is shown.
                val baseActivity = target as AppCompatActivity
                if (d_2.L(baseActivity)) d_2.l0(baseActivity) else {
                    (dialogInterface as DialogInterface).cancel()
                    val msg2: String = baseActivity.getString(R.string.error_network_not_available)
                    d_2.z0(baseActivity, msg2)
                }
            }
        }
    }

}
