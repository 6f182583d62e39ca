package app.logs

import activity.TaskQueueService
import activity.TaskQueueWorker
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import app.collections.EntryKey
import app.collections.KeyedEntry
import app.driver.DriverSettingsStore
import app.search.StringSearch
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.service.SyncDataService
import com.google.android.material.internal.CheckableImageButton
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmResults
import java.util.AbstractList
import app.event.Event
import app.event.LogBase
import app.event.RankedItem

internal object EventLogUtils {
    fun addEventIfEnabled(
        events: RealmList<Event?>?,
        event: Event,
        prefs: DriverSettingsStore
    ) {
        // The status is set to 2 even when the event is not added, because the caller's event
        // object is changed either way.
        event.statusCode = 2
        if (prefs.isEldCompliant() && events != null) {
            events.add(event)
        }
    }

    fun startSyncService(context: Context, intent: Intent) {
        val jobService = ComponentName(context, SyncDataService::class.java)
        // Getting the worker and enqueueing happen under one lock, so two callers cannot
        // interleave between them. Job id 100 is given both when the worker is fetched and to
        // ensureJobId.
        synchronized(TaskQueueService.lock) {
            val worker: TaskQueueWorker = TaskQueueService.getWorker(
                context,
                jobService, true, 100
            )
            worker.ensureJobId(100)
            worker.enqueue(intent)
        }
    }

    var alertTimerB = 0
    fun fillEventFromModel(event: Event, eventModel: EventModel, timeZone: String) {
        event.idLog = eventModel.idLog
        event.idEvent = eventModel.idEvent
        event.referenceId = eventModel.referenceId
        event.eventType = eventModel.eventType
        event.isUseWaitingTimeException = eventModel.isUseWaitingTimeException
        event.idVehicle = eventModel.idVehicle
        event.userId = eventModel.userId
        event.createdBy = eventModel.createdBy
        event.startTime = eventModel.startTime
        event.endTime = eventModel.endTime
        event.duration = eventModel.duration
        // An endTime of 0 leaves the duration at 0. Each time is cut to whole seconds before
        // subtracting, so start 1000 ms and end 61999 ms give 61 - 1 = 60.
        event.durationInSeconds = if (eventModel.endTime != 0L) {
            eventModel.endTime / 1000 - eventModel.startTime / 1000
        } else {
            0
        }
        event.sequenceNumber = eventModel.sequenceNumber
        event.originCode = eventModel.originCode
        event.statusCode = eventModel.statusCode
        event.diagnosticCode = eventModel.diagnosticCode
        event.malfunctionIndicatorStatus = eventModel.malfunctionIndicatorStatus
        event.dataDiagnosticIndicatorStatus = eventModel.dataDiagnosticIndicatorStatus
        event.eventDataCheckValue = eventModel.eventDataCheckValue
        event.odometer = eventModel.odometer
        event.accumulatedVehicleMiles = eventModel.accumulatedVehicleMiles
        event.distanceSinceLastCoord = eventModel.distanceSinceLastCoord
        event.totalEngineHours = eventModel.engHours
        event.elapsedEngineHours = eventModel.elapsedEngineHours
        // Shorten the coordinates; event types 31, 22, 62 and 64 keep one character less
        var longitude = eventModel.longitude
        if (longitude.length > 5) {
            // Normal types keep 5 characters, or 6 with a leading minus, so "-87.62345" becomes
            // "-87.62" and "41.87812" becomes "41.87". Types 31, 22, 62 and 64 keep one fewer:
            // "-87.6" and "41.8". Strings of 5 characters or fewer are left as they are.
            longitude = if (eventModel.eventType != 31 && eventModel.eventType != 22 && eventModel.eventType != 62 && eventModel.eventType != 64) {
                if (longitude.substring(0, 1) == "-") {
                    longitude.substring(0, 6)
                } else longitude.substring(0, 5)
            } else {
                if (longitude.substring(0, 1) == "-") {
                    longitude.substring(0, 5)
                } else longitude.substring(0, 4)
            }
        }
        var latitude = eventModel.latitude
        // Latitude follows the same rule as longitude, so both always end up at the same precision
        // for a given event type.
        if (latitude.length > 5) {
            latitude = if (eventModel.eventType != 31 && eventModel.eventType != 22 && eventModel.eventType != 62 && eventModel.eventType != 64) {
                if (latitude.substring(0, 1) == "-") {
                    latitude.substring(0, 6)
                } else latitude.substring(0, 5)
            } else {
                if (latitude.substring(0, 1) == "-") {
                    latitude.substring(0, 5)
                } else latitude.substring(0, 4)
            }
        }
        // Coordinates that are neither numeric nor a known marker become "M" (text location given) or "X"
        if (!(StringSearch.containsText(longitude, ".") || longitude == "M" || longitude == "X" || longitude == "E") ||
            !(StringSearch.containsText(latitude, ".") || latitude == "M" || latitude == "X" || latitude == "E")
        ) {
            if (eventModel.textLoc.length > 0) {
                longitude = "M"
            } else {
                longitude = "X"
            }
            latitude = longitude
        }
        event.longitude = longitude
        event.latitude = latitude
        event.textLoc = eventModel.textLoc
        event.note = eventModel.note
        event.createdFrom = eventModel.createdFrom.orEmpty()
        event.fromUnidentifiedAccount = eventModel.fromUnidentifiedAccount
        event.waitingCoDriverApproval = eventModel.waitingCoDriverApproval
        event.isSync = true
        event.isCurrent = false
        event.timeZone = timeZone
    }

