package com.braneto.gooddealgps.ui.activities

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import app.checksum.EventChecksum
import app.codes.RecordCodes
import app.databinding.AddressFormBinding
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.event2.ChangeEventsEvent
import app.logs.EventLogUtils
import app.ui.listeners.BaseTrackingActivity
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.model.AnnotateEventModel
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.AnnotateEventBody
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import io.realm.Realm
import io.realm.RealmList
import app.event.Event
import app.event.LogBase

// Screen for reclassifying a driver's duty status. saveChanges stores the edit, rebuilds the
// event records of the log and sends them to the server or keeps them offline.
class ReclassifyDutyStatusActivity : BaseTrackingActivity() {
    lateinit var binding: AddressFormBinding
    lateinit var prefs: DriverSettingsStore
    lateinit var realmDB: Realm
    var dialog: AlertDialog? = null
    /**
     * Must have at least two decimal digits; its second digit is the event code written into the
     * check records.
     */
    var selectedDutyStatus = 0
    var eventType = 0
    lateinit var timeZone: String
    var counter = 0
    var selectedStartTime: Long = 0
    var endTime: Long = 0
    var eventId: Long = 0
    var note = ""
    var enteredNote = ""
    lateinit var userId: String
    lateinit var driverId: String
    lateinit var token: String
    val eventModels = ArrayList<EventModel>()
    var allDutyStatusEvents = ArrayList<Event>()
    var lastSignEventInLog: Event? = null
    var lastEvent: Event? = null
    var editedEvent: Event? = null
    var log: LogBase? = null

    /**
     * Cycle and rule modes given to the event that replaces the edited one.
     */
    var defaultRuleMode = "M"
    var defaultCycleMode = "M"


