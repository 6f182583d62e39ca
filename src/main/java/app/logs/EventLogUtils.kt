package app.logs

import app.components.ComponentRegistration
import app.components.ComponentNode
import app.components.ComponentKey
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import app.currentdata.ApiClient
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.event.Event
import app.event.LogBase
import app.event.RankedItem
import app.profile.MixedCallbackHelper
import app.util.CompatUtils
import app.util.SignatureAndSettingsHelper
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.EditLogsSettingBody
import com.braneto.gooddealgps.network.retrofit.request.body.UpdateRegistrationTokenBody
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.components.DependencyCycleException
import app.graphics.DrawableTinting
import app.checksum.EventChecksum
import io.realm.Realm
import java.lang.reflect.Method
import java.util.Arrays
import app.context.ContextElement
import app.context.ContextHolder

var reflectMethod: Method? = null

var alertTimerA = 0

var alertTimerB = 0

var alertTimerC = 0

var alertTimerD = 0

var lastSyncTime = 0L

fun createAcceptedUnidentifiedEvent(
    realm: Realm,
    selectedCarrierId: Long,
    clientId: Long,
    item: RankedItem,
    context: Context,
    logId: Int,
    createdFrom: String?,
): Event {
    val settings = DriverSettingsStore(context)

    // realm.createObject needs an open write transaction. This function does not begin one, so the
    // caller must.
    return realm.createObject(Event::class.java).apply {
        this.id = selectedCarrierId
        this.idLog = clientId
        this.idVehicle = item.updatedAt

        // The co-driver's identity is used only when the co-driver token and user id are both set
        // and the view is not the driver perspective. Otherwise the driver's identity is used.
        if (settings.coDriverToken.isNotEmpty()
            && settings.coDriverUserId.isNotEmpty()
            && !settings.isDriverViewPerspective
        ) {
            this.note = settings.coDriverUserId
            this.originLongitude = settings.coDriverId
        } else {
            this.note = settings.driverUserId
            this.originLongitude = settings.driverId
        }

        this.originSourceFrom = item.originSourceFrom
        // The stored sequence number is set to logId, so the next createCheckEventModel or
        // createEventLog call numbers its event logId + 1.
        settings.sequenceNumber = logId
        this.originSourceTo = logId
        this.diagnosticVehicleSpeed = item.locEventCode
        this.cmvUsedForPC = item.boleanType
        this.idLogPdf = item.localEventCode
        this.odometerStart = item.offset
        this.milesTraveledFromBoot = item.fuelLevel
        this.duration = if (this.endTime != 0L) {
            (this.endTime / 1000 - this.originSourceFrom / 1000)
        } else {
            0L
        }
        this.totalEngineHours = item.obdMalfunction
        this.odometerEnd = item.odometerEnd
        this.createdBy = item.userName
        this.recordOrigin = item.recordOrigin

        this.eventType3 = 4
        this.userId = 1

        this.recordStatus = item.recordStatus
        this.eventType2 = item.seqNum
        this.eventType = item.intType
        this.milesToDestination = item.mileage ?: ""
        this.originTo = item.originTo
        this.endTime = item.speed
        this.accuracy = item.lat

        this.elapsedEngineMilesEnd = item.elapsedEngineMilesEnd
        this.engineSecondsOfOperation = item.engineSecondsOfOperation

        this.updateOnServerTime = true
        this.inserted = false
        this.sourceType = "Android_accept_unidentified"
        this.eldUpdated = true
        this.inYardMode = false

        this.signedNamePdf = createdFrom
    }
}

