/*
 * Builds and reads driver log events stored in Realm, keeps driver and co-driver settings in the
 * "default_app_prefs" SharedPreferences file, and computes four remaining-time alert counters from
 * logged duty events. Most event builders read the active identity from DriverSettingsStore: a
 * co-driver counts only when its token and user id are set and the driver view perspective is off.
 * They then append checksum fields, store the next sequence number and finish in createEvent,
 * whose realm.createObject needs an open write transaction. Sync work goes to SyncDataService
 * through startSyncService. The remaining members are independent view, coroutine, Realm-proxy,
 * Okio trie and component-graph helpers.
 */
package app.logs

import com.google.firebase.components.Component
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import app.currentdata.ApiClient
import app.currentdata.enqueue
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.event.Event
import app.event.LogBase
import app.event.RankedItem
import app.profile.MixedCallbackHelper
import app.util.SignatureAndSettingsHelper
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.EditLogsSettingBody
import com.braneto.gooddealgps.network.retrofit.request.body.UpdateRegistrationTokenBody
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.components.DependencyCycleException
import app.checksum.EventChecksum
import io.realm.Realm
import java.lang.reflect.Method
import java.util.Arrays
import androidx.core.app.JobIntentService
import android.content.ComponentName
import android.content.Intent
import android.view.View
import com.braneto.gooddealgps.service.SyncDataService
import io.realm.RealmList
import io.realm.RealmResults
import java.util.AbstractList
import android.os.Build
import android.widget.EdgeEffect
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import java.util.Calendar
import java.util.Date
import androidx.core.graphics.drawable.DrawableCompat
import app.registration.net.RealmHelper
import app.dialogs2.TimeZoneUtils.dstStartDates
import app.dialogs2.TimeZoneUtils.formatDate
import io.realm.internal.Util
import io.realm.RealmAny
import app.event.LogEntry
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import app.debug.DebugLog
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import android.content.pm.PackageManager
import android.os.Trace
import android.util.Log
import androidx.core.content.edit
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import app.event2.ChangeEventsEvent
import app.messaging.NotificationDelegate
import com.braneto.gooddealgps.network.retrofit.model.LogSettingsModel
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.braneto.gooddealgps.ui.activities.DispatchActivity
import io.realm.BaseRealm
import io.realm.DynamicRealmObject
import io.realm.RealmModel
import io.realm.Sort
import androidx.core.math.MathUtils
import io.realm.internal.RealmObjectProxy
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import android.content.res.Configuration
import android.graphics.Typeface
import android.widget.ImageView
import app.record.EventRecord
import okio.Buffer
import okio.ByteString
import okio.Options
import org.greenrobot.eventbus.EventBus
import java.io.Closeable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit
import io.realm.internal.OsObjectStore
import java.io.Serializable

/**
 * A single shared object. The four alertTimer counters, logCounter, reflectMethod, lastSyncTime
 * and cachedMethod are mutable fields on it, so every caller reads and changes the same values.
 * The methods read them without any locking.
 */
object EventLogUtils {
/**
 * Copies an accepted unidentified record into a new managed Event, so the caller must already hold
 * an open write transaction on realm. The event is stamped with the active identity, origin 4,
 * status 1, synced and not current. Its timeZone takes the createdFrom argument. logId becomes the
 * event's sequence number and is also stored in settings, so the next generated event continues
 * counting from it.
 */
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

    // The object is managed from creation, so each assignment in this block writes straight into
    // the caller's open transaction.
    return realm.createObject(Event::class.java).apply {
        // The ids map crosswise: selectedCarrierId becomes idLog, clientId becomes idEvent, and
        // the record's updatedAt becomes idVehicle.
        this.idLog = selectedCarrierId
        this.idEvent = clientId
        this.idVehicle = item.updatedAt

        // The same three-part co-driver test recurs across this object: the co-driver token and
        // user id must both be set, and the driver view perspective must be off. Otherwise the
        // driver's ids are used.
        if (settings.getCoDriverToken().isNotEmpty()
            && settings.getCoDriverUserId().isNotEmpty()
            && !settings.isDriverViewPerspective()
        ) {
            this.userId = settings.getCoDriverUserId()
            this.createdBy = settings.getCoDriverId()
        } else {
            this.userId = settings.getDriverUserId()
            this.createdBy = settings.getDriverId()
        }

        this.startTime = item.startTime
        // Stored in preferences before the event is complete. Preferences are outside the Realm
        // transaction, so a later cancel by the caller does not take this number back.
        settings.setSequenceNumber(logId)
        this.sequenceNumber = logId
        this.diagnosticCode = item.diagnosticCode
        this.useWaitingTimeException = item.isUseWaitingTimeException
        this.referenceId = item.referenceId
        this.odometer = item.odometer
        this.accumulatedVehicleMiles = item.accumulatedVehicleMiles
        // Each time is truncated to whole seconds before subtracting. For example, start 10,900 ms
        // and end 70,100 ms give 70 - 10 = 60 s. An endTime of 0 marks an open record and gives 0.
        this.durationInSeconds = if (item.endTime != 0L) {
            (item.endTime / 1000 - this.startTime / 1000)
        } else {
            0L
        }
        this.totalEngineHours = item.totalEngineHours
        this.distanceSinceLastCoord = item.distanceSinceLastCoord
        this.eventDataCheckValue = item.eventDataCheckValue
        this.malfunctionIndicatorStatus = item.malfunctionIndicatorStatus

        this.originCode = 4
        this.statusCode = 1

        this.dataDiagnosticIndicatorStatus = item.dataDiagnosticIndicatorStatus
        this.duration = item.duration
        this.eventType = item.eventType
        this.note = item.note ?: ""
        this.longitude = item.longitude
        this.endTime = item.endTime
        this.latitude = item.latitude

        this.elapsedEngineHours = item.elapsedEngineHours
        this.textLoc = item.textLoc

        // The copy is flagged as synced, not current, from an unidentified account and not waiting
        // on co-driver approval. It gets a fixed createdFrom tag that ignores the createdFrom
        // argument.
        this.sync = true
        this.current = false
        this.createdFrom = "Android_accept_unidentified"
        this.fromUnidentifiedAccount = true
        this.waitingCoDriverApproval = false

        // The createdFrom argument is stored as the event's time zone, not as its createdFrom tag.
        this.timeZone = createdFrom
    }
}

/**
 * Creates a type 73 event with diagnostic code "3", appends it to log's events and returns its
 * one-argument model. The method opens and commits its own transaction, so none may already be
 * open on realm, because Realm rejects a nested beginTransaction. Any exception cancels the
 * transaction and yields null. A null realm skips beginTransaction, throws at realm!! and also
 * ends as null.
 */
