package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.util.Log
import app.ui.listeners.BaseTrackingActivity
import bus.EventDispatcher
import bus.Subscribe
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.SetPushNotificationsBody
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import app.currentdata.MaintenanceMessagesSaver
import app.event2.ChangeEventsState
import io.realm.Realm
import io.realm.RealmList
import io.realm.Sort
import app.logs.EventLogUtils
import app.event.Event
import app.event.LogBase
import app.driver.DriverSettingsStore as Prefs
import app.registration.net.RealmHelper

class ReclassifyDutyStatusActivity : BaseTrackingActivity() {

    var solreTix: LogBase? = null
    var dialog: AlertDialog? = null
    /**
     * The lateinit fields must be set before a result arrives, because every branch of onEvent
     * reads them.
     */
    lateinit var token: String
    lateinit var userId: String
    lateinit var prefs : Prefs
    lateinit var realmDB: Realm
    var logId: Long = 0
    /**
     * When true, a successful result also rewrites the first event of the logs that follow logId.
     */
    var adjustNextLog = false
    var enabled = true

    lateinit var timeZone: String

    var originalChartPoints: ArrayList<Any> = arrayListOf()
    var currentChartPoints: ArrayList<Any> = arrayListOf()


    /**
     * A null result is ignored entirely: nothing is removed, refreshed or closed.
     */
    @Subscribe
    fun onEvent(changeEventResult: ChangeEventsState?) {

        if (changeEventResult != null) {

            // Only a successful errorResult is applied locally; every other outcome leaves the
            // stored events as they are.
            if (changeEventResult.errorResult != null && changeEventResult.errorResult.isSuccess) {

                try {
                    // Any failure here is swallowed, and the event write below runs anyway.
                    realmDB.executeTransaction(MaintenanceMessagesSaver(8, this))
                } catch (e: Exception) {
                } finally {
                    // The events are also written in a manual transaction, whether or not the one above went through
                    try {
                        // Everything from here to the commit is one transaction, so any exception
                        // cancels all of it, including the changes to the following logs.
                        realmDB.beginTransaction()

                        val eventValueObjs = RealmList<Event>()
                        val eventValueObjsNew = RealmList<Event>()
                        // Events of this log whose status code is neither 34 nor 36 replace its
                        // events. All others are kept as extra events, and only for ELD compliant
                        // drivers; otherwise they are dropped.
                        changeEventResult.errorResult.events.forEach { event ->

                            if (event.idLog == solreTix?.getIdLog() &&
                                    event.getStatusCode() != (RealmHelper.statusCodeOf(34)) &&
                                    event.getStatusCode() != (RealmHelper.statusCodeOf(36))) {
                                eventValueObjs.add(EventLogUtils.createEvent(
                                        realmDB,
                                        event.idLog,
                                        event.idEvent,
                                        event.referenceId,
                                        event.userId,
                                        event.createdBy,
                                        event.idVehicle,
                                        event.sequenceNumber,
                                        event.eventType,
                                        event.isUseWaitingTimeException,
                                        event.startTime,
                                        event.endTime,
                                        event.duration,
                                        event.note,
                                        event.textLoc,
                                        event.longitude,
                                        event.latitude,
                                        event.originCode,
                                        event.getStatusCode(),
                                        event.diagnosticCode,
                                        event.malfunctionIndicatorStatus,
                                        event.dataDiagnosticIndicatorStatus,
                                        event.eventDataCheckValue,
                                        event.odometer,
                                        0,
                                        event.distanceSinceLastCoord,
                                        event.engHours,
                                        0f,
                                        true,
                                        event.createdFrom!!,
                                        timeZone,
                                        event.fromUnidentifiedAccount,
                                        event.waitingCoDriverApproval
                                ))
                            } else {
                                if (prefs.isDriverEldCompliant) {
                                    eventValueObjsNew.add(EventLogUtils.createEvent(
                                            realmDB,
                                            event.idLog,
                                            event.idEvent,
                                            event.referenceId,
                                            event.userId,
                                            event.createdBy,
                                            event.idVehicle,
                                            event.sequenceNumber,
                                            event.eventType,
                                            event.isUseWaitingTimeException,
                                            event.startTime,
                                            event.endTime,
                                            event.duration,
                                            event.note,
                                            event.textLoc,
                                            event.longitude,
                                            event.latitude,
                                            event.originCode,
                                            event.getStatusCode(),
                                            event.diagnosticCode,
                                            event.malfunctionIndicatorStatus,
                                            event.dataDiagnosticIndicatorStatus,
                                            event.eventDataCheckValue,
                                            event.odometer,
                                            0,
                                            event.distanceSinceLastCoord,
                                            event.engHours,
                                            0f,
                                            true,
                                            event.createdFrom!!,
                                            timeZone,
                                            event.fromUnidentifiedAccount,
                                            event.waitingCoDriverApproval
                                    ))
                                }
                            }
                        }

                        // The type of the last event in the current log is carried into the first
                        // event of each following log.
                        if (adjustNextLog) {
                            ArrayList<LogBase>()
                            // An empty result makes last() throw, so nothing in this transaction
                            // is saved.
                            val lastEvent = d_2.a0(realmDB, userId, logId).last()
                            Log.d("nextNulti", "last event type: " + lastEvent?.getEventType())
                            Log.d("nextNulti", "last event: $lastEvent")
                            val allLogs = d_2.d0(realmDB, userId)
                            Log.d("nextNulti", "allLogs: $allLogs")

                            Log.d("nextNulti", "currentlog: $logId")
                            val logCount = allLogs.size
                            allLogs.forEachIndexed { index, logItem ->
                                if (logItem.getIdLog() == logId) {
                                    var nextIndex = index + 1
                                    // Walk the following logs until one with more than one duty status event is reached
                                    var searching = true
                                    // The log that ends the walk is still updated, because the
                                    // check comes before the type is set. For example, with logs A
                                    // (current), B (1 event), C (3 events) and D, the first events
                                    // of B and C are changed and D is not.
                                    while (searching) {
                                        if (nextIndex < logCount) {
                                            val nextLogId = allLogs[nextIndex]!!.getIdLog()
                                            Log.d("nextNulti", "nextlog: $nextLogId")

                                            val nextLog = d_2.g0(nextLogId, realmDB)
                                            Log.d("nextNulti", "next log date: " + nextLog?.getDate())
                                            val nextLogDutyStatusEvents = d_2.a0(realmDB, userId, nextLogId)

                                            if (nextLogDutyStatusEvents.size > 1) {
                                                searching = false
                                            }
                                            // A following log with no events throws here and
                                            // cancels the transaction.
                                            nextLogDutyStatusEvents[0]!!.setEventType(lastEvent?.getEventType()!!)

                                            Log.d("nextNulti", "dutyStatusEventsInNextLog: $nextLogDutyStatusEvents")
                                            val dutyStatusEventsList = RealmList<Event>()
                                            dutyStatusEventsList.addAll(nextLogDutyStatusEvents)
                                            // The next log's events are replaced by exactly the
                                            // list read above.
                                            nextLog!!.setEvents(dutyStatusEventsList)
                                            nextIndex++
                                        } else {
                                            searching = false
                                        }
                                    }
                                }
                            }
                        }



                        // Non-compliant drivers get the log flagged as edited. Synced is set for
                        // both kinds of driver.
                        if (!prefs.isDriverEldCompliant) {
                            solreTix?.setEdited(true)
                        }
                        solreTix?.setSynced(true)
                        solreTix?.setEvents(eventValueObjs)
                        solreTix?.setExtraEvents(eventValueObjsNew)
                        realmDB.commitTransaction()
                    } catch (e: Exception) {
                        realmDB.cancelTransaction()
                    }
                }

            } else if (changeEventResult.changeEventResults != null && changeEventResult.changeEventResults.statusCode == 401 && changeEventResult.changeEventResults.error == 1) {
                // 401 and 404 are handled only when error is 1. Any other code with error 1 falls
                // to the last branch.
                val message = getString(R.string.error_user_unauthorized)
                d_2.z0(this, message)
                d_2.O(this, prefs)

            } else if (changeEventResult.changeEventResults != null && changeEventResult.changeEventResults.statusCode == 404 && changeEventResult.changeEventResults.error == 1) {
                val message = getString(R.string.error_user_id_not_found)
                d_2.z0(this, message)
                d_2.O(this, prefs)

            } else if (changeEventResult.changeEventResults != null && changeEventResult.changeEventResults.error == -1) {
                val realm = realmDB
                val log = solreTix
                try {
                    realm.beginTransaction()
                    log?.setSynced(false)
                    realm.commitTransaction()
                } catch (e: Exception) {
                    realm.cancelTransaction()
                }

            } else {
                val realm = realmDB
                val log = solreTix
                try {
                    realm.beginTransaction()
                    log?.setSynced(false)
                    realm.commitTransaction()
                } catch (e: Exception) {
                    realm.cancelTransaction()
                }
            }


            // The sticky result is removed after every non-null branch, so a later registration
            // does not receive it again.
            EventDispatcher.getDefault().removeStickyEvent(changeEventResult)

            try {
                c_2.u0(this, realmDB, solreTix)
                c_2.e(this, realmDB)

            } catch (ex: Exception) {
            } finally {
                // Runs whether or not the update above failed
                try {
                    // This user's logs are passed in ascending date order, and only when there is
                    // at least one.
                    val rs = realmDB.where(LogBase::class.java).equalTo("userId", userId)
                            .findAll().sort("date", Sort.ASCENDING)
                    if (rs.size > 0) c_2.d(this, realmDB, rs)

                    EventLogUtils.refreshLogs(this, realmDB)

                    // The arguments are positional. The remaining values go in as A, C, D, B, so
                    // this order must match the body's constructor.
                    EventDispatcher.getDefault().post(SetPushNotificationsBody(token, userId, EventLogUtils.getAlertRemainingA(this), EventLogUtils.getAlertRemainingC(this), EventLogUtils.getAlertRemainingD(this), EventLogUtils.getAlertRemainingB(this)))
                } catch (e: Exception) {
                } finally {
                    // This runs even when everything above failed. The screen is closed only when
                    // d_2.L(this) is false.
                    if (!d_2.L(this)) {
                        prefs.setScreenOpen(false)
                        finish()
                    }
                }
            }
        }


    }

}