fun createCheckEventModel(context: Context, realm: Realm?, log: LogBase?): EventModel? {
    // Any exception, including the NPE from realm!! when realm is null, ends in the catch, which
    // returns null.
    try {
        // When realm is null, no transaction is begun. The realm!! below then throws before
        // anything is written to the database.
        realm?.let { db ->
            db.beginTransaction()
        }
        val settings = DriverSettingsStore(context)

        val org = StringBuilder()

        val vEventTimeOriginal = System.currentTimeMillis()

        var originTo = "1"

        val vehicles = (log?.vehiclesOrNew)
        // originTo is the 1-based position of the current vehicle in the log's vehicle list. If no
        // entry matches, it stays "1", and if several match, the last one wins. For example, a
        // match at index 2 gives "3".
        if (vehicles != null && log!!.vehiclesOrNew.size > 0) {
            for (i in 0 until log.vehiclesOrNew.size) {
                if (log.vehiclesOrNew[i] != null && settings.currentVehicleId == log.vehiclesOrNew[i]!!.vehicleId) {
                    originTo = (i + 1).toString()
                }
            }
        }

        val vUserIdToUse =
            if (settings.coDriverToken.isNotEmpty() && settings.coDriverUserId.isNotEmpty() && !settings.isDriverViewPerspective) {
                settings.coDriverUserId
            } else {
                settings.driverUserId
            }

        val vDriverIdToUse =
            if (settings.coDriverToken.isNotEmpty() && settings.coDriverUserId.isNotEmpty() && !settings.isDriverViewPerspective) {
                settings.coDriverId
            } else {
                settings.driverId
            }

        // The checksum input uses the same time, odometer, engine hours, coordinates and driver id
        // that are passed to createEvent. Date and time are formatted in the log's time zone, and
        // an empty zone is used when log is null.
        EventChecksum.appendFields(
            org,
            "7",
            "3",
            TimeZoneUtils.formatDate(vEventTimeOriginal, "MMddyy", log?.timeZone ?: ""),
            TimeZoneUtils.formatDate(vEventTimeOriginal, "HHmmss", log?.timeZone ?: ""),
            settings.currentOdometer,
            settings.currentTotalEngineHours,
            settings.currentLatitude,
            settings.currentLongitude,
            originTo,
            vDriverIdToUse
        )

        // The incremented number is saved before the event is built. For example, a stored 41
        // gives the event 42 and leaves 42 stored.
        val newSequenceNumber: Int = settings.sequenceNumber + 1
        // Settings are outside the Realm transaction, so cancelTransaction leaves this new value
        // in place.
        settings.sequenceNumber = newSequenceNumber

        val event = createEvent(
            realm!!,
            log?.idLog ?: 0L,
            0L,
            0L,
            vUserIdToUse,
            vDriverIdToUse,
            settings.currentVehicleId,
            newSequenceNumber,
            73,
            false,
            vEventTimeOriginal,
            vEventTimeOriginal,
            0,
            "",
            settings.currentLocation,
            settings.currentLongitude,
            settings.currentLatitude,
            1,
            1,
            "3",
            0,
            1,
            EventChecksum.computeChecksum(org.toString()),
            settings.currentOdometer,
            settings.currentAccumulatedVehicleMiles,
            settings.currentDistanceSinceLastCoordinate,
            settings.currentTotalEngineHours,
            settings.currentElapsedEngineHours,
            false,
            "Android_auto",
            log?.timeZone ?: "",
            false,
            false,
        )

        // With a null log, the event is still created and committed, but it is attached to no log.
        val eventsList = log?.eventsOrNew

        eventsList?.add(event)

        if (log != null) {
            log.events = eventsList
        }

        // The event is converted after the commit, so the returned model reflects what was stored.
        realm?.let { db ->
            db.commitTransaction()
        }

        return toEventModel(event)
    } catch (e: Exception) {
        realm?.let { db ->
            db.cancelTransaction()
        }
        return null
    }
}

/**
 * The log id, event time, sequence number, checksum and event code come from the arguments. The
 * remaining fields are copied from this event, with a null annotation sent as "".
 */
fun Event.toMultiEventModel(
    logId: Long,
    eventTime: Long,
    sequenceNumber: Int,
    checksum: String?,
    eventCode: Int,
): EventModel {
    return EventModel(
        logId,
        0L,
        0L,
        this.eventTypeCode,
        this.currentEvent,
        this.eventVehicleId,
        this.annotation ?: "",
        this.driverIdentifier,
        eventTime,
        0L,
        0,
        sequenceNumber,
        eventCode,
        1,
        "0",
        0,
        0,
        checksum,
        this.odometer,
        this.accumulatedVehicleMiles,
        this.distanceSinceLastCoordinate,
        this.engineHours,
        this.elapsedEngineHours,
        this.location,
        this.longitude,
        this.latitude,
        this.timeZone,
        this.fromUnidentifiedAccount,
        this.waitingCoDriverApproval,
        "Android_nulti_event",
        false,
        false,
        "",
        "",
        "",
    )
}

fun resolveContext(holder: ContextHolder, context: ContextElement): ContextElement {
    return CompatUtils.applyContext(holder, context)
}

