/*
 * Handles the server's reply to a driver-settings request. On a usable reply, onResponse compares
 * each returned setting with what is stored for either the driver or the co-driver and collects a
 * localized message for every difference. It then writes all new values plus that summary in one
 * SharedPreferences edit, updates the matching LogBase record in Realm and posts
 * AccountChangedEvent. A failed call or an unusable reply only marks account changes as unsynced.
 * The same class also serves a FirebaseMessaging auto-init lookup and a DiskLruCache editor, and
 * its untyped fields hold different objects depending on the constructor that built the instance.
 * On the settings path, the flag chosen at construction fixes which key set is read and written,
 * and the comparisons must run before the edit is applied because they read the old values.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.currentdata

import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.BaseBundle
import android.util.Log

import app.driver.DriverSettingsStore
import app.event2.AccountChangedEvent
import app.event2.StringValueEvent
import org.greenrobot.eventbus.EventBus
import com.braneto.gooddealgps.R
import com.braneto.gooddealgps.network.retrofit.results.GetDriverSettingsResults
import com.bumptech.glide.c_2
// Glide 4.13's SingletonConnectivityReceiver (ConnectivityListener, FrameworkConnectivityMonitor, NetworkCallback): not in the served Glide 4.12
/*
import com.bumptech.glide.manager.m_2
import com.bumptech.glide.manager.n_2
import com.bumptech.glide.manager.p_2
*/
import com.google.firebase.messaging.FirebaseMessaging
// Glide 4.13's GlideSuppliers.GlideSupplier: not in the served Glide 4.12
/*
import connectivity.ConnectivityProvider
*/
import databinding.NewOrEditDvirGeneralBinding
import com.bumptech.glide.disklrucache.DiskLruCache
import com.bumptech.glide.disklrucache.DiskLruCache.Entry as DiskLruCacheEntry
import io.realm.Realm
import app.debug.DebugLog
import app.event.LogBase
// Crashlytics' KeysMap (UserMetadata.SerializeableKeysMap): Crashlytics is not on the class path
/*
import pool.ByteArrayPool
*/
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
// Glide 4.13's GlideSuppliers.GlideSupplier: not in the served Glide 4.12
/*
import supplier.ConnectivityManagerProvider
*/
import com.google.firebase.events.Subscriber as TaskHolder
import com.google.firebase.events.Subscriber as TaskCompletion
import com.google.firebase.DataCollectionDefaultChange
import app.transactions.ClearLogsTransaction
import util.FormatUtils.appendFormatted

import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

/**
 * Implements Retrofit's Callback, so for each enqueued call Retrofit invokes either onResponse or
 * onFailure. The four public fields are untyped slots. The settings constructor puts a
 * StringValueEvent carrying the user id in deviceId, the DriverSettingsStore in prefs, the
 * ApiEventHandler in application and the driver flag in authToken. The FirebaseMessaging
 * constructor puts the messaging instance and an event subscriber in deviceId and prefs, and the
 * DiskLruCache constructor puts the cache and its entry there. Each method casts the slots to what
 * its own constructor stored, so a method expects an instance built for it.
 */
class DriverSettingsSync : Callback<GetDriverSettingsResults?> /* , n_2 (Glide 4.13 FrameworkConnectivityMonitor, not in Glide 4.12) */ {
    // Shared slots; what they hold depends on the constructor that built the instance.
    @JvmField
    val deviceId: Any?

    @JvmField
    val prefs: Any?

    @JvmField
    var application: Any? = null

    /**
     * This flag means different things by path. In the settings constructor it picks the key set
     * used by onResponse: false selects the co_driver_ keys and true the driver_ keys. On the
     * messaging path it records that the auto-init setting has already been read. The DiskLruCache
     * constructor leaves it false.
     */
    @JvmField
    var authToken = false

    // Glide 4.13's SingletonConnectivityReceiver.FrameworkConnectivityMonitorPostApi24: not in the served Glide 4.12
    /*
    /**
     * Connectivity constructor. The network callback is created here with this instance and must
     * be the same object later registered in b() and unregistered in a().
     */
    constructor(supplier: ConnectivityProvider, listener: m_2) {
        deviceId = p_2(this)
        application = supplier
        prefs = listener
    }

    /**
     * Unregisters the callback created in the constructor. It must follow a successful b(), or the
     * platform call has no matching registration.
     */
    override fun a() {
        ((application as ConnectivityManagerProvider).get() as ConnectivityManager)
            .unregisterNetworkCallback(deviceId as p_2)
    }

    /**
     * Records whether a network is active before registering. authToken then holds the current
     * state even before the first callback arrives.
     */
    override fun b(): Boolean {
        val supplier = application as ConnectivityManagerProvider
        authToken = (supplier.get() as ConnectivityManager).activeNetwork != null
        // Registration can throw at runtime. The failure is logged and reported as false instead
        // of being propagated.
        try {
            (supplier.get() as ConnectivityManager).registerDefaultNetworkCallback(deviceId as p_2)
            return true
        } catch (e: RuntimeException) {
            // Level 5 is Log.WARN. The warning is only written when that level is enabled for the
            // tag.
            if (Log.isLoggable("ConnectivityMonitor", 5)) {
                Log.w("ConnectivityMonitor", "Failed to register callback", e)
            }
            return false
        }
    }
    */

    @Throws(IOException::class)
    fun cancelEdit() {
        // private DiskLruCache.completeEdit prevents compiling; the public Editor.abort() does the same
        /*
        (deviceId as DiskLruCache).completeEdit(this as DiskLruCache.Editor, false)
        */
        (this as DiskLruCache.Editor).abort()
    }

    fun getEditFile(): File {
        val cache = deviceId as DiskLruCache
        // private DiskLruCache.Entry (currentEditor, readable) and its package-private dirtyFiles prevent compiling; the public Editor.getFile(0) does the same
        /*
        synchronized(cache) {
            val entry = prefs as DiskLruCacheEntry
            if (entry.currentEditor !== (this as Any)) {
                throw IllegalStateException()
            }
            // For an entry that was never published, record that value 0 was handed out for
            // writing. The flag array only exists in that case.
            if (!entry.readable) {
                (application as BooleanArray)[0] = true
            }
            val file = entry.dirtyFiles[0]
            // The cache directory is recreated in case it was removed after the cache opened, so
            // the caller can create the returned file.
            cache.directory.mkdirs()
            return file
        }
        */
        return (this as DiskLruCache.Editor).getFile(0)
    }