    fun getIfKeyMatches(entry: KeyedEntry, key: EntryKey): KeyedEntry? {
        // Matching uses equals, not identity, so an equal but separate key still returns the
        // entry.
        return if (entry.key != key) null else entry
    }

    fun fillEventWriterFromModel(eventWriter: RankedItem, eventModel: EventModel) {
        eventWriter.idLog = eventModel.idLog
        eventWriter.idEvent = eventModel.idEvent
        eventWriter.referenceId = eventModel.referenceId
        eventWriter.eventType = eventModel.eventType
        eventWriter.isUseWaitingTimeException = eventModel.isUseWaitingTimeException
        eventWriter.idVehicle = eventModel.idVehicle
        eventWriter.userId = eventModel.userId
        eventWriter.createdBy = eventModel.createdBy
        eventWriter.startTime = eventModel.startTime
        eventWriter.endTime = eventModel.endTime
        eventWriter.duration = eventModel.duration
        eventWriter.durationInSeconds = if (eventModel.endTime != 0L) {
            eventModel.endTime / 1000 - eventModel.startTime / 1000
        } else {
            0
        }
        eventWriter.sequenceNumber = eventModel.sequenceNumber
        eventWriter.originCode = eventModel.originCode
        eventWriter.statusCode = eventModel.statusCode
        eventWriter.diagnosticCode = eventModel.diagnosticCode
        eventWriter.malfunctionIndicatorStatus = eventModel.malfunctionIndicatorStatus
        eventWriter.dataDiagnosticIndicatorStatus = eventModel.dataDiagnosticIndicatorStatus
        eventWriter.eventDataCheckValue = eventModel.eventDataCheckValue
        eventWriter.odometer = eventModel.odometer
        eventWriter.accumulatedVehicleMiles =
            eventModel.accumulatedVehicleMiles
        eventWriter.distanceSinceLastCoord =
            eventModel.distanceSinceLastCoord
        eventWriter.totalEngineHours =
            eventModel.engHours
        eventWriter.elapsedEngineHours =
            eventModel.elapsedEngineHours
        // Unlike fillEventFromModel, the coordinates are copied untrimmed and unchecked, and
        // timeZone and createdFrom are not set.
        eventWriter.longitude = eventModel.longitude
        eventWriter.latitude = eventModel.latitude
        eventWriter.textLoc = eventModel.textLoc
        eventWriter.note = eventModel.note
        eventWriter.isSync = true
        eventWriter.isRejected = eventModel.isRejected
        eventWriter.isCurrent = false
    }

    fun getMalfunctionAndDiagnosticEvents(eventLog: LogBase): ArrayList<Event> {
        val events = ArrayList<Event>()
        if (eventLog.eventsOrNew != null && eventLog.eventsOrNew!!.size > 0) {
            for (i in eventLog.eventsOrNew!!.indices) {
                if (eventLog.eventsOrNew!![i] != null) {
                    val eventType = (eventLog.eventsOrNew!![i] as Event).eventType
                    // Only status 1 events of types 71 to 74 are kept. Null entries are skipped
                    // rather than failing.
                    if ((eventLog.eventsOrNew!![i] as Event).statusCode == 1
                        && (eventType == 73 || eventType == 74 || eventType == 71 || eventType == 72)
                    ) {
                        events.add((eventLog.eventsOrNew!![i])!!)
                    }
                }
            }
        }
        return events
    }