fun createEventLog(context: Context, realm: Realm, logBase: LogBase): Event {
    val settings = DriverSettingsStore(context)

    val org = StringBuilder()

    val vEventTimeOriginal = System.currentTimeMillis()

    var originTo = "1"

    // This is the same 1-based vehicle position rule as in createCheckEventModel, defaulting to
    // "1".
    if (logBase.vehiclesOrNew != null && logBase.vehiclesOrNew.size > 0) {
        for (i in 0 until logBase.vehiclesOrNew.size) {
            if (logBase.vehiclesOrNew[i] != null && settings.currentVehicleId == logBase.vehiclesOrNew[i].vehicleId) {
                originTo = (i + 1).toString()
            }
        }
    }

    val vUserIdToUse =
        if (settings.coDriverToken.isNotEmpty() && settings.coDriverUserId.isNotEmpty() && !settings.isDriverViewPerspective) {
            settings.coDriverUserId
        } else {
            settings.driverUserId
        }

    val vDriverIdToUse =
        if (settings.coDriverToken.isNotEmpty() && settings.coDriverUserId.isNotEmpty() && !settings.isDriverViewPerspective) {
            settings.coDriverId
        } else {
            settings.driverId
        }

    EventChecksum.appendFields(
        org,
        "7",
        "1",
        TimeZoneUtils.formatDate(vEventTimeOriginal, "MMddyy", logBase.timeZone),
        TimeZoneUtils.formatDate(vEventTimeOriginal, "HHmmss", logBase.timeZone),
        settings.currentOdometer,
        settings.currentTotalEngineHours,
        settings.currentLatitude,
        settings.currentLongitude,
        originTo,
        vDriverIdToUse
    )

    // The sequence number is persisted here, even though no transaction is opened in this
    // function.
    val newSequenceNumber: Int = settings.sequenceNumber + 1
    settings.sequenceNumber = newSequenceNumber

    return createEvent(
        realm,
        logBase.idLog,
        0L,
        0L,
        vUserIdToUse,
        vDriverIdToUse,
        settings.currentVehicleId,
        newSequenceNumber,
        71,
        false,
        vEventTimeOriginal,
        vEventTimeOriginal,
        0,
        "",
        settings.currentLocation,
        settings.currentLongitude,
        settings.currentLatitude,
        1,
        1,
        "L",
        1,
        0,
        EventChecksum.computeChecksum(org.toString()),
        settings.currentOdometer,
        settings.currentAccumulatedVehicleMiles,
        settings.currentDistanceSinceLastCoordinate,
        settings.currentTotalEngineHours,
        settings.currentElapsedEngineHours,
        false,
        "Android_auto",
        logBase.timeZone,
        false,
        false,
    )
}

fun TextInputLayout.tintCheckableButton(button: CheckableImageButton, iconTintList: ColorStateList?) {
    // The tint color is picked for the layout's drawable state merged with the button's.
    val icon = button.getDrawable()
    // Without an icon or a stateful tint list, the button keeps its current tint.
    if (button.getDrawable() != null && iconTintList != null && iconTintList.isStateful()) {
        var mergedDrawableState = drawableState
        val buttonDrawableState = button.getDrawableState()
        val newDrawableStateLen = mergedDrawableState.size
        // The layout's states come first and the button's are appended after them. For example, 3
        // layout states and 2 button states give an array of 5.
        mergedDrawableState = Arrays.copyOf(mergedDrawableState, newDrawableStateLen + buttonDrawableState.size)
        System.arraycopy(buttonDrawableState, 0, mergedDrawableState, newDrawableStateLen, buttonDrawableState.size)
        val color = iconTintList.getColorForState(mergedDrawableState, iconTintList.getDefaultColor())
        // mutate() gives the icon its own state, so the tint does not spread to other users of the
        // same drawable.
        val wrapped = CompatUtils.wrap(icon).mutate()
        DrawableTinting.setTintList(wrapped, ColorStateList.valueOf(color))
        button.setImageDrawable(wrapped)
    }
}

