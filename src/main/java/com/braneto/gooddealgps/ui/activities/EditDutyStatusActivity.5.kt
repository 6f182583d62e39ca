package com.braneto.gooddealgps.ui.activities

import app.driver.DriverSettingsStore
import model.Event
import app.event.LogBase
import app.event2.ChangeEventsState
import app.registration.net.RealmHelper
import app.ui.listeners.BaseTrackingActivity

import utils.createEvent
import utils.getAlertRemainingA
import utils.getAlertRemainingB
import utils.getAlertRemainingC
import utils.getAlertRemainingD
import utils.resetCounters

import eventbus.EventBus
import eventbus.Subscribe

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.util.Log
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.request.body.SetPushNotificationsBody

import com.bumptech.glide.c_2
import com.bumptech.glide.d_2

import io.realm.Realm
import io.realm.RealmList

class EditDutyStatusActivity : BaseTrackingActivity(),
    TimePickerDialog.OnTimeSetListener {

    var currentLogId: Long = 0
    val dutyStatusEvents = ArrayList<Any>()
    val eventItems = ArrayList<Any>()
    val eventEntries = ArrayList<Any>()

    var loadingDialog: AlertDialog? = null

    lateinit var prefs: DriverSettingsStore
    lateinit var realmDB: Realm
    var dutyStatusLog: LogBase? = null
    var fromUnidentifiedAccount = false

    lateinit var timeZone: String
    lateinit var userId: String
    lateinit var token: String
    var editingLastEvent: Boolean = false


    @Subscribe
    @Suppress("UNUSED")
    fun onEvent(result: ChangeEventsState?) {
        // A null result is ignored entirely, and no sticky event is removed.
        if (result != null) {
            // Success needs a non-null errorResult that reports isSuccess, and everything else
            // goes to the status-code branches.
            if (result.errorResult != null && result.errorResult.isSuccess) {
                try {

                    // The delete runs in its own transaction, so its failure does not block the
                    // rebuild.
                    realmDB.beginTransaction()

                    // remove the stored events of the current log before they are rebuilt from the response
                    realmDB.where(Event::class.java).apply {
                        d("idLog", currentLogId)
                        j(arrayOf(13, 12, 11, 14, 31, 32))
                        f().run {
                            if (size > 0) {
                                f()
                            }
                        }
                    }

                    realmDB.commitTransaction()
                } catch (e: Exception) {
                    realmDB.cancelTransaction()
                } finally {
                    // This runs whether the delete above was committed or cancelled, so the log is
                    // rebuilt from the response even when the old events could not be removed.
                    try {
                        realmDB.beginTransaction()
                        val events = RealmList<Event>()
                        val inactiveEvents = RealmList<Event>()
                        result.errorResult.getEvents().forEach {
                            with(it) {
                                // Only events of the current log, minus the two excluded status
                                // codes, become active events. Other events are kept as inactive
                                // only for ELD-compliant drivers and are dropped otherwise.
                                if (idLog == currentLogId && statusCode != RealmHelper.codeOf(34)
                                    && statusCode != RealmHelper.codeOf(36)
                                ) {
                                    events.add(
                                        createEvent(
                                            realmDB,
                                            idLog, idEvent, referenceId, userId, createdBy, idVehicle,
                                            sequenceNumber, eventType, isUseWaitingTimeException, startTime, endTime, duration,
                                            note, textLoc, longitude, latitude, originCode, statusCode, diagnosticCode,
                                            malfunctionIndicatorStatus, dataDiagnosticIndicatorStatus, eventDataCheckValue,
                                            odometer, 0, distanceSinceLastCoord, engHours, 0f, true, createdFrom!!, timeZone,
                                            fromUnidentifiedAccount, waitingCoDriverApproval
                                        )
                                    )
                                } else if (prefs.isDriverEldCompliant) {
                                    inactiveEvents.add(
                                        createEvent(
                                            realmDB,
                                            idLog, idEvent, referenceId, userId, createdBy, idVehicle,
                                            sequenceNumber, eventType, isUseWaitingTimeException, startTime, endTime, duration,
                                            note, textLoc, longitude, latitude, originCode, statusCode, diagnosticCode,
                                            malfunctionIndicatorStatus, dataDiagnosticIndicatorStatus, eventDataCheckValue,
                                            odometer, 0, distanceSinceLastCoord, engHours, 0f, true, createdFrom!!, timeZone,
                                            fromUnidentifiedAccount, waitingCoDriverApproval
                                        )
                                    )
                                }
                            }
                        }

                        // Carry-over to later logs happens only when the last event of the log was
                        // edited.
                        if (editingLastEvent) {
                            val lastEvent = d_2.a0(realmDB, userId, currentLogId).g() as Event?
                            Log.d("nextNulti", "last event type: ${lastEvent?.eventType}")
                            Log.d("nextNulti", "last event: ${lastEvent}")
                            val allLogs = d_2.d0(realmDB, userId)
                            Log.d("nextNulti", "allLogs: ${allLogs}")
                            Log.d("nextNulti", "currentlog: ${currentLogId}")
                            val size = allLogs.size

                            // carry the last event type of the current log over into the following logs
                            allLogs.forEachIndexed { parentIndex, logBase ->
                                if (logBase.idLog == currentLogId) {
                                    var childIndex = parentIndex + 1
                                    var checkNextLog = true
                                    // This walks the logs that follow the current one in allLogs
                                    // order. For example, with the current log at index 2 of 5, it
                                    // visits index 3 and then index 4. It stops at the end of the
                                    // list or after a visited log that has more than one event;
                                    // that log's first event is still updated before the stop.
                                    while (checkNextLog) {
                                        if (childIndex < size) {
                                            val nextLogId = allLogs[childIndex]!!.idLog
                                            Log.d("nextNulti", "nextlog: ${nextLogId}")
                                            val nextlogUpdated = d_2.g0(nextLogId, realmDB)
                                            Log.d("nextNulti", "next log date: ${nextlogUpdated?.date}")

                                            val dutyStatusEventsInNextLog =
                                                d_2.a0(realmDB, userId, nextLogId)
                                            // a log holding more than one event ends the carry-over
                                            if (dutyStatusEventsInNextLog.size > 1) {
                                                checkNextLog = false
                                            }
                                            (dutyStatusEventsInNextLog[0]!! as Event).dataDiagnosticIndicatorStatus =
                                                lastEvent?.eventType!!

                                            Log.d(
                                                "nextNulti",
                                                "dutyStatusEventsInNextLog: ${dutyStatusEventsInNextLog}"
                                            )

                                            val nextDutyStatusLogevents = RealmList<Event>()

                                            nextDutyStatusLogevents.addAll(dutyStatusEventsInNextLog)
                                            // The log is given a fresh RealmList holding the same
                                            // events, inside the open transaction.
                                            nextlogUpdated!!.events = nextDutyStatusLogevents
                                            childIndex++
                                        } else {
                                            checkNextLog = false
                                        }
                                    }
                                }
                            }
                        }
                        // reassignAllowed is only ever set to true here, and only for drivers who
                        // are not ELD-compliant.
                        if (!prefs.isDriverEldCompliant) {
                            dutyStatusLog?.reassignAllowed = true
                        }


                        // A successful response enables yard move, while every failure branch
                        // below disables it.
                        dutyStatusLog?.yardMoveEnabled = true
                        dutyStatusLog?.events = events
                        dutyStatusLog?.inactiveEvents = inactiveEvents


                        realmDB.commitTransaction()
                    } catch (e: Exception) {
                        Log.d("nextNulti", "vo finally vo catch")

                        realmDB.cancelTransaction()

                    }
                }
            } else {
                // The 401 and 404 cases take the same path, and only the message shown differs.
                when {
                    result.changeEventResults?.statusCode == 401L && result.changeEventResults?.error == 1 -> {
                        val message = getString(R.string.error_user_unauthorized)
                        d_2.z0(this, message)
                        d_2.O(this, prefs)
                    }
                    result.changeEventResults?.statusCode == 404L && result.changeEventResults?.error == 1 -> {
                        val message = getString(R.string.error_user_id_not_found)
                        d_2.z0(this, message)
                        d_2.O(this, prefs)
                    }
                    // An error of -1 and any other failure are handled the same way.
                    result.changeEventResults?.error == -1 -> {
                        realmDB.run {
                            try {

                                beginTransaction()

                                dutyStatusLog?.yardMoveEnabled = false

                                commitTransaction()
                            } catch (e: Exception) {

                                cancelTransaction()
                            }
                        }
                    }
                    else -> {
                        realmDB.run {
                            try {

                                beginTransaction()

                                dutyStatusLog?.yardMoveEnabled = false

                                commitTransaction()
                            } catch (e: Exception) {

                                cancelTransaction()
                            }
                        }
                    }
                }

            }

            // Removing the sticky event keeps this result from being delivered again on a later
            // registration.
            EventBus.getDefault().removeStickyEvent(result)

            // The outer finally makes the finish decision run even if the refresh steps throw.
            try {
                // A failure in these two calls is ignored so that the counters and push step still
                // run.
                try {
                    c_2.u0(this, realmDB, dutyStatusLog)
                    c_2.e(this, realmDB)
                } catch (ignored: Exception) {
                }

                try {
                    val clauses =
                        realmDB.where(LogBase::class.java).apply { e("userId", userId) }.f()
                            .h(1, "date")
                    // This skips the call when the user has no stored logs.
                    if (clauses.size > 0) {
                        c_2.d(this, realmDB, clauses)
                    }

                    resetCounters(this, realmDB)

                    Log.d("nextNulti", "post: SetPushNotificationsBody")
                    // The alert values are read after resetCounters, so the posted body reflects
                    // the reset counters.
                    EventBus.getDefault().post(
                        SetPushNotificationsBody(
                            token, userId, getAlertRemainingA(this),
                            getAlertRemainingC(this), getAlertRemainingD(this), getAlertRemainingB(this)
                        )
                    )
                } catch (ignored: Exception) {

                    // The loading dialog is closed here only when the counters or push step
                    // throws.
                    loadingDialog?.run {
                        if (isShowing) {
                            dismiss()
                        }
                    }
                }
            } finally {
                // The activity finishes, with hosAlarmsSync cleared, only when d_2.L returns
                // false.
                if (!d_2.L(this)) {
                    prefs.hosAlarmsSync = false
                    finish()
                }
            }
        }
    }
}