    fun getDutyStatusLabel(code: Int, context: Context, isCanadianUser: Boolean): String {
        return when (code) {
            13 -> context.getString(2131886371) // driving
            14 -> context.getString(2131886878) // on_duty_not_driving
            // Code 11 is the only code whose label depends on isCanadianUser.
            11 -> if (isCanadianUser) {
                context.getString(2131886872)
            } else {
                context.getString(2131886869)
            }
            12 -> context.getString(2131887021) // sleeper_berth
            51 -> context.getString(2131886659) // login
            52 -> context.getString(2131886663) // logout
            41 -> context.getString(2131886550) // first_certification
            42 -> context.getString(2131886971) // second_certification
            43 -> context.getString(2131887062) // third_certification
            44 -> context.getString(2131886597) // forth_certification
            45 -> context.getString(2131886546) // fifth_certification
            46 -> context.getString(2131887019) // sixth_certification
            47 -> context.getString(2131886998) // seventh_certification
            48 -> context.getString(2131886396) // eight_certification
            49 -> context.getString(2131886825) // nine_certification
            21, 22 -> context.getString(2131886637) // int_location
            31 -> context.getString(2131886871) // off_duty_pc
            32 -> context.getString(2131886879) // on_duty_ym
            30 -> context.getString(2131886896) // pc_ym_wt_cleared
            61, 62 -> context.getString(2131886424) // engine_on
            63, 64 -> context.getString(2131886423) // engine_off
            71 -> context.getString(2131886704) // malfunction_logged
            72 -> context.getString(2131886702) // malfunction_cleared
            73 -> context.getString(2131886304) // data_diagnostic_logged
            74 -> context.getString(2131886302) // data_diagnostic_cleared
            else -> ""
        }
    }

    fun getPendingEvents(allEvents: AbstractList<Event>?): ArrayList<Event> {
        val pending = ArrayList<Event>()
        if (allEvents != null && !allEvents.isEmpty()) {
            for (i in allEvents.indices) {
                // Only status 1 events whose type passes isDrivingEventCode are kept. A null or
                // empty list gives an empty result.
                if (allEvents[i].statusCode == 1 && isDrivingEventCode(allEvents[i].eventType)) {
                    pending.add(allEvents[i])
                }
            }
        }
        return pending
    }

