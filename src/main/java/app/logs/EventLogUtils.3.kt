package app.logs

import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.EdgeEffect
import callback.ErrorCallback
import com.braneto.gooddealgps.service.SyncDataService
import common.DriverAccountChangedEvent
import common.DvirRowClickListener
import compat.EdgeEffectApi31
import app.event.Event
import io.realm.Realm
import io.realm.RealmAny
import io.realm.RealmResults
import io.realm.internal.objectstore.OsKeyPathMapping
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import java.util.AbstractList
import java.util.Calendar
import java.util.Date

// Helpers that start sync service actions, read recent and open logs from Realm,
// run an undispatched coroutine, and swap the driver and co-driver preferences.
object EventLogUtils {
    @JvmField
    var logCounter = 0

    /**
     * The service learns which job to run only from the action string. No extras are attached
     * here.
     */
    fun sendUnsentFuelCosts(context: Context) {
        val sendUnsentFuelCostsIntent = Intent(context, SyncDataService::class.java)
        sendUnsentFuelCostsIntent.action = "com.braneto.gooddeal.gps.ACTION_SEND_UNSENT_FUEL_COSTS"
        startSyncService(context, sendUnsentFuelCostsIntent)
    }

    /**
     * Below API 31 (Build.VERSION_CODES.S) the result is always 0f. EdgeEffectApi31 is only
     * reached on S and later.
     */
    fun getEdgePullDistance(effect: EdgeEffect): Float {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            EdgeEffectApi31.getDistance(effect)
        } else 0f
    }

    fun sendUnsentLogsForms(context: Context) {
        val sendUnsentLogsFormsIntent = Intent(context, SyncDataService::class.java)
        sendUnsentLogsFormsIntent.action = "com.braneto.gooddeal.gps.ACTION_SEND_UNSENT_LOGS_FORMS"
        startSyncService(context, sendUnsentLogsFormsIntent)
    }


    /**
     * Returns the selected user's events with statusCode 1 whose startTime is checked against the
     * start of the day seven days ago, sorted by startTime. A null realm or an empty result gives
     * a new empty ArrayList, so callers never receive null.
     */
    fun getRecentLogs(context: Context, realm: Realm?): AbstractList<Event> {
        // A call at 15:42 gives the same weekday one week earlier at 00:00:00 in the device's
        // default time zone. The milliseconds field is left as it was.
        val currentDate = Date()
        val calendar = Calendar.getInstance()
        calendar.apply {
            time = currentDate
            // DAY_OF_YEAR rolls into the previous month or year as needed, so the first days of
            // January reach back into December.
            add(Calendar.DAY_OF_YEAR, -7)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        val beforeDate: Date = calendar.time
        val sharedPreferences = context.getSharedPreferences(
            "default_app_prefs",
            Context.MODE_PRIVATE
        )
        // A co-driver counts as present only when both its token and its user id are non-empty. A
        // missing key reads as "", which counts as absent.
        val coDriverToken = sharedPreferences.getString("co_driver_token", "")
        val coDriverUserId = sharedPreferences.getString("co_driver_user_id", "")
        val coDriverExists = !coDriverToken.isNullOrEmpty() && !coDriverUserId.isNullOrEmpty()

        var recordsResult: RealmResults<Event>? = null
        // The default true keeps the driver's view when the key was never stored. The co-driver's
        // logs are shown only when a co-driver exists and this flag is false.
        val driverViewPerspective = sharedPreferences.getBoolean("driver_view_perspective", true)
        val driverType = if (coDriverExists && !driverViewPerspective) {
            "co_driver"
        } else {
            "driver"
        }

        // A co-driver id that is missing at this point falls back to "" through the elvis operator
        // below.
        val finalUserId = if (driverType == "co_driver") {
            sharedPreferences.getString("co_driver_user_id", "")
        } else {
            sharedPreferences.getString("driver_user_id", "")
        }


        // With a null realm no query runs and recordsResult stays null, which leads to the empty
        // list at the end.
        realm?.let { realmInstance ->
            val query = realmInstance.d0(Event::class.java)
            query.e("userId", finalUserId ?: "")
            query.c("statusCode", 1)
            query.j(arrayOf(13, 31, 32))
            query.i(beforeDate.time, "startTime")
            // The endTime condition and the location checks go straight to the table query
            val baseRealm = query.a
            // baseRealm.D() is called before every direct tableQuery call below, matching the
            // order in which the builder calls are made.
            baseRealm.D()
            val keyPathMapping = baseRealm.N().e as OsKeyPathMapping
            val tableQuery = query.b
            tableQuery.h(keyPathMapping, "endTime", RealmAny.valueOf(0L))
            baseRealm.D()
            tableQuery.a()
            query.e("latitude", "X")
            baseRealm.D()
            tableQuery.i()
            query.e("longitude", "X")
            baseRealm.D()
            tableQuery.i()
            query.e("textLoc", "")
            baseRealm.D()
            tableQuery.c()
            recordsResult = query.f().i("startTime")
        }
        // The empty case builds a fresh ArrayList instead of returning the empty results.
        if (recordsResult != null && recordsResult!!.size > 0) {
            return recordsResult!!

        } else {
            return ArrayList()
        }
    }

    /**
     * Passes the three flags as extras alongside the get-logs action. previousEvent is forwarded
     * as given, with no range check here.
     */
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
     * through newCoroutine.z. It returns COROUTINE_SUSPENDED whenever the result is not yet final,
     * and otherwise returns the unboxed value or throws.
     */
    fun runUndispatchedOrReturn(
        newCoroutine: ScopeCoroutine<Any?>,
        owner: ScopeCoroutine<Any?>,
        block: ErrorCallback
    ): Any? {
        // A throw from block is not rethrown here. It is wrapped so that it goes through
        // newCoroutine.z like any other result before the caller sees it.
        val result = try {
            block.invoke(owner, newCoroutine)
        } catch (e: Throwable) {
            DvirRowClickListener(e, false)
        }
        // A block that suspended has produced no result yet, so newCoroutine.z is skipped and the
        // marker goes straight back to the caller.
        return if (result === COROUTINE_SUSPENDED) {
            COROUTINE_SUSPENDED
        } else {
            val state = newCoroutine.z(result)
            // PENDING from z means the coroutine is still waiting, so the caller is told it
            // suspended even though block itself returned.
            if (state === DriverAccountChangedEvent.PENDING) {
                COROUTINE_SUSPENDED
            } else {
                // A wrapped failure, whether caught above or produced by z, surfaces as its
                // original cause rather than as the wrapper.
                if (state is DvirRowClickListener) {
                    throw state.cause
                }
                DriverAccountChangedEvent.unboxState(state)
            }
        }
    }

    /**
     * Uses the same driver or co-driver choice as getRecentLogs, so both always look at the same
     * user. Filters on statusCode 1, an endTime of 0 and the codes from getDutyStatusCodes.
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
        // The elvis fallback keeps finalUserId non-null for the query. A missing id becomes "".
        val finalUserId = if (driverType == "co_driver") {
            sharedPreferences.getString("co_driver_user_id", "") ?: ""
        } else {
            sharedPreferences.getString("driver_user_id", "") ?: ""
        }

        return realm.d0(Event::class.java).e(
            "userId",
            finalUserId
        ).c("statusCode", 1).d(
            "endTime", 0L
        ).j(getDutyStatusCodes()).g()

    }

    /**
     * Exchanges every stored driver_ value with its co_driver_ counterpart in default_app_prefs
     * and writes everything in a single apply.
     */
    fun swapDriverAndCoDriver(context: Context) {
        val savedPreferences = context.getSharedPreferences(
            "default_app_prefs",
            Context.MODE_PRIVATE
        )
        // Puts on this editor stay pending until the apply at the end, so every read from
        // savedPreferences below still sees the values from before the swap. That is why each pair
        // can be swapped in any order without a temporary copy. apply updates memory at once and
        // writes to disk in the background. The perspective is reset to true, so getRecentLogs and
        // findOpenLog resolve to driver_user_id, which after the swap holds the former co-driver's
        // id.
        val edtSavedPrefs = savedPreferences?.edit()

        // Update `driver_view_perspective`
        edtSavedPrefs?.putBoolean("driver_view_perspective", true)

        // Swap driver and co_driver tokens
        val driverToken = savedPreferences?.getString("driver_token", "") ?: ""
        val coDriverToken = savedPreferences.getString("co_driver_token", "") ?: ""
        // With driver_token "A" and co_driver_token "B", the result is driver_token "B" and
        // co_driver_token "A". Calling the method twice restores the original pair.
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
        // A key that was never stored is read as its default and then written to the other side.
        // If co_driver_name is missing, driver_name becomes "" and co_driver_name gets the old
        // driver name, so both keys exist afterwards.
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

        val driverAdverseDrivingException =
            savedPreferences?.getBoolean(
                "driver_adverse_driving_exception_enabled",
                true
            ) ?: true
        val coDriverAdverseDrivingException =
            savedPreferences?.getBoolean(
                "co_driver_adverse_driving_exception_enabled",
                false
            ) ?: false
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


        // Each set read here is handed unmodified to the opposite key. A missing key yields an
        // empty set, which is then stored.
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
}