fun resetCoDriverPrefs(context: Context) {
    // Every co-driver key goes back to its empty or default value. Adverse driving and change
    // settings default to true, and the view returns to the driver perspective.
    val edit: SharedPreferences.Editor = context.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE).edit()

    edit.putBoolean("driver_view_perspective", true) // default to Driver view

    edit.putString("co_driver_token", "")
    edit.putString("co_driver_user_id", "")
    edit.putLong("co_driver_start_cycle_time", 0L)
    edit.putBoolean("co_driver_edit_logs_allowed", false) // default false
    edit.putBoolean("co_driver_send_logs_allowed", false) // default false
    edit.putInt("co_driver_number_of_logs", 0)
    edit.putBoolean("co_driver_eld_compliant", false) // default false
    edit.putString("co_driver_name", "")
    edit.putString("co_driver_last_name", "")
    edit.putString("co_driver_email", "")
    edit.putString("co_driver_id", "")
    edit.putString("co_driver_mobile_phone", "")
    edit.putString("co_driver_license_number", "")
    edit.putString("co_driver_license_state", "")
    edit.putString("co_driver_license_country", "")
    edit.putString("co_driver_exempt_driver_configuration", "")
    edit.putString("co_driver_last_signature", "")
    edit.putString("co_driver_last_signature_name", "")
    edit.putString("co_driver_last_signature_url", "")

    // Co-driver log config defaults
    edit.putString("co_driver_log_time_zone", "")
    edit.putInt("co_driver_log_cycle_rule", 0)
    edit.putInt("co_driver_log_cargo_type", 0)
    edit.putInt("co_driver_log_restart", 0)
    edit.putInt("co_driver_log_rest_break", 0)
    edit.putInt("co_driver_log_hos_alert", 0)
    edit.putBoolean("co_driver_log_short_haul_exception_enabled", false)
    edit.putBoolean("co_driver_log_school_exception_enabled", false)
    edit.putBoolean("co_driver_log_waiting_time_exception_enabled", false)
    edit.putBoolean("co_driver_adverse_driving_exception_enabled", true)
    edit.putInt("co_driver_log_odometer_units", 0)
    edit.putInt("co_driver_log_increment", 0)
    edit.putBoolean("co_driver_log_yard_moves_enabled", false)
    edit.putBoolean("co_driver_log_personal_conveyance", false)
    edit.putBoolean("co_driver_reclassify_driving_allowed", false)

    edit.putBoolean("co_driver_change_settings_allowed", true)
    edit.putInt("co_driver_special_driving_category", 0)
    edit.putInt("co_driver_event_type", 0)
    edit.putLong("co_driver_last_time_duty_status_changed", 0L)
    edit.putBoolean("co_driver_use_waiting_time", false)
    edit.putLong("co_driver_short_haul_exc_used_in_log", 0L)
    edit.putStringSet("co_driver_approve_reject_edited_logs_flags", HashSet())
    edit.putStringSet("co_driver_approve_reject_edited_logs_ids", HashSet())

    // apply() updates the in-memory values at once and writes to disk in the background.
    edit.apply()
}

fun syncRegistrationToken(
    token: String?,
    context: Context,
    isCoDriver: Boolean,
) {
    val settings = DriverSettingsStore(context)

    // A request is sent only when the chosen account has both a token and a user id. Otherwise the
    // call does nothing.
    if (isCoDriver) {
        // In the co-driver branch, the token is sent but never stored locally.
        if (settings.coDriverToken.isNotEmpty() && settings.coDriverUserId.isNotEmpty()) {
            val body = UpdateRegistrationTokenBody(
                settings.coDriverToken,
                settings.coDriverUserId,
                token!!,
                0
            )

            ApiClient.createApiService().updateRegistrationToken(body).enqueue(
                MixedCallbackHelper(1)
            )
        }
    } else {
        if (settings.driverToken.isNotEmpty() && settings.driverUserId.isNotEmpty()) {
            // The driver's token is stored before sending. token must be non-null here, since the
            // !! below throws after this write.
            settings.putString("firebase_registration_id", token ?: "")

            val body = UpdateRegistrationTokenBody(
                settings.driverToken,
                settings.driverUserId,
                token!!,
                0
            )

            ApiClient.createApiService().updateRegistrationToken(body).enqueue(
                SignatureAndSettingsHelper(1)
            )
        }
    }
}