    /**
     * When reCertify is set, a new certification event follows the edits. Each block commits or
     * cancels its own transaction, so one block can fail while the others stand.
     */
    fun saveChanges(reCertify: Boolean) {
        // The note path is taken only when the status is unchanged, enteredNote still matches the
        // text box and note is not empty. Otherwise the full reclassification below runs.
        if (eventType == selectedDutyStatus && enteredNote == (binding.editNote as EditText).text.toString() && note.length > 0) {
            // Only the note changed: save it as an annotation
            if (d_2.L(this)) {
                val annotateEventModel: MutableList<AnnotateEventModel?> = ArrayList<AnnotateEventModel?>()
                annotateEventModel.add(AnnotateEventModel(eventId, note))
                L4.e.b().e(AnnotateEventBody(token, userId, annotateEventModel))
                val builder = AlertDialog.Builder(this)
                val dialogView = View.inflate(this, R.layout.progress, null)
                builder.setView(dialogView)
                builder.setCancelable(false)
                dialog = builder.create()
                dialog!!.show()
            } else {
                try {
                    realmDB.beginTransaction()
                    log?.setYardMoveEnabled(false)
                    editedEvent?.setSyncFlag(false)
                    editedEvent?.eventDataCheckValue = note
                    realmDB.commitTransaction()
                } catch (e: Exception) {
                    // Cancelling leaves the event and log as they were, so no open transaction
                    // outlives a failure.
                    realmDB.cancelTransaction()
                }
            }
            finish()
            return
        }
        val newEvents = RealmList<Event>()
        // Events replaced by the edit are kept as inactive events of the log
        val inactiveEvents = if (log != null) {
            // With no log there is no inactive list. When the log has none yet, a new empty list
            // is used.
            if (log!!.getInactiveEvents() == null) RealmList<Event>() else log!!.getInactiveEvents()
        } else null

        // One builder serves every checksum. It must be emptied after each compute, or the next
        // event's checksum would also cover the previous record.
        val eventCheckBuilder = StringBuilder()
        val isOnline = d_2.L(this)
        val currentTimeMillis = System.currentTimeMillis()
        loadLog()
        loadEvent()

        if (allDutyStatusEvents.size > 0 && editedEvent != null && log != null) {
            for (i in 0 until allDutyStatusEvents.size) {
                // The edited event is matched by start time, not by id. The break below ends the
                // search after the first match that commits; a match whose transaction fails lets
                // the search go on.
                if (editedEvent!!.readStartTime() == allDutyStatusEvents[i].readStartTime()) {
                    try {
                        realmDB.beginTransaction()
                        EventLogUtils.addEventIfEnabled(inactiveEvents, allDutyStatusEvents[i], prefs)
                        // The code is the second decimal digit of selectedDutyStatus, so 13 gives
                        // "3". A one-digit status throws here, the catch cancels the transaction
                        // and the loop moves on to the next index.
                        val eventCode = selectedDutyStatus.toString().substring(1, 2)

                        EventLogUtils.appendEventRecord(eventCheckBuilder, i, eventCode, selectedStartTime, allDutyStatusEvents, log!!, driverId)

                        // The new event keeps the original's id, vehicle, odometer and engine
                        // readings. It takes the selected status, the selected start time, both
                        // notes and the default modes.
                        val event = EventLogUtils.createEvent(
                            realmDB, log!!.getIdLogValue(), 0L, allDutyStatusEvents[i].readIdEvent(), userId, driverId,
                            allDutyStatusEvents[i].readIdVehicle(), resolveIndex(allDutyStatusEvents[i]),
                            selectedDutyStatus, false, selectedStartTime, 0L, 0, note, enteredNote,
                            defaultCycleMode, defaultRuleMode,
                            RecordCodes.intValue(30), RecordCodes.intValue(33), RecordCodes.stringValue(1), 0, 0,
                            EventChecksum.compute(eventCheckBuilder.toString()),
                            allDutyStatusEvents[i].readOdometer(),
                            allDutyStatusEvents[i].readAccumulatedVehicleMiles(),
                            allDutyStatusEvents[i].readDistanceSinceLastCoord(),
                            allDutyStatusEvents[i].readTotalEngineHours(),
                            allDutyStatusEvents[i].readElapsedEngineHours(),
                            isOnline, "Android-reclassify1",
                            timeZone, allDutyStatusEvents[i].fromUnidentifiedAccount,
                            allDutyStatusEvents[i].waitingCoDriverApproval)

                        // A null model still leaves the event in the log; it is only left out of
                        // the list that gets sent.
                        val eventModel = EventLogUtils.toEventModel(event)
                        // Init buffer
                        eventCheckBuilder.delete(0, eventCheckBuilder.length)
                        if (eventModel != null)
                            eventModels.add(eventModel)
                        // A null event throws here, and the whole transaction for this index is
                        // cancelled.
                        newEvents.add(event!!)
                        // Reclassify the following events that lie inside the selected period
                        for (j in (i + 1) until allDutyStatusEvents.size) {
                            // The scan stops at the first event that starts before the selected
                            // start, ends at or after endTime, or has end time 0. Later events are
                            // not looked at, even if they fall inside the period.
                            if (allDutyStatusEvents[j].readStartTime() < selectedStartTime ||
                                allDutyStatusEvents[j].readEndTime() >= endTime ||
                                allDutyStatusEvents[j].readEndTime() == 0L
                            ) {
                                break
                            }
                            // Events that already have the selected status stay as they are
                            if (allDutyStatusEvents[j].readEventType() == selectedDutyStatus) {
                                continue
                            }
                            EventLogUtils.addEventIfEnabled(inactiveEvents, allDutyStatusEvents[j], prefs)
                            EventLogUtils.appendEventRecord(eventCheckBuilder, i, eventCode, allDutyStatusEvents[j].readStartTime(), allDutyStatusEvents, log!!, driverId)

                            // Events inside the period keep their own start time, note, location
                            // text and coordinates; only their status is replaced.
                            val consecutiveEvent = EventLogUtils.createEvent(
                                realmDB,
                                log!!.getIdLogValue(),
                                0L,
                                allDutyStatusEvents[j].readIdEvent(),
                                userId,
                                driverId,
                                allDutyStatusEvents[j].readIdVehicle(),
                                resolveIndex(allDutyStatusEvents[j]),
                                selectedDutyStatus,
                                false,
                                allDutyStatusEvents[j].readStartTime(),
                                0L,
                                0,
                                allDutyStatusEvents[j].note,
                                allDutyStatusEvents[j].textLoc,
                                allDutyStatusEvents[j].longitude,
                                allDutyStatusEvents[j].latitude,
                                RecordCodes.intValue(30),
                                RecordCodes.intValue(33),
                                RecordCodes.stringValue(1),
                                0,
                                0,
                                EventChecksum.compute(eventCheckBuilder.toString()),
                                allDutyStatusEvents[j].readOdometer(),
                                allDutyStatusEvents[j].readAccumulatedVehicleMiles(),
                                allDutyStatusEvents[j].readDistanceSinceLastCoord(),
                                allDutyStatusEvents[j].readTotalEngineHours(),
                                allDutyStatusEvents[j].readElapsedEngineHours(),
                                isOnline,
                                "Android-reclassify1-consecutive",
                                timeZone,
                                allDutyStatusEvents[j].fromUnidentifiedAccount,
                                allDutyStatusEvents[j].waitingCoDriverApproval)

                            val consecutiveModel = EventLogUtils.toEventModel(consecutiveEvent)
                            // Init buffer
                            eventCheckBuilder.delete(0, eventCheckBuilder.length)
                            if (consecutiveModel != null)
                                eventModels.add(consecutiveModel)
                            newEvents.add(consecutiveEvent!!)
                        }
                        // newEvents is the same list in every block, so each later setEvents call
                        // also carries the events added by the earlier blocks.
                        log!!.setEvents(newEvents)
                        realmDB.commitTransaction()
                        break
                    } catch (e: Exception) {
                        realmDB.cancelTransaction()
                    }
                }
            }
        }

        if (lastEvent != null && log != null) {
            // Runs apart from the loop above, when the edited event starts at the same time as
            // lastEvent.
            if (editedEvent!!.readStartTime() == lastEvent!!.readStartTime()) {
                try {
                    realmDB.beginTransaction()
                    EventLogUtils.addEventIfEnabled(inactiveEvents, lastEvent!!, prefs)
                    val eventCode = selectedDutyStatus.toString().substring(1, 2)

                    // The record is built from editedEvent rather than from an index into
                    // allDutyStatusEvents.
                    EventLogUtils.appendLastEventRecord(eventCheckBuilder, editedEvent!!, eventCode, selectedStartTime, log!!, driverId)

                    val event = EventLogUtils.createEvent(
                        realmDB, log!!.getIdLogValue(),
                        0L, lastEvent!!.readIdEvent(), userId, driverId, lastEvent!!.readIdVehicle(),
                        resolveIndex(lastEvent!!), selectedDutyStatus, false,
                        selectedStartTime, 0L, 0, note, enteredNote,
                        defaultCycleMode, defaultRuleMode,
                        RecordCodes.intValue(30), RecordCodes.intValue(33), RecordCodes.stringValue(1), 0, 0,
                        EventChecksum.compute(eventCheckBuilder.toString()),
                        lastEvent!!.readOdometer(),
                        lastEvent!!.readAccumulatedVehicleMiles(),
                        lastEvent!!.readDistanceSinceLastCoord(),
                        lastEvent!!.readTotalEngineHours(),
                        lastEvent!!.readElapsedEngineHours(),
                        isOnline,
                        "Android-reclassify2",
                        timeZone,
                        lastEvent!!.fromUnidentifiedAccount,
                        lastEvent!!.waitingCoDriverApproval)
                    val eventModel: EventModel? = EventLogUtils.toEventModel(event)
                    // Init buffer
                    eventCheckBuilder.delete(0, eventCheckBuilder.length)
                    if (eventModel != null)
                        eventModels.add(eventModel)
                    newEvents.add(event!!)
                    // Reclassify the events from the start of the list that lie inside the selected period
                    for (j in 0 until allDutyStatusEvents.size) {
                        if (allDutyStatusEvents[j].readStartTime() < selectedStartTime ||
                            allDutyStatusEvents[j].readEndTime() >= endTime ||
                            allDutyStatusEvents[j].readEndTime() == 0L
                        ) {
                            break
                        }
                        // Events that already have the selected status stay as they are
                        if (allDutyStatusEvents[j].readEventType() == selectedDutyStatus) {
                            continue
                        }
                        EventLogUtils.addEventIfEnabled(inactiveEvents, allDutyStatusEvents[j], prefs)
                        EventLogUtils.appendEventRecord(eventCheckBuilder, j, eventCode, allDutyStatusEvents[j].readStartTime(), allDutyStatusEvents, log!!, driverId)

                        val consecutiveEvent = EventLogUtils.createEvent(
                            realmDB,
                            log!!.getIdLogValue(),
                            0L,
                            allDutyStatusEvents[j].readIdEvent(),
                            userId,
                            driverId, allDutyStatusEvents[j].readIdVehicle(),
                            resolveIndex(allDutyStatusEvents[j]), selectedDutyStatus,
                            false,
                            allDutyStatusEvents[j].readStartTime(),
                            0L,
                            0,
                            allDutyStatusEvents[j].note,
                            allDutyStatusEvents[j].textLoc,
                            allDutyStatusEvents[j].longitude,
                            allDutyStatusEvents[j].latitude,
                            RecordCodes.intValue(30),
                            RecordCodes.intValue(33),
                            RecordCodes.stringValue(1),
                            0,
                            0,
                            EventChecksum.compute(eventCheckBuilder.toString()),
                            allDutyStatusEvents[j].readOdometer(),
                            allDutyStatusEvents[j].readAccumulatedVehicleMiles(),
                            allDutyStatusEvents[j].readDistanceSinceLastCoord(),
                            allDutyStatusEvents[j].readTotalEngineHours(),
                            allDutyStatusEvents[j].readElapsedEngineHours(),
                            isOnline,
                            "Android-reclassify2-consecutive",
                            timeZone,
                            allDutyStatusEvents[j].fromUnidentifiedAccount,
                            allDutyStatusEvents[j].waitingCoDriverApproval)
                        val consecutiveModel = EventLogUtils.toEventModel(consecutiveEvent)
                        // Init buffer
                        eventCheckBuilder.delete(0, eventCheckBuilder.length)
                        if (consecutiveModel != null)
                            eventModels.add(consecutiveModel)
                        newEvents.add(consecutiveEvent!!)
                    }
                    log!!.setEvents(newEvents)
                    realmDB.commitTransaction()
                } catch (e: Exception) {
                    realmDB.cancelTransaction()
                }
            }
        }

        // Add a new certification event for the log
        if (reCertify && lastSignEventInLog != null && log != null) {
            try {
                realmDB.beginTransaction()
                // The sign event type is one above the last sign event's type unless its second
                // digit is already 9. For example, 41 becomes 42 with code "2", while 49 stays 49
                // with code "9".
                var eventCode = lastSignEventInLog!!.readEventType().toString().substring(1, 2)
                var signEventType = lastSignEventInLog!!.readEventType()
                if (eventCode != "9") {
                    eventCode = (eventCode.toInt() + 1).toString()
                    signEventType++
                }
                eventCheckBuilder.append("4").append(eventCode)
                // Sign time is one minute (60000 ms) after the time read before the edits. It is
                // formatted below in the log's own time zone rather than in timeZone.
                val signTime = currentTimeMillis + 60000
                eventCheckBuilder.append(TimeZoneUtils.formatDate(signTime, "MMddyy", log!!.timeZone))
                eventCheckBuilder.append(TimeZoneUtils.formatDate(signTime, "HHmmss", log!!.timeZone))
                eventCheckBuilder.append(prefs.getCurrentOdometer())
                eventCheckBuilder.append(prefs.getCurrentTotalEngineHours())
                eventCheckBuilder.append(prefs.getCurrentLatitude())
                eventCheckBuilder.append(prefs.getCurrentLongitude())

                // Position of the event's vehicle in the log, 1 when it is not found
                if (log!!.getVehicles() != null) {
                    if (log!!.getVehicles().size > 0) {
                        var noBus = true
                        for (vehicleIndex in 0 until log!!.getVehicles().size) {
                            if (log!!.getVehicles()[vehicleIndex] != null) {
                                if (lastSignEventInLog!!.readIdVehicle() ==
                                    log!!.getVehicles()[vehicleIndex]!!.getVehicleId()) {
                                    // The vehicle position written into the record is 1-based.
                                    eventCheckBuilder.append(vehicleIndex + 1)
                                    noBus = false
                                }
                            }
                        }
                        if (noBus) {
                            eventCheckBuilder.append("1")
                        }
                    } else {
                        eventCheckBuilder.append("1")
                    }
                } else {
                    eventCheckBuilder.append("1")
                }
                eventCheckBuilder.append(driverId)

                // The certification event has event id 0 and starts and ends at signTime. It takes
                // odometer, position and engine hours from the current settings, not from the last
                // sign event.
                val event = EventLogUtils.createEvent(realmDB, log!!.getIdLogValue(), 0L,
                    0L, userId, driverId, lastSignEventInLog!!.readIdVehicle(),
                    resolveIndex(lastSignEventInLog!!),
                    signEventType, false, signTime, signTime, 0, lastSignEventInLog!!.note,
                    prefs.getCurrentLocation(), prefs.getCurrentLongitude(), prefs.getCurrentLatitude(),
                    RecordCodes.intValue(30), RecordCodes.intValue(33), RecordCodes.stringValue(1), 0, 0,
                    EventChecksum.compute(eventCheckBuilder.toString()),
                    prefs.getCurrentOdometer(),
                    0,
                    prefs.getDistanceSinceLastValidCoord(),
                    prefs.getCurrentTotalEngineHours(),
                    0.0f,
                    isOnline, "Android-re_certify", timeZone,
                    false, false)

                // Emptied only after createEvent, because the checksum is computed from the
                // builder while that call's arguments are evaluated.
                eventCheckBuilder.delete(0, eventCheckBuilder.length)
                val eventModel: EventModel? = EventLogUtils.toEventModel(event)

                if (eventModel != null)
                    eventModels.add(eventModel)
                newEvents.add(event!!)
                log?.setEvents(newEvents)
                realmDB.commitTransaction()
            } catch (e: Exception) {
                realmDB.cancelTransaction()
            }
        }
        // eventModels holds every record built above and goes out in one body. counter is stored
        // as the sequence number before sending.
        if (eventModels.size > 0 && d_2.L(this)) {
            prefs.setSequenceNumber(counter)
            L4.e.b().e(ChangeEventsEvent(true, ChangeEventsBody(token, userId, false, eventModels)))
            val builder = AlertDialog.Builder(this)
            val dialogView = View.inflate(this, R.layout.progress, null)
            builder.setView(dialogView)
            builder.setCancelable(false)
            dialog = builder.create()
            dialog!!.show()
        } else {
            // With nothing built, the screen just closes and the log is left untouched.
            if (eventModels.size > 0) {
                try {
                    realmDB.beginTransaction()
                    // Reassignment is allowed only for a driver not marked ELD compliant.
                    if (!prefs.isDriverEldCompliant()) {
                        log!!.setReassignAllowed(true)
                    }
                    log?.setYardMoveEnabled(false)
                    // Committed before the c_2 calls, so they get realmDB with no open
                    // transaction.
                    realmDB.commitTransaction()
                    c_2.u0(this, realmDB, log)
                    // All logs of this user, oldest date first.
                    val realmResults = realmDB.where(LogBase::class.java).equalTo("userId", userId).findAll().sort("date")
                    if (realmResults.size > 0) {
                        c_2.d(this, realmDB, realmResults)
                    }
                    c_2.e(this, realmDB)
                } catch (e: Exception) {
                }

            }
            // Only the offline paths close the screen here. After a send the screen stays open
            // behind the progress dialog, which cannot be cancelled.
            finish()
        }

    }
}
