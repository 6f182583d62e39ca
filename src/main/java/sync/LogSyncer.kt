/*
 * Copies a server log-sync response into the local Realm database as one write transaction and
 * updates preferences and some one-element arrays that the caller passes in. execute first stores
 * per-account settings, using driver or co-driver keys chosen by isCoDriver, and then fuel, driver
 * and user lists. It then walks the logs in order and creates a log object for each one, with its
 * vehicles, active and inactive events, and DVIRs. The arrays remainingDays, lastIdEventHolder,
 * hasDutyStatusEvent, savedSequenceNumber and lastEventIdHolder are used only at index 0, and they
 * let the caller read results once the transaction ends.
 */
package sync

import android.util.Log
import app.dialogs2.TimeZoneUtils
import app.logs.EventLogUtils
import app.registration.net.RealmHelper
import com.braneto.gooddealgps.network.retrofit.results.LogsResults
import com.braneto.gooddealgps.service.SyncDataService
import io.realm.RealmList
import io.realm.Realm
import java.util.Date
import app.event.DriverRecord
import app.event.Dvir
import app.event.Event
import app.event.EventBase
import app.event.LabeledItem
import app.event.LogBase
import app.event.LogEntry
import app.event.StoredItem

/**
 * 1. unpacks JSON data into local DB orm
 * 2. checks event for and sets other flags
 */