// Throws DependencyCycleException when the registrations' dependencies form a cycle.
fun validateComponentGraph(registrations: ArrayList<ComponentRegistration>) {
    // edgeCount counts nodes removed from the frontier. It equals registrations.size only when
    // every registration's node was removed, which means no cycle.
    var edgeCount = 0
    // Each provided key maps to every node that provides it. A key built with mode 0 may have only
    // one provider. A key built with any other mode may have many.
    val components = HashMap<ComponentKey, HashSet<ComponentNode>>(registrations.size)
    for (registration in registrations) {
        val node = ComponentNode(registration)
        for (provided in registration.provides) {
            val key = ComponentKey(provided, registration.mode != 0)
            if (components.containsKey(key).not()) {
                components[key] = HashSet()
            }
            val nodes = components[key]!!
            // A second provider for a key built with mode 0 is rejected here, before any edges are
            // built.
            if (nodes.isNotEmpty() && registration.mode == 0) {
                throw IllegalArgumentException("Multiple components provide $provided.")
            }
            nodes.add(node)
        }
    }
    for (nodes in components.values) {
        for (node in nodes) {
            val request = node.registration
            for (dependency in request.dependencies) {
                // Only dependencies with requirement 0 become edges, so other requirements can
                // never take part in a cycle.
                if (dependency.requirement != 0) continue
                val key = ComponentKey(dependency.key, dependency.kind == 2)
                val dependencyNodes = components[key] ?: continue
                for (depNode in dependencyNodes) {
                    node.dependencies.add(depNode)
                    depNode.dependents.add(node)
                }
            }
        }
    }

    // A registration that provides several keys shares one node across those sets. The HashSet
    // keeps it counted once.
    val allNodes = HashSet<ComponentNode>()
    for (nodes in components.values) {
        allNodes.addAll(nodes)
    }

    // The frontier starts with nodes nothing depends on. Removing one can free its dependencies.
    // Nodes on a cycle always keep a dependent, so they are never reached.
    val frontier = HashSet<ComponentNode>()
    for (node in allNodes) {
        if (node.dependents.isEmpty()) {
            frontier.add(node)
        }
    }
    while (!frontier.isEmpty()) {
        val node = frontier.iterator().next()
        frontier.remove(node)
        edgeCount++
        for (dependency in node.dependencies) {
            dependency.dependents.remove(node)
            if (dependency.dependents.isEmpty()) {
                frontier.add(dependency)
            }
        }
    }

    if (edgeCount == registrations.size) return
    val remaining = ArrayList<ComponentRegistration>()
    for (node in allNodes) {
        // Nodes with dependents left and dependencies of their own are the ones reported as the
        // cycle.
        if (node.dependents.isNotEmpty() && node.dependencies.isNotEmpty()) {
            remaining.add(node.registration)
        }
    }
    throw DependencyCycleException(remaining)
}

/**
 * Save Co-Driver log settings to SharedPreferences.
 */
fun saveCoDriverLogSettings(
    context: Context,
    body: EditLogsSettingBody?,
) {
    // A null body leaves all prefs untouched. Keys this body does not carry, such as time zone and
    // odometer units, are also left as they were.
    if (body == null) return
    val editor = context.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
        .edit()
    editor.putInt("co_driver_log_cycle_rule", body.cycleRule)
    editor.putInt("co_driver_log_cargo_type", body.cargoType)
    editor.putInt("co_driver_log_restart", body.restart)
    editor.putInt("co_driver_log_rest_break", body.restBreak)
    editor.putInt("co_driver_log_hos_alert", body.typeHOSAlert)
    editor.putBoolean("co_driver_log_short_haul_exception_enabled", body.isShortHaulExceptionEnabled)
    editor.putBoolean("co_driver_log_school_exception_enabled", body.isSchoolExceptionEnabled)
    editor.putBoolean("co_driver_log_waiting_time_exception_enabled", body.isWaitingTimeExceptionEnabled)
    // A missing adverse driving value falls back to true, matching the default written by
    // resetCoDriverPrefs.
    editor.putBoolean(
        "co_driver_adverse_driving_exception_enabled",
        body.isAdverseDrivingExceptionEnabled ?: true,
    )
    editor.putInt("co_driver_log_increment", body.logIncrement)
    editor.apply()
}

/**
 * Save Driver log settings to SharedPreferences.
 */
fun saveDriverLogSettings(
    context: Context,
    body: EditLogsSettingBody?,
) {
    // A null body leaves all prefs untouched. Only these driver_ keys are written.
    if (body == null) return
    val editor = context.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
        .edit()
    editor.putInt("driver_log_cycle_rule", body.cycleRule)
    editor.putInt("driver_log_cargo_type", body.cargoType)
    editor.putInt("driver_log_restart", body.restart)
    editor.putInt("driver_log_rest_break", body.restBreak)
    editor.putInt("driver_log_hos_alert", body.typeHOSAlert)
    editor.putBoolean("driver_log_short_haul_exception_enabled", body.isShortHaulExceptionEnabled)
    editor.putBoolean("driver_log_school_exception_enabled", body.isSchoolExceptionEnabled)
    editor.putBoolean("driver_log_waiting_time_exception_enabled", body.isWaitingTimeExceptionEnabled)
    editor.putBoolean(
        "driver_adverse_driving_exception_enabled",
        body.isAdverseDrivingExceptionEnabled ?: true,
    )
    editor.putInt("driver_log_increment", body.logIncrement)
    editor.apply()
}