fun createCheckEventModel(context: Context, realm: Realm?, log: LogBase?): EventModel? {
    try {
        realm?.let { db ->
            db.beginTransaction()
        }
        val settings = DriverSettingsStore(context)

        val org = StringBuilder()

        // One timestamp is used for the checksum date and time and for the event's start and end,
        // so all three agree.
        val vEventTimeOriginal = System.currentTimeMillis()

        // Holds the 1-based position of the current vehicle in the log's vehicle list, as text. It
        // stays "1" when the list is empty or no entry matches. The loop has no break, so if the
        // vehicle sits at indexes 0 and 2 the later one wins and gives "3".
        var originTo = "1"

        val vehicles = (log?.vehiclesOrNew)
        if (vehicles != null && log!!.vehiclesOrNew.size > 0) {
            for (i in 0 until log.vehiclesOrNew.size) {
                if (log.vehiclesOrNew[i] != null && settings.getCurrentVehicleId() == log.vehiclesOrNew[i]!!.vehicleId) {
                    originTo = (i + 1).toString()
                }
            }
        }

        // Picks the user id of the active identity. The next block applies the same test to pick
        // the matching driver id, which goes into both the checksum and createdBy.
        val vUserIdToUse =
            if (settings.getCoDriverToken().isNotEmpty() && settings.getCoDriverUserId().isNotEmpty() && !settings.isDriverViewPerspective()) {
                settings.getCoDriverUserId()
            } else {
                settings.getDriverUserId()
            }

        val vDriverIdToUse =
            if (settings.getCoDriverToken().isNotEmpty() && settings.getCoDriverUserId().isNotEmpty() && !settings.isDriverViewPerspective()) {
                settings.getCoDriverId()
            } else {
                settings.getDriverId()
            }

        // The checksum text is built from the same timestamp, vehicle position and settings
        // readings that the event stores. The date and time are formatted in the log's zone, or
        // with an empty zone string when log is null.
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

        // The incremented number is stored immediately, outside the Realm transaction. It stays
        // consumed even when the transaction is cancelled in the catch below.
        val newSequenceNumber: Int = settings.sequenceNumber + 1
        settings.setSequenceNumber(newSequenceNumber)

        // The positional arguments follow createEvent's parameter order. They give event type 73,
        // origin 1, status 1, diagnostic "3", malfunction indicator 0, data diagnostic indicator
        // 1, sync false and createdFrom "Android_auto". idEvent and referenceId are 0.
        val event = createEvent(
            realm!!,
            log?.idLog ?: 0L,
            0L,
            0L,
            vUserIdToUse,
            vDriverIdToUse,
            settings.getCurrentVehicleId(),
            newSequenceNumber,
            73,
            false,
            vEventTimeOriginal,
            vEventTimeOriginal,
            0,
            "",
            settings.getCurrentLocation(),
            settings.currentLongitude,
            settings.currentLatitude,
            1,
            1,
            "3",
            0,
            1,
            EventChecksum.compute(org.toString()),
            settings.currentOdometer.toLong(),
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

        // With a null log the event still exists in realm, but no log's list receives it.
        val eventsList = log?.eventsOrNew

        eventsList?.add(event)

        if (log != null) {
            log.events = eventsList
        }

        realm?.let { db ->
            db.commitTransaction()
        }

        // The model is built after commit, from the managed event, with the one-argument
        // toEventModel overload, which copies every field.
        return toEventModel(event)
    } catch (e: Exception) {
        // This catch handles everything from the block, including the NullPointerException from
        // realm!!. The sequence number may already be stored by then. realm?.let skips the cancel
        // when realm is null.
        realm?.let { db ->
            db.cancelTransaction()
        }
        return null
    }
}

/**
 * The log id, event time, sequence number, checksum and event code come from the arguments. The
 * remaining fields are copied from the event, with a null userId sent as "".
 */
fun toEventModel(
    event: Event,
    logId: Long,
    eventTime: Long,
    sequenceNumber: Int,
    checksum: String?,
    eventCode: Int,
): EventModel = with(event) {
    // By the one-argument overload's parameter order, this call fills the slots as follows.
    // eventCode takes the origin-code slot, status is 1 and the diagnostic code is "0". idEvent,
    // referenceId, end time, duration and both indicators are 0. The three signature fields are
    // empty strings.
    EventModel(
        logId,
        0L,
        0L,
        this.eventType,
        this.useWaitingTimeException,
        this.idVehicle,
        this.userId ?: "",
        this.createdBy,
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
        this.totalEngineHours,
        this.elapsedEngineHours,
        this.longitude,
        this.latitude,
        this.textLoc,
        this.note,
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

/**
 * Follows CoroutineContext.plus: an element of context replaces any element of holder that has the
 * same key.
 */
fun resolveContext(holder: CoroutineContext, context: CoroutineContext): CoroutineContext {
    return holder.plus(context)
}

/**
 * Creates a type 71 event with diagnostic code "L" and malfunction indicator 1 for logBase, using
 * the active identity and current readings from settings. Unlike createCheckEventModel, it opens
 * no transaction and attaches the event to no log, so the caller must hold a write transaction.
 * collectEventModels wraps it in one. The final !! holds because realm is non-null here.
 */
fun createEventLog(context: Context, realm: Realm, logBase: LogBase): Event {
    val settings = DriverSettingsStore(context)

    val org = StringBuilder()

    val vEventTimeOriginal = System.currentTimeMillis()

    var originTo = "1"

    // Uses the same 1-based vehicle position rule as createCheckEventModel: the last match wins,
    // and "1" is used when nothing matches.
    if (logBase.vehiclesOrNew != null && logBase.vehiclesOrNew.size > 0) {
        for (i in 0 until logBase.vehiclesOrNew.size) {
            if (logBase.vehiclesOrNew[i] != null && settings.getCurrentVehicleId() == logBase.vehiclesOrNew[i].vehicleId) {
                originTo = (i + 1).toString()
            }
        }
    }

    val vUserIdToUse =
        if (settings.getCoDriverToken().isNotEmpty() && settings.getCoDriverUserId().isNotEmpty() && !settings.isDriverViewPerspective()) {
            settings.getCoDriverUserId()
        } else {
            settings.getDriverUserId()
        }

    val vDriverIdToUse =
        if (settings.getCoDriverToken().isNotEmpty() && settings.getCoDriverUserId().isNotEmpty() && !settings.isDriverViewPerspective()) {
            settings.getCoDriverId()
        } else {
            settings.getDriverId()
        }

    // The checksum fields are "7" and "1" here, against "7" and "3" in createCheckEventModel.
    // Date, time and readings are read the same way, in logBase's time zone.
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

    // Stored before createEvent runs, so a failure in the caller's transaction still leaves this
    // number consumed.
    val newSequenceNumber: Int = settings.sequenceNumber + 1
    settings.setSequenceNumber(newSequenceNumber)

    // Type 71, origin 1, status 1, diagnostic "L", malfunction indicator 1 and data diagnostic
    // indicator 0. The returned event is not yet in any log's list.
    return createEvent(
        realm,
        logBase.idLog,
        0L,
        0L,
        vUserIdToUse,
        vDriverIdToUse,
        settings.getCurrentVehicleId(),
        newSequenceNumber,
        71,
        false,
        vEventTimeOriginal,
        vEventTimeOriginal,
        0,
        "",
        settings.getCurrentLocation(),
        settings.currentLongitude,
        settings.currentLatitude,
        1,
        1,
        "L",
        1,
        0,
        EventChecksum.compute(org.toString()),
        settings.currentOdometer.toLong(),
        settings.currentAccumulatedVehicleMiles,
        settings.currentDistanceSinceLastCoordinate,
        settings.currentTotalEngineHours,
        settings.currentElapsedEngineHours,
        false,
        "Android_auto",
        logBase.timeZone,
        false,
        false,
    )!!
}

/**
 * Applies one resolved color to the button icon, and only when the icon exists and iconTintList is
 * stateful. Otherwise the icon is left untouched. The four-argument overload also handles null or
 * plain lists and the tint mode.
 */
fun tintCheckableButton(layout: TextInputLayout, button: CheckableImageButton, iconTintList: ColorStateList?) = with(layout) {
    // The tint color is picked for the layout's drawable state merged with the button's.
    val icon = button.getDrawable()
    if (button.getDrawable() != null && iconTintList != null && iconTintList.isStateful()) {
        var mergedDrawableState = drawableState
        val buttonDrawableState = button.getDrawableState()
        // The layout's states come first and the button's are copied after them. For example,
        // layout [focused] plus button [checked] give [focused, checked], and the color is looked
        // up for that combined array.
        val newDrawableStateLen = mergedDrawableState.size
        mergedDrawableState = Arrays.copyOf(mergedDrawableState, newDrawableStateLen + buttonDrawableState.size)
        System.arraycopy(buttonDrawableState, 0, mergedDrawableState, newDrawableStateLen, buttonDrawableState.size)
        val color = iconTintList.getColorForState(mergedDrawableState, iconTintList.getDefaultColor())
        // mutate gives the wrapped icon its own tint state, so other views sharing the same
        // drawable keep their tint.
        val wrapped = DrawableCompat.wrap(icon).mutate()
        DrawableCompat.setTintList(wrapped, ColorStateList.valueOf(color))
        button.setImageDrawable(wrapped)
    }
}

/**
 * Overwrites every listed co-driver key with its default and switches back to the driver view
 * perspective. With the token and user id emptied, the co-driver test used across this object
 * fails afterwards, so later lookups use the driver's settings. apply writes to disk
 * asynchronously, but readers in this process see the new values at once.
 */
fun resetCoDriverPrefs(context: Context) {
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
    // Adverse driving defaults to true here, in both save methods and in the swap, unlike the
    // other exception flags, which default to false.
    edit.putBoolean("co_driver_adverse_driving_exception_enabled", true)
    edit.putInt("co_driver_log_odometer_units", 0)
    edit.putInt("co_driver_log_increment", 0)
    edit.putBoolean("co_driver_log_yard_moves_enabled", false)
    edit.putBoolean("co_driver_log_personal_conveyance", false)
    edit.putBoolean("co_driver_reclassify_driving_allowed", false)

    // The change-settings permission also defaults to true, matching the ?: true fallback in the
    // LogSettingsModel save methods.
    edit.putBoolean("co_driver_change_settings_allowed", true)
    edit.putInt("co_driver_special_driving_category", 0)
    edit.putInt("co_driver_event_type", 0)
    edit.putLong("co_driver_last_time_duty_status_changed", 0L)
    edit.putBoolean("co_driver_use_waiting_time", false)
    edit.putLong("co_driver_short_haul_exc_used_in_log", 0L)
    // Empty sets replace the approval flags and ids. swapDriverAndCoDriver exchanges these same
    // two keys between driver and co-driver.
    edit.putStringSet("co_driver_approve_reject_edited_logs_flags", HashSet())
    edit.putStringSet("co_driver_approve_reject_edited_logs_ids", HashSet())

    edit.apply()
}

/**
 * Sends the registration token for either the driver or the co-driver, and only when that identity
 * has both a token and a user id; otherwise nothing happens. The call is queued with enqueue. Its
 * result goes to MixedCallbackHelper for the co-driver and to SignatureAndSettingsHelper for the
 * driver. Only the driver branch also stores the token under "firebase_registration_id".
 */
fun syncRegistrationToken(
    token: String?,
    context: Context,
    isCoDriver: Boolean,
) {
    val settings = DriverSettingsStore(context)

    if (isCoDriver) {
        if (settings.getCoDriverToken().isNotEmpty() && settings.getCoDriverUserId().isNotEmpty()) {
            // token!! makes a null token throw here, after the identity check has passed and
            // before any request is queued.
            val body = UpdateRegistrationTokenBody(
                settings.getCoDriverToken(),
                settings.getCoDriverUserId(),
                token!!,
                0
            )

            ApiClient.createApiService().updateRegistrationToken(body).enqueue(
                MixedCallbackHelper(1)
            )
        }
    } else {
        if (settings.getDriverToken().isNotEmpty() && settings.getDriverUserId().isNotEmpty()) {
            // The token is stored before the request body is built. A null token is saved as an
            // empty string and then makes token!! below throw.
            settings.putString("firebase_registration_id", token ?: "")

            val body = UpdateRegistrationTokenBody(
                settings.getDriverToken(),
                settings.getDriverUserId(),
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
fun validateComponentGraph(registrations: ArrayList<Component<*>>) {
    // Counts nodes taken off the frontier, not edges. The count reaches registrations.size only
    // when every node could be removed, which means the graph has no cycle.
    var edgeCount = 0
    // Each provided key maps to every node that provides it. A key of a value component may have
    // only one provider. A key of a set component may have many.
    val components = HashMap<ComponentKey, HashSet<ComponentNode>>(registrations.size)
    for (registration in registrations) {
        val node = ComponentNode(registration)
        for (provided in registration.providedInterfaces) {
            val key = ComponentKey(provided, !registration.isValue)
            if (components.containsKey(key).not()) {
                components[key] = HashSet()
            }
            val nodes = components[key]!!
            // A second provider for a value component's key is rejected here, before any edges are
            // built.
            if (nodes.isNotEmpty() && registration.isValue) {
                throw IllegalArgumentException("Multiple components provide $provided.")
            }
            nodes.add(node)
        }
    }
    // Second pass: each node gets an edge to every provider of its direct-injection dependencies.
    // Each edge is stored on both ends so that removal can be tracked from either side.
    for (nodes in components.values) {
        for (node in nodes) {
            val request = node.registration
            for (dependency in request.dependencies) {
                // Only direct-injection dependencies become edges, so provider and deferred ones
                // can never take part in a cycle.
                if (!dependency.isDirectInjection) continue
                val key = ComponentKey(dependency.`interface`, dependency.isSet)
                // A dependency that no registration provides adds no edge and raises no error
                // here.
                val dependencyNodes = components[key] ?: continue
                for (depNode in dependencyNodes) {
                    node.dependencies.add(depNode)
                    depNode.dependents.add(node)
                }
            }
        }
    }

    // A registration that provides several interfaces shares one ComponentNode across those keys,
    // so the set holds it once.
    val allNodes = HashSet<ComponentNode>()
    for (nodes in components.values) {
        allNodes.addAll(nodes)
    }

    // Removal starts from nodes that nothing depends on. Removing a node deletes it from each of
    // its dependencies' dependents, and a dependency whose dependents become empty joins the
    // frontier. For example, if A depends on B and B depends on C, the order is A, B, C and the
    // count reaches 3.
    val frontier = HashSet<ComponentNode>()
    for (node in allNodes) {
        if (node.dependents.isEmpty()) {
            frontier.add(node)
        }
    }
    while (!frontier.isEmpty()) {
        // Any element may be taken next. The order of removal changes neither the final count nor
        // which nodes remain.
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

    // If A and B depend on each other, neither starts in the frontier, the count stays 0 and the
    // check below reports both.
    if (edgeCount == registrations.size) return
    // Only nodes that still have both dependents and dependencies are reported. A node that only
    // the cycle depends on, and which depends on nothing itself, is left out.
    val remaining = ArrayList<Component<*>>()
    for (node in allNodes) {
        if (node.dependents.isNotEmpty() && node.dependencies.isNotEmpty()) {
            remaining.add(node.registration)
        }
    }
    throw DependencyCycleException(remaining)
}

// A provided or required interface, and whether it is provided into a set.
private data class ComponentKey(val anInterface: Class<*>, val isSet: Boolean)

// One registration in the graph with the nodes it depends on and the nodes that depend on it.
private class ComponentNode(val registration: Component<*>) {
    /**
     * Providers that this node's direct-injection dependencies resolve to. They are filled in the
     * second pass of validateComponentGraph.
     */
    val dependencies = HashSet<ComponentNode>()
    /**
     * Nodes that depend on this one. The set is emptied during the frontier pass, so a non-empty
     * set afterwards marks a node that could not be removed.
     */
    val dependents = HashSet<ComponentNode>()
}

/**
 * Save Co-Driver log settings to SharedPreferences.
 */
fun saveCoDriverLogSettings(
    context: Context,
    body: EditLogsSettingBody?,
) {
    // A null body writes nothing. Only ten keys are written: cycle rule, cargo type, restart, rest
    // break, alert type, the four exception flags and increment. Time zone, odometer units, yard
    // moves, personal conveyance and the permission keys keep their stored values, unlike in the
    // LogSettingsModel overload.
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
    // Writes the same ten fields as saveCoDriverLogSettings, under the driver_ keys. A null
    // adverse-driving flag is stored as true.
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

    /**
     * Sets statusCode to 2 in every case, even when the event is not added. The event joins events
     * only when isDriverEldCompliant returns true and the list is non-null. If event or events is
     * managed, the caller needs an open write transaction.
     */
    fun addEventIfEnabled(
        events: RealmList<Event?>?,
        event: Event,
        prefs: DriverSettingsStore
    ) {
        event.statusCode = 2
        if (prefs.isDriverEldCompliant() && events != null) {
            events.add(event)
        }
    }

    fun startSyncService(context: Context, intent: Intent) {
        // Every sync action in this object goes through this method, so all of them target the
        // same SyncDataService component with the same job id.
        val jobService = ComponentName(context, SyncDataService::class.java)
        // enqueueWork gets the worker and enqueues under one lock, so two callers cannot
        // interleave between them. Job id 100 is given both when the worker is fetched and to
        // ensureJobId.
        JobIntentService.enqueueWork(context, jobService, 100, intent)
    }

    /**
     * Copies a server EventModel into event, with three changes: coordinates are shortened and
     * checked, engHours feeds totalEngineHours, and the event is marked synced and not current
     * with the given timeZone. If event is managed, the caller needs an open write transaction.
     */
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
        // Each time is truncated to seconds before subtracting. For example, start 59,500 ms and
        // end 120,400 ms give 120 - 59 = 61 s. An end time of 0 gives 0.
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
        // Only strings longer than five characters are cut. "-97.12345" becomes "-97.12" for most
        // types and "-97.1" for types 31, 22, 62 and 64. "35.67891" becomes "35.67" or "35.6". The
        // minus sign earns one extra character, so signed and unsigned values keep the same
        // digits.
        if (longitude.length > 5) {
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
        // Latitude follows the same rule: "-12.34567" gives "-12.34", or "-12.3" for the four
        // listed types.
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
        if (!(longitude.contains(".") || longitude == "M" || longitude == "X" || longitude == "E") ||
            !(latitude.contains(".") || latitude == "M" || latitude == "X" || latitude == "E")
        ) {
            // Both coordinates are replaced together, even when only one fails the check. For
            // example, longitude "97" with latitude "35.1" turns both into "M" when textLoc is
            // non-empty, and into "X" otherwise.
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
        // A null createdFrom becomes an empty string. The remaining text fields are copied as
        // received.
        event.createdFrom = eventModel.createdFrom.orEmpty()
        event.fromUnidentifiedAccount = eventModel.fromUnidentifiedAccount
        event.waitingCoDriverApproval = eventModel.waitingCoDriverApproval
        event.isSync = true
        event.isCurrent = false
        event.timeZone = timeZone
    }

    /**
     * Mirrors CoroutineContext.Element.get: returns the element itself when its key equals key,
     * otherwise null.
     */
    fun getIfKeyMatches(entry: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext.Element? {
        return if (entry.key != key) null else entry
    }

    /**
     * Copies the same scalar fields into a RankedItem as fillEventFromModel does for an Event,
     * with these differences. Coordinates are kept exactly as received and isRejected is copied.
     * Time zone, createdFrom and the unidentified and approval flags are left untouched.
     */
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
        eventWriter.longitude = eventModel.longitude
        eventWriter.latitude = eventModel.latitude
        eventWriter.textLoc = eventModel.textLoc
        eventWriter.note = eventModel.note
        eventWriter.isSync = true
        eventWriter.isRejected = eventModel.isRejected
        eventWriter.isCurrent = false
    }

    /**
     * Keeps status 1 events of types 71 to 74, in list order. Null entries are skipped, and an
     * empty or missing list gives an empty result.
     */
    fun getMalfunctionAndDiagnosticEvents(eventLog: LogBase): ArrayList<Event> {
        val events = ArrayList<Event>()
        if (eventLog.eventsOrNew != null && eventLog.eventsOrNew!!.size > 0) {
            for (i in eventLog.eventsOrNew!!.indices) {
                if (eventLog.eventsOrNew!![i] != null) {
                    val eventType = (eventLog.eventsOrNew!![i] as Event).eventType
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

    /**
     * Maps an event type code to a string resource. Unknown codes give an empty string rather than
     * an error. The pairs 21/22, 61/62 and 63/64 share one label each, and code 11 picks one of
     * two resources depending on isCanadianUser.
     */
    fun getDutyStatusLabel(code: Int, context: Context, isCanadianUser: Boolean): String {
        return when (code) {
            13 -> context.getString(2131886371) // driving
            14 -> context.getString(2131886878) // on_duty_not_driving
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

    /**
     * Filters status 1 events whose type passes isDrivingEventCode, keeping list order.
     * computeRemainingTime walks this list by index, forwards and backwards, so the order matters
     * there.
     */
    fun getPendingEvents(allEvents: AbstractList<Event>?): ArrayList<Event> {
        val pending = ArrayList<Event>()
        if (allEvents != null && !allEvents.isEmpty()) {
            for (i in allEvents.indices) {
                if (allEvents[i].statusCode == 1 && isDrivingEventCode(allEvents[i].eventType)) {
                    pending.add(allEvents[i])
                }
            }
        }
        return pending
    }

    /**
     * Derives the button's focus, click and accessibility flags from its listeners. The click
     * flags follow the button's own click listeners, while long-click support follows the
     * longClickListener argument, which is never read from the button. A button with either kind
     * of listener is focusable and important for accessibility; with neither it is not.
     */
    fun updateButtonInteractivity(
        button: CheckableImageButton,
        longClickListener: View.OnLongClickListener?
    ) {
        val hasClickListeners: Boolean = button.hasOnClickListeners()
        val hasLongClickListener = longClickListener != null
        val hasListeners = hasClickListeners || hasLongClickListener
        button.isFocusable = hasListeners
        button.isClickable = hasClickListeners
        button.isPressable = hasClickListeners
        button.isLongClickable = hasLongClickListener
        button.importantForAccessibility = if (hasListeners)
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        else
            View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * Uses the same filter as getPendingEvents (status 1, the six duty codes), but reads a log's
     * events and accepts a null log or null entries.
     */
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

    /**
     * Only queues the action for SyncDataService and returns at once.
     */
    fun approveOrRejectEditedLogs(context: Context) {
        val intent = Intent(context, SyncDataService::class.java)
        intent.action = "com.braneto.gooddeal.gps.ACTION_APPROVE_OR_REJECT_EDITED_LOGS"
        startSyncService(context, intent)
    }

    /**
     * Collects duty-code events with status 3 and origin 2 or 3, plus duty-code events with status
     * 1, in one pass that keeps list order. An event has a single status, so the two tests never
     * add the same event twice.
     */
    fun getEventsToSyncIncludingEdits(logBase: LogBase?): ArrayList<Event> {
        val events = ArrayList<Event>()
        if (logBase?.eventsOrNew != null && logBase.eventsOrNew!!.size > 0) {
            for (i in logBase.eventsOrNew!!.indices) {
                if (logBase.eventsOrNew!![i] != null) {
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

    /**
     * The EventModel counterpart of getPendingEvents: status 1 entries whose type passes
     * isDrivingEventCode, in list order.
     */
    fun getUnsentEventModels(allEvents: List<EventModel>?): ArrayList<EventModel> {
        val unsent = ArrayList<EventModel>()
        if (allEvents != null && !allEvents.isEmpty()) {
            for (i in allEvents.indices) {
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

    /**
     * Uses the opposite type test to getEventsToSendWithEdits: keeps status 1 events whose type is
     * not one of the six duty codes.
     */
    fun getNonSyncableEvents(eventLog: LogBase): ArrayList<Event> {
        val events = ArrayList<Event>()
        if (eventLog.eventsOrNew != null && eventLog.eventsOrNew!!.size > 0) {
            for (i in eventLog.eventsOrNew!!.indices) {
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

    /**
     * A new array is built on every read, so no caller can alter a shared copy. It holds the same
     * six codes as isDrivingEventCode, in a form Realm's in-queries accept.
     */
    val dutyStatusCodes: Array<Int>
        get() = arrayOf(13, 12, 11, 14, 31, 32)

    fun sendUnsentEvents(context: Context) {
        val intent = Intent(context, SyncDataService::class.java)
        intent.action = "com.braneto.gooddeal.gps.ACTION_SEND_UNSENT_EVENTS"
        startSyncService(context, intent)
    }

    /**
     * Returns all status 3 duty-status events of the active user. The co-driver test reads the
     * preference keys directly, not through DriverSettingsStore, and the perspective defaults to
     * driver view when the key is absent.
     */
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
        query.equalTo("userId", driverId)
        query.`in`("eventType", dutyStatusCodes)
        query.equalTo("statusCode", 3)
        return query.findAll()
    }

// Helpers that start sync service actions, read recent and open logs from Realm,
// run an undispatched coroutine, and swap the driver and co-driver preferences.
    @JvmField
    var logCounter = 0

    fun sendUnsentFuelCosts(context: Context) {
        val sendUnsentFuelCostsIntent = Intent(context, SyncDataService::class.java)
        sendUnsentFuelCostsIntent.action = "com.braneto.gooddeal.gps.ACTION_SEND_UNSENT_FUEL_COSTS"
        startSyncService(context, sendUnsentFuelCostsIntent)
    }

    /**
     * Below API 31 (Build.VERSION_CODES.S) the result is always 0f. EdgeEffect.getDistance is only
     * reached on S and later.
     */
    fun getEdgePullDistance(effect: EdgeEffect): Float {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            effect.distance
        } else 0f
    }

    fun sendUnsentLogsForms(context: Context) {
        val sendUnsentLogsFormsIntent = Intent(context, SyncDataService::class.java)
        sendUnsentLogsFormsIntent.action = "com.braneto.gooddeal.gps.ACTION_SEND_UNSENT_LOGS_FORMS"
        startSyncService(context, sendUnsentLogsFormsIntent)
    }


    /**
     * Returns events, not logs: the active user's status 1 events of types 13, 31 and 32 that
     * started on or after midnight seven days back, are closed, and lack a location. A null realm
     * or no match gives an empty ArrayList instead of RealmResults.
     */
    fun getRecentLogs(context: Context, realm: Realm?): AbstractList<Event> {
        val currentDate = Date()
        val calendar = Calendar.getInstance()
        calendar.apply {
            time = currentDate
            // Goes back seven days and then truncates to midnight in the device's default zone.
            // For example, on a Wednesday at 15:30 the bound is the previous Wednesday at 00:00.
            add(Calendar.DAY_OF_YEAR, -7)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val beforeDate: Date = calendar.time
        val sharedPreferences = context.getSharedPreferences(
            "default_app_prefs",
            Context.MODE_PRIVATE
        )
        val coDriverToken = sharedPreferences.getString("co_driver_token", "")
        val coDriverUserId = sharedPreferences.getString("co_driver_user_id", "")
        val coDriverExists = !coDriverToken.isNullOrEmpty() && !coDriverUserId.isNullOrEmpty()

        var recordsResult: RealmResults<Event>? = null
        val driverViewPerspective = sharedPreferences.getBoolean("driver_view_perspective", true)
        val driverType = if (coDriverExists && !driverViewPerspective) {
            "co_driver"
        } else {
            "driver"
        }

        val finalUserId = if (driverType == "co_driver") {
            sharedPreferences.getString("co_driver_user_id", "")
        } else {
            sharedPreferences.getString("driver_user_id", "")
        }


        realm?.let { realmInstance ->
            val query = realmInstance.where(Event::class.java)
            query.equalTo("userId", finalUserId ?: "")
            query.equalTo("statusCode", 1)
            query.`in`("eventType", arrayOf<Int>(13, 31, 32))
            query.greaterThanOrEqualTo("startTime", beforeDate.time)
            // A closed event (endTime set) whose location is missing in any of the three ways
            query.notEqualTo("endTime", 0L)
            query.beginGroup()
            query.equalTo("latitude", "X")
            query.or()
            query.equalTo("longitude", "X")
            query.or()
            query.equalTo("textLoc", "")
            query.endGroup()
            // Sorted by start time, ascending, so the earliest event comes first.
            recordsResult = query.findAll().sort("startTime")
        }
        if (recordsResult != null && recordsResult!!.size > 0) {
            return recordsResult!!

        } else {
            return ArrayList()
        }
    }

    fun requestLogs(
        context: Context,
        afterDrvStop: Boolean,
        previousEvent: Int,
        enableLogsInCoDriver: Boolean
    ) {
        val requestLogsIntent = Intent(context, SyncDataService::class.java)
        requestLogsIntent.action = "com.braneto.gooddeal.gps.ACTION_GET_LOGS"
        requestLogsIntent.putExtra("com.braneto.gooddeal.gps.EXTRA_AFTER_DRV_STOP", afterDrvStop)
        requestLogsIntent.putExtra("com.braneto.gooddeal.gps.EXTRA_PREVIOUS_EVENT", previousEvent)
        requestLogsIntent.putExtra("com.braneto.gooddeal.gps.EXTRA_FOR_CO_DRIVER", enableLogsInCoDriver)
        startSyncService(context, requestLogsIntent)
    }

    /**
     * Runs block with owner as receiver and newCoroutine as completion, then settles the outcome
     * through newCoroutine.makeCompletingOnce. It returns COROUTINE_SUSPENDED whenever the result
     * is not yet final, and otherwise returns the unboxed value or throws.
     * kotlinx.coroutines declares these members internal, hence the suppression.
     */
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")
    fun runUndispatchedOrReturn(
        newCoroutine: kotlinx.coroutines.internal.ScopeCoroutine<Any?>,
        owner: kotlinx.coroutines.internal.ScopeCoroutine<Any?>,
        block: (kotlinx.coroutines.internal.ScopeCoroutine<Any?>, kotlin.coroutines.Continuation<Any?>) -> Any?
    ): Any? {
        // A throw from block is not rethrown here. It is wrapped so that it goes through
        // newCoroutine.makeCompletingOnce like any other result before the caller sees it.
        val result = try {
            block.invoke(owner, newCoroutine)
        } catch (e: Throwable) {
            kotlinx.coroutines.CompletedExceptionally(e, false)
        }
        // A block that suspended has produced no result yet, so makeCompletingOnce is skipped and the
        // marker goes straight back to the caller.
        return if (result === COROUTINE_SUSPENDED) {
            COROUTINE_SUSPENDED
        } else {
            val state = newCoroutine.makeCompletingOnce(result)
            // COMPLETING_WAITING_CHILDREN means the coroutine is still waiting, so the caller is told
            // it suspended even though block itself returned.
            if (state === kotlinx.coroutines.COMPLETING_WAITING_CHILDREN) {
                COROUTINE_SUSPENDED
            } else {
                // A wrapped failure, whether caught above or produced by makeCompletingOnce, surfaces as its
                // original cause rather than as the wrapper.
                if (state is kotlinx.coroutines.CompletedExceptionally) {
                    throw state.cause
                }
                // unboxState is an extension, which needs an import (not suppressible per function);
                // the job now holds state, and getCompletedInternal returns it unboxed.
                newCoroutine.getCompletedInternal()
            }
        }
    }

    /**
     * Returns one open status 1 duty-status event of the active user (endTime still 0), or null.
     * The query has no sort, so if several events match, nothing here fixes which one findFirst
     * yields.
     */
    fun findOpenLog(context: Context, realm: Realm): Event? {
        val sharedPreferences = context.getSharedPreferences(
            "default_app_prefs",
            Context.MODE_PRIVATE
        )

        // Retrieve values from SharedPreferences
        val coDriverToken = sharedPreferences.getString("co_driver_token", "")
        val coDriverUserId = sharedPreferences.getString("co_driver_user_id", "")
        val coDriverExists = !coDriverToken.isNullOrEmpty() && !coDriverUserId.isNullOrEmpty()

        val driverViewPerspective = sharedPreferences.getBoolean("driver_view_perspective", true)
        val driverType = if (coDriverExists && !driverViewPerspective) {
            "co_driver"
        } else {
            "driver"
        }
        val finalUserId = if (driverType == "co_driver") {
            sharedPreferences.getString("co_driver_user_id", "") ?: ""
        } else {
            sharedPreferences.getString("driver_user_id", "") ?: ""
        }

        return realm.where(Event::class.java).equalTo(
            "userId",
            finalUserId
        ).equalTo("statusCode", 1).equalTo(
            "endTime", 0L
        ).`in`("eventType", dutyStatusCodes).findFirst()

    }

    /**
     * Exchanges every listed driver_ key with its co_driver_ counterpart and resets the
     * perspective to driver view. All reads go to savedPreferences and all writes go to one
     * editor. An editor's changes are invisible to reads until apply, so each pair is read with
     * its old values. The single apply at the end publishes the whole swap at once.
     */
    fun swapDriverAndCoDriver(context: Context) {
        val savedPreferences = context.getSharedPreferences(
            "default_app_prefs",
            Context.MODE_PRIVATE
        )
        // Writing the perspective first is harmless: reads below still see stored values, and
        // after the swap the former co-driver's values sit under the driver keys.
        val edtSavedPrefs = savedPreferences?.edit()

        // Update `driver_view_perspective`
        edtSavedPrefs?.putBoolean("driver_view_perspective", true)

        // Swap driver and co_driver tokens
        val driverToken = savedPreferences?.getString("driver_token", "") ?: ""
        // Absent keys swap in the default passed to each getter, so a side that was never set
        // hands over an empty string, 0 or false.
        val coDriverToken = savedPreferences.getString("co_driver_token", "") ?: ""
        edtSavedPrefs?.putString("driver_token", coDriverToken)
        edtSavedPrefs?.putString("co_driver_token", driverToken)

        // Swap driver and co_driver user IDs
        val driverUserId = savedPreferences?.getString("driver_user_id", "") ?: ""
        val coDriverUserId = savedPreferences.getString("co_driver_user_id", "") ?: ""
        edtSavedPrefs?.putString("driver_user_id", coDriverUserId)
        edtSavedPrefs?.putString("co_driver_user_id", driverUserId)

        // Swap start_cycle_time
        val driverStartCycleTime = savedPreferences?.getLong("driver_start_cycle_time", 0L) ?: 0L
        val coDriverStartCycleTime =
            savedPreferences?.getLong("co_driver_start_cycle_time", 0L) ?: 0L
        edtSavedPrefs?.putLong("driver_start_cycle_time", coDriverStartCycleTime)
        edtSavedPrefs?.putLong("co_driver_start_cycle_time", driverStartCycleTime)

        // Swap driver/co_driver details
        val driverName = savedPreferences?.getString("driver_name", "") ?: ""
        val coDriverName = savedPreferences?.getString("co_driver_name", "") ?: ""
        edtSavedPrefs?.putString("driver_name", coDriverName)
        edtSavedPrefs?.putString("co_driver_name", driverName)

        val driverLastName = savedPreferences?.getString("driver_last_name", "") ?: ""
        val coDriverLastName = savedPreferences?.getString("co_driver_last_name", "") ?: ""
        edtSavedPrefs?.putString("driver_last_name", coDriverLastName)
        edtSavedPrefs?.putString("co_driver_last_name", driverLastName)

        val driverEmail = savedPreferences?.getString("driver_email", "") ?: ""
        val coDriverEmail = savedPreferences?.getString("co_driver_email", "") ?: ""
        edtSavedPrefs?.putString("driver_email", coDriverEmail)
        edtSavedPrefs?.putString("co_driver_email", driverEmail)

        val driverId = savedPreferences?.getString("driver_id", "") ?: ""
        val coDriverId = savedPreferences?.getString("co_driver_id", "") ?: ""
        edtSavedPrefs?.putString("driver_id", coDriverId)
        edtSavedPrefs?.putString("co_driver_id", driverId)

        val driverMobilePhone = savedPreferences?.getString("driver_mobile_phone", "") ?: ""
        val coDriverMobilePhone = savedPreferences?.getString("co_driver_mobile_phone", "") ?: ""
        edtSavedPrefs?.putString("driver_mobile_phone", coDriverMobilePhone)
        edtSavedPrefs?.putString("co_driver_mobile_phone", driverMobilePhone)

        // Swap licenses
        val driverLicenseNumber =
            savedPreferences?.getString("driver_license_number", "") ?: ""
        val coDriverLicenseNumber =
            savedPreferences?.getString("co_driver_license_number", "") ?: ""
        edtSavedPrefs?.putString("driver_license_number", coDriverLicenseNumber)
        edtSavedPrefs?.putString("co_driver_license_number", driverLicenseNumber)

        val driverLicenseState =
            savedPreferences?.getString("driver_license_state", "") ?: ""
        val coDriverLicenseState =
            savedPreferences?.getString("co_driver_license_state", "") ?: ""
        edtSavedPrefs?.putString("driver_license_state", coDriverLicenseState)
        edtSavedPrefs?.putString("co_driver_license_state", driverLicenseState)

        val driverLicenseCountry =
            savedPreferences?.getString("driver_license_country", "") ?: ""
        val coDriverLicenseCountry =
            savedPreferences?.getString("co_driver_license_country", "") ?: ""
        edtSavedPrefs?.putString("driver_license_country", coDriverLicenseCountry)
        edtSavedPrefs?.putString("co_driver_license_country", driverLicenseCountry)

        // Swap driver configurations
        val driverExempt =
            savedPreferences?.getString("driver_exempt_driver_configuration", "") ?: ""
        val coDriverExempt =
            savedPreferences?.getString("co_driver_exempt_driver_configuration", "") ?: ""
        edtSavedPrefs?.putString("driver_exempt_driver_configuration", coDriverExempt)
        edtSavedPrefs?.putString("co_driver_exempt_driver_configuration", driverExempt)

        // Swap signatures
        val driverLastSignature =
            savedPreferences?.getString("driver_last_signature", "") ?: ""
        val coDriverLastSignature =
            savedPreferences?.getString("co_driver_last_signature", "") ?: ""
        edtSavedPrefs?.putString("driver_last_signature", coDriverLastSignature)
        edtSavedPrefs?.putString("co_driver_last_signature", driverLastSignature)

        val driverLastSignatureUrl =
            savedPreferences?.getString("driver_last_signature_url", "") ?: ""
        val coDriverLastSignatureUrl =
            savedPreferences?.getString("co_driver_last_signature_url", "") ?: ""
        edtSavedPrefs?.putString("driver_last_signature_url", coDriverLastSignatureUrl)
        edtSavedPrefs?.putString("co_driver_last_signature_url", driverLastSignatureUrl)

        val driverLastSignatureName =
            savedPreferences?.getString("driver_last_signature_name", "") ?: ""
        val coDriverLastSignatureName =
            savedPreferences?.getString("co_driver_last_signature_name", "") ?: ""
        edtSavedPrefs?.putString("driver_last_signature_name", coDriverLastSignatureName)
        edtSavedPrefs?.putString("co_driver_last_signature_name", driverLastSignatureName)

        // Swap time zone
        val driverLogTimeZone = savedPreferences?.getString("driver_log_time_zone", "") ?: ""
        val coDriverLogTimeZone = savedPreferences?.getString("co_driver_log_time_zone", "") ?: ""
        edtSavedPrefs?.putString("driver_log_time_zone", coDriverLogTimeZone)
        edtSavedPrefs?.putString("co_driver_log_time_zone", driverLogTimeZone)


        // Swap log times and rules
        val driverLogCycleRule = savedPreferences?.getInt("driver_log_cycle_rule", 0) ?: 0
        val coDriverLogCycleRule = savedPreferences?.getInt("co_driver_log_cycle_rule", 0) ?: 0
        edtSavedPrefs?.putInt("driver_log_cycle_rule", coDriverLogCycleRule)
        edtSavedPrefs?.putInt("co_driver_log_cycle_rule", driverLogCycleRule)

        val driverLogCargoType = savedPreferences?.getInt("driver_log_cargo_type", 0) ?: 0
        val coDriverLogCargoType = savedPreferences?.getInt("co_driver_log_cargo_type", 0) ?: 0
        edtSavedPrefs?.putInt("driver_log_cargo_type", coDriverLogCargoType)
        edtSavedPrefs?.putInt("co_driver_log_cargo_type", driverLogCargoType)

        val driverLogRestart = savedPreferences?.getInt("driver_log_restart", 0) ?: 0
        val coDriverLogRestart = savedPreferences?.getInt("co_driver_log_restart", 0) ?: 0
        edtSavedPrefs?.putInt("driver_log_restart", coDriverLogRestart)
        edtSavedPrefs?.putInt("co_driver_log_restart", driverLogRestart)

        val driverLogRestBreak = savedPreferences?.getInt("driver_log_rest_break", 0) ?: 0
        val coDriverLogRestBreak = savedPreferences?.getInt("co_driver_log_rest_break", 0) ?: 0
        edtSavedPrefs?.putInt("driver_log_rest_break", coDriverLogRestBreak)
        edtSavedPrefs?.putInt("co_driver_log_rest_break", driverLogRestBreak)

        val driverLogHosAlert = savedPreferences?.getInt("driver_log_hos_alert", 0) ?: 0
        val coDriverLogHosAlert = savedPreferences?.getInt("co_driver_log_hos_alert", 0) ?: 0
        edtSavedPrefs?.putInt("driver_log_hos_alert", coDriverLogHosAlert)
        edtSavedPrefs?.putInt("co_driver_log_hos_alert", driverLogHosAlert)

        // Swap school and short haul exception
        val driverLogSchoolException =
            savedPreferences?.getBoolean("driver_log_school_exception_enabled", false) ?: false
        val coDriverLogSchoolException =
            savedPreferences?.getBoolean("co_driver_log_school_exception_enabled", false) ?: false
        edtSavedPrefs?.putBoolean(
            "driver_log_school_exception_enabled",
            coDriverLogSchoolException
        )
        edtSavedPrefs?.putBoolean(
            "co_driver_log_school_exception_enabled",
            driverLogSchoolException
        )

        val driverLogShortHaulException =
            savedPreferences?.getBoolean(
                "driver_log_short_haul_exception_enabled",
                false
            ) ?: false
        val coDriverLogShortHaulException =
            savedPreferences?.getBoolean(
                "co_driver_log_short_haul_exception_enabled",
                false
            ) ?: false
        edtSavedPrefs?.putBoolean(
            "driver_log_short_haul_exception_enabled",
            coDriverLogShortHaulException
        )
        edtSavedPrefs?.putBoolean(
            "co_driver_log_short_haul_exception_enabled",
            driverLogShortHaulException
        )

        val driverLogUseShortHaulException =
            savedPreferences?.getBoolean(
                "driver_log_use_short_haul_exception",
                false
            ) ?: false
        val coDriverLogUseShortHaulException =
            savedPreferences?.getBoolean(
                "co_driver_log_use_short_haul_exception",
                false
            ) ?: false
        edtSavedPrefs?.putBoolean(
            "driver_log_use_short_haul_exception",
            coDriverLogUseShortHaulException
        )
        edtSavedPrefs?.putBoolean(
            "co_driver_log_use_short_haul_exception",
            driverLogUseShortHaulException
        )

        val driverLogWaitingTimeException =
            savedPreferences?.getBoolean(
                "driver_log_waiting_time_exception_enabled",
                false
            ) ?: false
        val coDriverLogWaitingTimeException =
            savedPreferences?.getBoolean(
                "co_driver_log_waiting_time_exception_enabled",
                false
            ) ?: false
        edtSavedPrefs?.putBoolean(
            "driver_log_waiting_time_exception_enabled",
            coDriverLogWaitingTimeException
        )
        edtSavedPrefs?.putBoolean(
            "co_driver_log_waiting_time_exception_enabled",
            driverLogWaitingTimeException
        )

        // Adverse driving and change-settings default to true when absent, matching the defaults
        // resetCoDriverPrefs writes.
        val driverAdverseDrivingException =
            savedPreferences?.getBoolean(
                "driver_adverse_driving_exception_enabled",
                true
            ) ?: true
        val coDriverAdverseDrivingException =
            savedPreferences?.getBoolean(
                "co_driver_adverse_driving_exception_enabled",
                true
            ) ?: true
        edtSavedPrefs?.putBoolean(
            "driver_adverse_driving_exception_enabled",
            coDriverAdverseDrivingException
        )
        edtSavedPrefs?.putBoolean(
            "co_driver_adverse_driving_exception_enabled",
            driverAdverseDrivingException
        )


        // Swap odometer units and increments
        val driverLogOdometerUnits =
            savedPreferences?.getInt("driver_log_odometer_units", 0) ?: 0
        val coDriverLogOdometerUnits =
            savedPreferences?.getInt("co_driver_log_odometer_units", 0) ?: 0
        edtSavedPrefs?.putInt("driver_log_odometer_units", coDriverLogOdometerUnits)
        edtSavedPrefs?.putInt("co_driver_log_odometer_units", driverLogOdometerUnits)

        val driverLogIncrement = savedPreferences?.getInt("driver_log_increment", 0) ?: 0
        val coDriverLogIncrement = savedPreferences?.getInt("co_driver_log_increment", 0) ?: 0
        edtSavedPrefs?.putInt("driver_log_increment", coDriverLogIncrement)
        edtSavedPrefs?.putInt("co_driver_log_increment", driverLogIncrement)

        // Swap yard moves and personal conveyance
        val driverLogYardMovesEnabled =
            savedPreferences?.getBoolean("driver_log_yard_moves_enabled", false) ?: false
        val coDriverLogYardMovesEnabled =
            savedPreferences?.getBoolean("co_driver_log_yard_moves_enabled", false) ?: false
        edtSavedPrefs?.putBoolean("driver_log_yard_moves_enabled", coDriverLogYardMovesEnabled)
        edtSavedPrefs?.putBoolean("co_driver_log_yard_moves_enabled", driverLogYardMovesEnabled)

        val driverLogPersonalConveyance =
            savedPreferences?.getBoolean(
                "driver_log_personal_conveyance",
                false
            ) ?: false
        val coDriverLogPersonalConveyance =
            savedPreferences?.getBoolean(
                "co_driver_log_personal_conveyance",
                false
            ) ?: false
        edtSavedPrefs?.putBoolean(
            "driver_log_personal_conveyance",
            coDriverLogPersonalConveyance
        )
        edtSavedPrefs?.putBoolean(
            "co_driver_log_personal_conveyance",
            driverLogPersonalConveyance
        )

        // Swap driving privileges
        val driverReclassifyDrivingAllowed =
            savedPreferences?.getBoolean(
                "driver_reclassify_driving_allowed",
                false
            ) ?: false
        val coDriverReclassifyDrivingAllowed =
            savedPreferences?.getBoolean(
                "co_driver_reclassify_driving_allowed",
                false
            ) ?: false
        edtSavedPrefs?.putBoolean(
            "driver_reclassify_driving_allowed",
            coDriverReclassifyDrivingAllowed
        )
        edtSavedPrefs?.putBoolean(
            "co_driver_reclassify_driving_allowed",
            driverReclassifyDrivingAllowed
        )

        val driverChangeSettingsAllowed =
            savedPreferences?.getBoolean(
                "driver_change_settings_allowed",
                true
            ) ?: true
        val coDriverChangeSettingsAllowed =
            savedPreferences?.getBoolean(
                "co_driver_change_settings_allowed",
                true
            ) ?: true
        edtSavedPrefs?.putBoolean(
            "driver_change_settings_allowed",
            coDriverChangeSettingsAllowed
        )
        edtSavedPrefs?.putBoolean(
            "co_driver_change_settings_allowed",
            driverChangeSettingsAllowed
        )

        val driverEditLogsAllowed =
            savedPreferences?.getBoolean("driver_edit_logs_allowed", false) ?: false
        val coDriverEditLogsAllowed =
            savedPreferences?.getBoolean("co_driver_edit_logs_allowed", false) ?: false
        edtSavedPrefs?.putBoolean("driver_edit_logs_allowed", coDriverEditLogsAllowed)
        edtSavedPrefs?.putBoolean("co_driver_edit_logs_allowed", driverEditLogsAllowed)

        val driverSendLogsAllowed =
            savedPreferences?.getBoolean("driver_send_logs_allowed", false) ?: false
        val coDriverSendLogsAllowed =
            savedPreferences?.getBoolean("co_driver_send_logs_allowed", false) ?: false
        edtSavedPrefs?.putBoolean("driver_send_logs_allowed", coDriverSendLogsAllowed)
        edtSavedPrefs?.putBoolean("co_driver_send_logs_allowed", driverSendLogsAllowed)

        // Swap number of logs and ELD compliance
        val driverNumberOfLogs =
            savedPreferences?.getInt("driver_number_of_logs", 0) ?: 0
        val coDriverNumberOfLogs =
            savedPreferences?.getInt("co_driver_number_of_logs", 0) ?: 0
        edtSavedPrefs?.putInt("driver_number_of_logs", coDriverNumberOfLogs)
        edtSavedPrefs?.putInt("co_driver_number_of_logs", driverNumberOfLogs)

        val driverEldCompliant =
            savedPreferences?.getBoolean("driver_eld_compliant", false) ?: false
        val coDriverEldCompliant =
            savedPreferences?.getBoolean("co_driver_eld_compliant", false) ?: false
        edtSavedPrefs?.putBoolean("driver_eld_compliant", coDriverEldCompliant)
        edtSavedPrefs?.putBoolean("co_driver_eld_compliant", driverEldCompliant)

        // Swap special driving and event types
        val driverSpecialDrivingCategory =
            savedPreferences?.getInt("driver_special_driving_category", 0)
                ?: 0
        val coDriverSpecialDrivingCategory =
            savedPreferences?.getInt("co_driver_special_driving_category", 0)
                ?: 0
        edtSavedPrefs?.putInt(
            "driver_special_driving_category",
            coDriverSpecialDrivingCategory
        )
        edtSavedPrefs?.putInt(
            "co_driver_special_driving_category",
            driverSpecialDrivingCategory
        )

        val driverEventType = savedPreferences?.getInt("driver_event_type", 0) ?: 0
        val coDriverEventType = savedPreferences?.getInt("co_driver_event_type", 0) ?: 0
        edtSavedPrefs?.putInt("driver_event_type", coDriverEventType)
        edtSavedPrefs?.putInt("co_driver_event_type", driverEventType)

        // Swap duty status times and approvals
        val driverLastTimeDutyStatusChanged =
            savedPreferences?.getLong(
                "driver_last_time_duty_status_changed",
                0L
            )
                ?: 0L
        val coDriverLastTimeDutyStatusChanged =
            savedPreferences?.getLong(
                "co_driver_last_time_duty_status_changed",
                0L
            )
                ?: 0L
        edtSavedPrefs?.putLong(
            "driver_last_time_duty_status_changed",
            coDriverLastTimeDutyStatusChanged
        )
        edtSavedPrefs?.putLong(
            "co_driver_last_time_duty_status_changed",
            driverLastTimeDutyStatusChanged
        )

        val driverUseWaitingTime =
            savedPreferences?.getBoolean("driver_use_waiting_time", false) ?: false
        val coDriverUseWaitingTime =
            savedPreferences?.getBoolean("co_driver_use_waiting_time", false) ?: false
        edtSavedPrefs?.putBoolean("driver_use_waiting_time", coDriverUseWaitingTime)
        edtSavedPrefs?.putBoolean("co_driver_use_waiting_time", driverUseWaitingTime)


        // getStringSet may return the preference's own set instance. Here each set is only handed
        // to putStringSet for the other key and is never modified.
        val driverApproveRejectEditedLogsFlags =
            savedPreferences?.getStringSet(
                "driver_approve_reject_edited_logs_flags",
                HashSet()
            )
                ?: HashSet()
        val coDriverApproveRejectEditedLogsFlags =
            savedPreferences?.getStringSet(
                "co_driver_approve_reject_edited_logs_flags",
                HashSet()
            )
                ?: HashSet()
        edtSavedPrefs?.putStringSet(
            "driver_approve_reject_edited_logs_flags",
            coDriverApproveRejectEditedLogsFlags
        )
        edtSavedPrefs?.putStringSet(
            "co_driver_approve_reject_edited_logs_flags",
            driverApproveRejectEditedLogsFlags
        )

        val driverApproveRejectEditedLogsIds =
            savedPreferences?.getStringSet(
                "driver_approve_reject_edited_logs_ids",
                HashSet()
            )
                ?: HashSet()
        val coDriverApproveRejectEditedLogsIds =
            savedPreferences?.getStringSet(
                "co_driver_approve_reject_edited_logs_ids",
                HashSet()
            )
                ?: HashSet()
        edtSavedPrefs?.putStringSet(
            "driver_approve_reject_edited_logs_ids",
            coDriverApproveRejectEditedLogsIds
        )
        edtSavedPrefs?.putStringSet(
            "co_driver_approve_reject_edited_logs_ids",
            driverApproveRejectEditedLogsIds
        )

        // Apply changes
        edtSavedPrefs?.apply()
    }

@JvmField
var cachedMethod: Method? = null

/**
 * Returns the greatest event, under Event's own compareTo, among the log's events with codes 41 to
 * 49. It returns null when log is null or nothing matches. The type is read through
 * RealmHelper.getEventAt, while the event added is taken from eventsOrNew at the same index.
 */
fun findLastEventOfType(log: LogBase?): Event? {
    val list = ArrayList<Event>()
    if (log?.eventsOrNew != null && log.eventsOrNew.size > 0) {
        val size = log.eventsOrNew.size
        for (i in 0 until size) {
            if (log.eventsOrNew[i] != null && isCodeBetween41And49((RealmHelper.getEventAt(log, i) as Event).eventType)) {
                list.add(log.eventsOrNew[i]!!)
            }
        }
    }
    // Sorts ascending by Event's natural order, so the last element is the greatest.
    Collections.sort(list)
    return if (log != null && list.size > 0) list[list.size - 1] else null
}

/**
 * Finds one status 1 type 73 event with diagnostic code "3" for the active user that started on or
 * after midnight seven days back. Returns null when realm is null or nothing matches.
 * collectEventModels builds a new one through createCheckEventModel only when this returns null.
 */
fun findRecentEventType73(context: Context, realm: Realm?): Event? {
    val date = Date()
    val calendar = Calendar.getInstance()
    calendar.time = date
    calendar.add(Calendar.DAY_OF_YEAR, -7)
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    val weekAgo = calendar.time
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
    val coDriverToken = sharedPreferences.getString("co_driver_token", "")
    // The co-driver's id is used while a co-driver is signed in and the co-driver perspective is shown
    val userId = (if ((coDriverToken ?: "").length > 0
        && (sharedPreferences.getString("co_driver_user_id", "") ?: "").length > 0
        && !sharedPreferences.getBoolean("driver_view_perspective", true)
    ) {
        sharedPreferences.getString("co_driver_user_id", "")
    } else {
        sharedPreferences.getString("driver_user_id", "")
    }) ?: ""
    val event: Event?
    if (realm != null) {
        val query = realm.where(Event::class.java)
        query.equalTo("userId", userId)
        query.equalTo("statusCode", 1)
        query.equalTo("eventType", 73)
        query.equalTo("diagnosticCode", "3")
        query.greaterThanOrEqualTo("startTime", weekAgo.time)
        event = query.findFirst()
    } else {
        event = null
    }
    return event
}

/**
 * Builds a new instance of model's original class over the row at rowKey and passes it, together
 * with model, to updateEmbeddedObject. The true flag and the empty list, map and set are passed as
 * they stand.
 */
fun refreshRealmObject(realm: Realm, model: RealmModel, rowKey: Long) {
    val mediator = realm.configuration.i
    val originalModelClass =
        Util.getOriginalModelClass(model.javaClass)
    val schema = realm.schema
    mediator.updateEmbeddedObject(
        realm,
        model,
        mediator.newInstance(
            originalModelClass,
            realm,
            schema.f(originalModelClass).getUncheckedRow(rowKey),
            schema.b(originalModelClass),
            true,
            Collections.emptyList()
        ),
        HashMap(),
        Collections.emptySet()
    )
}

/**
 * Runs the same query as getRecentLogs, but over all six duty-status codes instead of 13, 31 and
 * 32. Returns an empty ArrayList when realm is null or nothing matches.
 */
fun findRecentEventsList(
    context: Context,
    realm: Realm?
): AbstractList<Event> {
    val date = Date()
    val calendar = Calendar.getInstance()
    calendar.time = date
    calendar.add(Calendar.DAY_OF_YEAR, -7)
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    val weekAgo = calendar.time
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
    val coDriverToken = sharedPreferences.getString("co_driver_token", "")
    // The co-driver's id is used while a co-driver is signed in and the co-driver perspective is shown
    val userId = (if ((coDriverToken ?: "").length > 0
        && (sharedPreferences.getString("co_driver_user_id", "") ?: "").length > 0
        && !sharedPreferences.getBoolean("driver_view_perspective", true)
    ) {
        sharedPreferences.getString("co_driver_user_id", "")
    } else {
        sharedPreferences.getString("driver_user_id", "")
    }) ?: ""
    var resultSet: AbstractList<Event>? = null
    if (realm != null) {
        val query = realm.where(Event::class.java)
        query.equalTo("userId", userId)
        query.equalTo("statusCode", 1)
        query.`in`("eventType", dutyStatusCodes)
        query.greaterThanOrEqualTo("startTime", weekAgo.time)
        val endTime: Long? = 0L
        // Closed events only: they carry their duration (an open one's endTime is 0)
        query.notEqualTo("endTime", endTime)
        query.beginGroup()
        query.equalTo("latitude", "X")
        query.or()
        query.equalTo("longitude", "X")
        query.or()
        query.equalTo("textLoc", "")
        query.endGroup()
        resultSet = query.findAll().sort("startTime")
    }
    return if (resultSet != null && resultSet.size > 0) resultSet else ArrayList<Event>()
}

/**
 * Works like findRecentEventType73, but for type 71 with diagnostic code "L", the kind
 * createEventLog writes. collectEventModels creates one only when this returns null.
 */
fun findRecentEventType71(context: Context, realm: Realm?): Event? {
    val date = Date()
    val calendar = Calendar.getInstance()
    calendar.time = date
    calendar.add(Calendar.DAY_OF_YEAR, -7)
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    val weekAgo = calendar.time
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE)
    val coDriverToken = sharedPreferences.getString("co_driver_token", "")
    // The co-driver's id is used while a co-driver is signed in and the co-driver perspective is shown
    val userId = (if ((coDriverToken ?: "").length > 0
        && (sharedPreferences.getString("co_driver_user_id", "") ?: "").length > 0
        && !sharedPreferences.getBoolean("driver_view_perspective", true)
    ) {
        sharedPreferences.getString("co_driver_user_id", "")
    } else {
        sharedPreferences.getString("driver_user_id", "")
    }) ?: ""
    val event: Event?
    if (realm != null) {
        val query = realm.where(Event::class.java)
        query.equalTo("userId", userId)
        query.equalTo("statusCode", 1)
        query.equalTo("eventType", 71)
        query.equalTo("diagnosticCode", "L")
        query.greaterThanOrEqualTo("startTime", weekAgo.time)
        event = query.findFirst()
    } else {
        event = null
    }
    return event
}

/**
 * Throwable.addSuppressed throws IllegalArgumentException for self-suppression, so a throwable is
 * never added to itself.
 */
fun addSuppressedException(
    throwable: Throwable,
    exception: Throwable
) {
    if (throwable !== exception) {
        throwable.addSuppressed(
            exception
        )
    }
}

/**
 * Lowers alertTimerA by one alert step and returns it, never below 0. The step comes from
 * driver_log_hos_alert, read even when a co-driver is active: 2 gives 15, 3 gives 30, 4 gives 45,
 * and anything else, including the default 1, gives 60. For example, with the timer at 20 and
 * setting 3, 20 - 30 = -10 is stored and returned as 0.
 */
fun getAlertRemainingA(context: Context): Int {
    alertTimerA = alertTimerA - when (context.getSharedPreferences(
        "default_app_prefs",
        0
    ).getInt("driver_log_hos_alert", 1)) {
        2 -> 15
        3 -> 30
        4 -> 45
        else -> 60
    }
    if (alertTimerA < 0) {
        alertTimerA = 0
    }
    return alertTimerA
}

/**
 * Appends one checksum record for the event at index, or nothing when index is past the end of the
 * list. The record is "1", prefix, the date and time of time, the event's odometer, engine hours,
 * latitude and longitude, its vehicle position and driverId. The parts are joined with no
 * separators.
 */
fun appendEventRecord(
    sb: StringBuilder,
    index: Int,
    prefix: String,
    time: Long,
    allDutyStatusEvents: ArrayList<Event>,
    log: LogBase,
    driverId: String
) = with(sb) {
    if (index < allDutyStatusEvents.size) {
        append("1")
        append(prefix)
        dstStartDates
        append(
            RealmHelper.formatLogDate(
                log,
                "log.timeZone",
                time,
                "MMddyy"
            )
        )
        append(
            formatDate(
                time,
                "HHmmss",
                log.timeZone
            )
        )
        append(allDutyStatusEvents[index].readOdometer())
        append(allDutyStatusEvents[index].readTotalEngineHours())
        append(allDutyStatusEvents[index].readLatitude())
        append(allDutyStatusEvents[index].readLongitude())
        // Appends every 1-based position whose vehicle matches. The loop has no break, so a
        // vehicle listed at positions 1 and 3 appends "13". "1" is appended when nothing matches
        // or the list is empty.
        if (log.vehiclesOrNew != null && log.vehiclesOrNew.size > 0) {
            val size = log.vehiclesOrNew.size
            var found = false
            for (vehicleIndex in 0 until size) {
                if (log.vehiclesOrNew[vehicleIndex] != null &&
                    allDutyStatusEvents[index].idVehicle == (RealmHelper.getVehicleAt(log, vehicleIndex) as LogEntry).idVehicle
                ) {
                    append(vehicleIndex + 1)
                    found = true
                }
            }
            if (!found) {
                append("1")
            }
        } else {
            append("1")
        }
        append(driverId)
    }
}

/**
 * Applies the same step rule as getAlertRemainingA, using the same preference, to alertTimerB.
 */
fun getAlertRemainingB(context: Context): Int {
    alertTimerB = alertTimerB - when (context.getSharedPreferences(
        "default_app_prefs",
        0
    ).getInt("driver_log_hos_alert", 1)) {
        2 -> 15
        3 -> 30
        4 -> 45
        else -> 60
    }
    if (alertTimerB < 0) {
        alertTimerB = 0
    }
    return alertTimerB
}

/**
 * Uses the same record layout as appendEventRecord, but for lastEvent and with no index check, so
 * a record is always appended.
 */
fun appendLastEventRecord(
    sb: StringBuilder,
    lastEvent: Event,
    prefix: String,
    time: Long,
    log: LogBase,
    driverId: String
): Unit = with(sb) {
    append("1")
    append(prefix)
    dstStartDates
    append(
        RealmHelper.formatLogDate(
            log,
            "log.timeZone",
            time,
            "MMddyy"
        )
    )
    append(
        formatDate(
            time,
            "HHmmss",
            log.timeZone
        )
    )
    append(lastEvent.readOdometer())
    append(lastEvent.readTotalEngineHours())
    append(lastEvent.readLatitude())
    append(lastEvent.readLongitude())
    if (log.vehiclesOrNew != null && log.vehiclesOrNew.size > 0) {
        val size = log.vehiclesOrNew.size
        var found = false
        for (index in 0 until size) {
            if (log.vehiclesOrNew[index] != null &&
                lastEvent.idVehicle == (RealmHelper.getVehicleAt(log, index) as LogEntry).idVehicle
            ) {
                append(index + 1)
                found = true
            }
        }
        if (!found) {
            append("1")
        }
    } else {
        append("1")
    }
    append(driverId)
}

/**
 * Applies the same step rule as getAlertRemainingA, but lowers and returns alertTimerD.
 */
fun getAlertRemainingC(context: Context): Int {
    alertTimerD = alertTimerD - when (context.getSharedPreferences(
        "default_app_prefs",
        0
    ).getInt("driver_log_hos_alert", 1)) {
        2 -> 15
        3 -> 30
        4 -> 45
        else -> 60
    }
    if (alertTimerD < 0) {
        alertTimerD = 0
    }
    return alertTimerD
}

/**
 * Wraps and mutates an existing icon on every call. A null or non-stateful list is applied as it
 * is, so a null list removes the tint. A stateful list is resolved once against the merged layout
 * and button states and applied as a single color. A non-null mode sets the tint mode. A null icon
 * is left alone.
 */
fun tintCheckableButton(
    layout: TextInputLayout,
    checkableImageButton: CheckableImageButton,
    colorStateList: ColorStateList?,
    mode: PorterDuff.Mode?
) = with(layout) {
    var drawable: Drawable? = checkableImageButton.getDrawable()
    if (drawable != null) {
        drawable = DrawableCompat.wrap(drawable).mutate()
        if (colorStateList == null || !colorStateList.isStateful) {
            DrawableCompat.setTintList(drawable, colorStateList)
        } else {
            // Combine the layout's state with the button's own state to pick the tint
            val drawableState = this.drawableState
            val drawableState2 = checkableImageButton.getDrawableState()
            val copyOf = Arrays.copyOf(drawableState, drawableState.size + drawableState2.size)
            System.arraycopy(
                drawableState2,
                0,
                copyOf,
                drawableState.size,
                drawableState2.size
            )
            DrawableCompat.setTintList(
                drawable,
                ColorStateList.valueOf(
                    colorStateList.getColorForState(
                        copyOf,
                        colorStateList.defaultColor
                    )
                )
            )
        }
        if (mode != null) {
            DrawableCompat.setTintMode(drawable, mode)
        }
    }
    // Only a different object is set. When wrap returned the same drawable, or there was none, the
    // button already shows it.
    if (checkableImageButton.getDrawable() !== drawable) {
        checkableImageButton.setImageDrawable(drawable)
    }
}

fun getAlertRemainingD(context: Context): Int {
    alertTimerC = alertTimerC - when (context.getSharedPreferences(
        "default_app_prefs",
        0
    ).getInt("driver_log_hos_alert", 1)) {
        2 -> 15
        3 -> 30
        4 -> 45
        else -> 60
    }
    if (alertTimerC < 0) {
        alertTimerC = 0
    }
    return alertTimerC
}

// Writes the entries in [fromIndex, toIndex), which are sorted and share their first `depth` bytes,
// into buffer as a byte trie; offset is where buffer starts in the whole output.
fun encodeSortedTree(
    offset: Long,
    buffer: Buffer,
    depth: Int,
    entries: List<ByteString>,
    fromIndex: Int,
    toIndex: Int,
    values: List<Int>
) {
    // The precondition loop checks the whole range before anything is written, so a bad call
    // leaves buffer unchanged.
    var from = fromIndex
    // An empty range is rejected. Every entry must be at least depth bytes long, because all of
    // them share their first depth bytes.
    require(from < toIndex)
    for (index in from until toIndex) {
        require(entries[index].size >= depth)
    }
    var first = entries[from]
    val last = entries[toIndex - 1]
    val prefixValue: Int
    // An entry that ends exactly at depth sorts first in its range. Its value becomes the node's
    // prefix value and it leaves the range; otherwise the prefix value is -1.
    if (depth == first.size) {
        prefixValue = values[from]
        from++
        first = entries[from]
    } else {
        prefixValue = -1
    }
    // If the entries differ at depth, a select node is written. Otherwise the code falls through
    // to a scan node for their common run of bytes.
    if (first[depth] != last[depth]) {
        // Counts the distinct bytes at depth. Sorting makes equal bytes adjacent, so each change
        // adds one: bytes a, a, b, c give 3.
        var runCount = 1
        for (index in from + 1 until toIndex) {
            if (entries[index - 1][depth] != entries[index][depth]) {
                runCount++
            }
        }
        // Each node writes runCount, prefixValue, runCount key bytes and runCount slots, so its
        // children start runCount * 2 + 2 slots past its own start. With runCount 3, buffer.size / 4
        // at 10 and offset 100, childOffset is 6 + 112 = 118.
        val childOffset = runCount * 2 + (buffer.size / 4 + offset + 2)
        buffer.writeInt(runCount)
        buffer.writeInt(prefixValue)
        // Writes each distinct byte once, as an unsigned value from 0 to 255, in the same order as
        // the slots that follow.
        for (index in from until toIndex) {
            val value = entries[index][depth]
            if (index == from || value != entries[index - 1][depth]) {
                buffer.writeInt(value.toInt() and 0xff)
            }
        }
        // Children are built in a separate buffer, so each child's position can be computed before
        // the children are appended after this node's slots.
        val child = Buffer()
        var rangeStart = from
        while (rangeStart < toIndex) {
            val value = entries[rangeStart][depth]
            var rangeEnd = toIndex
            for (index in rangeStart + 1 until toIndex) {
                if (value != entries[index][depth]) {
                    rangeEnd = index
                    break
                }
            }
            // A single entry that ends right after this byte stores its value directly, as a
            // non-negative slot. Any other range stores a negative pointer to a child node at
            // child.size / 4 + childOffset.
            if (rangeStart + 1 == rangeEnd && depth + 1 == entries[rangeStart].size) {
                buffer.writeInt(values[rangeStart])
            } else {
                // For example, with childOffset 118 and 8 ints already in child, the slot holds
                // -126.
                buffer.writeInt((child.size / 4 + childOffset).toInt() * -1)
                encodeSortedTree(childOffset, child, depth + 1, entries, rangeStart, rangeEnd, values)
            }
            rangeStart = rangeEnd
        }
        // The children follow the node's own ints, which is exactly where childOffset points.
        buffer.writeAll(child)
        return
    }
    // Finds the length of the byte run shared by first and last from depth onward. Entries are
    // sorted, so every entry between them shares it too. For "abc" and "abd" at depth 0, the run
    // is "ab", with length 2.
    val min = Math.min(first.size, last.size)
    var prefixLength = 0
    var position = depth
    while (position < min && first[position] == last[position]) {
        prefixLength++
        position++
    }
    // A scan node holds prefixLength, the prefix value, prefixLength bytes and one slot, so its
    // child starts prefixLength + 3 ints after the node's start. With an empty buffer, offset 0
    // and length 2, that gives 5.
    val childOffset = buffer.size / 4 + offset + 2 + prefixLength + 1L
    // Negative counts mark scan nodes; positive counts mark select nodes.
    buffer.writeInt(-prefixLength)
    buffer.writeInt(prefixValue)
    val prefixEnd = depth + prefixLength
    for (index in depth until prefixEnd) {
        buffer.writeInt(first[index].toInt() and 0xff)
    }
    // A range of one entry must end exactly after the shared run. Its value fills the slot, and no
    // child is written.
    if (from + 1 == toIndex) {
        check(prefixEnd == entries[from].size)
        buffer.writeInt(values[from])
        return
    }
    val child = Buffer()
    // child is still empty here, so the pointer is simply -childOffset.
    buffer.writeInt((child.size / 4 + childOffset).toInt() * -1)
    encodeSortedTree(childOffset, child, prefixEnd, entries, from, toIndex, values)
    buffer.writeAll(child)
}

/**
 * Each byte becomes two lowercase hex digits. Formatter treats a negative byte as unsigned, so 10
 * gives "0a" and -1 gives "ff". The builder is sized for exactly two characters per byte.
 */
fun toHexString(bytes: ByteArray): String = with(bytes) {
    val builder = StringBuilder(size * 2)
    for (index in indices) {
        builder.append(String.format("%02x", this[index]))
    }
    builder.toString()
}

    /**
     * Minutes counted toward the next required break. computeRemainingTime resets it to detectTime
     * * 60 after 30 minutes without driving and lowers it by driving minutes. getAlertRemainingA
     * steps it down.
     */
    @JvmField
    var alertTimerA = 0

    /**
     * Minutes left in the cycle: cycle hours times 60, minus the on-duty and driving minutes
     * computeRemainingTime sums over the scanned logs.
     */
    @JvmField
    var alertTimerB = 0

    /**
     * Minutes left in the shift window: maxHoursOn minus the shift's elapsed time, with the break
     * and stored-time adjustments made in computeRemainingTime.
     */
    @JvmField
    var alertTimerC = 0

    /**
     * Minutes of driving left in the shift: the driving limit minus shift driving, or 0 when
     * d_2.f0 is nonzero for the newest log.
     */
    @JvmField
    var alertTimerD = 0

    /**
     * Recomputes the four alertTimer fields, in minutes, for the active identity. Fixed limits
     * (break threshold, driving, window, cycle) come from the cycle rule and cargo type. A day
     * loop sums cycle time, a scan of recent events finds the shift start, and a second scan sums
     * shift time. The results are then capped against each other. Index 0 of allLogsInCycle is the
     * newest log, as resetCounters sorts it.
     */
    @JvmStatic
    fun computeRemainingTime(context: Context, realm: Realm, allLogsInCycle: RealmResults<LogBase>, driverId: String) {
        val driverSettingsHelper = DriverSettingsStore(context)
        // Starts as the driver's log time zone, even for a co-driver, and is replaced by each
        // processed log's zone in the day loop. The last log processed decides the zone used
        // afterwards.
        var timeZoneToUse = driverSettingsHelper.getDriverLogTimeZone()
        val cycleUsed: Int
        // cycleUsed holds the current event type. It later decides whether the ongoing status
        // counts as a break.
        if (driverSettingsHelper.getCoDriverToken().isNotEmpty() && driverSettingsHelper.getCoDriverUserId().isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective()) {
            cycleUsed = driverSettingsHelper.getCoDriverEventType()
        } else {
            cycleUsed = driverSettingsHelper.getDriverEventType()
        }

        //  Hours of driving after which a break is required (0 when none is)
        val detectTime: Int
        if (driverSettingsHelper.getCoDriverToken().isNotEmpty() && driverSettingsHelper.getCoDriverUserId().isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective()) {
            val cycle = driverSettingsHelper.getCoDriverLogCycleRule()
            val orientationType = driverSettingsHelper.getCoDriverLogCargoType()
            val statusDutyBreak = driverSettingsHelper.getCoDriverLogRestBreak()

            // Rules 1, 2, 8 and 9 need a break after 8 hours unless the cargo type or the rest
            // break setting is 2. Rules 3 to 7 and 10 never need one. Any other rule needs one
            // after 8 hours.
            val usesCargoBreakRule = cycle == 1 || cycle == 2 || cycle == 8 || cycle == 9

            detectTime = if (usesCargoBreakRule) {
                if (orientationType == 2 || statusDutyBreak == 2) 0 else 8
            } else if (cycle == 3 || cycle == 4 || cycle == 5 || cycle == 6 || cycle == 10 || cycle == 7) {
                0
            } else {
                8
            }
        } else {
            val cycle = driverSettingsHelper.getDriverLogCycleRule()
            val orientationType = driverSettingsHelper.getDriverLogCargoType()
            val statusDutyBreak = driverSettingsHelper.getDriverLogRestBreak()

            val usesCargoBreakRule = cycle == 1 || cycle == 2 || cycle == 8 || cycle == 9

            detectTime = if (usesCargoBreakRule) {
                if (orientationType == 2 || statusDutyBreak == 2) 0 else 8
            } else if (cycle == 3 || cycle == 4 || cycle == 5 || cycle == 6 || cycle == 10 || cycle == 7) {
                0
            } else {
                8
            }
        }

        var maxDrivingTime: Int

        //  Time allows driving
        if (driverSettingsHelper.getCoDriverToken().isNotEmpty() && driverSettingsHelper.getCoDriverUserId().isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective()) {
            var logCycleRule = driverSettingsHelper.getCoDriverLogCycleRule()
            val logCargoType = driverSettingsHelper.getCoDriverLogCargoType()

            // Driving limit in hours. Rules 1 and 2 give 11, or 10 for cargo type 2. Rules 3 and 4
            // give 13. Rules 5, 6, 8 and 9 give 15. Rule 7 gives 12. Rule 10 gives 12, or 10 for
            // cargo type 2. Any other rule gives 11.
            maxDrivingTime = if (logCycleRule == 1
                || logCycleRule == 2
            ) {
                if (logCargoType == 2) 10 else 11
            } else if (logCycleRule == 3
                || logCycleRule == 4
            ) {
                13
            } else if (logCycleRule == 5
                || logCycleRule == 6
            ) {
                15
            } else if (logCycleRule == 7) {
                12
            } else if (logCycleRule == 8
                || logCycleRule == 9
            ) {
                15
            } else {
                if (logCycleRule != 10) 11 else if (logCargoType == 2) 10 else 12
            }
        } else {
            var logCycleRule = driverSettingsHelper.getDriverLogCycleRule()
            val logCargoType = driverSettingsHelper.getDriverLogCargoType()

            maxDrivingTime =
                if (logCycleRule == 1 || logCycleRule == 2) {
                    if (logCargoType == 2) 10 else 11
                } else if (logCycleRule == 3 || logCycleRule == 4) {
                    13
                } else if (logCycleRule == 5 || logCycleRule == 6) {
                    15
                } else if (logCycleRule == 7) {
                    12
                } else if (logCycleRule == 8
                    || logCycleRule == 9
                ) {
                    15
                } else {
                    if (logCycleRule != 10) 11 else if (logCargoType == 2) 10 else 12
                }
        }

        var maxHoursOn: Int

        //  Time allows on duty
        if (driverSettingsHelper.getCoDriverToken().isNotEmpty() && driverSettingsHelper.getCoDriverUserId().isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective()) {
            var logCycleRule = driverSettingsHelper.getCoDriverLogCycleRule()
            val logCargoType = driverSettingsHelper.getCoDriverLogCargoType()

            // Window in hours. Rules 1 and 2 give 14, or 15 for cargo type 2. Rules 3 and 4 give
            // 14. Rules 5 and 6 give 18. Rule 7 gives 15, rule 8 gives 20 and rule 9 gives 30.
            // Rule 10 gives 16, or 15 for cargo type 2. Any other rule gives 14.
            if (logCycleRule == 1 || logCycleRule == 2) {
                maxHoursOn = if (logCargoType == 2) 15 else 14
            } else if (logCycleRule == 3 || logCycleRule == 4) {
                maxHoursOn = 14
            } else if (logCycleRule == 5 || logCycleRule == 6) {
                maxHoursOn = 18
            } else if (logCycleRule == 7) {
                maxHoursOn = 15
            } else if (logCycleRule == 8) {
                maxHoursOn = 20
            } else if (logCycleRule == 9) {
                maxHoursOn = 30
            } else if (logCycleRule == 10) {
                maxHoursOn = if (logCargoType == 2) 15 else 16
            } else {
                maxHoursOn = 14
            }
        } else {
            var logCycleRule = driverSettingsHelper.getDriverLogCycleRule()
            val logCargoType = driverSettingsHelper.getDriverLogCargoType()

            maxHoursOn = if (logCycleRule == 1 || logCycleRule == 2) {
                if (logCargoType == 2) 15 else 14
            } else if (logCycleRule == 3 || logCycleRule == 4) {
                14
            } else if (logCycleRule == 5 || logCycleRule == 6) {
                18
            } else if (logCycleRule == 7) {
                15
            } else if (logCycleRule == 8) {
                20
            } else if (logCycleRule == 9) {
                30
            } else if (logCycleRule == 10) {
                if (logCargoType == 2) 15 else 16
            } else {
                14
            }
        }

        val cycleAvailable: Int
        var logCycleRule: Int

        //  Cycle limit in hours
        if (driverSettingsHelper.getCoDriverToken().isNotEmpty() && driverSettingsHelper.getCoDriverUserId().isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective()) {
            logCycleRule = driverSettingsHelper.getCoDriverLogCycleRule()
            // The last test passes for every rule except 1 to 6, 9 and 10. Those rules get 70
            // hours, and only 9 and 10 reach the final 80.
            cycleAvailable = if (logCycleRule == 1) {
                60
            } else if (logCycleRule == 2
                || logCycleRule == 3
            ) {
                70
            } else if (logCycleRule == 4) {
                120
            } else if (logCycleRule == 5) {
                80
            } else if (logCycleRule == 6) {
                120
            } else if (logCycleRule == 7 || logCycleRule == 8
                || logCycleRule != 9 && logCycleRule != 10
            ) {
                70
            } else {
                80
            }
        } else {
            logCycleRule = driverSettingsHelper.getDriverLogCycleRule()
            cycleAvailable = if (logCycleRule == 1) {
                60
            } else if (logCycleRule == 2 || logCycleRule == 3) {
                70
            } else if (logCycleRule == 4) {
                120
            } else if (logCycleRule == 5) {
                80
            } else if (logCycleRule == 6) {
                120
            } else if (logCycleRule == 7 || logCycleRule == 8
                || logCycleRule != 9 && logCycleRule != 10
            ) {
                70
            } else {
                80
            }
        }

        //  Start of the current cycle
        val startTimeOfCycle: Long
        if (driverSettingsHelper.getCoDriverToken().isNotEmpty() && driverSettingsHelper.getCoDriverUserId().isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective()) {
            startTimeOfCycle = driverSettingsHelper.coDriverStartCycleTime
        } else {
            startTimeOfCycle = driverSettingsHelper.driverStartCycleTime
        }

        //  Cargo type
        var orientationType: Int
        if (driverSettingsHelper.getCoDriverToken().isNotEmpty() && driverSettingsHelper.getCoDriverUserId().isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective()) {
            orientationType = driverSettingsHelper.getCoDriverLogCargoType()
        } else {
            orientationType = driverSettingsHelper.getDriverLogCargoType()
        }

        //  Cycle rule
        if (driverSettingsHelper.getCoDriverToken().isNotEmpty() && driverSettingsHelper.getCoDriverUserId().isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective()) {
            logCycleRule = driverSettingsHelper.getCoDriverLogCycleRule()
        } else {
            logCycleRule = driverSettingsHelper.getDriverLogCycleRule()
        }

        // The window widens by 2 hours when the short-haul exception is in use, otherwise by 1
        // hour when the school exception is enabled, never by both. For the co-driver the
        // short-haul flag comes straight from preferences.
        if (driverSettingsHelper.getCoDriverToken().isNotEmpty() && driverSettingsHelper.getCoDriverUserId().isNotEmpty() && !driverSettingsHelper.isDriverViewPerspective()) {
            // The co-driver short-haul flag is read straight from preferences, defaulting to
            // false.
            val coDriverLogUseShortHaulException = context.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE).getBoolean("co_driver_log_use_short_haul_exception", false)
            if (coDriverLogUseShortHaulException) {
                maxHoursOn += 2
            } else {
                if (driverSettingsHelper.isCoDriverLogSchoolExceptionEnabled()) {
                    maxHoursOn++
                }
            }
        } else {
            if (driverSettingsHelper.isDriverLogUseShortHaulException()) {
                maxHoursOn += 2
            } else {
                if (driverSettingsHelper.isDriverLogSchoolExceptionEnabled()) {
                    maxHoursOn++
                }
            }
        }
        // From here on, maxHoursOn is in minutes. For example, rule 1 and cargo 0 with the school
        // exception give (14 + 1) * 60 = 900.
        maxHoursOn *= 60

        // Only the newest log's driving extension counts. It adds 2 hours before the conversion,
        // so rule 1 with cargo type 2 gives (10 + 2) * 60 = 720.
        if (!allLogsInCycle.isEmpty() && allLogsInCycle.get(0) != null) {
            if (allLogsInCycle.get(0)!!.hasDrivingExtension()) {
                maxDrivingTime += 2
            }
        }
        maxDrivingTime *= 60

        // Holds the length of the current non-working stretch in minutes. It is set only when an
        // open pending event is found, and stays 0 otherwise.
        var nrOfLimitSevenDays = 0
        val tripDrivingTimeWithoutBreak: Int

        // The cycle totals, drivingTime and onDutyTime, span the scanned logs. The shift totals
        // cover only the events since the shift start found later.
        var drivingTime = 0
        var onDutyTime = 0
        var shiftDrivingTime = 0
        var shiftOnDutyTime = 0

        // With no logs, every total stays 0 and only the fixed limits shape the timers.
        if (allLogsInCycle.size != 0) {
            // At most as many logs as c_2.O returns for the rule are scanned, starting from index
            // 0.
            val nrOfCurrentDay = Math.min(allLogsInCycle.size, c_2.O(logCycleRule))

            var temporaryLastEvent: Long

            for (i in 0..(nrOfCurrentDay - 1)) {
                if (allLogsInCycle.get(i) != null) {
                    timeZoneToUse = allLogsInCycle.get(i)!!.timeZone

                    val pendingEvents = getPendingEvents(allLogsInCycle.get(i)!!.eventsOrNew)
                    // temporaryLastEvent keeps the first pending event's start, and stays 0 for a
                    // log with none. It later measures the carry-over from the day's start to that
                    // event.
                    temporaryLastEvent = 0L
                    if (pendingEvents.size > 0) {
                        temporaryLastEvent = pendingEvents.get(0).readStartTime()
                        for (j in 0..(pendingEvents.size - 1)) {
                            // An open event (endTime 0) is the current status. For it, the code
                            // measures how long the current stretch has lasted since the latest
                            // 13, 14 or 32 event.
                            if (pendingEvents.get(j).readEndTime() == 0L) {
                                // Open event: walk back to where the current period began
                                var lastStartTimeOrNew = pendingEvents.get(j).readStartTime()
                                // sleeperAndDrivingTemp sums the minutes taken from the older log.
                                // drivingTemp sums runs of codeOf(2) minutes, and a run under 420
                                // minutes (7 hours) is dropped when another type interrupts it.
                                var sleeperAndDrivingTemp = 0
                                var drivingTemp = 0
                                if (j > 0) {
                                    // Walks backwards from the event before the open one. A 13, 14
                                    // or 32 event stops the walk, leaving lastStartTimeOrNew at
                                    // the stretch's start. The event directly before the open one
                                    // is never added to drivingTemp.
                                    for (z in j - 1 downTo -1 + 1) {
                                        if (isPrimaryDutyCode(pendingEvents.get(z).readEventType())) {
                                            break
                                        }
                                        lastStartTimeOrNew = pendingEvents.get(z).readStartTime()
                                        if (z != j - 1 && (pendingEvents.get(z).readEventType() == RealmHelper.codeOf(2))) {
                                            drivingTemp += pendingEvents.get(z).readDuration()
                                        } else {
                                            if (drivingTemp < 420) {
                                                drivingTemp = 0
                                            }
                                        }
                                        // When the walk reaches this log's first event, it
                                        // continues into the next log in the list, from that log's
                                        // last event backwards, and again stops at 13, 14 or 32.
                                        if (z == 0) {
                                            if (i + 1 < allLogsInCycle.size) {
                                                val sevenDaysPendingEvents = getPendingEvents(allLogsInCycle.get(i + 1)!!.eventsOrNew)
                                                if (sevenDaysPendingEvents.size > 0) {
                                                    for (v in sevenDaysPendingEvents.size - 1 downTo -1 + 1) {
                                                        val modeAndStatus = sevenDaysPendingEvents.get(v).readEventType()
                                                        if (modeAndStatus == 13 || modeAndStatus == 14 || modeAndStatus == 32) {
                                                            break
                                                        }
                                                        if ((sevenDaysPendingEvents.get(v).readEventType() == RealmHelper.codeOf(2))) {
                                                            drivingTemp += sevenDaysPendingEvents.get(v).readDuration()
                                                        } else {
                                                            if (drivingTemp < 420) {
                                                                drivingTemp = 0
                                                            }
                                                        }
                                                        sleeperAndDrivingTemp += sevenDaysPendingEvents.get(v).readDuration()
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // The open event is the log's first pending event, so the walk
                                    // starts directly in the next log.
                                    if (i + 1 < allLogsInCycle.size) {
                                        val sevenDaysPendingEvents = getPendingEvents(allLogsInCycle.get(i + 1)!!.eventsOrNew)
                                        if (sevenDaysPendingEvents.size > 0) {
                                            for (v in sevenDaysPendingEvents.size - 1 downTo -1 + 1) {
                                                val modeAndStatus = sevenDaysPendingEvents.get(v).readEventType()
                                                if (modeAndStatus == 13 || modeAndStatus == 14 || modeAndStatus == 32) {
                                                    break
                                                }

                                                if ((sevenDaysPendingEvents.get(v).readEventType() == RealmHelper.codeOf(2))) {
                                                    drivingTemp += sevenDaysPendingEvents.get(v).readDuration()
                                                } else {
                                                    if (drivingTemp < 420) {
                                                        drivingTemp = 0
                                                    }
                                                }
                                                sleeperAndDrivingTemp += sevenDaysPendingEvents.get(v).readDuration()
                                            }
                                        }
                                    }
                                }
                                // Minutes since the stretch began, plus the older log's minutes,
                                // minus a run of at least 420. For example, a start 120 minutes
                                // ago with 500 older minutes, 450 of them in one codeOf(2) run,
                                // gives 120 + 500 - 450 = 170.
                                nrOfLimitSevenDays = (System.currentTimeMillis() - lastStartTimeOrNew).toInt() / (60 * 1000) + sleeperAndDrivingTemp
                                if (drivingTemp >= 420) {
                                    nrOfLimitSevenDays -= drivingTemp
                                }
                            }

                            val eventType = pendingEvents.get(j).readEventType()
                            // Types 14 and 32 add to the cycle's on-duty minutes. An open one
                            // counts the minutes since its start, a closed one its stored
                            // duration, and a closed one that started before the cycle start is
                            // skipped.
                            if (eventType == 14 || eventType == 32) {
                                var duration = 0
                                duration = if (pendingEvents.get(j).readEndTime() == 0L) {
                                    (System.currentTimeMillis() - pendingEvents.get(j).readStartTime()).toInt() / (60 * 1000)
                                } else {
                                    if (pendingEvents.get(j).readStartTime() < startTimeOfCycle) {
                                        continue
                                    }
                                    pendingEvents.get(j).readDuration()
                                }
                                onDutyTime += duration
                            } else {
                                // Events of the type RealmHelper.codeOf(3) returns add to the
                                // cycle's driving minutes, under the same rules for open and
                                // closed events.
                                if ((pendingEvents.get(j).readEventType() == RealmHelper.codeOf(3))) {
                                    var duration = 0
                                    duration = if (pendingEvents.get(j).readEndTime() == 0L) {
                                        (System.currentTimeMillis() - pendingEvents.get(j).readStartTime()).toInt() / (60 * 1000)
                                    } else {
                                        if (pendingEvents.get(j).readStartTime() < startTimeOfCycle) {
                                            continue
                                        }
                                        pendingEvents.get(j).readDuration()
                                    }
                                    drivingTime += duration
                                }
                            }
                        }
                    }

                    // A log whose first pending event starts at 12:00 AM in its zone has nothing
                    // carried over, so the carry-over step below is skipped.
                    if (pendingEvents.size > 0) {
                        if (TimeZoneUtils.formatTime12h(pendingEvents.get(0).readStartTime(), timeZoneToUse) == "12:00 AM") {
                            continue
                        }
                    }

                    // The status carried over from the previous day counts up to the first event of this day
                    if (allLogsInCycle.get(i)!!.getLastIdEventOrNew() != 0L) {
                        // The carried-over event is fetched by the log's last id through d_2.W. A
                        // null result skips the step.
                        val pendingEvent = d_2.W(
                            allLogsInCycle.get(i)!!.getLastIdEventOrNew(),
                            realm
                        )

                        if (pendingEvent != null) {
                            if (pendingEvent.readEventType() == RealmHelper.codeOf(3)) {
                                val tempDrivingTime: Int
                                // Carry-over minutes run from the start of the log's day to its
                                // first pending event, so a first event at 06:30 adds 390. An
                                // older log (i above 0) with no pending events adds a full day of
                                // 1440 and moves on. The newest log without events uses
                                // TimeZoneUtils.getMinutesSinceMidnight(0L, timeZoneToUse).
                                tempDrivingTime = if (temporaryLastEvent == 0L) {
                                    if (i != 0) {
                                        drivingTime += 24 * 60
                                        continue
                                    } else {
                                        TimeZoneUtils.getMinutesSinceMidnight(0L, timeZoneToUse)
                                    }
                                } else {
                                    (temporaryLastEvent - TimeZoneUtils.getStartOfDay(
                                        temporaryLastEvent,
                                        timeZoneToUse
                                    )).toInt() / (60 * 1000)
                                }
                                drivingTime += tempDrivingTime
                            } else {
                                val pendingEventType = pendingEvent.readEventType()
                                if (pendingEventType == 14 || pendingEventType == 32) {
                                    val tempOnDutyTime: Int
                                    tempOnDutyTime = if (temporaryLastEvent == 0L) {
                                        if (i != 0) {
                                            onDutyTime += 24 * 60
                                            continue
                                        } else {
                                            TimeZoneUtils.getMinutesSinceMidnight(0L, timeZoneToUse)
                                        }
                                    } else {
                                        (temporaryLastEvent
                                                - TimeZoneUtils.getStartOfDay(temporaryLastEvent, timeZoneToUse)).toInt() / (60 * 1000)
                                    }
                                    onDutyTime += tempOnDutyTime
                                }
                            }
                        }
                    }
                }
            }

            // tripDrivingTimeWithoutBreak is 1 when the cargo type equals the DebugLog.getDutyCode
            // value for 12 or for 11. It enables the split-break handling in the scan below.
            if (orientationType == DebugLog.getDutyCode(12) || orientationType == DebugLog.getDutyCode(11)) {
                tripDrivingTimeWithoutBreak = 1
            } else {
                tripDrivingTimeWithoutBreak = 0
            }

            //  Events of the last 60 hours
            var storeTypeForCurrentCycleDate = d_2.X(realm, driverId, System.currentTimeMillis() - 216000000)
            // The scan below runs over the d_2.X result starting 216,000,000 ms back. It decides
            // whether a shift is running (breakEnabled 1) and when it began (shiftStartTime).
            var breakEnabled: Int
            var shiftStartTime: Long
            if (storeTypeForCurrentCycleDate.size > 0) {
                // Split-break state. splitBreakTaken and breakPairComplete track the two parts,
                // and endOfLongBreak and endOfShortBreak record their end times.
                // counterDrivingBreakReference holds the minutes of codeOf(2) runs of at least
                // 420.
                var splitBreakTaken = false
                breakEnabled = 0
                var counterDrivingBreakReference = 0
                var nonDrivingBreak = 0
                var drivingBreak = 0
                var permittedDrivingReferenceTime = 0
                var shortBreakPending = false
                var shortBreakDuration = 0
                var breakPairComplete = false
                var longBreakFirst = false
                var lastShortBreakDuration = 0
                var lastLongBreakDuration = 0
                var pendingShortBreakDuration = 0
                shiftStartTime = 0L
                var idCurrentDrivingBreak = 0L
                var endOfLongBreak = 0L
                var endOfShortBreak = 0L

                for (j in 0..(storeTypeForCurrentCycleDate.size - 1)) {
                    if (storeTypeForCurrentCycleDate.get(j) == null) continue
                    var duration = storeTypeForCurrentCycleDate.get(j)!!.readDuration()
                    // An open event counts the minutes from its start to now, instead of its
                    // stored duration.
                    if (storeTypeForCurrentCycleDate.get(j)!!.readEndTime() == 0L) {
                        duration =
                            (System.currentTimeMillis() - storeTypeForCurrentCycleDate.get(j)!!
                                .readStartTime()).toInt() / (60 * 1000)
                    }

                    val eventType = storeTypeForCurrentCycleDate.get(j)!!.readEventType()
                    // Types other than 11, 12 and 31, and any event seen before a shift has
                    // started, take the first branch. Only 11, 12 and 31 inside a running shift
                    // count as break time.
                    if (eventType != 11 && eventType != 12 && eventType != 31 || breakEnabled == 0) {
                        // Only driving and on-duty events start the shift and end a running break
                        val workType = storeTypeForCurrentCycleDate.get(j)!!.readEventType()
                        if (workType != 14 && workType != 32) {
                            if (storeTypeForCurrentCycleDate.get(j)!!
                                    .readEventType() != RealmHelper.codeOf(3)
                            ) {
                                continue
                            }
                        }
                        // The first working event after a reset sets shiftStartTime. Later working
                        // events leave it alone, but each one zeroes the running break counters.
                        if (breakEnabled == 0) {
                            shiftStartTime = storeTypeForCurrentCycleDate.get(j)!!.readStartTime()
                            breakEnabled = 1
                        }
                        nonDrivingBreak = 0
                        drivingBreak = 0
                        permittedDrivingReferenceTime = 0
                    } else {
                        // This branch only sees types 11, 12 and 31, so the codeOf(2) and
                        // codeOf(1) tests below can match only when those calls return one of
                        // these codes. breakEnabled is set only by an earlier event, so j is at
                        // least 1 and get(j - 1) stays in range.
                        nonDrivingBreak += duration
                        drivingBreak += duration
                        if (storeTypeForCurrentCycleDate.get(j)!!
                                .readEventType() == RealmHelper.codeOf(2)
                        ) {
                            permittedDrivingReferenceTime += duration
                            // Within a run of equal types, a total of at least 420 minutes feeds
                            // counterDrivingBreakReference. At the run's last event, with
                            // tripDrivingTimeWithoutBreak set, the counter is overwritten with the
                            // run total.
                            if ((storeTypeForCurrentCycleDate.get(j)!!
                                    .readEventType() == storeTypeForCurrentCycleDate.get(j - 1)!!
                                    .readEventType())
                            ) {
                                if (permittedDrivingReferenceTime >= 420) {
                                    counterDrivingBreakReference += permittedDrivingReferenceTime
                                    if (!(j < storeTypeForCurrentCycleDate.size - 1
                                                && storeTypeForCurrentCycleDate.get(j)!!
                                            .readEventType() == storeTypeForCurrentCycleDate.get(j + 1)!!
                                            .readEventType())
                                    ) {
                                        if (tripDrivingTimeWithoutBreak != 0
                                            && permittedDrivingReferenceTime >= 420
                                        ) {
                                            counterDrivingBreakReference =
                                                permittedDrivingReferenceTime
                                        }
                                    }
                                }
                            } else {
                                // A single event whose type differs from the previous one counts
                                // only when it alone lasts 420 minutes or more.
                                if (duration >= 420) {
                                    counterDrivingBreakReference += duration
                                }
                            }
                            idCurrentDrivingBreak =
                                storeTypeForCurrentCycleDate.get(j)!!.readIdEvent()
                        } else {
                            if (storeTypeForCurrentCycleDate.get(j)!!
                                    .readEventType() == RealmHelper.codeOf(1)
                            ) {
                                // A codeOf(1) event directly after a codeOf(2) event takes the
                                // counted long rest out of drivingBreak, when drivingBreak exceeds
                                // it and is still under 600. For example, drivingBreak 550 with a
                                // counter of 450 becomes 100.
                                if (storeTypeForCurrentCycleDate.get(j - 1)!!
                                        .readEventType() == RealmHelper.codeOf(2)
                                    && counterDrivingBreakReference != 0
                                    && counterDrivingBreakReference >= 420
                                    && drivingBreak > counterDrivingBreakReference
                                    && drivingBreak < 600
                                ) {
                                    drivingBreak -= counterDrivingBreakReference
                                }
                            }

                            permittedDrivingReferenceTime = 0
                        }

                        // Split sleeper pairing, checked at the last event of a run of equal types
                        run splitCheck@{
                            if (j < storeTypeForCurrentCycleDate.size - 1) {
                                if (storeTypeForCurrentCycleDate.get(j)!!
                                        .readEventType() == storeTypeForCurrentCycleDate.get(j + 1)!!
                                        .readEventType()
                                ) {
                                    return@splitCheck
                                }
                            }
                            // With tripDrivingTimeWithoutBreak set, a run of 420 or more minutes
                            // has one of two outcomes. If splitBreakTaken is already true, the run
                            // closes a pair: its end goes into endOfShortBreak and longBreakFirst
                            // is set. Otherwise its end goes into endOfLongBreak, and
                            // splitBreakTaken is usually set.
                            if (tripDrivingTimeWithoutBreak != 0 && permittedDrivingReferenceTime >= 420) {
                                if (splitBreakTaken) {
                                    endOfShortBreak = storeTypeForCurrentCycleDate.get(j)!!
                                        .readEndTime()
                                    counterDrivingBreakReference = permittedDrivingReferenceTime
                                    lastLongBreakDuration = counterDrivingBreakReference
                                    breakPairComplete = true
                                    longBreakFirst = true
                                } else {
                                    if (shortBreakPending && (counterDrivingBreakReference == 0 || counterDrivingBreakReference + shortBreakDuration < 600)) {
                                        if (counterDrivingBreakReference + shortBreakDuration < 600 && breakPairComplete && !splitBreakTaken && shortBreakDuration != 0) {
                                            if (counterDrivingBreakReference >= 420) {
                                                splitBreakTaken = true
                                            }
                                            shortBreakPending = false
                                            breakPairComplete = false
                                        }
                                    } else {
                                        splitBreakTaken = true
                                    }
                                    endOfLongBreak =
                                        storeTypeForCurrentCycleDate.get(j)!!.readEndTime()
                                    lastLongBreakDuration = permittedDrivingReferenceTime
                                }
                            } else if (tripDrivingTimeWithoutBreak != 0 && drivingBreak >= 120) {
                                // A stretch of at least 120 minutes is judged as a short part only
                                // when no codeOf(2) or codeOf(1) event follows it directly, and it
                                // is not the same run already used as the current long part.
                                if (j > 0) {
                                    val previousIndex = j - 1
                                    if (storeTypeForCurrentCycleDate.get(previousIndex)!!
                                            .readEventType() == RealmHelper.codeOf(2)
                                    ) {
                                        if ((storeTypeForCurrentCycleDate.get(previousIndex)!!
                                                .readEventType() == storeTypeForCurrentCycleDate.get(j)!!
                                                .readEventType()) && splitBreakTaken
                                        ) {
                                            if (idCurrentDrivingBreak == storeTypeForCurrentCycleDate.get(
                                                    previousIndex
                                                )!!.readIdEvent()
                                            ) {
                                                return@splitCheck
                                            }
                                        }
                                    }
                                }

                                if (j < storeTypeForCurrentCycleDate.size - 1) {
                                    val nextIndex = j + 1
                                    if (storeTypeForCurrentCycleDate.get(nextIndex)!!
                                            .readEventType() == RealmHelper.codeOf(2)
                                    ) {
                                        return@splitCheck
                                    }
                                    if (storeTypeForCurrentCycleDate.get(nextIndex)!!
                                            .readEventType() == RealmHelper.codeOf(1)
                                    ) {
                                        return@splitCheck
                                    }
                                }

                                // Before any long part exists, a short part stays pending while it
                                // and the counted rest together stay within 600 minutes. A
                                // combined 600 or more clears the counter and marks the pair
                                // complete instead.
                                if (!splitBreakTaken) {
                                    if (breakPairComplete) {
                                        if (!splitBreakTaken && lastShortBreakDuration != 0 && pendingShortBreakDuration != 0) {
                                            pendingShortBreakDuration = 0
                                        }
                                    } else if (lastLongBreakDuration == 0 && counterDrivingBreakReference + drivingBreak <= 600) {
                                        shortBreakPending = true
                                    }
                                }

                                if (!shortBreakPending) {
                                    if (counterDrivingBreakReference + drivingBreak >= 600) {
                                        counterDrivingBreakReference = 0
                                        breakPairComplete = true
                                    }
                                } else {
                                    pendingShortBreakDuration = drivingBreak
                                    shortBreakPending = true
                                    breakPairComplete = true
                                }
                                endOfShortBreak = storeTypeForCurrentCycleDate.get(j)!!
                                    .readEndTime()
                                shortBreakDuration = drivingBreak
                                lastShortBreakDuration = shortBreakDuration
                            }
                        }

                        // A non-working stretch of at least the c_2.M value for the rule and cargo
                        // type ends the shift. Every counter clears, and the next working event
                        // starts a new shift.
                        if (nonDrivingBreak >= c_2.M(logCycleRule, orientationType)) {
                            splitBreakTaken = false
                            breakEnabled = 0
                            counterDrivingBreakReference = 0
                            nonDrivingBreak = 0
                            drivingBreak = 0
                            permittedDrivingReferenceTime = 0
                            shortBreakPending = false
                            shortBreakDuration = 0
                            breakPairComplete = false
                            lastShortBreakDuration = 0
                            lastLongBreakDuration = 0
                            pendingShortBreakDuration = 0
                            endOfLongBreak = 0L
                            endOfShortBreak = 0L
                        } else if (breakPairComplete && splitBreakTaken) {
                            // Both parts of a split break are done: the shift restarts at the end of one of them
                            val newLongBreakEnd: Long
                            // The new shift start is read from endOfLongBreak before that field is
                            // overwritten. In the pending-short case, the two ends trade places:
                            // with a long end at 08:00 and a short end at 14:00, the shift starts
                            // at 14:00 and endOfLongBreak returns to 08:00.
                            if (!shortBreakPending) {
                                if (longBreakFirst) {
                                    newLongBreakEnd = endOfShortBreak
                                    shortBreakPending = false
                                    splitBreakTaken = true
                                    shortBreakDuration = 0
                                    breakPairComplete = false
                                    longBreakFirst = false
                                } else {
                                    newLongBreakEnd = endOfLongBreak
                                    shortBreakPending = true
                                    splitBreakTaken = false
                                    lastLongBreakDuration = 0
                                }
                            } else {
                                newLongBreakEnd = endOfLongBreak
                                endOfLongBreak = endOfShortBreak
                                shortBreakPending = false
                                breakPairComplete = false
                            }
                            shiftStartTime = endOfLongBreak
                            endOfLongBreak = newLongBreakEnd
                        } else if (j < storeTypeForCurrentCycleDate.size - 1) {
                            // This branch handles the newest log's carried-over event when
                            // RealmHelper.isSameDayLogTime is false for the next event's start. A
                            // following working event then clears the break counters. A following
                            // 11, 12 or 31 event adds its minutes past midnight to drivingBreak,
                            // which may end the shift.
                            val idEvent = storeTypeForCurrentCycleDate.get(j)!!.readIdEvent()
                            if (allLogsInCycle.get(0)!!.getLastIdEventOrNew() != 0L && idEvent == allLogsInCycle.get(0)!!.getLastIdEventOrNew()
                                && j < storeTypeForCurrentCycleDate.size - 1
                            ) {
                                val nextIndex = j + 1
                                val nextStartTime = storeTypeForCurrentCycleDate.get(nextIndex)!!
                                    .readStartTime()
                                if ((!(RealmHelper.isSameDayLogTime(
                                        (allLogsInCycle.get(0))!!,
                                        "allLogsInCycle[0]!!.timeZone",
                                        nextStartTime,
                                        "12:00 AM"
                                    )))
                                ) {
                                    val nextEventType = storeTypeForCurrentCycleDate.get(nextIndex)!!
                                        .readEventType()
                                    if (nextEventType != 11 && nextEventType != 12 && nextEventType != 31) {
                                        if (!splitBreakTaken) {
                                            permittedDrivingReferenceTime = 0
                                        }

                                        if (!splitBreakTaken) {
                                            counterDrivingBreakReference = 0
                                        }

                                        drivingBreak = 0
                                    } else {
                                        drivingBreak = TimeZoneUtils.getMinutesSinceMidnight(
                                            storeTypeForCurrentCycleDate.get(nextIndex)!!
                                                .readStartTime(), timeZoneToUse
                                        ) + drivingBreak
                                        if (breakPairComplete && splitBreakTaken || drivingBreak >= c_2.M(
                                                logCycleRule,
                                                orientationType
                                            )
                                        ) {
                                            splitBreakTaken = false
                                            breakEnabled = 0
                                            drivingBreak = 0
                                            permittedDrivingReferenceTime = 0
                                            shortBreakDuration = 0
                                            breakPairComplete = false
                                            lastLongBreakDuration = 0
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                breakEnabled = 0
                shiftStartTime = 0L
            }

            // While a shift is running, shift totals are recounted from the stored last shift
            // start when one exists, otherwise from the shiftStartTime found above.
            if (breakEnabled != 0) {
                val dataForMovementLastSavedUpdate = if (driverSettingsHelper.getLastStartShiftTime() != 0L) driverSettingsHelper.getLastStartShiftTime() else shiftStartTime

                storeTypeForCurrentCycleDate =
                    d_2.X(realm, driverId, dataForMovementLastSavedUpdate)
                if ((storeTypeForCurrentCycleDate.size > 0)) {
                    shiftDrivingTime = 0
                    shiftOnDutyTime = 0
                    var onDutyTimeSmall = 0
                    // Types 14, 32, 11, 12, 31 and codeOf(3) all add to shiftOnDutyTime, so it
                    // measures elapsed window time. Only codeOf(3) events add to shiftDrivingTime
                    // and lower alertTimerA.
                    for (y in 0..(storeTypeForCurrentCycleDate.size - 1)) {
                        if (storeTypeForCurrentCycleDate.get(y) == null) continue
                        var duration = 0
                        duration = if ((storeTypeForCurrentCycleDate.get(y)!!.readEndTime() == 0L)) {
                            (System.currentTimeMillis() - storeTypeForCurrentCycleDate.get(y)!!
                                .readStartTime()).toInt() / (60 * 1000)
                        } else {
                            storeTypeForCurrentCycleDate.get(y)!!.readDuration()
                        }

                        val eventType = storeTypeForCurrentCycleDate.get(y)!!.readEventType()
                        if (eventType == 14 || eventType == 32) {
                            shiftOnDutyTime += duration
                            onDutyTimeSmall += duration
                            // For the previous day's last event, the gap from midnight to the next
                            // event's start is added on top of its duration. When it is the last
                            // event, the DateUtils value for 0L is added instead.
                            // lastIdEvent 0 means no carried event (as in the cycle loop above), so a
                            // not yet sent event, whose idEvent is still 0, is not taken for it.
                            if (allLogsInCycle.get(0)!!.getLastIdEventOrNew() != 0L && storeTypeForCurrentCycleDate.get(y)!!.readIdEvent()
                                == allLogsInCycle.get(0)!!.getLastIdEventOrNew()
                            ) {
                                if (y < storeTypeForCurrentCycleDate.size - 1) {
                                    if ((RealmHelper.isSameDayLogTime(
                                            allLogsInCycle.get(0)!!,
                                            "allLogsInCycle[0]!!.timeZone",
                                            storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                            "12:00 AM"
                                        ))
                                    ) {
                                    } else {
                                        shiftOnDutyTime += TimeZoneUtils.getMinutesSinceMidnight(
                                            storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                            timeZoneToUse
                                        )
                                    }
                                } else {
                                    shiftOnDutyTime += TimeZoneUtils.getMinutesSinceMidnight(
                                        0L,
                                        timeZoneToUse
                                    )
                                }
                            }

                            // alertTimerA is not set at the start of this method; it keeps its
                            // earlier value until 30 minutes of non-driving time since the last
                            // codeOf(3) event reset it to detectTime * 60. That is 480 for
                            // detectTime 8.
                            if (onDutyTimeSmall >= 30) {
                                alertTimerA = detectTime * 60
                            }
                        } else {
                            if (storeTypeForCurrentCycleDate.get(y)!!
                                    .readEventType() == RealmHelper.codeOf(3)
                            ) {
                                shiftDrivingTime += duration
                                shiftOnDutyTime += duration
                                alertTimerA -= duration
                                if (allLogsInCycle.get(0)!!.getLastIdEventOrNew() != 0L && storeTypeForCurrentCycleDate.get(y)!!.readIdEvent()
                                    == allLogsInCycle.get(0)!!.getLastIdEventOrNew()
                                ) {
                                    if (y < storeTypeForCurrentCycleDate.size - 1) {
                                        if ((RealmHelper.isSameDayLogTime(
                                                allLogsInCycle.get(0)!!,
                                                "allLogsInCycle[0]!!.timeZone",
                                                storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                                "12:00 AM"
                                            ))
                                        ) {
                                        } else {
                                            shiftDrivingTime += TimeZoneUtils.getMinutesSinceMidnight(
                                                storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                                timeZoneToUse
                                            )
                                            shiftOnDutyTime += TimeZoneUtils.getMinutesSinceMidnight(
                                                storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                                timeZoneToUse
                                            )
                                            alertTimerA -= TimeZoneUtils.getMinutesSinceMidnight(
                                                storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                                timeZoneToUse
                                            )
                                        }
                                    } else {
                                        shiftDrivingTime += TimeZoneUtils.getMinutesSinceMidnight(0L, timeZoneToUse)
                                        shiftOnDutyTime += TimeZoneUtils.getMinutesSinceMidnight(0L, timeZoneToUse)
                                        alertTimerA -= TimeZoneUtils.getMinutesSinceMidnight(0L, timeZoneToUse)
                                    }
                                }
                                // A driving event restarts the count of non-driving minutes toward
                                // the 30-minute reset.
                                onDutyTimeSmall = 0
                            } else {
                                val offDutyType = storeTypeForCurrentCycleDate.get(y)!!.readEventType()
                                if (offDutyType == 11 || offDutyType == 12 || offDutyType == 31) {
                                    shiftOnDutyTime += duration
                                    onDutyTimeSmall += duration
                                    if (allLogsInCycle.get(0)!!.getLastIdEventOrNew() != 0L && storeTypeForCurrentCycleDate.get(y)!!.readIdEvent()
                                        == allLogsInCycle.get(0)!!.getLastIdEventOrNew()
                                    ) {
                                        if (y < storeTypeForCurrentCycleDate.size - 1) {
                                            if ((RealmHelper.isSameDayLogTime(
                                                    allLogsInCycle.get(0)!!,
                                                    "allLogsInCycle[0]!!.timeZone",
                                                    storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                                    "12:00 AM"
                                                ))
                                            ) {
                                            } else {
                                                shiftOnDutyTime += TimeZoneUtils.getMinutesSinceMidnight(
                                                    storeTypeForCurrentCycleDate.get(y + 1)!!.readStartTime(),
                                                    timeZoneToUse
                                                )
                                            }
                                        } else {
                                            shiftOnDutyTime += TimeZoneUtils.getMinutesSinceMidnight(
                                                0L,
                                                timeZoneToUse
                                            )
                                        }
                                    }

                                    if ((onDutyTimeSmall >= 30)) {
                                        alertTimerA = detectTime * 60
                                    }
                                }
                            }
                        }
                    }
                } else {
                    shiftDrivingTime = 0
                    shiftOnDutyTime = 0
                }
            } else {
                shiftDrivingTime = 0
                shiftOnDutyTime = 0
            }
        } else {
            shiftDrivingTime = 0
            shiftOnDutyTime = 0
            drivingTime = 0
            onDutyTime = 0
            nrOfLimitSevenDays = 0
        }

        // Cycle minutes left. For example, 70 hours with 1,500 on-duty and 2,100 driving minutes
        // gives 4,200 - 3,600 = 600.
        alertTimerB = cycleAvailable * 60 - (onDutyTime + drivingTime)
        var isTypeOffOn = false

        if (cycleUsed == 11
            || cycleUsed == 12
            || cycleUsed == 31
        ) {
            isTypeOffOn = true
        }

        // minutesInBreak is the current non-working stretch only when the current status is 11, 12
        // or 31, and 0 otherwise. isTypeOffOn is then reused to mean that the stretch is under 120
        // minutes: a 150-minute stretch makes it false.
        val minutesInBreak = if (isTypeOffOn) nrOfLimitSevenDays else 0
        isTypeOffOn = minutesInBreak < 120

        // A nonzero d_2.h0 result for log 0 marks a reset in the current log.
        val resetInCurrentLog: Boolean = if (allLogsInCycle.size > 0) {
            (d_2.h0(allLogsInCycle[0]!!.idLog, realm) != 0L)
        } else {
            false
        }

        // The previous log is checked only when the newest has no reset. Its reset time is kept
        // for the follow-up check below.
        var resetTimeInPreviousLog = 0L
        var resetInPreviousLog = false
        if (!resetInCurrentLog && allLogsInCycle.size > 1) {
            resetTimeInPreviousLog = d_2.h0(allLogsInCycle[1]!!.idLog, realm)
            resetInPreviousLog = (resetTimeInPreviousLog != 0L)
        }

        // A reset in the previous log only counts when no 10 hours off duty followed it
        if (resetInPreviousLog && resetTimeInPreviousLog != 0L) {
            if (allLogsInCycle.size > 1) {
                val storeThatArrive = d_2.X(realm, driverId, resetTimeInPreviousLog)
                if (storeThatArrive.isNotEmpty()) {
                    var temporaryDrivingBreak = 0
                    var duration = 0
                    // Sums consecutive 11, 12 and 31 minutes after the reset, and any other type
                    // restarts the sum. A sum that reaches 600 cancels the previous-log reset.
                    for (y in 0..(storeThatArrive.size - 1)) {
                        val eventType = storeThatArrive.get(y)!!.readEventType()
                        if (eventType == 11
                            || eventType == 12
                            || eventType == 31
                        ) {
                            if (storeThatArrive.get(y)!!.readEndTime() == 0L) {
                                duration =
                                    (System.currentTimeMillis() - storeThatArrive.get(y)!!
                                        .readStartTime()).toInt() / (60 * 1000)
                            } else {
                                duration = storeThatArrive.get(y)!!.readDuration()
                            }
                            temporaryDrivingBreak += duration

                            if (temporaryDrivingBreak >= 600) {
                                resetInPreviousLog = false
                            }
                        } else {
                            temporaryDrivingBreak = 0
                        }
                    }
                }
            }
        }

        val maximumElapsedTimeOfDrivingLeft: Int
        // Window minutes left. A reset in either log leaves 0. A stored oldTimeFromSevenHours or
        // oldTimeFromTwoHours is added back to the window; otherwise a break of 120 minutes or
        // more comes off the shift time. For example, a window of 840, a shift of 500 and a
        // 150-minute break give 840 - max(0, 500 - 150) = 490.
        if (resetInCurrentLog || resetInPreviousLog) {
            maximumElapsedTimeOfDrivingLeft = 0
        } else {
            if (driverSettingsHelper.oldTimeFromSevenHours > 0) {
                maximumElapsedTimeOfDrivingLeft =
                    driverSettingsHelper.oldTimeFromSevenHours + maxHoursOn - shiftOnDutyTime
            } else {
                if (driverSettingsHelper.oldTimeFromTwoHours != 0) {
                    if (isTypeOffOn) {
                        maximumElapsedTimeOfDrivingLeft =
                            driverSettingsHelper.oldTimeFromTwoHours + maxHoursOn - shiftOnDutyTime
                    } else {
                        // When the stored two-hour value is no larger than the break, the break
                        // minutes come off the shift time instead of the stored value being added.
                        if (driverSettingsHelper.oldTimeFromTwoHours > minutesInBreak) {
                            maximumElapsedTimeOfDrivingLeft =
                                driverSettingsHelper.oldTimeFromTwoHours + maxHoursOn - shiftOnDutyTime
                        } else {
                            shiftOnDutyTime -= minutesInBreak
                            maximumElapsedTimeOfDrivingLeft = maxHoursOn - shiftOnDutyTime
                        }
                    }
                } else {
                    if (!isTypeOffOn) {
                        // The rest takes back only the time the shift holds (none after a shift reset).
                        shiftOnDutyTime = maxOf(0, shiftOnDutyTime - minutesInBreak)
                    }
                    maximumElapsedTimeOfDrivingLeft = maxHoursOn - shiftOnDutyTime
                }
            }
        }
        alertTimerC = maximumElapsedTimeOfDrivingLeft

        val maximumTimeDriverToHaveLeft: Int
        // Driving minutes left. For example, a 660 limit with 300 minutes driven gives 360.
        if (allLogsInCycle.size > 0) {
            // A nonzero d_2.f0 result for log 0 leaves no driving time.
            if (d_2.f0(allLogsInCycle[0]!!.idLog, realm) != 0L) {
                maximumTimeDriverToHaveLeft = 0
            } else {
                maximumTimeDriverToHaveLeft = maxDrivingTime - shiftDrivingTime
            }
        } else {
            maximumTimeDriverToHaveLeft = maxDrivingTime - shiftDrivingTime
        }

        alertTimerD = maximumTimeDriverToHaveLeft

        // Each timer is capped by the tighter ones: B caps all three others, C caps A and D, and D
        // caps A. For example, A 400, B 300, C 200 and D 250 end as A 200, B 300, C 200 and D 200.
        if (alertTimerB < alertTimerA) {
            alertTimerA = alertTimerB
        }
        if (alertTimerB < alertTimerD) {
            alertTimerD = alertTimerB
        }
        if (alertTimerB < alertTimerC) {
            alertTimerC = alertTimerB
        }
        if (alertTimerC < alertTimerA) {
            alertTimerA = alertTimerC
        }
        if (alertTimerC < alertTimerD) {
            alertTimerD = alertTimerC
        }
        if (alertTimerD < alertTimerA) {
            alertTimerA = alertTimerD
        }
    }



    /**
     * Cached Trace.isTagEnabled method found by isTraceEnabled. It stays null until the reflective
     * lookup succeeds, and while null, Trace.isEnabled is tried first.
     */
    var reflectMethod: Method? = null
    /**
     * Holds the TRACE_TAG_APP value read by isTraceEnabled and passed to isTagEnabled. It is 0
     * until the lookup runs.
     */
    var lastSyncTime: Long = 0

    /**
     * Does nothing once "proxy_notification_initialized" is true in the preferences returned by
     * c_2.i0. Otherwise, the manifest meta-data flag decides proxy, which defaults to true when
     * the key is absent or the package lookup fails. On Android Q and later, NotificationDelegate
     * runs with that value; on earlier versions, only an already completed task is created.
     */
    fun initNotificationDelegation(context: Context) {
        val prefs = c_2.i0(context)
        if (prefs.getBoolean("proxy_notification_initialized", false)) return
        var proxy = true
        try {
            val pm = context.applicationContext.packageManager
            val info = pm?.getApplicationInfo(context.applicationContext.packageName, PackageManager.GET_META_DATA)
            if (info != null) {
                val meta = info.metaData
                if (meta != null && meta.containsKey("firebase_messaging_notification_delegation_enabled"))
                    proxy = meta.getBoolean("firebase_messaging_notification_delegation_enabled")
            }
        } catch (_: PackageManager.NameNotFoundException) {}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NotificationDelegate(context, proxy, TaskCompletionSource<Void>()).run()
        } else {
            Tasks.forResult<Void?>(null)
        }
    }

    /**
     * Prefers Trace.isEnabled while no reflective method is cached. If that API is missing, the
     * errors are caught and the method falls back to Trace.isTagEnabled(TRACE_TAG_APP) through
     * reflection, caching the field value and the method. A failure inside isTagEnabled is
     * rethrown, unchanged when it is a RuntimeException. Any other reflection failure is logged
     * and gives false.
     */
    fun isTraceEnabled(): Boolean {
        try {
            if (reflectMethod == null) return Trace.isEnabled()
        } catch (_: NoSuchMethodError) {
        } catch (_: NoClassDefFoundError) {
        }
        var simpleName = false
        try {
            if (reflectMethod == null) {
                lastSyncTime = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                reflectMethod = Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
            }
            return reflectMethod!!.invoke(null, lastSyncTime) as Boolean
        } catch (ex: Exception) {
            if (ex is InvocationTargetException) {
                val cause = ex.cause
                if (cause is RuntimeException) throw cause
                throw RuntimeException(cause)
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", ex)
            return simpleName
        }
    }

    /**
     * The same file name that the other preference methods in this object write as a literal, so
     * all of them share one file.
     */
    private const val DEFAULT_APP_PREFS = "default_app_prefs"
    private const val KEY_DRIVER_LOG_TIME_ZONE = "driver_log_time_zone"
    private const val KEY_DRIVER_LOG_CYCLE_RULE = "driver_log_cycle_rule"
    private const val KEY_DRIVER_LOG_CARGO_TYPE = "driver_log_cargo_type"
    private const val KEY_DRIVER_LOG_RESTART = "driver_log_restart"
    private const val KEY_DRIVER_LOG_REST_BREAK = "driver_log_rest_break"
    private const val KEY_DRIVER_LOG_HOS_ALERT = "driver_log_hos_alert"
    private const val KEY_DRIVER_LOG_SHORT_HAUL_EXCEPTION = "driver_log_short_haul_exception_enabled"
    private const val KEY_DRIVER_LOG_SCHOOL_EXCEPTION = "driver_log_school_exception_enabled"
    private const val KEY_DRIVER_LOG_WAITING_TIME_EXCEPTION = "driver_log_waiting_time_exception_enabled"
    private const val KEY_DRIVER_LOG_ADVERSE_DRIVING = "driver_adverse_driving_exception_enabled"
    private const val KEY_DRIVER_LOG_ODOMETER_UNITS = "driver_log_odometer_units"
    private const val KEY_DRIVER_LOG_INCREMENT = "driver_log_increment"
    private const val KEY_DRIVER_LOG_YARD_MOVES = "driver_log_yard_moves_enabled"
    private const val KEY_DRIVER_LOG_PERSONAL_CONVEYANCE = "driver_log_personal_conveyance"
    private const val KEY_DRIVER_RECLASSIFY_DRIVING = "driver_reclassify_driving_allowed"
    private const val KEY_DRIVER_CHANGE_SETTINGS = "driver_change_settings_allowed"
    private const val KEY_CO_DRIVER_LOG_TIME_ZONE = "co_driver_log_time_zone"
    private const val KEY_CO_DRIVER_LOG_CYCLE_RULE = "co_driver_log_cycle_rule"
    private const val KEY_CO_DRIVER_LOG_CARGO_TYPE = "co_driver_log_cargo_type"
    private const val KEY_CO_DRIVER_LOG_RESTART = "co_driver_log_restart"
    private const val KEY_CO_DRIVER_LOG_REST_BREAK = "co_driver_log_rest_break"
    private const val KEY_CO_DRIVER_LOG_HOS_ALERT = "co_driver_log_hos_alert"
    private const val KEY_CO_DRIVER_LOG_SHORT_HAUL_EXCEPTION = "co_driver_log_short_haul_exception_enabled"
    private const val KEY_CO_DRIVER_LOG_SCHOOL_EXCEPTION = "co_driver_log_school_exception_enabled"
    private const val KEY_CO_DRIVER_LOG_WAITING_TIME_EXCEPTION = "co_driver_log_waiting_time_exception_enabled"
    private const val KEY_CO_DRIVER_ADVERSE_DRIVING = "co_driver_adverse_driving_exception_enabled"
    private const val KEY_CO_DRIVER_LOG_ODOMETER_UNITS = "co_driver_log_odometer_units"
    private const val KEY_CO_DRIVER_LOG_INCREMENT = "co_driver_log_increment"
    private const val KEY_CO_DRIVER_LOG_YARD_MOVES = "co_driver_log_yard_moves_enabled"
    private const val KEY_CO_DRIVER_LOG_PERSONAL_CONVEYANCE = "co_driver_log_personal_conveyance"
    private const val KEY_CO_DRIVER_RECLASSIFY_DRIVING = "co_driver_reclassify_driving_allowed"
    private const val KEY_CO_DRIVER_CHANGE_SETTINGS = "co_driver_change_settings_allowed"

    /**
     * Writes all sixteen driver log settings, including time zone, odometer units, yard moves,
     * personal conveyance and two permissions, in one androidx edit that applies asynchronously.
     * Null adverse-driving and change-settings flags are stored as true.
     */
    fun saveDriverLogSettings(context: Context, settings: LogSettingsModel) {
        val sp = context.getSharedPreferences(DEFAULT_APP_PREFS, Context.MODE_PRIVATE)
        sp.edit {
            putString(KEY_DRIVER_LOG_TIME_ZONE, settings.timeZone)
            putInt(KEY_DRIVER_LOG_CYCLE_RULE, settings.cycleRule)
            putInt(KEY_DRIVER_LOG_CARGO_TYPE, settings.cargoType)
            putInt(KEY_DRIVER_LOG_RESTART, settings.restart)
            putInt(KEY_DRIVER_LOG_REST_BREAK, settings.restBreak)
            putInt(KEY_DRIVER_LOG_HOS_ALERT, settings.typeHOSAlert)
            putBoolean(KEY_DRIVER_LOG_SHORT_HAUL_EXCEPTION, settings.isShortHaulExceptionEnabled)
            putBoolean(KEY_DRIVER_LOG_SCHOOL_EXCEPTION, settings.isSchoolExceptionEnabled)
            putBoolean(KEY_DRIVER_LOG_WAITING_TIME_EXCEPTION, settings.isWaitingTimeExceptionEnabled)
            putBoolean(KEY_DRIVER_LOG_ADVERSE_DRIVING, settings.isAdverseDrivingExceptionEnabled ?: true)
            putInt(KEY_DRIVER_LOG_ODOMETER_UNITS, settings.odometerUnits)
            putInt(KEY_DRIVER_LOG_INCREMENT, settings.logIncrement)
            putBoolean(KEY_DRIVER_LOG_YARD_MOVES, settings.isYardMoveEnabled)
            putBoolean(KEY_DRIVER_LOG_PERSONAL_CONVEYANCE, settings.isPersonalConveyanceEnabled)
            putBoolean(KEY_DRIVER_RECLASSIFY_DRIVING, settings.reclassifyDrivingAllowed)
            putBoolean(KEY_DRIVER_CHANGE_SETTINGS, settings.changeSettingsAllowed ?: true)
        }
    }

    /**
     * Writes the same sixteen settings as saveDriverLogSettings, under the co_driver_ keys, with
     * the same true defaults for null flags.
     */
    fun saveCoDriverLogSettings(context: Context, settings: LogSettingsModel) {
        val sp = context.getSharedPreferences(DEFAULT_APP_PREFS, Context.MODE_PRIVATE)
        sp.edit {
            putString(KEY_CO_DRIVER_LOG_TIME_ZONE, settings.timeZone)
            putInt(KEY_CO_DRIVER_LOG_CYCLE_RULE, settings.cycleRule)
            putInt(KEY_CO_DRIVER_LOG_CARGO_TYPE, settings.cargoType)
            putInt(KEY_CO_DRIVER_LOG_RESTART, settings.restart)
            putInt(KEY_CO_DRIVER_LOG_REST_BREAK, settings.restBreak)
            putInt(KEY_CO_DRIVER_LOG_HOS_ALERT, settings.typeHOSAlert)
            putBoolean(KEY_CO_DRIVER_LOG_SHORT_HAUL_EXCEPTION, settings.isShortHaulExceptionEnabled)
            putBoolean(KEY_CO_DRIVER_LOG_SCHOOL_EXCEPTION, settings.isSchoolExceptionEnabled)
            putBoolean(KEY_CO_DRIVER_LOG_WAITING_TIME_EXCEPTION, settings.isWaitingTimeExceptionEnabled)
            putBoolean(KEY_CO_DRIVER_ADVERSE_DRIVING, settings.isAdverseDrivingExceptionEnabled ?: true)
            putInt(KEY_CO_DRIVER_LOG_ODOMETER_UNITS, settings.odometerUnits)
            putInt(KEY_CO_DRIVER_LOG_INCREMENT, settings.logIncrement)
            putBoolean(KEY_CO_DRIVER_LOG_YARD_MOVES, settings.isYardMoveEnabled)
            putBoolean(KEY_CO_DRIVER_LOG_PERSONAL_CONVEYANCE, settings.isPersonalConveyanceEnabled)
            putBoolean(KEY_CO_DRIVER_RECLASSIFY_DRIVING, settings.reclassifyDrivingAllowed)
            putBoolean(KEY_CO_DRIVER_CHANGE_SETTINGS, settings.changeSettingsAllowed ?: true)
        }
    }

    /**
     * Recomputes the alert timers for the active identity. Logs dated after one day before the
     * cycle start are loaded, sorted newest first, and passed to computeRemainingTime. For
     * example, a cycle start on the 10th at 09:00 includes logs dated after the 9th at 09:00.
     */
    fun resetCounters(context: Context, realm: Realm) {
        val store = DriverSettingsStore(context)
        val calendar = Calendar.getInstance()
        val startCycleMs = if (store.getCoDriverToken().isNotEmpty() && store.getCoDriverUserId().isNotEmpty() && !store.isDriverViewPerspective()) {
            store.coDriverStartCycleTime
        } else {
            store.driverStartCycleTime
        }
        calendar.time = Date(startCycleMs)
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        val driverId = if (store.getCoDriverToken().isNotEmpty() && store.getCoDriverUserId().isNotEmpty() && !store.isDriverViewPerspective()) {
            store.getCoDriverUserId()
        } else {
            store.getDriverUserId()
        }
        val startCalendar = calendar.time
        val query = realm.where(LogBase::class.java)
        query.equalTo("userId", driverId)
        query.greaterThan("date", startCalendar)
        val logBases = query.findAll()
        val sorted = logBases.sort("date", Sort.DESCENDING)
        val eventType = if (store.getCoDriverToken().isNotEmpty() && store.getCoDriverUserId().isNotEmpty() && !store.isDriverViewPerspective()) {
            store.getCoDriverEventType()
        } else {
            store.getDriverEventType()
        }
        val alertType = if (store.getCoDriverToken().isNotEmpty() && store.getCoDriverUserId().isNotEmpty() && !store.isDriverViewPerspective()) {
            store.getCoDriverLogHosAlert()
        } else {
            store.getDriverLogHosAlert()
        }
        // Remaining time is computed only for event types 13, 14 and 32 with an alert type other
        // than 1, and only when logs exist. Types 14 and 32 also zero rest break and cycle. Any
        // other combination clears all four timers.
        if ((eventType == 13 || eventType == 14 || eventType == 32) && alertType != 1) {
            if (sorted.size > 0) {
                computeRemainingTime(context, realm, sorted, driverId)
            }
            if (eventType == 14 || eventType == 32) {
                alertTimerA = 0
                alertTimerB = 0
            }
        } else {
            alertTimerB = 0
            alertTimerA = 0
            alertTimerC = 0
            alertTimerD = 0
        }
    }

    /**
     * Records one type 71 event with diagnostic code "T" when the wrong-phone-time flag is set,
     * unless events already holds such a status 1 event from the last seven days. The flag is
     * cleared first, so a skipped attempt is not repeated until the flag is set again. The event
     * is created and attached in one transaction, the change request goes out on EventBus, and
     * DispatchActivity is started.
     */
    fun sendWrongTimeEvent(events: RealmResults<Event>, realm: Realm, todayLog: LogBase, context: Context) {
        val store = DriverSettingsStore(context)
        val currentTime = System.currentTimeMillis()
        if (!store.isWrongPhoneTime()) return
        store.putBoolean("wrong_phone_time", false)
        // Skip when a time-check event was already recorded within the last week
        if (!events.isEmpty()) {
            val now = Date()
            val cal = Calendar.getInstance()
            cal.time = now
            cal.add(Calendar.DAY_OF_YEAR, -7)
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            val weekAgo = cal.time
            val eventCount = events.size
            // Only status 1 type 71 "T" events from the last seven days count. An older event, or
            // one already cleared to another status, does not stop a new event.
            for (i in 0..<eventCount) {
                val current = events[i]
                if (current!!.getStatusCode() == 1 && current.getEventType() == 71 &&
                    current.readDiagnosticCode() == "T" && current.getStartTime() >= weekAgo.time) {
                    return
                }
            }
        }
        // driverId holds the active user id and driverUserId holds the driver id. They fill userId
        // and createdBy, in that order, in createEvent.
        val driverId = if (store.getCoDriverToken().isNotEmpty() && store.getCoDriverUserId().isNotEmpty() && !store.isDriverViewPerspective()) {
            store.getCoDriverUserId()
        } else {
            store.getDriverUserId()
        }
        val driverUserId = if (store.getCoDriverToken().isNotEmpty() && store.getCoDriverUserId().isNotEmpty() && !store.isDriverViewPerspective()) {
            store.getCoDriverId()
        } else {
            store.getDriverId()
        }
        // The event creation and the append to todayLog both run between this call and realm.commitTransaction()
        // below.
        realm.beginTransaction()
        val builder = StringBuilder()
        var vehicleNum = "1"
        val vehicles = todayLog.getVehiclesOrNew()
        if (vehicles != null && vehicles.size > 0) {
            // Unlike the other vehicle-position loops in this object, this one stops at the first
            // match.
            for (i in 0..<vehicles.size) {
                if (vehicles[i] != null && store.getCurrentVehicleId() == RealmHelper.getVehicleAt(todayLog, i).idVehicle) {
                    vehicleNum = (i + 1).toString()
                    break
                }
            }
        }
        val dateStr = RealmHelper.formatLogDate(todayLog, "todayLog.timeZone", currentTime, "MMddyy")
        EventChecksum.appendFields(
            builder,
            "7",
            "1",
            dateStr,
            RealmHelper.formatLogDate(todayLog, "todayLog.timeZone", currentTime, "HHmmss"),
            store.currentOdometer,
            store.currentTotalEngineHours,
            store.currentLatitude,
            store.currentLongitude,
            vehicleNum,
            driverUserId
        )
        val seqNum = store.sequenceNumber + 1
        store.setSequenceNumber(seqNum)
        val logId = todayLog.getIdLog()
        val vehicleId = store.getCurrentVehicleId()
        val location = store.getCurrentLocation()
        val lng = store.currentLongitude
        val lat = store.currentLatitude
        val inputString = builder.toString()
        val checkSum = EventChecksum.compute(inputString)
        val odometer = store.currentOdometer
        val engineHours = store.currentTotalEngineHours
        val logTime = todayLog.getTimeZoneOrCentral()
        // Type 71, origin 1, status 1, diagnostic "T" and malfunction indicator 1. Accumulated
        // miles, distance and elapsed engine hours are 0, and the event carries the log's zone, or
        // central time when it has none.
        val event = createEvent(
            realm, logId, 0, 0, driverId, driverUserId, vehicleId, seqNum, 71,
            false, currentTime, currentTime, 0, "", location, lng, lat, 1, 1, "T", 1, 0,
            checkSum, odometer.toLong(), 0, 0, engineHours, 0f, false, "Android_auto", logTime, false, false
        )
        val e = toEventModel(event)
        val eventModels = ArrayList<EventModel>()
        if (e != null) {
            eventModels.add(e)
        }
        val body = if (store.getCoDriverToken().isNotEmpty() && store.getCoDriverUserId().isNotEmpty() && !store.isDriverViewPerspective()) {
            ChangeEventsBody(store.getCoDriverToken(), store.getCoDriverUserId(), d_2.L(context), eventModels)
        } else {
            ChangeEventsBody(store.getDriverToken(), store.getDriverUserId(), d_2.L(context), eventModels)
        }
        // The request is posted before the event is attached to todayLog and before realm.commitTransaction()
        // runs.
        EventBus.getDefault().post(ChangeEventsEvent(false, body))
        val logEvents = todayLog.getEventsOrNew()
        logEvents!!.add(event)
        todayLog.setEvents(logEvents)
        realm.commitTransaction()
        val intent = Intent(context, DispatchActivity::class.java)
        intent.addFlags(268468224)
        context.startActivity(intent)
    }

    /**
     * For each log without multiple events, builds at most one model from its last event. It does
     * so only when that event's type passes isDrivingEventCode, and the timestamp is replaced by
     * the start of the log's day in the log's time zone. Returns an empty list for a null realm.
     * Any exception ends the loop, is logged, cancels the open write and returns the models
     * gathered so far.
     */
    fun buildLogEvents(context: Context, realm: Realm?, logs: RealmResults<LogBase>): ArrayList<EventModel> {
        // Models are built in log iteration order, and a log flagged as multi-event adds nothing
        // and opens no transaction.
        val list = arrayListOf<EventModel>()
        val store = DriverSettingsStore(context)
        if (realm != null) {
            try {
                val iterator = logs.iterator()
                while (iterator.hasNext()) {
                    val log = iterator.next()
                    if (!log!!.isMultiEventExist()) {
                        val formatted = TimeZoneUtils.getStartOfDay(log.getDate(), log.getTimeZoneOrCentral())
                        // Each log gets its own transaction, committed after setDvirEnabled(true).
                        // Logs finished before an exception therefore stay committed, and only the
                        // current one is cancelled.
                        realm.beginTransaction()
                        if (log.getLastIdEvent() != 0L) {
                            val q = realm.where(Event::class.java)
                            q.equalTo("idEvent", log.getLastIdEvent())
                            val event = q.findFirst()
                            if (event != null) {
                                // eventCode is the event's type when it passes isDrivingEventCode,
                                // otherwise 0. A 0 builds no model, but the log is still marked
                                // and committed.
                                var eventCode = if (isDrivingEventCode(event.getEventType())) event.getEventType() else 0
                                if (eventCode != 0) {
                                    val num: Int
                                    // Events on the current vehicle or on vehicle 0 take the
                                    // next sequence number, which is then stored. Other
                                    // vehicles take their number from d_2.t.
                                    if (event.getIdVehicle() == store.getCurrentVehicleId() || event.getIdVehicle() == 0L) {
                                        num = store.sequenceNumber + 1
                                        store.setSequenceNumber(num)
                                    } else {
                                        num = d_2.t(event.getIdVehicle(), realm)
                                    }
                                    val checksumBuilder = StringBuilder()
                                    // Second digit of the duty-status code
                                    val sn = eventCode.toString().substring(1, 2)
                                    val driverSeq = if (store.getCoDriverToken().isNotEmpty() && store.getCoDriverUserId().isNotEmpty() && !store.isDriverViewPerspective()) {
                                        store.getCoDriverId()
                                    } else {
                                        store.getDriverId()
                                    }
                                    val dateStr = TimeZoneUtils.formatDate(formatted, "MMddyy", log.getTimeZoneOrCentral())
                                    val timeStr = TimeZoneUtils.formatDate(formatted, "HHmmss", log.getTimeZoneOrCentral())
                                    val odo = event.readOdometer()
                                    val te = event.readTotalEngineHours()
                                    val lat = event.readLatitude()
                                    val lng = event.readLongitude()
                                    EventChecksum.appendFields(checksumBuilder, "1", sn, dateStr, timeStr, odo, te, lat, lng, "1", driverSeq)
                                    // The model's time is the start of the log's day. The event's
                                    // originCode goes in as the eventCode argument of the
                                    // six-argument toEventModel.
                                    list.add(toEventModel(event, log.getIdLog(), formatted, num, EventChecksum.compute(checksumBuilder.toString()), event.getOriginCode()))
                                }
                            }
                        }
                        log.setDvirEnabled(true)
                        realm.commitTransaction()
                    }
                }
            } catch (ignored: Exception) {
                if (realm.isInTransaction) realm.cancelTransaction()
                Log.w("EventLogUtils", "buildLogEvents failed", ignored)
            }
        }
        return list
    }

    /**
     * Returns up to two models. The first is a type 73 model when findRecentEventType73 finds
     * none. The second is a type 71 model when findRecentEventType71 finds none and the autoEvents
     * of types 13, 31 and 32 add up to more than 60 minutes. Empty autoEvents, a null todayLog or
     * a null realm return an empty list before any lookup.
     */
    fun collectEventModels(realm: Realm?, context: Context, todayLog: LogBase?, autoEvents: AbstractList<Event>): ArrayList<EventModel> {
        val list = arrayListOf<EventModel>()
        if (autoEvents.isEmpty() || todayLog == null || realm == null) return list
        val existingEvent73 = findRecentEventType73(context, realm)
        val existingEvent71 = findRecentEventType71(context, realm)
        if (existingEvent73 == null) {
            // createCheckEventModel opens and commits its own transaction, so none may be open at
            // this point.
            createCheckEventModel(context, realm, todayLog)?.let { list.add(it) }
        }
        if (existingEvent71 == null) {
            var drivingMinutes = 0
            for (event in autoEvents) {
                if (event.getEventType() in arrayOf(13, 31, 32)) {
                    drivingMinutes += event.getDuration()
                    // The running total is checked after each addition. Durations of 40 and 30
                    // reach 70 at the second event, which creates the event and returns at once.
                    // Durations of 30 and 30 make exactly 60 and create nothing.
                    if (drivingMinutes > 60) {
                        realm.beginTransaction()
                        val model = createEventLog(context, realm, todayLog)
                        realm.commitTransaction()
                        toEventModel(model)?.let { list.add(it) }
                        return list
                    }
                }
            }
        }
        return list
    }

    fun isCodeBetween41And49(code: Int): Boolean {
        return code == 41 || code == 42 || code == 43 || code == 44 || code == 45 ||
                code == 46 || code == 47 || code == 48 || code == 49
    }

    /**
     * The same six codes as dutyStatusCodes. Every pending, unsent and sendable filter in this
     * object uses this test.
     */
    fun isDrivingEventCode(code: Int): Boolean {
        return code == 14 || code == 13 || code == 11 || code == 12 || code == 31 || code == 32
    }

    /**
     * The subset of the duty codes that stops the backward walk in computeRemainingTime.
     */
    fun isPrimaryDutyCode(code: Int): Boolean {
        return code == 13 || code == 14 || code == 32
    }

    /**
     * Returns true for an object that is not a RealmObjectProxy, or whose proxy has no row or
     * another Realm path. Returns false when the object belongs to realmHandle. Throws when it belongs to
     * a different Realm instance.
     */
    fun checkRealmObjectOwnership(realmHandle: BaseRealm, model: RealmModel, expectedClass: String): Boolean {
        if (model is RealmObjectProxy) {
            val proxy = model
            if (proxy is DynamicRealmObject) {
                val anotherRealmHandle = proxy.h.d as BaseRealm
                if (anotherRealmHandle !== realmHandle) {
                    if (realmHandle.i == anotherRealmHandle.i) {
                        throw IllegalArgumentException("Cannot pass DynamicRealmObject between Realm instances.")
                    } else {
                        throw IllegalStateException("Cannot pass an object to a Realm instance created in another thread.")
                    }
                } else {
                    val proxyHandle = proxy.h
                    val proxyRealmHandle = proxyHandle.d as BaseRealm
                    proxyRealmHandle.D()
                    val currentClassName = (proxyHandle.c as io.realm.internal.y_2).o().className
                    // A mismatch is accepted only when expectedClass is the canonical name of
                    // RealmAny.
                    if (expectedClass != RealmAny::class.java.canonicalName && expectedClass != currentClassName) {
                        throw IllegalArgumentException(String.format(Locale.US, "The object has a different type from list's. Type of the list is '%s', type of object is '%s'.", expectedClass, currentClassName))
                    } else {
                        return false
                    }
                }
            } else if (proxy.`realmGet$proxyState`().c == null
                || (proxy.`realmGet$proxyState`().d as BaseRealm).configuration.path != realmHandle.configuration.path
            ) {
                return true
            } else if (realmHandle !== proxy.`realmGet$proxyState`().d) {
                throw IllegalArgumentException("Cannot pass an object from another Realm instance.")
            } else {
                return false
            }
        } else {
            return true
        }
    }

    /**
     * Returns whether the schema marks the model's class as embedded. A typed Realm looks the
     * class up directly. Any other realm resolves the class name from the DynamicRealmObject's
     * row, so model must be a DynamicRealmObject there, or the cast throws.
     */
    fun isRealmObjectSchemaValid(realmHandle: BaseRealm, model: RealmModel): Boolean {
        if (realmHandle is Realm) {
            return realmHandle.schema.d(model.javaClass).isEmbedded
        } else {
            val proxyHandle = (model as DynamicRealmObject).h
            val proxyRealmHandle = proxyHandle.d as BaseRealm
            proxyRealmHandle.D()
            val className = (proxyHandle.c as io.realm.internal.y_2).o().className
            val schema = realmHandle.schema.get(className)
            return schema.isEmbedded
        }
    }


  /**
   * For every status 1 type 71 event with diagnostic "T" of the active user, marks it status 2 and
   * writes a type 72 event that points back to it through referenceId. Each event gets its own
   * transaction, and one without a matching log is skipped. An exception cancels the open
   * transaction, is logged and ends the loop. The models built so far are returned for the caller
   * to send.
   */
  fun clearStaleEvents(context: Context, realmInstance: Realm): ArrayList<EventModel> {
    val eventsToSend = ArrayList<EventModel>()
    val ds = DriverSettingsStore(context)
    val currentDateTime = System.currentTimeMillis()
    var realmUserId = ds.getDriverUserId()
    if (ds.getCoDriverToken().isNotEmpty() && ds.getCoDriverUserId().isNotEmpty() && !ds.isDriverViewPerspective()) realmUserId =
      ds.getCoDriverUserId()
    var realmId = ds.getDriverId()
    if (ds.getCoDriverToken().isNotEmpty() && ds.getCoDriverUserId().isNotEmpty() && !ds.isDriverViewPerspective()) realmId =
      ds.getCoDriverId()

    // Get all records from REALM where eventType=71 and code == "T"
    val staleRankedItems: RealmResults<Event> =
      realmInstance.where(Event::class.java)
        .equalTo("userId", realmUserId)
        .equalTo("statusCode", 1)
        .equalTo("eventType", 71)
        .equalTo("diagnosticCode", "T")
        .findAll()
    if (staleRankedItems.size > 0) {

      // Create dataStream for EventChecksum
      val dataStream = StringBuilder()

      try {
        for (r in staleRankedItems) {

          val log: LogBase = realmInstance.where(LogBase::class.java)
            .equalTo("idLog", r.idLog)
            .findFirst() ?: continue
          val eventsArray: RealmList<Event> = log.getEventsOrNew()
          // The transaction starts after the log lookup, so a skipped event leaves no transaction
          // open.
          realmInstance.beginTransaction()

          r.statusCode = 2
          val newSeq = ds.sequenceNumber + 1
          ds.setSequenceNumber(newSeq)
          var vehicleId = 1.toString()
          // Compares against each vehicle's id field and keeps the last match. The default is "1".
          if (log.getVehiclesOrNew() != null && log.getVehiclesOrNew().size > 0) {
            for (i in 0 until log.getVehiclesOrNew().size) {
              if (log.getVehiclesOrNew().get(i) != null) if (r.idVehicle == log.getVehiclesOrNew()
                  .get(i).id
              ) vehicleId = (i + 1).toString()
            }
          }
          EventChecksum.appendFields(
            dataStream,
            7.toString(),
            2.toString(),
            TimeZoneUtils.formatDate(currentDateTime, "MMddyy", log.getTimeZoneOrCentral()),
            TimeZoneUtils.formatDate(currentDateTime, "HHmmss", log.getTimeZoneOrCentral()),
            ds.currentOdometer,
            ds.currentTotalEngineHours,
            ds.currentLatitude,
            ds.currentLongitude,
            vehicleId,
            realmId
          )

          // Create a new event object and send it to the API
          val eventObj: Event = createEvent(
            realmInstance,
            r.idLog,
            0,
            r.idEvent,
            realmUserId,
            realmId,
            r.idVehicle,
            newSeq,
            72,
            false,
            currentDateTime,
            currentDateTime,
            0,
            "Automatically cleared by system",
            ds.getCurrentLocation(),
            ds.currentLongitude,
            ds.currentLatitude,
            1,
            1,
            r.diagnosticCode,
            0,
            0,
            EventChecksum.compute(dataStream.toString()),
            ds.currentOdometer.toLong(),
            ds.currentAccumulatedVehicleMiles,
            ds.currentDistanceSinceLastCoordinate,
            ds.currentTotalEngineHours,
            ds.currentElapsedEngineHours,
            false,
            "Android_auto",
            log.getTimeZoneOrCentral(),
            false,
            false
          )!!

          // Clear StringBuilder data for next use
          dataStream.delete(0, dataStream.length)
          val rm: EventModel? = toEventModel(eventObj)
          if (rm != null) eventsToSend.add(rm)
          eventsArray.add(eventObj)
          log.setEvents(eventsArray)
          // REALM : commit transaction
          realmInstance.commitTransaction()
        }
      } catch (ignore: Exception) {
        if (realmInstance.isInTransaction) realmInstance.cancelTransaction()
        Log.w("EventLogUtils", "clearStaleEvents failed", ignore)
      }
    }
    return eventsToSend
  }

  // Check if event type is 11, 12 or 31
  fun isSpecialEventType(eventType: Int): Boolean {
    return eventType == 11 || eventType == 12 || eventType == 31
  }

  /**
   * For each status 1 type 73 record with diagnostic "5", turns the record itself into status 2
   * and type 74, and writes a type 74 clearing event into the active user's log for the record's
   * creation day. Each record gets its own transaction and its own EventBus post, carrying only
   * that event.
   */
  fun clearUnidentifiedEvents(context: Context, realmInstance: Realm) {
    val ds = DriverSettingsStore(context)
    val currentDateTime = System.currentTimeMillis()

    // Get all records from REALM where eventType=73
    val staleRankedItems: RealmResults<RankedItem> =
      realmInstance.where(RankedItem::class.java)
        .equalTo("eventType", 73)
        .equalTo("statusCode", 1).equalTo("diagnosticCode", "5")
        .findAll()
    if (staleRankedItems.size > 0) {
      var realmUserId = ds.getDriverUserId()
      if (ds.getCoDriverToken().isNotEmpty() && ds.getCoDriverUserId().isNotEmpty() && !ds.isDriverViewPerspective()) realmUserId =
        ds.getCoDriverUserId()
      var realmId = ds.getDriverId()
      if (ds.getCoDriverToken().isNotEmpty() && ds.getCoDriverUserId().isNotEmpty() && !ds.isDriverViewPerspective()) realmId =
        ds.getCoDriverId()
      var realmTimeZone = ds.getDriverLogTimeZone()
      if (ds.getCoDriverToken().isNotEmpty() && ds.getCoDriverUserId().isNotEmpty() && !ds.isDriverViewPerspective()) realmTimeZone =
        ds.getCoDriverLogTimeZone()
      for (r in staleRankedItems) {
        // The log is matched by its dateString, formatted as "E, MMM d" from createdAt in the
        // active identity's zone. A record with no such log is skipped before any transaction
        // starts.
        val log: LogBase = realmInstance.where(LogBase::class.java)
          .equalTo("userId", realmUserId)
          .equalTo(
            "dateString",
            TimeZoneUtils.formatDate(r.createdAt, "E, MMM d", realmTimeZone)
          )
          .findFirst() ?: continue

        // Keep track of all events saved on Realm to send them to the API later
        val eventsToSend = ArrayList<EventModel>()

        // Create dataStream for EventChecksum
        val dataStream = StringBuilder()
        val eventsArray: RealmList<Event> = log.getEventsOrNew()
        realmInstance.beginTransaction()

        r.statusCode = 2
        r.eventType = 74
        var depth: Int
        // A record on the current vehicle takes and stores the next sequence number. Any other
        // record gets its number from d_2.t.
        if (r.updatedAt == ds.getCurrentVehicleId()) {
          depth = ds.sequenceNumber + 1
          ds.setSequenceNumber(depth)
        } else depth = d_2.t(r.updatedAt, realmInstance)
        // Position (1-based) of the record's vehicle in the log, "1" when not found
        var vehicleId = 1.toString()
        if (log.getVehiclesOrNew() != null && log.getVehiclesOrNew().size > 0) {
          for (i in 0 until log.getVehiclesOrNew().size) {
            if (log.getVehiclesOrNew().get(i) != null && r.updatedAt == (RealmHelper.getVehicleAt(log, i) as LogEntry).id) {
              vehicleId = (i + 1).toString()
              break
            }
          }
        }
        // The status field of the checksum is the second digit of 74, which is "4". Date and time
        // go through RealmHelper.formatLogDate rather than TimeZoneUtils.
        EventChecksum.appendFields(
          dataStream,
          7.toString(),
          74.toString().substring(1, 2),
          RealmHelper.formatLogDate(log, "log.timeZone", currentDateTime, "MMddyy"),
          RealmHelper.formatLogDate(log, "log.timeZone", currentDateTime, "HHmmss"),
          ds.currentOdometer,
          ds.currentTotalEngineHours,
          ds.currentLatitude,
          ds.currentLongitude,
          vehicleId,
          realmId
        )
        // Create a new event object and send it to the API
        val eventObj: Event = createEvent(
          realmInstance,
          log.getIdLog(),
          0,
          r.modifiedAt,
          realmUserId,
          realmId,
          r.updatedAt,
          depth,
          74,
          false,
          currentDateTime,
          currentDateTime,
          0,
          "",
          ds.getCurrentLocation(),
          ds.currentLongitude,
          ds.currentLatitude,
          2,
          1,
          "5",
          0,
          0,
          EventChecksum.compute(dataStream.toString()),
          ds.currentOdometer.toLong(),
          0,
          0,
          ds.currentTotalEngineHours,
          0.0F,
          false,
          "Android_auto_clear_unidentified_less_15min",
          log.getTimeZoneOrCentral(),
          false,
          false
        )!!

        // Clear StringBuilder data for next use
        dataStream.delete(0, dataStream.length)
        val rm: EventModel? = toEventModel(eventObj)
        if (rm != null) eventsToSend.add(rm)
        eventsArray.add(eventObj)
        log.setEvents(eventsArray)
        // REALM : commit transaction
        realmInstance.commitTransaction()
        // eventsToSend is rebuilt for each record, so each post carries at most one model.
        if (eventsToSend.size > 0) {
          if (ds.getCoDriverToken().isNotEmpty() && ds.getCoDriverUserId().isNotEmpty() && !ds.isDriverViewPerspective()) EventBus.getDefault()
            .post(
              ChangeEventsEvent(
                true, ChangeEventsBody(
                  ds.getCoDriverToken(),
                  ds.getCoDriverUserId(),
                  d_2.L(context),
                  eventsToSend
                )
              )
            )
          else EventBus.getDefault()
            .post(
              ChangeEventsEvent(
                true, ChangeEventsBody(
                  ds.getDriverToken(),
                  ds.getDriverUserId(),
                  d_2.L(context),
                  eventsToSend
                )
              )
            )
        }
      }
    }
  }

  /**
   * Returns null, meaning no change, below Android S, when the adjustment is undefined or zero, or
   * when there is no typeface. Otherwise, the weight is shifted and clamped to the range 1 to
   * 1000: 400 + 300 gives 700, and 900 + 300 gives 1000. The italic style is kept.
   */
  fun createAdjustedTypeface(
    config: Configuration,
    originalTypeface: Typeface?,
  ): Typeface? {
    // Apply any requested font-weight adjustment if this is running on a device that supports
    // it, and we actually have a specific font to adjust.
    if (
      Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
      config.fontWeightAdjustment == Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED ||
      config.fontWeightAdjustment == 0 ||
      originalTypeface == null
    ) {
      return null
    }
    val newWeight = MathUtils.clamp(originalTypeface.weight + config.fontWeightAdjustment, 1, 1000)
    return Typeface.create(originalTypeface, newWeight, originalTypeface.isItalic)
  }

  /**
   * Without a cause, a close failure propagates. With a cause, a close failure is attached to it
   * as suppressed and swallowed, so the original failure stays the primary one. A null closeable
   * does nothing.
   */
  fun closeAndAddSuppressed(closeable: Closeable?, cause: Throwable?) {
    if (closeable != null) {
      if (cause == null) {
        closeable.close()
      } else {
        try {
          closeable.close()
        } catch (exception: Throwable) {
          addSuppressedException(cause, exception)
        }
      }
    }
  }

  /**
   * Returns the empty context if the key of [context] is [key]. Otherwise, returns [context].
   */
  fun minusKey(context: CoroutineContext.Element, key: CoroutineContext.Key<*>): CoroutineContext =
    if (context.key == key) EmptyCoroutineContext else context

  /**
   * TimeUnit.convert truncates toward zero and saturates at Long.MIN_VALUE or Long.MAX_VALUE on
   * overflow. For example, 1,500 milliseconds convert to 1 second.
   */
  fun convertDuration(duration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
    targetUnit.toTimeUnit().convert(duration, sourceUnit.toTimeUnit())

  /**
   * Throws an IllegalArgumentException naming [message] when [value] is null.
   */
  fun requireNotNullWithMessage(message: String, value: Any?) {
    if (value == null) {
      throw IllegalArgumentException(message + " can not be null")
    }
  }

  /**
   * Index 4 and every out-of-range index both give CENTER.
   */
  fun scaleTypeFromIndex(index: Int): ImageView.ScaleType {
    return when (index) {
      0 -> ImageView.ScaleType.FIT_XY
      1 -> ImageView.ScaleType.FIT_START
      2 -> ImageView.ScaleType.FIT_CENTER
      3 -> ImageView.ScaleType.FIT_END
      4 -> ImageView.ScaleType.CENTER
      5 -> ImageView.ScaleType.CENTER_CROP
      6 -> ImageView.ScaleType.CENTER_INSIDE
      else -> ImageView.ScaleType.CENTER
    }
  }

  fun createOptions(vararg choices: ByteString): Options {
    // No choices give an empty Options, without any of the checks below.
    if (choices.isEmpty()) return Options.of()

    val byteStrings = choices.toMutableList()
    // Sorting puts an empty string first and places every entry directly before the entries it is
    // a prefix of.
    byteStrings.sort()
    // reverseIndex maps a sorted position to the caller's index. For choices "b" and "a", the
    // sorted list is "a", "b" and reverseIndex becomes [1, 0].
    val indexedChoices = Array(choices.size) { -1 }
    val reverseIndex: MutableList<Int> = indexedChoices.toMutableList()

    var index = 0
    for (choice in choices) {
      index++
      val searchResult = byteStrings.binarySearch(choice)
      reverseIndex[searchResult] = index - 1
    }

    if (byteStrings[0].size <= 0) throw IllegalArgumentException("the empty byte string is not a supported option")

    // Drop options that can never match because a prefix listed before them always wins
    var i = 0
    while (i < byteStrings.size) {
      val a = byteStrings[i]

      var j = i + 1
      while (j < byteStrings.size) {
        val b = byteStrings[j]

        // The inner scan stops at the first entry that does not start with a. Sorting groups all
        // of a's extensions right after it.
        if (!b.startsWith(a)) break

        // Equal length plus a shared prefix means the two entries are identical.
        if (b.size == a.size) throw IllegalArgumentException("duplicate option: $b")
        // A longer entry that the caller listed after its prefix can never match, so it is
        // removed. With "ab" at 0 and "abc" at 1, "abc" goes; listed the other way round, both
        // stay.
        if (reverseIndex[j] > reverseIndex[i]) {
          byteStrings.removeAt(j)
          reverseIndex.removeAt(j)
        } else {
          j++
        }
      }

      i++
    }

    // encodeSortedTree writes the trie as 4-byte ints starting at offset 0. The loop below reads
    // them back into an IntArray of buffer.size / 4 entries.
    val buffer = Buffer()
    encodeSortedTree(
      offset = 0L,
      buffer = buffer,
      depth = 0,
      entries = byteStrings,
      fromIndex = 0,
      toIndex = byteStrings.size,
      values = reverseIndex
    )

    val trie = IntArray((buffer.size / 4).toInt())
    var trieIndex = 0
    while (!buffer.exhausted()) {
      trie[trieIndex] = buffer.readInt()
      trieIndex++
    }

    // Options' constructor is private: Options.of stores a copy and builds this same trie, so later
    // changes to the caller's array do not alter the options.
    return Options.of(*choices.copyOf())
  }

  /**
   * Maps an Event to an EventRecord, or null for a null event. By position, startTime, endTime and
   * duration fill the modifiedAt, updatedAt and createdAt slots. Null user and creator ids become
   * empty strings. The diagnostic code, check value, coordinates, text location and note go
   * through !!, so a null in any of them throws NullPointerException.
   */
  fun toEventRecord(e: Event?): EventRecord? {
    val event: EventRecord?
    if (e != null) {
      val log = e.idLog
      val idEvent = e.idEvent
      val idReference = e.referenceId
      val eventType = e.eventType
      val useWaitingTimeException = e.useWaitingTimeException
      val idVehicle = e.idVehicle
      val userId: String? = if (e.userId == null) "" else e.userId
      val createdBy: String? = e.readCreatedBy()
      val modifiedAt = e.startTime
      val updatedAt = e.endTime
      val createdAt = e.duration
      val sequenceNumber = e.sequenceNumber
      val originCode = e.originCode
      val statusCode = e.statusCode
      val diagnosticCode = e.readDiagnosticCode()
      val malfunctionIndicatorStatus = e.malfunctionIndicatorStatus
      val dataDiagnosticIndicatorStatus = e.dataDiagnosticIndicatorStatus
      val chksm = e.readEventDataCheckValue()
      val odometer = e.readOdometer()
      val accumulatedVehicleMiles = e.readAccumulatedVehicleMiles()
      val distanceSinceLastCoord = e.readDistanceSinceLastCoord()
      val totalEngineHours = e.readTotalEngineHours()
      val elapsedEngineHours = e.readElapsedEngineHours()
      val gpsLongitude = e.readLongitude()
      val gpsLatitude = e.readLatitude()
      val locationTextDescription = e.readTextLocation()
      val note = e.readNote()
      event = EventRecord(
        idEvent,
        eventType,
        useWaitingTimeException,
        userId ?: "",
        createdBy ?: "",
        modifiedAt,
        updatedAt,
        createdAt,
        originCode,
        statusCode,
        diagnosticCode!!,
        chksm!!,
        accumulatedVehicleMiles,
        elapsedEngineHours,
        gpsLongitude!!,
        gpsLatitude!!,
        locationTextDescription!!,
        note!!
      )
    } else {
      event = null
    }
    return event
  }

        /**
         * A full field copy for sending. Unlike the six-argument overload, it keeps idEvent,
         * referenceId, end time, duration and the event's own codes. Null flags become false, a
         * null createdFrom becomes "android" and null signature fields become empty strings. A
         * null event gives null.
         */
        @JvmStatic
        fun toEventModel(event: Event?): EventModel? {
            if (event == null) return null

            return EventModel(
                event.idLog,
                event.idEvent,
                event.referenceId,
                event.eventType,
                event.useWaitingTimeException,
                event.idVehicle,
                event.userId ?: "",
                event.createdBy,
                event.startTime,
                event.endTime,
                event.duration,
                event.sequenceNumber,
                event.originCode,
                event.statusCode,
                event.diagnosticCode,
                event.malfunctionIndicatorStatus,
                event.dataDiagnosticIndicatorStatus,
                event.eventDataCheckValue,
                event.odometer,
                event.accumulatedVehicleMiles,
                event.distanceSinceLastCoord,
                event.totalEngineHours,
                event.elapsedEngineHours,
                event.longitude,
                event.latitude,
                event.textLocation,
                event.note,
                event.fromUnidentifiedAccount ?: false,
                event.waitingCoDriverApproval ?: false,
                event.createdFrom ?: "android",
                event.current,
                false,
                event.signatureName ?: "",
                event.signature ?: "",
                event.signaturePathUrl ?: ""
            )
        }

        /**
         * An IntArray is widened into a new LongArray, so [1, 2] gives [1L, 2L]. A LongArray is
         * returned as the same instance. Anything else, including null, gives null.
         */
        @JvmStatic
        fun toLongArray(value: Serializable?): LongArray? = with(value) {
            when (this) {
                is IntArray -> LongArray(size) { this[it].toLong() }
                is LongArray -> this
                else -> null
            }
        }

        /**
         * handle must be a Realm, because the cast throws for any other BaseRealm type. The copy
         * is made inside whatever transaction the caller holds.
         */
        @JvmStatic
        fun copyOrUpdate(handle: BaseRealm, obj: RealmModel): RealmModel? {
            val realm = handle as Realm
            val mediator = realm.configuration.i
            val className = mediator.getSimpleClassName(Util.getOriginalModelClass(obj.javaClass))
            // A class with a primary key in the object store goes through copyToRealmOrUpdate;
            // any other through copyToRealm.
            if (OsObjectStore.getPrimaryKeyForObject(realm.sharedRealm, className) != null) {
                return realm.copyToRealmOrUpdate(obj)
            }
            else {
                return realm.copyToRealm(obj)
            }
        }

        /**
         * Returns obj unchanged when it holds no object or when the object already belongs to
         * handle. A DynamicRealmObject from elsewhere is rejected. Other managed objects from a
         * different file, or unmanaged ones, are copied into handle and rewrapped.
         */
        @JvmStatic
        fun copyDynamicObjectToRealm(handle: BaseRealm, obj: RealmAny): RealmAny {
            val value = obj
            if (value.type == RealmAny.Type.OBJECT) {
                val typeName = value.valueClass

                val realmObject = obj.asRealmModel(RealmModel::class.java)
                if (realmObject is RealmObjectProxy) {
                    if (realmObject is DynamicRealmObject) {
                        val objectRealm = realmObject.h.d as BaseRealm
                        if (objectRealm === handle) {
                            // Just return the object back if it's the same Realm
                            return obj
                        }

                        // Any DynamicRealmObject not already in handle is rejected either way; comparing i
                        // only decides which exception and message are thrown.
                        if (handle.i == objectRealm.i) {
                            throw IllegalArgumentException("Cannot copy DynamicRealmObject between Realm instances.")
                        } else {
                            throw IllegalStateException("Cannot copy an object to a Realm instance created in another thread.")
                        }
                    }

                    if (handle.schema.d(typeName).isEmbedded) {
                        throw IllegalArgumentException("Embedded objects are not supported by RealmAny.")
                    }

                    if (realmObject.`realmGet$proxyState`().c != null && (realmObject.`realmGet$proxyState`().d as BaseRealm).configuration.path
                            .equals(handle.configuration.path)
                    ) {
                        // same RealmConfiguration
                        if (handle !== realmObject.`realmGet$proxyState`().d as BaseRealm) {
                            throw IllegalArgumentException("Cannot copy an object from another Realm instance.")
                        }
                        // else the object is in the same Realm. Don't copy but just return the object.
                        return obj
                    }
                }
                val copied = copyOrUpdate(handle, realmObject)
                // A null copy result is wrapped as RealmAny.nullValue(), so this method never
                // returns null.
                return if (copied == null) RealmAny.nullValue() else RealmAny.valueOf(copied)
            }

            return obj
        }


        /**
         * On API 31 and later, returns the part of deltaDistance that the effect consumed, which
         * can be less than requested.
         */
        @JvmStatic
        fun onEdgePull(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            val consumed: Float
            if (Build.VERSION.SDK_INT >= 31) {
                consumed = effect.onPullDistance(deltaDistance, displacement)
            } else {
                // Older platforms only apply the pull, so the whole delta counts as consumed
                effect.onPull(deltaDistance, displacement)
                consumed = deltaDistance
            }
            return consumed
        }

        /**
         * Creates a type 71 event with diagnostic code "E" at timeMillis for log, using the given
         * user and driver ids rather than the stored identity. Like createEventLog, it opens no
         * transaction and attaches the event to no log. The next sequence number is stored before
         * the event exists, and the vehicle position keeps the last match in the log's list.
         */
        @JvmStatic
        fun buildEngineEvent(
            realm: Realm,
            log: LogBase,
            userId: String,
            driverId: String,
            prefs: DriverSettingsStore,
            timeMillis: Long
        ): Event? {
            val eventStringBuilder = StringBuilder()

            var unitNumberStr = "1"
            if (log.vehiclesOrNew != null && log.getVehiclesOrNew().count() > 0) {
                for (i in 0 until log.getVehiclesOrNew().count()) {
                    if (log.getVehiclesOrNew().elementAt(i) != null && prefs.getCurrentVehicleId() == (RealmHelper.getVehicleAt(
                            log,
                            i
                        ) as LogEntry).idVehicle
                    ) {
                        unitNumberStr = "${i + 1}"
                    }
                }
            }

            val dstStartDates = TimeZoneUtils.dstStartDates

            val dateFormat = "MMddyy"
            val timeFormat = "HHmmss"
            val eventTimeStampDateStr =
                RealmHelper.formatLogDate(log, "log.timeZone", timeMillis, dateFormat)
            val eventTimeStampTimeStr =
                RealmHelper.formatLogDate(log, "log.timeZone", timeMillis, timeFormat)

            val originCode = "7"
            val statusCode = "1"
            EventChecksum.appendFields(
                eventStringBuilder,
                originCode,
                statusCode,
                eventTimeStampDateStr,
                eventTimeStampTimeStr,
                prefs.currentOdometer,
                prefs.currentTotalEngineHours,
                prefs.currentLatitude,
                prefs.currentLongitude,
                unitNumberStr,
                driverId
            )

            val sequenceNumber = prefs.sequenceNumber + 1

            prefs.setSequenceNumber(sequenceNumber)

            val logId: Long = log.idLog
            val vehicleId = prefs.getCurrentVehicleId()
            val location = prefs.getCurrentLocation()
            val longitude = prefs.currentLongitude
            val latitude = prefs.currentLatitude

            val eventDataChkValue = eventStringBuilder.toString()
            val checkDigit = EventChecksum.compute(eventDataChkValue)
            val odometerValue = prefs.currentOdometer
            val latestAccumulatedVehicleMilesValue =
                prefs.currentAccumulatedVehicleMiles
            val latestDistanceSinceLastCoordValue =
                prefs.currentDistanceSinceLastCoordinate
            val currentTotalEngineHoursValue = prefs.currentTotalEngineHours
            val currentElapsedEngineHoursValue =
                prefs.currentElapsedEngineHours
            val dailyLogId = "Android_auto_engine_sync"
            val eventTimeZoneStr: String = log.timeZone

            return createEvent(
                realm,
                logId,
                0L,
                0L,
                userId,
                driverId,
                vehicleId,
                sequenceNumber,
                71,
                false,
                timeMillis,
                timeMillis,
                0,
                "",
                location,
                longitude,
                latitude,
                1,
                1,
                "E",
                1,
                0,
                checkDigit,
                odometerValue.toLong(),
                latestAccumulatedVehicleMilesValue,
                latestDistanceSinceLastCoordValue,
                currentTotalEngineHoursValue,
                currentElapsedEngineHoursValue,
                false,
                dailyLogId,
                eventTimeZoneStr,
                false,
                false
            )
        }

        /**
         * A null realm returns null and creates nothing. Otherwise realm.createObject needs an
         * open write transaction, and every field comes from the arguments except current, which
         * is set to false. durationInSeconds truncates each time to whole seconds first: start
         * 1,999 ms and end 3,001 ms give 3 - 1 = 2, although only 1,002 ms passed.
         */
        @JvmStatic
        fun createEvent(
            realm: Realm?,
            idLog: Long,
            idEvent: Long,
            referenceId: Long,
            userId: String,
            createdBy: String,
            idVehicle: Long,
            sequenceNumber: Int,
            eventType: Int,
            useWaitingTimeException: Boolean,
            startTime: Long,
            endTime: Long,
            duration: Int,
            note: String,
            textLocation: String,
            longitude: String,
            latitude: String,
            originCode: Int,
            statusCode: Int,
            diagnosticCode: String,
            malfunctionIndicatorStatus: Int,
            dataDiagnosticIndicatorStatus: Int,
            eventDataCheckValue: String,
            odometer: Long,
            accumulatedVehicleMiles: Int,
            distanceSinceLastCoord: Int,
            totalEngineHours: Float,
            elapsedEngineHours: Float,
            sync: Boolean,
            createdFrom: String?,
            timeZone: String,
            fromUnidentifiedAccount: Boolean,
            waitingCoDriverApproval: Boolean,
        ): Event? {
            if (realm == null)
                return null

            val event = realm.createObject(
                Event::class.java
            ) as Event
            event.idLog = idLog
            event.idEvent = idEvent
            event.referenceId = referenceId
            event.userId = userId
            event.createdBy = createdBy
            event.idVehicle = idVehicle
            event.sequenceNumber = sequenceNumber
            event.eventType = eventType
            event.useWaitingTimeException = useWaitingTimeException
            event.startTime = startTime
            event.endTime = endTime
            event.duration = duration

            // Whole seconds between start and end, zero when there is no end time
            if (endTime != 0L) {
                val millisPerSecond = 1000L
                event.durationInSeconds = endTime / millisPerSecond - startTime / millisPerSecond
            } else {
                event.durationInSeconds = 0L
            }

            event.note = note
            event.textLocation = textLocation
            event.longitude = longitude
            event.latitude = latitude
            event.originCode = originCode
            event.statusCode = statusCode
            event.diagnosticCode = diagnosticCode
            event.malfunctionIndicatorStatus = malfunctionIndicatorStatus
            event.dataDiagnosticIndicatorStatus = dataDiagnosticIndicatorStatus
            event.eventDataCheckValue = eventDataCheckValue
            event.odometer = odometer
            event.accumulatedVehicleMiles = accumulatedVehicleMiles
            event.distanceSinceLastCoord = distanceSinceLastCoord
            event.totalEngineHours = totalEngineHours
            event.elapsedEngineHours = elapsedEngineHours
            event.sync = sync
            event.createdFrom = createdFrom
            event.current = false
            event.timeZone = timeZone
            event.fromUnidentifiedAccount = fromUnidentifiedAccount
            event.waitingCoDriverApproval = waitingCoDriverApproval
            return event
        }

}