    fun updateButtonInteractivity(
        button: CheckableImageButton,
        longClickListener: View.OnLongClickListener?
    ) {
        // Click state comes from the button's own listeners, while long-click state comes only
        // from the argument. A button with just a long-click listener is focusable and
        // long-clickable but not clickable or pressable.
        val hasClickListeners: Boolean = button.hasOnClickListeners()
        val hasLongClickListener = longClickListener != null
        val hasListeners = hasClickListeners || hasLongClickListener
        button.isFocusable = hasListeners
        button.isClickable = hasClickListeners
        button.isPressable = hasClickListeners
        button.isLongClickable = hasLongClickListener
        // Accessibility importance follows the same combined check as focusability.
        button.importantForAccessibility = if (hasListeners)
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        else
            View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    fun getEventsToSendWithEdits(eventLog: LogBase?): ArrayList<Event> {
        val events = ArrayList<Event>()
        if (eventLog?.eventsOrNew != null && eventLog.eventsOrNew!!.size > 0) {
            for (i in eventLog.eventsOrNew!!.indices) {
                if (eventLog.eventsOrNew!![i] != null && (eventLog.eventsOrNew!![i] as Event).statusCode == 1 && (
                            isDrivingEventCode((eventLog.eventsOrNew!![i] as Event).eventType)
                            )
                ) {
                    events.add((eventLog.eventsOrNew!![i])!!)
                }
            }
        }
        return events
    }

    fun approveOrRejectEditedLogs(context: Context) {
        val intent = Intent(context, SyncDataService::class.java)
        // Each sync request is only an action string sent through startSyncService, so it shares
        // the same lock and job id.
        intent.action = "com.braneto.gooddeal.gps.ACTION_APPROVE_OR_REJECT_EDITED_LOGS"
        startSyncService(context, intent)
    }

    fun getEventsToSyncIncludingEdits(logBase: LogBase?): ArrayList<Event> {
        val events = ArrayList<Event>()
        if (logBase?.eventsOrNew != null && logBase.eventsOrNew!!.size > 0) {
            for (i in logBase.eventsOrNew!!.indices) {
                if (logBase.eventsOrNew!![i] != null) {
                    // The status 3 and status 1 checks cannot both match, so each event is added
                    // at most once. Status 3 events count only with origin code 2 or 3.
                    if ((logBase.eventsOrNew!![i] as Event).statusCode == 3
                        && isDrivingEventCode((logBase.eventsOrNew!![i] as Event).eventType)
                        && ((logBase.eventsOrNew!![i] as Event).originCode == 3 || (logBase.eventsOrNew!![i] as Event).originCode == 2)
                    ) {
                        events.add(logBase.eventsOrNew!![i]!!)
                    }
                    if ((logBase.eventsOrNew!![i] as Event).statusCode == 1 && isDrivingEventCode(
                            (logBase.eventsOrNew!![i] as Event).eventType
                        )
                    ) {
                        events.add((logBase.eventsOrNew!![i])!!)
                    }
                }
            }
        }
        return events
    }

    fun sendDeleteDvirs(context: Context) {
        val intent = Intent(context, SyncDataService::class.java)
        intent.action = "com.braneto.gooddeal.gps.ACTION_SEND_DELETE_DVIRS"
        startSyncService(context, intent)
    }

    fun getUnsentEventModels(allEvents: List<EventModel>?): ArrayList<EventModel> {
        val unsent = ArrayList<EventModel>()
        if (allEvents != null && !allEvents.isEmpty()) {
            for (i in allEvents.indices) {
                // This uses the same filter as getPendingEvents, applied to network models instead
                // of stored events.
                if (allEvents[i].statusCode == 1 && isDrivingEventCode(allEvents[i].eventType)) {
                    unsent.add(allEvents[i])
                }
            }
        }
        return unsent
    }

    fun requestMaintenanceMessages(context: Context) {
        val intent = Intent(context, SyncDataService::class.java)
        intent.action = "com.braneto.gooddeal.gps.ACTION_GET_MAINTENANCE_MESSAGES"
        startSyncService(context, intent)
    }

    fun getNonSyncableEvents(eventLog: LogBase): ArrayList<Event> {
        val events = ArrayList<Event>()
        if (eventLog.eventsOrNew != null && eventLog.eventsOrNew!!.size > 0) {
            for (i in eventLog.eventsOrNew!!.indices) {
                // Among status 1 events this is the complement of getEventsToSendWithEdits: it
                // takes those whose type fails isDrivingEventCode.
                if (eventLog.eventsOrNew!![i] != null && (eventLog.eventsOrNew!![i] as Event).statusCode == 1 && !(
                            isDrivingEventCode((eventLog.eventsOrNew!![i] as Event).eventType)
                            )
                ) {
                    events.add((eventLog.eventsOrNew!![i])!!)
                }
            }
        }
        return events
    }

    fun sendUnsentDvirs(context: Context) {
        val intent = Intent(context, SyncDataService::class.java)
        intent.action = "com.braneto.gooddeal.gps.ACTION_SEND_UNSENT_DVIRS"
        startSyncService(context, intent)
    }

    val dutyStatusCodes: Array<Int>
        get() = arrayOf(13, 12, 11, 14, 31, 32)

    fun sendUnsentEvents(context: Context) {
        val intent = Intent(context, SyncDataService::class.java)
        intent.action = "com.braneto.gooddeal.gps.ACTION_SEND_UNSENT_EVENTS"
        startSyncService(context, intent)
    }

    fun findActiveDriverPendingEvents(context: Context, realm: Realm): RealmResults<Event> {
        val settings = context.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
        var driverId = ""
        val token = settings.getString("co_driver_token", "").orEmpty()
        // The co-driver's id is used when a co-driver is logged in and the co-driver perspective is shown
        driverId = when {
            token.isNotEmpty() && settings.getString("co_driver_user_id", "").orEmpty()
                .isNotEmpty() && !settings.getBoolean(
                "driver_view_perspective",
                true
            ) -> settings.getString("co_driver_user_id", "").orEmpty()
            else -> settings.getString("driver_user_id", "").orEmpty()
        }
        val query = realm.where(Event::class.java)
        query.e("userId", driverId)
        query.j(dutyStatusCodes)
        query.c("statusCode", 3)
        return query.f()
    }
}