    /**
     * Loads the auto-init setting into application, and once a load completes later calls skip it.
     * Because the method is synchronized, the authToken check and the later set happen as one
     * step, so two threads cannot both run the read and subscribe two handlers. If
     * readAutoInitSetting throws, the exception propagates and authToken stays false, so the next
     * call tries the read again.
     */
    @Synchronized
    fun ensureAutoInitRead() {
        // A set flag means an earlier call got past the read, so application already holds the
        // stored Boolean or null.
        if (authToken) {
            return
        }
        // After this line application holds a Boolean? rather than its constructor value: an
        // explicit true or false, or null when no explicit setting was found.
        application = readAutoInitSetting()
        // With no explicit value, a ClearLogsTransaction(17) handler is subscribed for
        // DataCollectionDefaultChange events on the subscriber kept in prefs. This runs only on
        // the call that performs the read, so repeated calls add no extra handlers.
        if (application == null) {
            // No explicit setting stored: listen for later changes instead
            val handler = ClearLogsTransaction(17)
            (prefs as TaskCompletion).subscribe(DataCollectionDefaultChange::class.java, handler)
        }
        // Set only after the read and any subscription have finished, so an exception above leaves
        // the flag clear.
        authToken = true
    }

    /**
     * Locks the same instance monitor as ensureAutoInitRead. The nested call re-enters that lock
     * without blocking, because JVM monitors are reentrant.
     */
    @Synchronized
    fun isAutoInitEnabled(): Boolean {
        // Has to come before the cast below, so that application holds the loaded setting instead
        // of its constructor value.
        ensureAutoInitRead()
        // A null here means neither an explicit stored value nor any other source set the flag.
        val enabled = application as Boolean?
        // private FirebaseMessaging.firebaseApp prevents compiling
        /*
        return enabled ?: (deviceId as FirebaseMessaging).firebaseApp.isDataCollectionDefaultEnabled()
        */
        throw UnsupportedOperationException("FirebaseMessaging.firebaseApp is private")
    }

    fun readAutoInitSetting(): Boolean? {
        // private FirebaseMessaging.firebaseApp and FirebaseApp.checkNotDeleted prevent compiling
        /*
        val app = (deviceId as FirebaseMessaging).firebaseApp
        // Must run before the context is used.
        app.checkNotDeleted()
        val context = app.applicationContext
        // Mode 0 is MODE_PRIVATE.
        val sharedPreferences = context.getSharedPreferences("com.google.firebase.messaging", 0)
        if (sharedPreferences.contains("auto_init")) {
            return sharedPreferences.getBoolean("auto_init", false)
        }
        try {
            val packageManager = context.packageManager
            if (packageManager != null) {
                // Flag 128 is PackageManager.GET_META_DATA. Without it, metaData is not filled in.
                val applicationInfo = packageManager.getApplicationInfo(context.packageName, 128)
                if (applicationInfo != null) {
                    val metaData: BaseBundle? = applicationInfo.metaData
                    if (metaData != null && metaData.containsKey("firebase_messaging_auto_init_enabled")) {
                        return applicationInfo.metaData.getBoolean("firebase_messaging_auto_init_enabled")
                    }
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Missing package info means no manifest setting
        }
        return null
        */
        throw UnsupportedOperationException("FirebaseMessaging.firebaseApp is private")
    }

    /**
     * Retrofit calls this for transport-level problems, such as no connection or a body that
     * cannot be converted. The only effect is to set un_sync_account_changes in the store. No
     * settings are changed, no summary is written and no event is posted.
     */
    override fun onFailure(call: Call<GetDriverSettingsResults?>, t: Throwable) {
        (prefs as DriverSettingsStore).putBoolean("un_sync_account_changes", true)
    }