class LogSyncer(private val logsResults: LogsResults?, private val isCoDriver: Boolean,
                private val syncService: SyncDataService,
                private val remainingDays: IntArray,
                private val lastIdEventHolder: LongArray,
                private val hasDutyStatusEvent: BooleanArray,
                private val previousDutyStartTimes: ArrayList<Long>,
                private val savedSequenceNumber: BooleanArray,
                private val lastEventIdHolder: LongArray
                ) : Realm.Transaction {

    /**
     * Runs inside the write transaction that createObject requires. realm is nullable but is
     * force-unwrapped at the first object it creates, so it must be non-null whenever the response
     * has fuel costs, drivers, users or logs to store.
     */
    override fun execute(realm: Realm?) {
        // The settings block runs for any non-null response, even when its logs list is empty.
        if (logsResults != null) {
            if (isCoDriver) {
                // The co-driver branch writes only co-driver keys. A null signature name or URL is
                // stored as an empty string, so any old value is overwritten rather than kept.
                syncService.prefs!!.setCoDriverSpecialDrivingCategory(logsResults.currentDrivingCategory)
                syncService.prefs!!.putString("co_driver_last_signature_name", if(logsResults.signatureName!=null) logsResults.signatureName else "")
                syncService.prefs!!.setCoDriverLastSignatureUrl(if(logsResults.signature!=null) logsResults.signature else "")

                // Each fuel cost is created with idFuelCost as its primary key. Realm's
                // createObject throws if that key already exists, so a repeated id, in this list
                // or already stored, aborts the whole transaction.
                if(logsResults.fuelCosts!=null && !logsResults.fuelCosts.isEmpty())
                    for(i in 0 until logsResults.fuelCosts.size) {
                        val realmFuel = realm!!.createObject(StoredItem::class.java, logsResults.fuelCosts[i].idFuelCost)
                        // title receives the co-driver's user id, which ties these fuel records to
                        // that account. The other fields copy the fuel cost one to one.
                        realmFuel.title = syncService.prefs!!.coDriverUserId
                        realmFuel.endTime = logsResults.fuelCosts[i].vehicleId
                        realmFuel.description = logsResults.fuelCosts[i].state
                        realmFuel.duration = logsResults.fuelCosts[i].odometer
                        realmFuel.weight = logsResults.fuelCosts[i].price
                        realmFuel.rating = logsResults.fuelCosts[i].quantity
                        realmFuel.label = logsResults.fuelCosts[i].refNumber
                        realmFuel.sortOrder = logsResults.fuelCosts[i].dateTime
                        realmFuel.note = logsResults.fuelCosts[i].notes
                    }
            } else {
                // Only the driver branch updates the app version code and the mobile-app date
                // version.
                syncService.prefs!!.setCurrentAppVersionCode(logsResults.appCurrentVersion)
                Log.d("SyncDataService", "nadvor setMobAppDateVersion: " + logsResults.mobAppDateVersion)

                // A null mobAppDateVersion leaves the stored value as it was. The log line above
                // prints whatever arrived, null included.
                if (logsResults.mobAppDateVersion != null) {
                    Log.d("SyncDataService", "setMobAppDateVersion: " + logsResults.mobAppDateVersion)
                    syncService.prefs!!.setMobAppDateVersion(logsResults.mobAppDateVersion)
                }

                syncService.prefs!!.setDriverSpecialDrivingCategory(logsResults.currentDrivingCategory)
                syncService.prefs!!.putString("driver_last_signature_name", if(logsResults.signatureName!=null) logsResults.signatureName else "")
                syncService.prefs!!.driverLastSignatureUrl = if(logsResults.signature!=null) logsResults.signature else ""


                // Driver records are created without a key argument, and nothing here checks for
                // rows already stored from an earlier sync.
                if(logsResults.driverList!=null && !logsResults.driverList.isEmpty()){
                    for (i in logsResults.driverList.indices) {
                        val newDriverRecord = realm!!.createObject(
                            DriverRecord::class.java)
                        newDriverRecord.driverId = logsResults.driverList[i].driverId
                        newDriverRecord.firstName = logsResults.driverList[i].firstName
                        newDriverRecord.lastName = logsResults.driverList[i].lastName

                    }
                }

                // Users are stored only when the preferences mark the driver as ELD compliant.
                // eldAccountType, lastName, firstName and username go to code, symbol, color and
                // tag.
                if (syncService.prefs!!.isDriverEldCompliant()) {
                    if (logsResults.userList != null && !logsResults.userList.isEmpty()) {
                        for (i in logsResults.userList.indices) {
                            val newUserRecord = realm!!.createObject(LabeledItem::class.java)
                            newUserRecord.code = logsResults.userList[i].eldAccountType
                            newUserRecord.symbol = logsResults.userList[i].lastName
                            newUserRecord.color = logsResults.userList[i].firstName
                            newUserRecord.tag = logsResults.userList[i].username
                        }
                    }
                }
                // Same fuel mapping as the co-driver branch, except that title gets the driver's
                // user id.
                if (logsResults.fuelCosts != null && !logsResults.fuelCosts.isEmpty())
                    for (i in 0 until logsResults.fuelCosts.size) {
                        val realmFuel = realm!!.createObject(StoredItem::class.java, logsResults.fuelCosts[i].idFuelCost)
                        realmFuel.title = syncService.prefs!!.driverUserId
                        realmFuel.endTime = logsResults.fuelCosts[i].vehicleId
                        realmFuel.description = logsResults.fuelCosts[i].state
                        realmFuel.duration = logsResults.fuelCosts[i].odometer
                        realmFuel.weight = logsResults.fuelCosts[i].price
                        realmFuel.rating = logsResults.fuelCosts[i].quantity
                        realmFuel.label = logsResults.fuelCosts[i].refNumber
                        realmFuel.sortOrder = logsResults.fuelCosts[i].dateTime
                        realmFuel.note = logsResults.fuelCosts[i].notes
                    }
            }
            // Reset after every non-null response in both branches, before any log is processed.
            syncService.prefs!!.putBoolean("warning_shown", false)
        }
        // A null response or an empty logs list skips all log processing and falls through to the
        // final else branch.
        if (logsResults != null && !logsResults.logs.isEmpty()) {
            val noOfLogs = logsResults.logs.size
            Log.d("noOfLogs-syncData", "size: " + noOfLogs)
            // Ensures that only the first log with the short-haul exception both enabled and used
            // writes the short-haul preference. With logs A, B and C where B and C qualify, only
            // B's id is written.
            var shortHaulExcUsed = false
            for (i in 0 until noOfLogs) {
                // idLog is the primary key, so a repeated log id makes createObject throw and the
                // transaction fails.
                val newLogEntry = realm!!.createObject(LogBase::class.java,
                    logsResults.logs[i].idLog)
                newLogEntry.userId = if (isCoDriver) syncService.prefs!!.coDriverUserId else syncService.prefs!!.driverUserId
                // Adds 43,200,000 ms (12 hours) to the server date. A date of 0 is stored as
                // 43,200,000. The same shifted value feeds date, date1 and the "E, MMM d" string,
                // so all three name the same day.
                newLogEntry.date = logsResults.logs[i].date + 12 * 60 * 60 * 1000L
                newLogEntry.date1 = Date(logsResults.logs[i].date + 12 * 60 * 60 * 1000L)
                newLogEntry.dateString = TimeZoneUtils.formatDate(
                    logsResults.logs[i].date + 12 * 60 * 60 * 1000L, "E, MMM d",logsResults.logs[i].timeZone)

                // Decremented once per log, so a caller value of 7 with 3 logs comes back as 4.
                remainingDays[0] = remainingDays[0] - 1
                var distance = logsResults.logs[i].distance
                // A zero distance is replaced by the odometer difference when end >= start: start
                // 1000 and end 1250 give 250. A negative distance becomes 0. A zero distance with
                // end < start stays 0, and a positive distance is kept.
                if (distance == 0L && logsResults.logs[i].endOdometer >= logsResults.logs[i].startOdometer)
                    distance = logsResults.logs[i].endOdometer - logsResults.logs[i].startOdometer
                else if (distance < 0L)
                    distance = 0L
                newLogEntry.distance = distance
                newLogEntry.duration = logsResults.logs[i].duration
                newLogEntry.cargoType = logsResults.logs[i].cargoType
                newLogEntry.hasEdits = logsResults.logs[i].isHasEdits
                newLogEntry.cycleRule = logsResults.logs[i].cycleRule
                newLogEntry.restart = logsResults.logs[i].restart
                newLogEntry.restBreak = logsResults.logs[i].restBreak
                newLogEntry.trailers = logsResults.logs[i].trailers
                newLogEntry.shippingDocuments = logsResults.logs[i].shippingDocuments
                newLogEntry.carrierName = logsResults.logs[i].carrierName
                newLogEntry.usDotNumber = logsResults.logs[i].usDotNumber
                newLogEntry.coDriverName = logsResults.logs[i].coDriverName
                newLogEntry.coDriverLastName = logsResults.logs[i].coDriverLastName
                newLogEntry.coDriverId = logsResults.logs[i].coDriverId
                newLogEntry.coDriverUserId = logsResults.logs[i].coDriverUserId
                newLogEntry.coDriverNote = logsResults.logs[i].coDriverNote
                newLogEntry.startOdometer = logsResults.logs[i].startOdometer
                newLogEntry.endOdometer = logsResults.logs[i].endOdometer
                // without a last event id, take the first matching event id of the following logs
                var detectedLastIdEvent: Long = 0
                // The search runs only when the log has no last event id and is not the final log.
                // Otherwise the log's own value is used, so a final log with 0 stores 0.
                if (logsResults.logs[i].lastIdEvent == 0L && i < logsResults.logs.size - 1) {
                    var k = i + 1
                    val count = logsResults.logs.size
                    // Scans the following logs in order. Within each one, only events whose status
                    // code equals codeOf(33) and whose raw eventType is one of the listed values
                    // match. If nothing matches in any later log, 0 is stored.
                    while (k < count) {
                        for (j in logsResults.logs[k].events.indices) {
                            if (logsResults.logs[k].events[j].statusCode != RealmHelper.codeOf(33)) continue
                            when (logsResults.logs[k].events[j].eventType) {
                                14, 13, 11, 12, 31, 32 -> {
                                    detectedLastIdEvent = logsResults.logs[k].events[j].idEvent
                                    // This break leaves the loop over events. The check further
                                    // down then leaves the loop over logs, so the first match in
                                    // the nearest following log wins.
                                    break
                                }
                                else -> {
                                }
                            }
                            if (detectedLastIdEvent != 0L) {
                                break
                            }
                        }
                        if (detectedLastIdEvent != 0L) {
                            break
                        }
                        k++
                    }
                } else
                    detectedLastIdEvent = logsResults.logs[i].lastIdEvent
                newLogEntry.lastIdEvent = detectedLastIdEvent
                newLogEntry.exemptDriver = logsResults.logs[i].isExemptDriver
                newLogEntry.reassignAllowed = logsResults.logs[i].reassignAllowed
                newLogEntry.timeZone = logsResults.logs[i].timeZone
                newLogEntry.signature = logsResults.logs[i].signature

                newLogEntry.shortHaulExceptionEnabled = logsResults.logs[i].isShortHaulExceptionEnabled
                newLogEntry.schoolExceptionEnabled = logsResults.logs[i].isSchoolExceptionEnabled

                newLogEntry.useShortHaulException = logsResults.logs[i].isUseShortHaulException
                newLogEntry.useAdverseDrivingException = logsResults.logs[i].isUseAdverseDrivingException
                newLogEntry.personalConveyanceEnabled = logsResults.logs[i].isPersonalConveyanceEnabled
                newLogEntry.yardMoveEnabled = logsResults.logs[i].isYardMoveEnabled
                newLogEntry.waitingTimeExceptionEnabled = logsResults.logs[i].isWaitingTimeExceptionEnabled

                // Only the first log decides this preference, and it is written whether or not the
                // exception is enabled.
                if (i==0)
                    if (isCoDriver)
                        syncService.prefs!!.putBoolean(
                            "co_driver_log_use_short_haul_exception",
                            logsResults.logs[0].isUseShortHaulException)
                    else
                        syncService.prefs!!.putBoolean(
                            "driver_log_use_short_haul_exception",
                            logsResults.logs[0].isUseShortHaulException)

                // The log id is stored through putLong under a key that depends on isCoDriver.
                if (logsResults.logs[i].isShortHaulExceptionEnabled
                    && logsResults.logs[i].isUseShortHaulException && !shortHaulExcUsed) {
                    if (isCoDriver)
                        syncService.prefs!!.putLong(
                            logsResults.logs[i].idLog,
                            "co_driver_short_haul_exc_used_in_log")
                    else
                        syncService.prefs!!.putLong(
                            logsResults.logs[i].idLog,
                            "driver_short_haul_exc_used_in_log")
                    shortHaulExcUsed = true
                }

                // A log that comes from the server is in sync: its three sync flags are set.
                newLogEntry.syncEvents = true
                newLogEntry.syncForm = true
                newLogEntry.syncDvir = true

                // Each vehicle becomes a LogEntry object holding the vehicle fields, and it is
                // appended to the log's vehicle list in server order.
                if (logsResults.logs[i].vehicles != null) {
                    for (j: Int in logsResults.logs[i].vehicles.indices) {
                        val vehicleRecord = realm.createObject(LogEntry::class.java)
                        vehicleRecord.idVehicle = logsResults.logs[i].vehicles[j].idVehicle
                        vehicleRecord.plateNumber = logsResults.logs[i].vehicles[j].plateNumber
                        vehicleRecord.vin = logsResults.logs[i].vehicles[j].vin
                        vehicleRecord.powerUnitNumber = logsResults.logs[i].vehicles[j].powerUnitNumber
                        vehicleRecord.mileageSource = logsResults.logs[i].vehicles[j].mileageSource
                        vehicleRecord.sequenceNumber = logsResults.logs[i].vehicles[j].sequenceNumber

                        newLogEntry.getVehiclesOrNew().add(vehicleRecord)
                    }
                }

                // events
                if (i == 0 && logsResults.logs[0].events.isEmpty()) {
                    // Set only when the first log has an empty events list. That same case also
                    // reaches the else branch below, which writes the same id into
                    // lastEventIdHolder.
                    lastIdEventHolder[0] = logsResults.logs[0].lastIdEvent
                }

                // Reset for each log, so multiEventExist reflects only this log's driving events.
                var dutyStatusEvent = false

                if (logsResults.logs[i].events != null && !logsResults.logs[i].events.isEmpty()) {
                    // Events whose status is codeOf(34) or codeOf(36) go to internalEvents, and
                    // only for ELD-compliant drivers; for other drivers no object is created for
                    // them. All other events go to events.
                    val events = RealmList<Event>()
                    val internalEvents = RealmList<Event>()
                    // Filled only for the first log. It holds that log's status events in server
                    // order for the start-time comparison below.
                    var logEventList = ArrayList<Event>()

                    // Tracks the reset state across the events of one log. It starts false for
                    // every log.
                    var afterReset = false

                    for (j in logsResults.logs[i].events.indices) {
                        if (logsResults.logs[i].events[j].statusCode != RealmHelper.codeOf(34)
                            && logsResults.logs[i].events[j].statusCode != RealmHelper.codeOf(36)) {
                            val realmEvent = realm.createObject(Event::class.java)
                            EventLogUtils.fillEventFromModel(realmEvent,
                                logsResults.logs[i].events[j],logsResults.logs[i].timeZone)
                            // Any missing duration is stored as 0 rather than null.
                            if(realmEvent.durationInSeconds==null) realmEvent.durationInSeconds=0L
                            events.add(realmEvent)

                            //first status events
                            if (i == 0 && realmEvent.statusCode ==  RealmHelper.codeOf(33)
                                && (realmEvent.eventType == RealmHelper.codeOf(3)
                                        || realmEvent.eventType == RealmHelper.codeOf(4)
                                        || realmEvent.eventType == RealmHelper.codeOf(1)
                                        || realmEvent.eventType == RealmHelper.codeOf(2)
                                        || realmEvent.eventType == RealmHelper.codeOf(7)
                                        || realmEvent.readEventType()== RealmHelper.codeOf(8))) {
                                // Only first-log events matching the status and type test are
                                // added, so logEventList stays empty for every later log.
                                logEventList.add(realmEvent)
                            }
                            // For the driver's first log, the sequence number is saved only when
                            // the last event in the server list is active and its vehicle is the
                            // current one. If the last event is inactive, this check never runs.
                            if (!isCoDriver && i == 0 && j == logsResults.logs[i].events.size - 1)
                                if (syncService.prefs!!.getCurrentVehicleId() == logsResults.logs[i].events[j].idVehicle)
                                    syncService.prefs!!.setSequenceNumber(logsResults.logs[i].events[j].sequenceNumber)

                            // check for duty status events
                            if (EventLogUtils.isDrivingEventCode(logsResults.logs[i].events[j].eventType)) {
                                // Any driving event in any log sets the shared flag.
                                // dutyStatusEvent is set only when that event starts at exactly
                                // 12:00 AM in the log's time zone, and it ends up in
                                // multiEventExist.
                                hasDutyStatusEvent[0] = true
                                // The start time is formatted in the log's own time zone and
                                // compared as text, so only a start of exactly "12:00 AM" counts.
                                if(TimeZoneUtils.formatTime12h(logsResults.logs[i].events[j].startTime,logsResults.logs[i].timeZone) =="12:00 AM")
                                    dutyStatusEvent = true
                            }

                            // An event of code 7 starts a reset. From there, engine hours and
                            // miles (odometer included) are zeroed, and the event is marked as CMV
                            // used for personal conveyance; end times stay. Events
                            // of code 2, 3, 4, 19 or 20 end the reset without changes.
                            if (realmEvent.readEventType()== RealmHelper.codeOf(7)) {
                                // The code 7 event itself gets zeroed totals and the CMV mark, but
                                // its coordinates are not shortened.
                                afterReset = true
                                realmEvent.elapsedEngineHours = 0f
                                realmEvent.odometer = 0L
                                realmEvent.totalEngineHours = 0f
                                realmEvent.accumulatedVehicleMiles = 0
                                realmEvent.setCmvUsedForPC()
                            } else if (afterReset && (realmEvent.readEventType()== RealmHelper.codeOf(2)
                                        || realmEvent.readEventType()== RealmHelper.codeOf(3)
                                        || realmEvent.readEventType()== RealmHelper.codeOf(4)
                                        || realmEvent.readEventType()== RealmHelper.codeOf(19)
                                        || realmEvent.readEventType()== RealmHelper.codeOf(20))) {
                                // Events of other types while afterReset is set match no branch,
                                // so their data and the state stay unchanged.
                                afterReset = false
                            } else if (afterReset && (realmEvent.readEventType()== RealmHelper.codeOf(1)
                                        || realmEvent.readEventType()== RealmHelper.codeOf(9)
                                        || realmEvent.readEventType()== RealmHelper.codeOf(6)
                                        || realmEvent.readEventType()== RealmHelper.codeOf(5)
                                        || realmEvent.readEventType()== RealmHelper.codeOf(25)
                                        || realmEvent.readEventType()== RealmHelper.codeOf(26)
                                        || realmEvent.readEventType()== RealmHelper.codeOf(27)
                                        || realmEvent.readEventType()== RealmHelper.codeOf(28))) {
                                // Sequence 7, 1, 9, 1: the first three events are zeroed, the 1
                                // and the 9 also get shortened coordinates, and the final 1 is
                                // left untouched because the 9 ended the reset.
                                realmEvent.elapsedEngineHours = 0f
                                realmEvent.odometer = 0L
                                realmEvent.totalEngineHours = 0f
                                realmEvent.accumulatedVehicleMiles = 0

                                // Longitude and latitude are cut to reduced precision.
                                // Values shorter than 5 characters leave the target unchanged. A
                                // leading "-" keeps 5 characters when the string is longer than 5.
                                // Example: "-87.6298" gives "-87.6", "41.8781" gives "41.8" and
                                // "-87.6" gives "-87.".
                                if (realmEvent.readLongitude().length >= 5) {
                                    // Reads the longitude several times; each read goes through
                                    // readLongitude, not the field directly.
                                    if (realmEvent.readLongitude().substring(0, 1) == "-" && realmEvent.readLongitude().length > 5)
                                        realmEvent.longitude = realmEvent.readLongitude().substring(0, 5)
                                    else
                                        realmEvent.longitude = realmEvent.readLongitude().substring(0, 4)
                                }

                                if (realmEvent.readLatitude().length >= 5) {
                                    if (realmEvent.readLatitude().substring(0, 1) == "-" && realmEvent.readLatitude().length > 5)
                                        realmEvent.latitude = realmEvent.readLatitude().substring(0, 5)
                                    else
                                        realmEvent.latitude = realmEvent.readLatitude().substring(0, 4)
                                }
                                realmEvent.setCmvUsedForPC()

                                // Code 9 is zeroed and shortened like the others in this group,
                                // and it also ends the reset for the events after it.
                                if (realmEvent.readEventType()== RealmHelper.codeOf(9))
                                    afterReset = false
                            }
                        } else if (syncService.prefs!!.isDriverEldCompliant()) {
                            val newEvent = realm.createObject(Event::class.java)
                            EventLogUtils.fillEventFromModel(newEvent, logsResults.logs[i].events[j],logsResults.logs[i].timeZone)
                            internalEvents.add(newEvent)
                        }
                    }

                    // Both lists are assigned only after every event has been seen, so both keep
                    // server order.
                    newLogEntry.events = events
                    newLogEntry.inactiveEvents = internalEvents

                    // compare with the previously saved duty status start times
                    if (!isCoDriver && i==0) {
                        // Runs only for the driver's first log, and only when the saved start
                        // times are non-empty and fewer than the status events found. The loop
                        // checks indices 1 through the size difference plus 1, capped at the last
                        // index of the status events, so index 0 is never
                        // checked. Example: 2 saved times and 5 events check indices 1 to 4.
                        if (!previousDutyStartTimes.isEmpty() && previousDutyStartTimes.size < logEventList.size) {
                            for (j in 1..(logEventList.size - previousDutyStartTimes.size + 1).coerceAtMost(logEventList.size - 1)) {
                                // Compares only the last saved start time. The first checked event
                                // that starts earlier sets the status to codeOf(4) and stops the
                                // loop. With a last saved time of 1000 and an event at index 1
                                // starting at 900, the status is set at once.
                                if ((previousDutyStartTimes[previousDutyStartTimes.size - 1] as Number).toLong() > logEventList[j].readStartTime()) {
                                    syncService.prefs!!.setStatus(RealmHelper.codeOf(4))
                                    break
                                }
                            }
                        }
                    }
                } else {
                    // A log with no events clears savedSequenceNumber and records its lastIdEvent
                    // only when it is the first log.
                    if(i==0){
                        savedSequenceNumber[0] = false
                        lastEventIdHolder[0] = logsResults.logs[i].lastIdEvent
                    }
                }
                // Stays false for a log with no events, since only the event loop can set
                // dutyStatusEvent.
                newLogEntry.multiEventExist = dutyStatusEvent

                //dvirs
                if (logsResults.logs[i].dvirList != null) {
                    // Each DVIR is copied field by field into a new Dvir object and appended to
                    // the log's DVIR list in server order.
                    for (j: Int in logsResults.logs[i].dvirList.indices) {
                        val dvir = logsResults.logs[i].dvirList[j]
                        val dvirRecord = realm.createObject(Dvir::class.java)
                        dvirRecord.dvirId = dvir.dvirId
                        dvirRecord.type = dvir.type
                        dvirRecord.time = dvir.time
                        dvirRecord.carrierName = dvir.carrierName
                        dvirRecord.odometer = dvir.odometer
                        dvirRecord.defectsCorrected = dvir.isDefectsCorrected
                        dvirRecord.defectsNeedNotBeCorrected = dvir.isDefectsNeedNotBeCorrected
                        dvirRecord.idVehicle = dvir.idVehicle
                        dvirRecord.signatureDriver = dvir.signatureDriver
                        dvirRecord.signatureMechanic = dvir.signatureMechanic
                        dvirRecord.trailers = dvir.trailers
                        dvirRecord.latitude = dvir.latitude
                        dvirRecord.longitude = dvir.longitude
                        dvirRecord.textLocation = dvir.textLocation

                        // Trailer and vehicle defects become EventBase objects kept in separate
                        // lists. name, comment and type go to diagnosticCode, createdBy and
                        // statusCode.
                        if (dvir.trailersDefects != null) {
                            for (k: Int in dvir.trailersDefects.indices) {
                                val defect = realm.createObject(EventBase::class.java)
                                defect.diagnosticCode = dvir.trailersDefects[k].name
                                defect.createdBy = dvir.trailersDefects[k].comment
                                defect.statusCode = dvir.trailersDefects[k].type
                                dvirRecord.trailerDefects.add(defect)
                            }
                        }
                        if (dvir.vehicleDefects != null) {
                            for (k: Int in dvir.vehicleDefects.indices) {
                                val defect = realm.createObject(EventBase::class.java)
                                defect.diagnosticCode = dvir.vehicleDefects[k].name
                                defect.createdBy = dvir.vehicleDefects[k].comment
                                defect.statusCode = dvir.vehicleDefects[k].type
                                dvirRecord.vehicleDefects.add(defect)
                            }
                        }
                        newLogEntry.getDvirListOrNew().add(dvirRecord)
                    }
                }
            }
        }
        else {
            // With no response or no logs, the shared flag is set to true. When logs exist, the
            // flag is only ever set to true by driving events and is never reset to false here.
            hasDutyStatusEvent[0] = true
        }
    }
}