    /**
     * Runs once the server has answered. A non-2xx status or a missing body is handled like a
     * failure. For a usable body the order of steps matters: every field is first compared with
     * the currently stored value to build the change summary, then all new values go into one
     * editor and are applied, then the Realm log record is updated, and finally
     * AccountChangedEvent is posted.
     */
    override fun onResponse(
        call: Call<GetDriverSettingsResults?>,
        response: Response<GetDriverSettingsResults?>
    ) {
        // Retrofit returns null from body() for unsuccessful responses, and a successful response
        // can also carry no body. Both cases reach the final else branch.
        val results = response.body()
        // This local shadows the field so the store is cast once. From here on, prefs means the
        // DriverSettingsStore, not the raw slot.
        val prefs = this.prefs as DriverSettingsStore
        if (response.isSuccessful && results != null) {
            // Holds one message per changed setting, in the fixed order of the checks below. It
            // stays empty when nothing differs and is then saved as an empty string.
            val fleetChanges = StringBuilder()
            // The Context comes from the ApiEventHandler. It supplies the localized message
            // patterns and also opens the preferences file that is written below.
            val application = (this.application as ApiEventHandler).application
            // False selects the co-driver branch, which reads and writes the co_driver_ keys. The
            // else branch repeats the same checks against the driver_ keys, with a few reads going
            // through different getters.
            if (!authToken) {
                // Kotlin's != on strings is a null-safe equals. Two nulls count as equal, while
                // null on only one side counts as a change and adds a message.
                if (results.name != prefs.coDriverName) {
                    val pattern = application.getString(R.string.fleet_changed_name)
                    // Each changed text or numeric field is reported through appendFormatted, with
                    // the stored value first, the new value second and the argument count 2 for
                    // that two-element array.
                    appendFormatted(
                        arrayOf<Any?>(prefs.coDriverName, results.name),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                if (results.lastName != prefs.coDriverLastName) {
                    val pattern = application.getString(R.string.fleet_changed_last_name)
                    appendFormatted(
                        arrayOf(prefs.coDriverLastName, results.lastName),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                // The store's raw SharedPreferences are read for keys that have no typed getter
                // used here. The defaults passed to those reads decide what a missing key compares
                // as.
                val store = prefs.sharedPreferences as SharedPreferences
                // A missing stored phone compares as the empty string. Example: nothing stored and
                // a server value of null still adds a message, because null is not equal to the
                // empty string.
                if (results.mobilePhone != store.getString("co_driver_mobile_phone", "")) {
                    val pattern =
                        application.getString(R.string.fleet_changed_mobile_number)
                    appendFormatted(
                        arrayOf(
                            store.getString("co_driver_mobile_phone", ""),
                            results.mobilePhone
                        ),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                // License state uses the same null-safe comparison as the name fields.
                if (results.licenseState != prefs.coDriverLicenseState
                ) {
                    val pattern =
                        application.getString(R.string.fleet_changed_license_state)
                    appendFormatted(
                        arrayOf(prefs.coDriverLicenseState, results.licenseState),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                // A null country from the server never adds a message, because the check requires
                // a non-null value. The null is still passed to putString further down.
                if (results.licenseCountry != null && results.licenseCountry != prefs.coDriverLicenseCountry
                ) {
                    val pattern =
                        application.getString(R.string.fleet_changed_license_country)
                    appendFormatted(
                        arrayOf(prefs.coDriverLicenseCountry, results.licenseCountry),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                if (results.licenseNumber != prefs.coDriverLicenseNumber
                ) {
                    val pattern =
                        application.getString(R.string.fleet_changed_license_number)
                    appendFormatted(
                        arrayOf(prefs.coDriverLicenseNumber, results.licenseNumber),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                // Only the exact value E is reported as becoming exempt. Any other differing
                // value, including null or an empty string, gets the no-exempt message. Example:
                // stored E and new null gives driver_changed_to_no_exempt.
                if (results.exemptDriverConfiguration != prefs.coDriverExemptDriverConfiguration
                ) {
                    // if we return "E" means the driver was changed to exempt.
                    if (results.exemptDriverConfiguration == "E") {
                        fleetChanges.append(application.getString(R.string.driver_set_to_exempt))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_changed_to_no_exempt))
                    }
                }
                // Booleans are compared through their string forms, which gives the same result as
                // comparing the values. The stored co-driver ELD flag falls back to the driver's
                // own ELD setting. Example: with no co-driver key yet, a server value equal to the
                // driver's flag adds no message.
                if (results.isEldCompliant.toString() != store
                        .getBoolean("co_driver_eld_compliant", prefs.isDriverEldCompliant()).toString()
                ) {
                    if (results.isEldCompliant) {
                        fleetChanges.append(application.getString(R.string.driver_set_to_eld))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_set_to_no_eld))
                    }
                }
                // A missing key compares as true. On a first sync, a server false is reported as
                // edit logs disabled and a server true adds nothing.
                if (results.isEditLogsAllowed.toString() != store
                        .getBoolean("co_driver_edit_logs_allowed", true).toString()
                ) {
                    if (results.isEditLogsAllowed) {
                        fleetChanges.append(application.getString(R.string.driver_edit_logs_enabled))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_edit_logs_disabled))
                    }
                }
                // Send logs is read through the store's typed getter rather than a raw key, so its
                // default for a missing value is the getter's.
                if (results.isSendLogsAllowed.toString() != prefs.isCoDriverSendLogsAllowed()
                        .toString()
                ) {
                    if (results.isSendLogsAllowed) {
                        fleetChanges.append(application.getString(R.string.driver_send_logs_enabled))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_send_logs_disabled))
                    }
                }
                // The number of logs is a plain integer comparison, reported with old and new
                // counts.
                if (results.numberOfLogs != prefs.coDriverNumberOfLogs
                ) {
                    val pattern =
                        application.getString(R.string.fleet_changed_number_of_logs)
                    appendFormatted(
                        arrayOf(prefs.coDriverNumberOfLogs, results.numberOfLogs),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                // Cycle-rule codes are passed through c_2.a0 together with the Context before they
                // are formatted, old code first. The raw integer is what gets stored later.
                if (results.cycleRule != prefs.coDriverLogCycleRule
                ) {
                    val pattern = application.getString(R.string.fleet_changed_cycle_rule)
                    appendFormatted(
                        arrayOf(
                            c_2.a0(prefs.coDriverLogCycleRule, application),
                            c_2.a0(results.cycleRule, application)
                        ),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                // Cargo type follows the same pattern as the cycle rule, using c_2.V on both
                // codes.
                if (results.cargoType != prefs.coDriverLogCargoType
                ) {
                    val pattern = application.getString(R.string.fleet_changed_cargo_type)
                    appendFormatted(
                        arrayOf(
                            c_2.V(prefs.coDriverLogCargoType, application),
                            c_2.V(results.cargoType, application)
                        ),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                // Restart codes go through c_2.j0 the same way before formatting.
                if (results.restart != prefs.coDriverLogRestart
                ) {
                    val pattern =
                        application.getString(R.string.fleet_changed_restart)
                    appendFormatted(
                        arrayOf(
                            c_2.j0(
                                prefs.coDriverLogRestart,
                                application
                            ), c_2.j0(results.restart, application)
                        ),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                // Rest break uses fixed messages rather than old and new values. A new value equal
                // to DebugLog.codeOf(18) gives the enabled message, and any other differing value
                // gives the disabled message.
                if (results.restBreak != prefs.coDriverLogRestBreak
                ) {
                    if (results.restBreak == DebugLog.codeOf(18)) {
                        fleetChanges.append(application.getString(R.string.driver_restbreak_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_restbreak_disabled_by_fleet))
                    }
                }
                // There are three cases, tested in order. A new code of 1 reports alerts disabled.
                // Otherwise, if the stored code was 1, alerts are reported as newly allowed with a
                // single start value. Otherwise both codes are converted to minutes and reported
                // as a pair.
                if (results.typeHOSAlert != prefs.coDriverLogHosAlert
                ) {
                    if (results.typeHOSAlert == 1) {
                        fleetChanges.append(application.getString(R.string.driver_hos_alerts_disabled_by_fleet))
                    } else if (prefs.coDriverLogHosAlert == 1) {
                        val pattern =
                            application.getString(R.string.fleet_allowed_hos_alerts)
                        // The allowed case maps 4 to 45, 3 to 30 and 2 to 15; every other code,
                        // including 5, keeps 60. Example: stored 1 and new 3 formats the allowed
                        // pattern with the single argument 30, with count 1 for the one-element
                        // array.
                        var start = 60
                        when (results.typeHOSAlert) {
                            4 -> start = 45
                            3 -> start = 30
                            2 -> start = 15
                        }
                        appendFormatted(arrayOf<Any?>(start), 1, pattern, fleetChanges)
                    } else {
                        val pattern =
                            application.getString(R.string.fleet_changed_hos_alerts)
                        // Both codes map 5 to 60, 4 to 45, 3 to 30 and 2 to 15, and anything else
                        // to 0. Example: stored 2 and new 4 gives prevStart 15 and newStart 45,
                        // formatted as (15, 45). An unmapped code here yields 0, whereas the
                        // allowed case above yields 60.
                        var prevStart = 0
                        when (prefs.coDriverLogHosAlert) {
                            5 -> prevStart = 60
                            4 -> prevStart = 45
                            3 -> prevStart = 30
                            2 -> prevStart = 15
                        }
                        var newStart = 0
                        when (results.typeHOSAlert) {
                            5 -> newStart = 60
                            4 -> newStart = 45
                            3 -> newStart = 30
                            2 -> newStart = 15
                        }
                        appendFormatted(arrayOf(prevStart, newStart), 2, pattern, fleetChanges)
                    }
                }
                // Odometer units are passed through c_2.h0 for both sides, like the other coded
                // fields.
                if (results.odometerUnits != prefs.coDriverLogOdometerUnits
                ) {
                    val pattern = application.getString(R.string.fleet_changed_odometer_units)
                    appendFormatted(
                        arrayOf(
                            c_2.h0(
                                prefs.coDriverLogOdometerUnits,
                                application
                            ),
                            c_2.h0(results.odometerUnits, application)
                        ),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                // The co-driver increment is a raw read with default 15. With no stored key, a
                // server value of 15 adds no message. Example: nothing stored and server 1 uses
                // the increment1 pattern with (15, 1); server 5 uses increment2 with (15, 5).
                if (results.logIncrement != store.getInt(
                        "co_driver_log_increment", 15
                    )
                ) {
                    // An increment of exactly 1 gets its own pattern, and both patterns receive
                    // the same old and new arguments.
                    if (results.logIncrement == 1) {
                        val pattern =
                            application.getString(R.string.fleet_changed_log_increment1)
                        appendFormatted(
                            arrayOf<Any?>(
                                store.getInt("co_driver_log_increment", 15),
                                results.logIncrement
                            ), 2,
                            pattern,
                            fleetChanges
                        )
                    } else {
                        val pattern =
                            application.getString(R.string.fleet_changed_log_increment2)
                        appendFormatted(
                            arrayOf<Any?>(
                                store.getInt("co_driver_log_increment", 15),
                                results.logIncrement
                            ), 2,
                            pattern,
                            fleetChanges
                        )
                    }
                }
                // Short haul, waiting time, yard move, personal conveyance and reclassify driving
                // are raw reads with default false on this side. On a first sync only a server
                // true is reported for them.
                if (results.isShortHaulExceptionEnabled
                        .toString() != store
                        .getBoolean("co_driver_log_short_haul_exception_enabled", false).toString()
                ) {
                    if (results.isShortHaulExceptionEnabled) {
                        fleetChanges.append(application.getString(R.string.driver_short_haul_exception_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_short_haul_exception_disabled_by_fleet))
                    }
                }
                // School exception is the only exception flag here that is read through the
                // store's typed getter rather than a raw key.
                if (results.isSchoolExceptionEnabled
                        .toString() != prefs.isCoDriverLogSchoolExceptionEnabled().toString()
                ) {
                    if (results.isSchoolExceptionEnabled) {
                        fleetChanges.append(application.getString(R.string.driver_school_exception_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_school_exception_disabled_by_fleet))
                    }
                }
                // Same rule as short haul: a missing key compares as false.
                if (results.isWaitingTimeExceptionEnabled
                        .toString() != store
                        .getBoolean("co_driver_log_waiting_time_exception_enabled", false).toString()
                ) {
                    if (results.isWaitingTimeExceptionEnabled) {
                        fleetChanges.append(application.getString(R.string.driver_waiting_time_exception_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_waiting_time_exception_disabled_by_fleet))
                    }
                }
                // A null from the server skips the check entirely, so no message is added. A
                // missing stored key compares as true.
                if (results.changeSettingsAllowed != null && results.changeSettingsAllowed
                        .toString() != store
                        .getBoolean("co_driver_change_settings_allowed", true).toString()
                ) {
                    if (results.changeSettingsAllowed) {
                        fleetChanges.append(application.getString(R.string.driver_change_settings_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_change_settings_disabled_by_fleet))
                    }
                }
                // Same rule as change settings: a server null is not reported, and a missing
                // stored key compares as true.
                if (results.isAdverseDrivingExceptionEnabled != null &&
                    results.isAdverseDrivingExceptionEnabled.toString() != store.getBoolean(
                        "co_driver_adverse_driving_exception_enabled", true
                    ).toString()
                ) {
                    if (results.isAdverseDrivingExceptionEnabled) {
                        fleetChanges.append(application.getString(R.string.adverse_driving_exception_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.adverse_driving_exception_disabled_by_fleet))
                    }
                }
                // On this side yard move is a raw read with default false, while the driver branch
                // uses a getter.
                if (results.isYardMoveEnabled.toString() != store
                        .getBoolean("co_driver_log_yard_moves_enabled", false).toString()
                ) {
                    if (results.isYardMoveEnabled) {
                        fleetChanges.append(application.getString(R.string.yard_move_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.yard_move_disabled_by_fleet))
                    }
                }
                if (results.isPersonalConveyanceEnabled.toString() != store
                        .getBoolean("co_driver_log_personal_conveyance", false)
                        .toString()
                ) {
                    if (results.isPersonalConveyanceEnabled) {
                        fleetChanges.append(application.getString(R.string.personal_conveyance_exception_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.personal_conveyance_exception_disabled_by_fleet))
                    }
                }
                // A missing key compares as false, so only a server true is reported on a first
                // sync.
                if (results.reclassifyDrivingAllowed
                        .toString() != store.getBoolean(
                        "co_driver_reclassify_driving_allowed", false
                    ).toString()
                ) {
                    if (results.reclassifyDrivingAllowed) {
                        fleetChanges.append(application.getString(R.string.log_reclassify_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.log_reclassify_disabled_by_fleet))
                    }
                }
                // The summary is taken before any write and is saved in the same edit as the
                // settings.
                val changes = fleetChanges.toString()
                // Mode 0 is MODE_PRIVATE. Every put below goes into this one editor, so none of
                // the new values is visible until apply at the end. This is why the comparisons
                // above saw only the old values.
                val preferenceParams = application.getSharedPreferences("default_app_prefs", 0).edit()
                // Strings are stored as received. putString with a null value removes the key, so
                // a null name, phone or license field from the server clears the stored value
                // instead of storing null.
                preferenceParams.putString("co_driver_name", results.name)
                preferenceParams.putString("co_driver_last_name", results.lastName)
                preferenceParams.putString("co_driver_mobile_phone", results.mobilePhone)
                preferenceParams.putString(
                    "co_driver_license_number",
                    results.licenseNumber
                )
                preferenceParams.putString("co_driver_license_state", results.licenseState)
                // For the country this means a server null clears the stored value even though the
                // check above added no message.
                preferenceParams.putString(
                    "co_driver_license_country",
                    results.licenseCountry
                )
                // The exemption code is stored raw, whichever message was chosen above.
                preferenceParams.putString(
                    "co_driver_exempt_driver_configuration",
                    results.exemptDriverConfiguration
                )
                // Booleans are stored as received. Only adverse driving and change settings get a
                // default for null, further down.
                preferenceParams.putBoolean(
                    "co_driver_eld_compliant",
                    results.isEldCompliant
                )
                preferenceParams.putBoolean(
                    "co_driver_edit_logs_allowed",
                    results.isEditLogsAllowed
                )
                preferenceParams.putBoolean(
                    "co_driver_send_logs_allowed",
                    results.isSendLogsAllowed
                )
                preferenceParams.putInt(
                    "co_driver_number_of_logs",
                    results.numberOfLogs
                )
                // Coded integers are stored raw; the c_2 helpers above only shaped the wording of
                // the messages.
                preferenceParams.putInt(
                    "co_driver_log_cycle_rule",
                    results.cycleRule
                )
                preferenceParams.putInt(
                    "co_driver_log_cargo_type",
                    results.cargoType
                )
                preferenceParams.putInt(
                    "co_driver_log_restart",
                    results.restart
                )
                // The raw rest-break code is stored; the DebugLog.codeOf(18) test above only chose
                // the message.
                preferenceParams.putInt(
                    "co_driver_log_rest_break",
                    results.restBreak
                )
                // The HOS alert is stored as its code, not as the minutes used in the messages.
                preferenceParams.putInt(
                    "co_driver_log_hos_alert",
                    results.typeHOSAlert
                )
                preferenceParams.putInt(
                    "co_driver_log_odometer_units",
                    results.odometerUnits
                )
                // Storing this key under co_driver_log_increment is what the raw read with default
                // 15 compares against on the next sync.
                preferenceParams.putInt(
                    "co_driver_log_increment",
                    results.logIncrement
                )
                preferenceParams.putBoolean(
                    "co_driver_log_short_haul_exception_enabled",
                    results.isShortHaulExceptionEnabled
                )
                preferenceParams.putBoolean(
                    "co_driver_log_school_exception_enabled",
                    results.isSchoolExceptionEnabled
                )
                preferenceParams.putBoolean(
                    "co_driver_log_waiting_time_exception_enabled",
                    results.isWaitingTimeExceptionEnabled
                )

                // A missing value from the server counts as enabled
                var value = true
                // Example: server null stores true, and server false stores false.
                if (results.isAdverseDrivingExceptionEnabled != null) {
                    value = results.isAdverseDrivingExceptionEnabled
                }
                preferenceParams.putBoolean("co_driver_adverse_driving_exception_enabled", value)
                preferenceParams.putBoolean(
                    "co_driver_log_yard_moves_enabled",
                    results.isYardMoveEnabled
                )
                preferenceParams.putBoolean(
                    "co_driver_log_personal_conveyance",
                    results.isPersonalConveyanceEnabled
                )
                // Stored as received, with no null default like the two flags around it.
                val allowed = results.reclassifyDrivingAllowed
                preferenceParams.putBoolean("co_driver_reclassify_driving_allowed", allowed)
                value = true
                // A server null stores true. Example: stored false and server null adds no message
                // above, yet writes true here.
                if (results.changeSettingsAllowed != null) {
                    value = results.changeSettingsAllowed
                }
                preferenceParams.putBoolean("co_driver_change_settings_allowed", value)
                // Cleared in the same edit as the settings, so the flag and the new values become
                // visible together.
                preferenceParams.putBoolean("un_sync_account_changes", false)
                // The summary, which may be empty, replaces any earlier one stored under this key.
                preferenceParams.putString(
                    "co_driver_account_changes_made_by_fleet",
                    changes
                )
                // apply updates the in-memory preferences for this file at once and writes to disk
                // in the background, so anything that reads this file after the event below sees
                // the new values.
                preferenceParams.apply()
            } else {
                // Driver branch: the same checks as the co-driver branch, against the driver_ keys
                // and the store's driver getters.
                if (results.name != prefs.driverName) {
                    val pattern = application.getString(R.string.fleet_changed_name)
                    appendFormatted(
                        arrayOf<Any?>(prefs.driverName, results.name),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                if (results.lastName != prefs.driverLastName) {
                    val pattern = application.getString(R.string.fleet_changed_last_name)
                    appendFormatted(
                        arrayOf(prefs.driverLastName, results.lastName),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                val store = prefs.sharedPreferences as SharedPreferences
                // A missing stored driver phone compares as the empty string, as on the co-driver
                // side.
                if ((results.mobilePhone != store.getString("driver_mobile_phone", ""))) {
                    val pattern =
                        application.getString(R.string.fleet_changed_mobile_number)
                    appendFormatted(
                        arrayOf(
                            store.getString("driver_mobile_phone", ""),
                            results.mobilePhone
                        ),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                if (results.licenseState != prefs.driverLicenseState) {
                    val pattern =
                        application.getString(R.string.fleet_changed_license_state)
                    appendFormatted(
                        arrayOf(prefs.driverLicenseState, results.licenseState),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                // A null country is skipped here too, and the putString below still clears the
                // stored value.
                if (results.licenseCountry != null && results.licenseCountry != prefs.driverLicenseCountry
                ) {
                    val pattern =
                        application.getString(R.string.fleet_changed_license_country)
                    appendFormatted(
                        arrayOf(prefs.driverLicenseCountry, results.licenseCountry),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                if (results.licenseNumber != prefs.driverLicenseNumber) {
                    val pattern =
                        application.getString(R.string.fleet_changed_license_number)
                    appendFormatted(
                        arrayOf(prefs.driverLicenseNumber, results.licenseNumber),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                // The same E rule as on the co-driver side picks the exempt or no-exempt message.
                if (results.exemptDriverConfiguration != prefs.driverExemptDriverConfiguration) {
                    // if we return "E" means the driver was changed to exempt.
                    if (results.exemptDriverConfiguration == "E") {
                        fleetChanges.append(application.getString(R.string.driver_set_to_exempt))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_changed_to_no_exempt))
                    }
                }
                // Unlike the co-driver check, the driver's ELD flag comes straight from the
                // store's getter, with no fallback to another setting.
                if (results.isEldCompliant
                        .toString() != prefs
                        .isDriverEldCompliant().toString()
                ) {
                    if (results.isEldCompliant) {
                        fleetChanges.append(application.getString(R.string.driver_set_to_eld))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_set_to_no_eld))
                    }
                }
                // A missing key compares as true, as on the co-driver side.
                if (results.isEditLogsAllowed
                        .toString() != store
                        .getBoolean("driver_edit_logs_allowed", true).toString()
                ) {
                    if (results.isEditLogsAllowed) {
                        fleetChanges.append(application.getString(R.string.driver_edit_logs_enabled))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_edit_logs_disabled))
                    }
                }
                // Send logs uses the driver getter, which matches the co-driver side's use of a
                // getter.
                if (results.isSendLogsAllowed
                        .toString() != prefs
                        .isDriverSendLogsAllowed().toString()
                ) {
                    if (results.isSendLogsAllowed) {
                        fleetChanges.append(application.getString(R.string.driver_send_logs_enabled))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_send_logs_disabled))
                    }
                }
                if (results.numberOfLogs != prefs.driverNumberOfLogs) {
                    val pattern =
                        application.getString(R.string.fleet_changed_number_of_logs)
                    appendFormatted(
                        arrayOf(prefs.driverNumberOfLogs, results.numberOfLogs),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                // The same c_2 helpers as in the co-driver branch are applied to the driver_
                // values.
                if (results.cycleRule != prefs.driverLogCycleRule) {
                    val pattern = application.getString(R.string.fleet_changed_cycle_rule)
                    appendFormatted(
                        arrayOf(
                            c_2.a0(prefs.driverLogCycleRule, application),
                            c_2.a0(results.cycleRule, application)
                        ),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                if (results.cargoType != prefs.driverLogCargoType) {
                    val pattern = application.getString(R.string.fleet_changed_cargo_type)
                    appendFormatted(
                        arrayOf(
                            c_2.V(prefs.driverLogCargoType, application),
                            c_2.V(results.cargoType, application)
                        ),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                if (results.restart != prefs.driverLogRestart) {
                    val pattern =
                        application.getString(R.string.fleet_changed_restart)
                    appendFormatted(
                        arrayOf(
                            c_2.j0(
                                prefs.driverLogRestart,
                                application
                            ), c_2.j0(results.restart, application)
                        ),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                // The same DebugLog.codeOf(18) test picks the enabled or disabled message.
                if (results.restBreak != prefs.driverLogRestBreak) {
                    if (results.restBreak == DebugLog.codeOf(18)) {
                        fleetChanges.append(application.getString(R.string.driver_restbreak_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_restbreak_disabled_by_fleet))
                    }
                }
                // The same three-way HOS handling as the co-driver branch, compared against
                // driverLogHosAlert.
                if (results.typeHOSAlert != prefs.driverLogHosAlert) {
                    if (results.typeHOSAlert == 1) {
                        fleetChanges.append(application.getString(R.string.driver_hos_alerts_disabled_by_fleet))
                    } else if (prefs.driverLogHosAlert == 1) {
                        val pattern =
                            application.getString(R.string.fleet_allowed_hos_alerts)
                        // Same mapping as the co-driver allowed case: 4, 3 and 2 give 45, 30 and
                        // 15, and anything else gives 60.
                        var start = 60
                        when (results.typeHOSAlert) {
                            4 -> start = 45
                            3 -> start = 30
                            2 -> start = 15
                        }
                        appendFormatted(arrayOf<Any?>(start), 1, pattern, fleetChanges)
                    } else {
                        val pattern =
                            application.getString(R.string.fleet_changed_hos_alerts)
                        // Same pair mapping as the co-driver side: unmapped codes give 0.
                        var prevStart = 0
                        when (prefs.driverLogHosAlert) {
                            5 -> prevStart = 60
                            4 -> prevStart = 45
                            3 -> prevStart = 30
                            2 -> prevStart = 15
                        }
                        var newStart = 0
                        when (results.typeHOSAlert) {
                            5 -> newStart = 60
                            4 -> newStart = 45
                            3 -> newStart = 30
                            2 -> newStart = 15
                        }
                        appendFormatted(arrayOf(prevStart, newStart), 2, pattern, fleetChanges)
                    }
                }
                if (results.odometerUnits != prefs.driverLogOdometerUnits) {
                    val pattern = application.getString(R.string.fleet_changed_odometer_units)
                    appendFormatted(
                        arrayOf(
                            c_2.h0(
                                prefs.driverLogOdometerUnits,
                                application
                            ),
                            c_2.h0(results.odometerUnits, application)
                        ),
                        2,
                        pattern,
                        fleetChanges
                    )
                }
                // Unlike the co-driver side, the old increment comes from the store's getter
                // rather than a raw read with default 15. The messages still follow the same
                // increment1 and increment2 split.
                if (results.logIncrement != prefs.driverLogIncrement) {
                    if (results.logIncrement == 1) {
                        val pattern =
                            application.getString(R.string.fleet_changed_log_increment1)
                        appendFormatted(
                            arrayOf<Any?>(
                                prefs.driverLogIncrement, results.logIncrement
                            ), 2,
                            pattern,
                            fleetChanges
                        )
                    } else {
                        val pattern =
                            application.getString(R.string.fleet_changed_log_increment2)
                        appendFormatted(
                            arrayOf<Any?>(
                                prefs.driverLogIncrement, results.logIncrement
                            ), 2,
                            pattern,
                            fleetChanges
                        )
                    }
                }
                // Raw read with default false, as on the co-driver side.
                if (results.isShortHaulExceptionEnabled
                        .toString() != store
                        .getBoolean("driver_log_short_haul_exception_enabled", false).toString()
                ) {
                    if (results.isShortHaulExceptionEnabled) {
                        fleetChanges.append(application.getString(R.string.driver_short_haul_exception_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_short_haul_exception_disabled_by_fleet))
                    }
                }
                // Read through the store's typed getter, as on the co-driver side.
                if (results.isSchoolExceptionEnabled
                        .toString() != prefs.isDriverLogSchoolExceptionEnabled().toString()
                ) {
                    if (results.isSchoolExceptionEnabled) {
                        fleetChanges.append(application.getString(R.string.driver_school_exception_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_school_exception_disabled_by_fleet))
                    }
                }
                if (results.isWaitingTimeExceptionEnabled
                        .toString() != store
                        .getBoolean("driver_log_waiting_time_exception_enabled", false).toString()
                ) {
                    if (results.isWaitingTimeExceptionEnabled) {
                        fleetChanges.append(application.getString(R.string.driver_waiting_time_exception_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_waiting_time_exception_disabled_by_fleet))
                    }
                }
                // A server null is skipped, and a missing stored key compares as true.
                if (results.changeSettingsAllowed != null && results.changeSettingsAllowed
                        .toString() != store
                        .getBoolean("driver_change_settings_allowed", true).toString()
                ) {
                    if (results.changeSettingsAllowed) {
                        fleetChanges.append(application.getString(R.string.driver_change_settings_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.driver_change_settings_disabled_by_fleet))
                    }
                }
                // Same null and default rule as change settings.
                if (results.isAdverseDrivingExceptionEnabled != null &&
                    results.isAdverseDrivingExceptionEnabled.toString() != store.getBoolean(
                        "driver_adverse_driving_exception_enabled", true
                    ).toString()
                ) {
                    if (results.isAdverseDrivingExceptionEnabled) {
                        fleetChanges.append(application.getString(R.string.adverse_driving_exception_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.adverse_driving_exception_disabled_by_fleet))
                    }
                }
                // Yard moves and personal conveyance use the store's driver getters here, whereas
                // the co-driver side reads raw keys with default false.
                if (results.isYardMoveEnabled
                        .toString() != prefs.isDriverLogYardMovesEnabled().toString()
                ) {
                    if (results.isYardMoveEnabled) {
                        fleetChanges.append(application.getString(R.string.yard_move_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.yard_move_disabled_by_fleet))
                    }
                }
                if (results.isPersonalConveyanceEnabled
                        .toString() != prefs.isDriverLogPersonalConveyance().toString()
                ) {
                    if (results.isPersonalConveyanceEnabled) {
                        fleetChanges.append(application.getString(R.string.personal_conveyance_exception_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.personal_conveyance_exception_disabled_by_fleet))
                    }
                }
                // A raw read with default false, so only a server true is reported on a first
                // sync.
                if (results.reclassifyDrivingAllowed
                        .toString() != store.getBoolean(
                        "driver_reclassify_driving_allowed", false
                    ).toString()
                ) {
                    if (results.reclassifyDrivingAllowed) {
                        fleetChanges.append(application.getString(R.string.log_reclassify_enabled_by_fleet))
                    } else {
                        fleetChanges.append(application.getString(R.string.log_reclassify_disabled_by_fleet))
                    }
                }
                // Captured before any write, as in the co-driver branch.
                val changes = fleetChanges.toString()
                // The same file and mode as the co-driver branch; only the key names differ.
                val preferenceParams = application.getSharedPreferences("default_app_prefs", 0).edit()
                // Driver keys mirror the co-driver ones without the co_driver_ prefix, and a null
                // string again removes the key.
                preferenceParams.putString("driver_name", results.name)
                preferenceParams.putString("driver_last_name", results.lastName)
                preferenceParams.putString("driver_mobile_phone", results.mobilePhone)
                preferenceParams.putString(
                    "driver_license_number",
                    results.licenseNumber
                )
                preferenceParams.putString("driver_license_state", results.licenseState)
                preferenceParams.putString(
                    "driver_license_country",
                    results.licenseCountry
                )
                preferenceParams.putString(
                    "driver_exempt_driver_configuration",
                    results.exemptDriverConfiguration
                )
                preferenceParams.putBoolean(
                    "driver_eld_compliant",
                    results.isEldCompliant
                )
                preferenceParams.putBoolean(
                    "driver_edit_logs_allowed",
                    results.isEditLogsAllowed
                )
                preferenceParams.putBoolean(
                    "driver_send_logs_allowed",
                    results.isSendLogsAllowed
                )
                preferenceParams.putInt(
                    "driver_number_of_logs",
                    results.numberOfLogs
                )
                preferenceParams.putInt(
                    "driver_log_cycle_rule",
                    results.cycleRule
                )
                preferenceParams.putInt(
                    "driver_log_cargo_type",
                    results.cargoType
                )
                preferenceParams.putInt(
                    "driver_log_restart",
                    results.restart
                )
                // Raw codes are stored here too, independent of the messages built above.
                preferenceParams.putInt(
                    "driver_log_rest_break",
                    results.restBreak
                )
                preferenceParams.putInt(
                    "driver_log_hos_alert",
                    results.typeHOSAlert
                )
                preferenceParams.putInt(
                    "driver_log_odometer_units",
                    results.odometerUnits
                )
                preferenceParams.putInt(
                    "driver_log_increment",
                    results.logIncrement
                )
                preferenceParams.putBoolean(
                    "driver_log_short_haul_exception_enabled",
                    results.isShortHaulExceptionEnabled
                )
                preferenceParams.putBoolean(
                    "driver_log_school_exception_enabled",
                    results.isSchoolExceptionEnabled
                )
                preferenceParams.putBoolean(
                    "driver_log_waiting_time_exception_enabled",
                    results.isWaitingTimeExceptionEnabled
                )

                // A missing value from the server counts as enabled
                var value = true
                // The same null default as in the co-driver branch: a missing server value is
                // stored as true.
                if (results.isAdverseDrivingExceptionEnabled != null) {
                    value = results.isAdverseDrivingExceptionEnabled
                }
                preferenceParams.putBoolean("driver_adverse_driving_exception_enabled", value)
                preferenceParams.putBoolean(
                    "driver_log_yard_moves_enabled",
                    results.isYardMoveEnabled
                )
                preferenceParams.putBoolean(
                    "driver_log_personal_conveyance",
                    results.isPersonalConveyanceEnabled
                )
                val allowed = results.reclassifyDrivingAllowed
                preferenceParams.putBoolean("driver_reclassify_driving_allowed", allowed)
                value = true
                // Example: stored false and server null adds no message, yet writes true.
                if (results.changeSettingsAllowed != null) {
                    value = results.changeSettingsAllowed
                }
                preferenceParams.putBoolean("driver_change_settings_allowed", value)
                // Both branches share this one unsynced flag, so a successful sync for either the
                // driver or the co-driver clears it.
                preferenceParams.putBoolean("un_sync_account_changes", false)
                // The summary goes to the driver key, so the driver and co-driver summaries are
                // kept apart.
                preferenceParams.putString(
                    "driver_account_changes_made_by_fleet",
                    changes
                )
                // Same apply semantics as the co-driver branch: the in-memory values change now
                // and disk is written in the background.
                preferenceParams.apply()
            }
            // Realm instances are confined to the thread that opened them and must be closed
            // there. The finally block closes this one however the steps inside end.
            val realm = Realm.getDefaultInstance()
            try {
                // Looks up the first LogBase whose userId equals the id carried by deviceId.
                // findFirst returns null when nothing matches, and that result is passed on
                // unchanged.
                val query = realm.where(LogBase::class.java)
                query.equalTo("userId", (deviceId as StringValueEvent).value)
                val log = query.findFirst()
                // executeTransaction runs DispatchTask(log, 0, results) inside a write transaction
                // and commits it. If the task throws, the transaction is cancelled and the
                // exception reaches the catch below.
                realm.executeTransaction(DispatchTask(log, 0, results))
            } catch (e: Exception) {
                // A failed local update does not block the change notification
            } finally {
                // Closing only an instance that is still open prevents a second close on an
                // instance already closed.
                if (realm != null && !realm.isClosed()) {
                    realm.close()
                }
            }
            // Posted for every usable response, after the preferences are applied and whether or
            // not the Realm update succeeded.
            EventBus.getDefault().post(AccountChangedEvent())
        } else {
            // A non-2xx status or a missing body sets the same unsynced flag as onFailure. Nothing
            // else changes and no event is posted.
            prefs.putBoolean("un_sync_account_changes", true)
        }
    }

    // Crashlytics' UserMetadata.SerializeableKeysMap constructor (KeysMap): Crashlytics is not on the class path
    /*
    /**
     * Binding constructor. The flag picks the pool buffer size, 8192 when true and 1024 otherwise.
     * The pool starts unmarked, and application starts as an empty reference.
     */
    constructor(binding: NewOrEditDvirGeneralBinding, authToken: Boolean) {
        deviceId = binding
        application = AtomicReference<Any?>(null)
        this.authToken = authToken
        val pool = ByteArrayPool(if (authToken) 8192 else 1024)
        prefs = AtomicMarkableReference(pool, false)
    }
    */

    constructor(messaging: FirebaseMessaging, subscriber: TaskHolder) {
        // Messaging path: deviceId holds the FirebaseMessaging instance and prefs holds the
        // subscriber used by ensureAutoInitRead. application and authToken keep their initial null
        // and false, which is what makes the first ensureAutoInitRead call perform the read.
        deviceId = messaging
        prefs = subscriber
    }

    /**
     * Cache path: deviceId holds the DiskLruCache and prefs its entry. application stays null and
     * authToken stays false.
     */
    constructor(cache: DiskLruCache, entry: DiskLruCacheEntry) {
        deviceId = cache
        prefs = entry
        // private DiskLruCache.Entry.readable and DiskLruCache.valueCount prevent compiling
        /*
        application = if (entry.readable) null else BooleanArray(cache.valueCount)
        */
    }

    /**
     * Settings path used as the Retrofit callback. authToken picks the driver key set when true
     * and the co-driver key set when false. deviceId must be a StringValueEvent whose value is the
     * user id matched in Realm, and application must be the ApiEventHandler that supplies the
     * Context.
     */
    constructor(
        authToken: Boolean,
        prefs: DriverSettingsStore,
        application: ApiEventHandler,
        deviceId: StringValueEvent
    ) {
        this.authToken = authToken
        this.prefs = prefs
        this.application = application
        this.deviceId = deviceId
    }
}
