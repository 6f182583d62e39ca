/*
 * Wraps one private SharedPreferences file that holds the driver's, the co-driver's and the
 * current vehicle's settings, and exposes each stored key through a typed getter, a setter or a
 * Kotlin property. Reads go through private typed helpers that supply a default for each key when
 * it is missing. Writes go through put helpers that each open their own editor and call apply(),
 * so each setter saves one key by itself, and no two setters are grouped into one commit. A few
 * vehicle readings are clamped into fixed ranges when read, while their setters store the raw
 * value. The property block near the end re-exposes many get and is functions as properties, and
 * two getters hand out the raw preferences object.
 */
package app.driver

import android.content.Context
import android.content.SharedPreferences

/**
 * Holds no state besides the preferences handle. Android returns one shared SharedPreferences
 * instance per file name within a process, so every instance built from any Context sees the same
 * values.
 */
class DriverSettingsStore (context: Context) {

    /**
     * MODE_PRIVATE limits the file to this app. Key names are plain string literals repeated in
     * each getter and its setter, so renaming a key means editing both places. Otherwise the
     * getter stops finding the stored value and silently falls back to its default.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(DEFAULT_APP_PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Only FUEL_COSTS_SYNC and HOS_ALARMS_SYNC are public, so outside code can name those two
     * keys, for example against sharedPreferences or store. The file name and the other two keys
     * are private.
     */
    companion object {
        private const val DEFAULT_APP_PREFERENCES = "default_app_prefs"
        private const val SEQUENCE_NUMBER = "sequence_number"
        private const val FIREBASE_REGISTRATION_ID = "firebase_registration_id"

        const val FUEL_COSTS_SYNC = "fuel_costs_sync"
        const val HOS_ALARMS_SYNC = "hos_alarms_sync"
    }

    /**
     * A missing key returns defaultStr from SharedPreferences, and the elvis operator also maps a
     * null platform return to defaultStr. As with every get helper here, a key stored under a
     * different type makes SharedPreferences throw ClassCastException instead of returning the
     * default.
     */
    fun getString(key: String, defaultStr: String) = prefs.getString(key, defaultStr) ?: defaultStr

    /**
     * The default is 0 unless a caller passes another value, so most int keys below read 0 until
     * they are written.
     */
    private fun getInt(key: String, defaultInt: Int = 0) = prefs.getInt(key, defaultInt)

    private fun getLong(key: String, defaultLong: Long = 0L) = prefs.getLong(key, defaultLong)

    /**
     * The value comes before the key here and in putLong and putFloat, while putString, putBoolean
     * and putStringSet take the key first. The types catch a swapped call to putInt, but both
     * arguments of putString are Strings, so a swapped call compiles and writes under the wrong
     * key.
     */
    fun putInt(value: Int, key: String) {
        val editor = prefs.edit()
        editor.putInt(key, value)
        // apply() updates the in-memory map at once and writes to disk in the background. A getter
        // called right after sees the new value, but a failed disk write is never reported back to
        // the caller.
        editor.apply()
    }

    /**
     * The float helpers are private. The float keys written here are speed, last engine hours, and
     * the total and elapsed current engine hours.
     */
    private fun getFloat(key: String, defaultFloat: Float = 0f) = prefs.getFloat(key, defaultFloat)

    private fun putFloat(value: Float, key: String) {
        val editor = prefs.edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    /**
     * Used by setCurrentVehicleId, setLastStartShiftTime and the lastIdEvent setter. Long keys
     * read back as 0 when unset.
     */
    fun putLong(value: Long, key: String) {
        val editor = prefs.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    /**
     * Writing an empty string stores a real value that overrides the getter default: after
     * putString("driver_name", ""), getDriverName returns "" instead of "Unknown".
     */
    fun putString(key: String, value: String) {
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * Boolean defaults differ per key, and some read true when unset, so writing false is not the
     * same as never writing the key.
     */
    fun putBoolean(key: String, value: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * The default is false unless the caller passes true. The callers that pass true are the view
     * perspective, the send-logs, adverse-driving and change-settings flags of both drivers, and
     * fuelCostsSync.
     */
    private fun getBoolean(key: String, defaultBool: Boolean = false) = prefs.getBoolean(key, defaultBool)

    /**
     * The default set comes back as-is when the key is missing, so callers pass a fresh empty
     * HashSet each time. Android's contract forbids changing the set getStringSet returns, so copy
     * it before editing its entries.
     */
    private fun getStringSet(key: String, value: HashSet<String>): HashSet<String> {
       return prefs.getStringSet(key, value) as HashSet<String>
    }

    /**
     * Replaces the whole set under the key. There is no per-entry add or remove, so a caller reads
     * the set, copies it, changes the copy and writes it back.
     */
    fun putStringSet(key: String, value: MutableSet<String>) {
       val editor = prefs.edit()
       editor.putStringSet(key, value)
       editor.apply()
    }

    /**
     * Reads 0 until setSequenceNumber has run. getEventSequenceId and setEventSequenceId go
     * through this same key.
     */
    val sequenceNumber get() =  getInt(SEQUENCE_NUMBER)

    /**
     * Reads an empty string until the key is written.
     */
    val firebaseRegistrationId get() =  getString(FIREBASE_REGISTRATION_ID, "")

    fun setSequenceNumber(number: Int){
        putInt(number, SEQUENCE_NUMBER)
    }

    // Names used by the vehicle release event (PersistedInstallationClient): the event sequence
    // id is the sequence number, the location and engine values are the current vehicle's.
    fun getEventSequenceId() = sequenceNumber
    /**
     * Writes through setSequenceNumber, so the event sequence id and sequenceNumber are the same
     * stored value.
     */
    fun setEventSequenceId(number: Int) = setSequenceNumber(number)
    /**
     * Returns the driver's log time zone, not the co-driver's. An unset key gives "Central
     * Standard Time".
     */
    fun getTimeZone() = getDriverLogTimeZone()
    /**
     * Latitude and longitude are strings that read "X" when unset, so a caller parsing them as
     * numbers must handle that value.
     */
    fun getLatitude() = currentLatitude
    fun getLongitude() = currentLongitude
    fun getLocationDescription() = getCurrentLocation()
    /**
     * Built on the clamped odometer: a stored 12000000 comes back as 9999999L, and a stored -4 as
     * 0L.
     */
    fun getTotalMiles() = currentOdometer.toLong()
    /**
     * Clamped to 0..9999 through currentAccumulatedVehicleMiles.
     */
    fun getAccumulatedMiles() = currentAccumulatedVehicleMiles
    /**
     * Unlike the other engine-hour readers, this one is neither clamped nor a float. It returns
     * the int written by setCurrentEngineHours, or 0.
     */
    fun getEngineHours() = getInt("current_engine_hours")
    /**
     * Clamped to 0..99999.9 by currentTotalEngineHours.
     */
    fun getTotalEngineHours() = currentTotalEngineHours
    /**
     * Clamped to 0..99.9 by currentElapsedEngineHours.
     */
    fun getElapsedEngineHours() = currentElapsedEngineHours

    fun setCurrentEngineHours(engineHours: Int) {
        putInt(engineHours, "current_engine_hours")
    }

    fun setCurrentSpeed(speed: Float) {
        putFloat(speed, "current_speed")
    }

    /**
     * last_odometer is an int key while last_engine_hours is a float key, so any reader must use
     * the matching type.
     */
    fun setLastOdometer(odometer: Int) {
        putInt(odometer, "last_odometer")
    }

    fun setLastEngineHours(engineHours: Float) {
        putFloat(engineHours, "last_engine_hours")
    }

    /**
     * An unset carrier zip code reads as an empty string.
     */
    fun getCarrierZipCode() = getString("carrier_zip_code", "")
    //driver
    fun getDriverToken() = getString("driver_token", "")
    /**
     * Reads true when unset, so the driver perspective holds until false is stored.
     */
    fun isDriverViewPerspective() = getBoolean("driver_view_perspective", true)
    fun getDriverUserId() = getString("driver_user_id", "")
    /**
     * Before driver data is stored, the id reads "unknown", the name "Unknown" and the license
     * number "test".
     */
    fun getDriverId() = getString("driver_id", "unknown")
    fun getDriverEmail() = getString("driver_email", "")
    fun getDriverName() = getString("driver_name", "Unknown")
    fun getDriverLastName() = getString("driver_last_name", "")
    fun getDriverLicenseNumber() = getString("driver_license_number", "test")

    /**
     * Writes driver_last_signature_url, which is a different key from driver_last_signature read
     * by getDriverLastSignature. The driverLastSignatureUrl property reads it back.
     */
    fun setDriverLastSignatureUrl(lastSignatureUrl: String) {
        putString("driver_last_signature_url", lastSignatureUrl)
    }

    fun getDriverLastSignature() = getString("driver_last_signature", "")

    fun getDriverLastSignatureName() = getString("driver_last_signature_name", "")

    fun getDriverLicenseCountry() = getString("driver_license_country", "")
    fun getDriverLicenseState() = getString("driver_license_state", "")
    fun getDriverAccountChangesMadeByFleet() = getString("driver_account_changes_made_by_fleet", "")

    /**
     * Reads false until the key is set.
     */
    fun isDriverEldCompliant() = getBoolean("driver_eld_compliant", false)

    /**
     * Passes a fresh empty set as the default, so a missing key returns an empty HashSet rather
     * than null.
     */
    fun getDriverApproveRejectEditedLogsFlags(): HashSet<String> {
        val set = hashSetOf<String>()
        return getStringSet("driver_approve_reject_edited_logs_flags", set)
    }

    /**
     * Same pattern on a separate key. Nothing here keeps this set in step with the flags set.
     */
    fun getDriverApproveRejectEditedLogsIds(): HashSet<String> {
        val set = hashSetOf<String>()
        return getStringSet("driver_approve_reject_edited_logs_ids", set)
    }

    fun isAssignUnidentifiedEventsFromFleetExistingChecked() = getBoolean("assign_unidentified_events_from_fleet_existing_checked")

    /**
     * Reads 0 when unset. The driverEventType property reads and writes this same key.
     */
    fun getDriverEventType() = getInt("driver_event_type", 0)

    fun setDriverEventType(eventType: Int) {
        putInt(eventType, "driver_event_type")
    }

    //current vehicle
    fun setCurrentVehicleId(vehicleId: Long) {
        // Stored as a Long. getCurrentVehicleId and the currentVehicleId property read it back,
        // with 0 when unset.
        putLong(vehicleId, "current_vehicle_id")
    }

    fun getCurrentVehicleId() = getLong("current_vehicle_id")
    /**
     * The plate number and company number both read as empty strings when unset.
     */
    fun getCurrentVehiclePlateNumber() = getString("current_vehicle_plate_number", "")

    fun getCurrentVehicleCompanyNumber() = getString("current_vehicle_company_number", "")

    /**
     * Stores the raw value; the clamp to 0..9999999 happens only when currentOdometer reads it, so
     * the stored value may lie outside that range.
     */
    fun setCurrentOdometer(currentOdometer: Int) {
        putInt(currentOdometer, "current_odometer")
    }

    /**
     * Stored raw, and currentAccumulatedVehicleMiles clamps it to 0..9999 on read.
     */
    fun setCurrentAccumulatedVehicleMiles(engineMiles: Int) {
        putInt(engineMiles, "current_accumulated_vehicle_miles")
    }

    /**
     * Stored raw, and currentTotalEngineHours clamps it on read.
     */
    fun setCurrentTotalEngineHours(totalEngineHours: Float) {
        putFloat(totalEngineHours, "current_total_engine_hours")
    }

    /**
     * Stored raw, and currentElapsedEngineHours clamps it to 0..99.9 on read.
     */
    fun setCurrentElapsedEngineHours(eng: Float) {
        putFloat(eng, "current_elapsed_engine_hours")
    }

    /**
     * Reads an empty string when unset. setCurrentLocation, getLocationDescription and the
     * currentLocation property all use this key.
     */
    fun getCurrentLocation() = getString("current_location", "")

    fun setCurrentLocation(location: String) {
        putString("current_location", location)
    }

    /**
     * Clamps the stored float into 0..99999.9: 123456.7 reads as 99999.9, -2.5 as 0.0, and 1500.25
     * as stored. A stored NaN fails both comparisons and is returned unchanged. The key is read
     * once for each branch tried.
     */
    val currentTotalEngineHours get() = when {
            getFloat("current_total_engine_hours") > 99999.9f -> 99999.9f
            getFloat("current_total_engine_hours") < 0 -> 0.0f
            else -> getFloat("current_total_engine_hours")
        }
    /**
     * Applies the same clamp to an int: 12000000 reads as 9999999, -1 as 0 and 54321 as stored. An
     * unset key reads 0.
     */
    val currentOdometer get() = when {
        getInt("current_odometer") > 9999999 -> 9999999
        getInt("current_odometer") < 0 -> 0
        else -> getInt("current_odometer")
    }
    /**
     * Clamps into 0..9999: 10000 reads as 9999, -3 as 0 and 250 as stored.
     */
    val currentAccumulatedVehicleMiles get() = when {
        getInt("current_accumulated_vehicle_miles") > 9999 -> 9999
        getInt("current_accumulated_vehicle_miles") < 0 -> 0
        else -> getInt("current_accumulated_vehicle_miles")
    }

    /**
     * The default is "X", not an empty string, and currentLongitude below uses the same default.
     */
    val currentLatitude get() = getString("current_latitude", "X")

    val currentLongitude get() = getString("current_longitude", "X")

    /**
     * Clamps into 0..99.9: 120.5 reads as 99.9, -0.1 as 0.0 and 12.3 as stored. A NaN passes
     * through, as in currentTotalEngineHours.
     */
    val currentElapsedEngineHours get() = when {
            getFloat("current_elapsed_engine_hours") > 99.9f -> 99.9f
            getFloat("current_elapsed_engine_hours") < 0 -> 0.0f
            else -> getFloat("current_elapsed_engine_hours")
        }

    /**
     * Reads 0 when unset. The driverSpecialDrivingCategory property shares this key with the
     * setter below.
     */
    fun getDriverSpecialDrivingCategory() = getInt("driver_special_driving_category")
    fun setDriverSpecialDrivingCategory(category: Int) {
        putInt(category, "driver_special_driving_category")
    }

    /**
     * Writes the key that isDriverUseWaitingTime and the driverUseWaitingTime property read.
     */
    fun setDriverUseWaitingTime(useWaitingTime: Boolean) {
        putBoolean("driver_use_waiting_time", useWaitingTime)
    }

    /**
     * Reads driver_log_use_short_haul_exception, a different key from
     * driver_log_short_haul_exception_enabled read by isDriverLogShortHaulExceptionEnabled, so the
     * two flags can hold different values.
     */
    fun isDriverLogUseShortHaulException() = getBoolean("driver_log_use_short_haul_exception")
    fun isDriverLogSchoolExceptionEnabled() = getBoolean("driver_log_school_exception_enabled")
    fun isDriverLogPersonalConveyance() = getBoolean("driver_log_personal_conveyance")
    fun isDriverLogYardMovesEnabled() = getBoolean("driver_log_yard_moves_enabled")
    fun isDriverLogWaitingTimeExceptionEnabled() = getBoolean("driver_log_waiting_time_exception_enabled")
    fun isDriverUseWaitingTime() = getBoolean("driver_use_waiting_time")
    /**
     * A Long that reads 0 when unset.
     */
    fun getDriverLastTimeDutyStatusChanged() = getLong("driver_last_time_duty_status_changed")
    /**
     * An unset key reads 8, and the log increment below reads 15.
     */
    fun getDriverNumberOfLogs() = getInt("driver_number_of_logs", 8)
    fun getDriverLogIncrement() = getInt("driver_log_increment", 15)
    /**
     * Stored as a string rather than an int, and reads "0" when unset.
     */
    fun getDriverExemptDriverConfiguration() = getString("driver_exempt_driver_configuration", "0")
    fun getDriverLogTimeZone() = getString("driver_log_time_zone", "Central Standard Time")
    /**
     * The unset int settings from here through getDriverLogHosAlert read 1, except rest break,
     * which reads 2.
     */
    fun getDriverLogCycleRule() = getInt("driver_log_cycle_rule", 1)
    fun getDriverLogCargoType() = getInt("driver_log_cargo_type", 1)
    fun getDriverLogOdometerUnits() = getInt("driver_log_odometer_units", 1)
    fun getDriverLogRestBreak() = getInt("driver_log_rest_break", 2)
    fun isDriverSendLogsAllowed(): Boolean = getBoolean("driver_send_logs_allowed", true)
    fun getDriverLogRestart() = getInt("driver_log_restart", 1)
    fun getDriverLogHosAlert() = getInt("driver_log_hos_alert", 1)

    //co-driver
    fun getCoDriverToken() = getString("co_driver_token", "")

    fun getCoDriverUserId() = getString("co_driver_user_id", "")

    /**
     * The co-driver id and license number defaults match the driver's: "unknown" and "test".
     */
    fun getCoDriverId() = getString("co_driver_id", "unknown")

    fun getCoDriverLicenseNumber() = getString("co_driver_license_number", "test")

    /**
     * Writes co_driver_last_signature_url, a key separate from co_driver_last_signature. The
     * coDriverLastSignatureUrl property reads it back.
     */
    fun setCoDriverLastSignatureUrl(lastSignatureUrl: String) {
        putString("co_driver_last_signature_url", lastSignatureUrl)
    }

    fun getCoDriverLastSignature() = getString("co_driver_last_signature", "")

    fun getCoDriverLastSignatureName() = getString("co_driver_last_signature_name", "")

    fun getCoDriverLicenseCountry() = getString("co_driver_license_country", "")

    fun getCoDriverLicenseState() = getString("co_driver_license_state", "")
    /**
     * Reads 0 when unset. The coDriverEventType property uses this same key.
     */
    fun getCoDriverEventType() = getInt("co_driver_event_type", 0)

    fun setCoDriverEventType(eventType: Int) {
        putInt(eventType, "co_driver_event_type")
    }

    fun getCoDriverSpecialDrivingCategory() = getInt("co_driver_special_driving_category")
    fun setCoDriverSpecialDrivingCategory(category: Int) {
        putInt(category , "co_driver_special_driving_category")
    }

    /**
     * Writes FUEL_COSTS_SYNC. fuelCostsSync reads it back with true as the unset value, so only an
     * explicit false turns it off.
     */
    fun setFuelCostsSync(disableSms: Boolean) {
        putBoolean(FUEL_COSTS_SYNC, disableSms)
    }
    /**
     * Writes the public HOS_ALARMS_SYNC key.
     */
    fun setHosAlarmsSync(hosAlarmsSync: Boolean) {
        putBoolean(HOS_ALARMS_SYNC, hosAlarmsSync)
    }
    /**
     * Reads false when unset.
     */
    fun isCurrentVehicleAllowedMalfunction(): Boolean {
        return getBoolean("current_vehicle_allowed_malfunction", false)
    }
    /**
     * Reads an empty string when unset, unlike getDriverName, which reads "Unknown".
     */
    fun getCoDriverName() = getString("co_driver_name", "")

    fun getCoDriverLastName() = getString("co_driver_last_name", "")

    fun isCoDriverLogSchoolExceptionEnabled() = getBoolean("co_driver_log_school_exception_enabled")

    /**
     * The co-driver int settings use the driver's defaults: 8 logs, 2 for rest break, and 1 for
     * cycle rule, cargo type, odometer units, restart and HOS alert.
     */
    fun getCoDriverNumberOfLogs() = getInt("co_driver_number_of_logs", 8)

    /**
     * Stored as a string and reads "0" when unset, as on the driver side.
     */
    fun getCoDriverExemptDriverConfiguration() = getString("co_driver_exempt_driver_configuration", "0")

    fun getCoDriverLogTimeZone() = getString("co_driver_log_time_zone", "Central Standard Time")

    fun getCoDriverLogCycleRule() = getInt("co_driver_log_cycle_rule", 1)

    fun getCoDriverLogCargoType() = getInt("co_driver_log_cargo_type", 1)

    fun getCoDriverLogOdometerUnits() = getInt("co_driver_log_odometer_units", 1)

    fun getCoDriverLogRestBreak() = getInt("co_driver_log_rest_break", 2)
    fun getCoDriverAccountChangesMadeByFleet() = getString("co_driver_account_changes_made_by_fleet", "")

    fun setCoDriverUseWaitingTime(useWaitingTime: Boolean) {
        putBoolean("co_driver_use_waiting_time", useWaitingTime)
    }

    fun isCoDriverUseWaitingTime() = getBoolean("co_driver_use_waiting_time")
    fun isCoDriverLogPersonalConveyance() = getBoolean("co_driver_log_personal_conveyance")
    fun isCoDriverLogYardMovesEnabled() = getBoolean("co_driver_log_yard_moves_enabled")
    fun isCoDriverLogWaitingTimeExceptionEnabled() = getBoolean("co_driver_log_waiting_time_exception_enabled")
    /**
     * A Long that reads 0 when unset.
     */
    fun getCoDriverLastTimeDutyStatusChanged() = getLong("co_driver_last_time_duty_status_changed")

    /**
     * Reads true when unset, as isDriverSendLogsAllowed does.
     */
    fun isCoDriverSendLogsAllowed() = getBoolean("co_driver_send_logs_allowed", true)

    fun getCoDriverLogRestart() = getInt("co_driver_log_restart", 1)

    fun getCoDriverLogHosAlert() = getInt("co_driver_log_hos_alert", 1)

    /**
     * Reads 0 until setLastStartShiftTime has stored a value.
     */
    fun getLastStartShiftTime(): Long {
        return getLong("last_start_shift_time")
    }
    fun setLastStartShiftTime(lastStartShiftTime: Long) {
        putLong(lastStartShiftTime, "last_start_shift_time")
    }
    /**
     * status must not be null: the !! throws NullPointerException before anything is written.
     */
    fun setStatus(status: Int?) {
        putInt(status!!, "status")
    }
    /**
     * Both cycle start times are Longs that read 0 when unset.
     */
    val driverStartCycleTime get() = getLong("driver_start_cycle_time")

    val coDriverStartCycleTime get() = getLong("co_driver_start_cycle_time")

    /**
     * Passes a fresh empty set, so a missing key gives an empty set. This getter returns the
     * stored set itself and makes no copy.
     */
    val unDeletedDvirs get() = getStringSet("un_deleted_dvirs", hashSetOf())

    /**
     * These two keys are camelCase, unlike the snake_case keys elsewhere, so any writer must spell
     * them exactly this way.
     */
    val oldTimeFromSevenHours get() = getInt("oldTimeFromSevenHours")

    val oldTimeFromTwoHours get() = getInt("oldTimeFromTwoHours")

    /**
     * Reads false when unset.
     */
    val isTryToSync get() = getBoolean("try_to_sync")

    fun isWrongPhoneTime() = getBoolean("wrong_phone_time")

    /**
     * An int that reads 0 when unset, shared with the setter below.
     */
    val currentDistanceSinceLastCoordinate get() = getInt("current_distance_since_last_coordinate")

    fun setCurrentDistanceSinceLastCoordinate(value: Int) {
        putInt(value, "current_distance_since_last_coordinate")
    }

    fun setCurrentAppVersionCode(value: Int) {
        putInt(value, "current_app_version_code")
    }

    fun setMobAppDateVersion(appDateVersion: String) {
        putString("mob_app_date_version", appDateVersion)
    }

    // Property forms of the accessors above, for callers that read them as properties. The JVM
    // names differ so they do not clash with the get/is functions.
    val coDriverAccountChangesMadeByFleet @JvmName("coDriverAccountChangesMadeByFleetProperty") get() = getCoDriverAccountChangesMadeByFleet()
    /**
     * The getter and setter share one JVM name but differ in their parameter lists, so both fit in
     * the class file without a clash, and getCoDriverEventType keeps its own name.
     */
    var coDriverEventType
        @JvmName("coDriverEventTypeProperty") get() = getCoDriverEventType()
        @JvmName("coDriverEventTypeProperty") set(value) = setCoDriverEventType(value)
    val coDriverExemptDriverConfiguration @JvmName("coDriverExemptDriverConfigurationProperty") get() = getCoDriverExemptDriverConfiguration()
    val coDriverId @JvmName("coDriverIdProperty") get() = getCoDriverId()
    val coDriverLastName @JvmName("coDriverLastNameProperty") get() = getCoDriverLastName()
    val coDriverLastSignature @JvmName("coDriverLastSignatureProperty") get() = getCoDriverLastSignature()
    val coDriverLastSignatureName @JvmName("coDriverLastSignatureNameProperty") get() = getCoDriverLastSignatureName()
    val coDriverLicenseCountry @JvmName("coDriverLicenseCountryProperty") get() = getCoDriverLicenseCountry()
    val coDriverLicenseNumber @JvmName("coDriverLicenseNumberProperty") get() = getCoDriverLicenseNumber()
    val coDriverLicenseState @JvmName("coDriverLicenseStateProperty") get() = getCoDriverLicenseState()
    val coDriverLogCargoType @JvmName("coDriverLogCargoTypeProperty") get() = getCoDriverLogCargoType()
    val coDriverLogCycleRule @JvmName("coDriverLogCycleRuleProperty") get() = getCoDriverLogCycleRule()
    val coDriverLogHosAlert @JvmName("coDriverLogHosAlertProperty") get() = getCoDriverLogHosAlert()
    val coDriverLogOdometerUnits @JvmName("coDriverLogOdometerUnitsProperty") get() = getCoDriverLogOdometerUnits()
    val coDriverLogRestBreak @JvmName("coDriverLogRestBreakProperty") get() = getCoDriverLogRestBreak()
    val coDriverLogRestart @JvmName("coDriverLogRestartProperty") get() = getCoDriverLogRestart()
    val coDriverLogTimeZone @JvmName("coDriverLogTimeZoneProperty") get() = getCoDriverLogTimeZone()
    val coDriverName @JvmName("coDriverNameProperty") get() = getCoDriverName()
    val coDriverNumberOfLogs @JvmName("coDriverNumberOfLogsProperty") get() = getCoDriverNumberOfLogs()
    val coDriverSendLogsAllowed @JvmName("coDriverSendLogsAllowedProperty") get() = isCoDriverSendLogsAllowed()
    var coDriverSpecialDrivingCategory
        @JvmName("coDriverSpecialDrivingCategoryProperty") get() = getCoDriverSpecialDrivingCategory()
        @JvmName("coDriverSpecialDrivingCategoryProperty") set(value) = setCoDriverSpecialDrivingCategory(value)
    val coDriverToken @JvmName("coDriverTokenProperty") get() = getCoDriverToken()
    val coDriverUserId @JvmName("coDriverUserIdProperty") get() = getCoDriverUserId()
    val currentLocation @JvmName("currentLocationProperty") get() = getCurrentLocation()
    val currentVehicleAllowedMalfunction @JvmName("currentVehicleAllowedMalfunctionProperty") get() = isCurrentVehicleAllowedMalfunction()
    val currentVehicleCompanyNumber @JvmName("currentVehicleCompanyNumberProperty") get() = getCurrentVehicleCompanyNumber()
    val currentVehicleId @JvmName("currentVehicleIdProperty") get() = getCurrentVehicleId()
    val currentVehiclePlateNumber @JvmName("currentVehiclePlateNumberProperty") get() = getCurrentVehiclePlateNumber()
    val driverAccountChangesMadeByFleet @JvmName("driverAccountChangesMadeByFleetProperty") get() = getDriverAccountChangesMadeByFleet()
    /**
     * Each read passes a fresh default set, so this property never returns null.
     */
    val driverApproveRejectEditedLogsFlags @JvmName("driverApproveRejectEditedLogsFlagsProperty") get() = getDriverApproveRejectEditedLogsFlags()
    val driverApproveRejectEditedLogsIds @JvmName("driverApproveRejectEditedLogsIdsProperty") get() = getDriverApproveRejectEditedLogsIds()
    val driverEldCompliant @JvmName("driverEldCompliantProperty") get() = isDriverEldCompliant()
    val driverEmail @JvmName("driverEmailProperty") get() = getDriverEmail()
    var driverSpecialDrivingCategory
        @JvmName("driverSpecialDrivingCategoryProperty") get() = getDriverSpecialDrivingCategory()
        @JvmName("driverSpecialDrivingCategoryProperty") set(value) = setDriverSpecialDrivingCategory(value)
    var driverEventType
        @JvmName("driverEventTypeProperty") get() = getDriverEventType()
        @JvmName("driverEventTypeProperty") set(value) = setDriverEventType(value)
    val driverExemptDriverConfiguration @JvmName("driverExemptDriverConfigurationProperty") get() = getDriverExemptDriverConfiguration()
    val driverId @JvmName("driverIdProperty") get() = getDriverId()
    val driverLastName @JvmName("driverLastNameProperty") get() = getDriverLastName()
    val driverLastSignature @JvmName("driverLastSignatureProperty") get() = getDriverLastSignature()
    val driverLastSignatureName @JvmName("driverLastSignatureNameProperty") get() = getDriverLastSignatureName()
    val driverLicenseCountry @JvmName("driverLicenseCountryProperty") get() = getDriverLicenseCountry()
    val driverLicenseNumber @JvmName("driverLicenseNumberProperty") get() = getDriverLicenseNumber()
    val driverLicenseState @JvmName("driverLicenseStateProperty") get() = getDriverLicenseState()
    val driverLogCargoType @JvmName("driverLogCargoTypeProperty") get() = getDriverLogCargoType()
    val driverLogCycleRule @JvmName("driverLogCycleRuleProperty") get() = getDriverLogCycleRule()
    val driverLogHosAlert @JvmName("driverLogHosAlertProperty") get() = getDriverLogHosAlert()
    val driverLogIncrement @JvmName("driverLogIncrementProperty") get() = getDriverLogIncrement()
    val driverLogOdometerUnits @JvmName("driverLogOdometerUnitsProperty") get() = getDriverLogOdometerUnits()
    val driverLogRestBreak @JvmName("driverLogRestBreakProperty") get() = getDriverLogRestBreak()
    val driverLogRestart @JvmName("driverLogRestartProperty") get() = getDriverLogRestart()
    val driverLogSchoolExceptionEnabled @JvmName("driverLogSchoolExceptionEnabledProperty") get() = isDriverLogSchoolExceptionEnabled()
    val driverLogTimeZone @JvmName("driverLogTimeZoneProperty") get() = getDriverLogTimeZone()
    val driverLogUseShortHaulException @JvmName("driverLogUseShortHaulExceptionProperty") get() = isDriverLogUseShortHaulException()
    val driverName @JvmName("driverNameProperty") get() = getDriverName()
    val driverNumberOfLogs @JvmName("driverNumberOfLogsProperty") get() = getDriverNumberOfLogs()
    val driverSendLogsAllowed @JvmName("driverSendLogsAllowedProperty") get() = isDriverSendLogsAllowed()
    val driverToken @JvmName("driverTokenProperty") get() = getDriverToken()
    val driverUserId @JvmName("driverUserIdProperty") get() = getDriverUserId()
    val driverViewPerspective @JvmName("driverViewPerspectiveProperty") get() = isDriverViewPerspective()
    /**
     * Kotlin lets this property share its name with the function isDriverViewPerspective(), and
     * the JvmName keeps its getter off the function's JVM name. driverViewPerspective just above
     * returns the same value.
     */
    val isDriverViewPerspective @JvmName("isDriverViewPerspectiveProperty") get() = isDriverViewPerspective()
    val wrongPhoneTime @JvmName("wrongPhoneTimeProperty") get() = isWrongPhoneTime()
    val isDriverEldCompliant @JvmName("isDriverEldCompliantProperty") get() = isDriverEldCompliant()
    val isCurrentVehicleAllowedMalfunction @JvmName("isCurrentVehicleAllowedMalfunctionProperty") get() = isCurrentVehicleAllowedMalfunction()
    val isWrongPhoneTime @JvmName("isWrongPhoneTimeProperty") get() = isWrongPhoneTime()
    val isDriverLogPersonalConveyance @JvmName("isDriverLogPersonalConveyanceProperty") get() = isDriverLogPersonalConveyance()
    val isDriverLogYardMovesEnabled @JvmName("isDriverLogYardMovesEnabledProperty") get() = isDriverLogYardMovesEnabled()
    val isDriverLogWaitingTimeExceptionEnabled @JvmName("isDriverLogWaitingTimeExceptionEnabledProperty") get() = isDriverLogWaitingTimeExceptionEnabled()
    var driverUseWaitingTime
        @JvmName("driverUseWaitingTimeProperty") get() = isDriverUseWaitingTime()
        @JvmName("driverUseWaitingTimeProperty") set(value) = setDriverUseWaitingTime(value)
    val driverLastTimeDutyStatusChanged @JvmName("driverLastTimeDutyStatusChangedProperty") get() = getDriverLastTimeDutyStatusChanged()
    val isCoDriverLogPersonalConveyance @JvmName("isCoDriverLogPersonalConveyanceProperty") get() = isCoDriverLogPersonalConveyance()
    val isCoDriverLogYardMovesEnabled @JvmName("isCoDriverLogYardMovesEnabledProperty") get() = isCoDriverLogYardMovesEnabled()
    val isCoDriverLogWaitingTimeExceptionEnabled @JvmName("isCoDriverLogWaitingTimeExceptionEnabledProperty") get() = isCoDriverLogWaitingTimeExceptionEnabled()
    var coDriverUseWaitingTime
        @JvmName("coDriverUseWaitingTimeProperty") get() = isCoDriverUseWaitingTime()
        @JvmName("coDriverUseWaitingTimeProperty") set(value) = setCoDriverUseWaitingTime(value)
    val coDriverLastTimeDutyStatusChanged @JvmName("coDriverLastTimeDutyStatusChangedProperty") get() = getCoDriverLastTimeDutyStatusChanged()

    // The preferences file itself, for callers that read keys no accessor above covers.
    val sharedPreferences: SharedPreferences get() = prefs

    /**
     * No JvmName is needed because no getLastIdEvent or setLastIdEvent function exists to clash
     * with. Stored as a Long that reads 0 when unset.
     */
    var lastIdEvent
        get() = getLong("last_id_event")
        set(value) = putLong(value, "last_id_event")

    // The same preferences file as sharedPreferences, under the name other callers read it by.
    val store: SharedPreferences get() = prefs

    /**
     * The driver's phone and the co-driver's email and phone read as empty strings when unset.
     */
    fun getDriverMobilePhone() = getString("driver_mobile_phone", "")
    fun getCoDriverEmail() = getString("co_driver_email", "")
    fun getCoDriverMobilePhone() = getString("co_driver_mobile_phone", "")
    /**
     * Both adverse-driving flags read true when unset, as do both change-settings flags below.
     */
    fun isDriverAdverseDrivingExceptionEnabled() = getBoolean("driver_adverse_driving_exception_enabled", true)
    fun isCoDriverAdverseDrivingExceptionEnabled() = getBoolean("co_driver_adverse_driving_exception_enabled", true)
    fun isDriverChangeSettingsAllowed() = getBoolean("driver_change_settings_allowed", true)
    fun isCoDriverChangeSettingsAllowed() = getBoolean("co_driver_change_settings_allowed", true)
    /**
     * Both reclassify flags read false when unset.
     */
    fun isDriverReclassifyDrivingAllowed() = getBoolean("driver_reclassify_driving_allowed")
    fun isCoDriverReclassifyDrivingAllowed() = getBoolean("co_driver_reclassify_driving_allowed")
    /**
     * This reads the _enabled key, which is separate from the key isDriverLogUseShortHaulException
     * reads.
     */
    fun isDriverLogShortHaulExceptionEnabled() = getBoolean("driver_log_short_haul_exception_enabled")
    fun isCoDriverLogShortHaulExceptionEnabled() = getBoolean("co_driver_log_short_haul_exception_enabled")

    val coDriverEmail @JvmName("coDriverEmailProperty") get() = getCoDriverEmail()
    // The carrier's USDOT number, stored from the server's carrier record.
    val dotNumber get() = getInt("carrier_us_dot_number")
    /**
     * Reads driver_last_signature_url directly because no get function exists for it, and writes
     * through setDriverLastSignatureUrl.
     */
    var driverLastSignatureUrl
        @JvmName("driverLastSignatureUrlProperty") get() = getString("driver_last_signature_url", "")
        @JvmName("driverLastSignatureUrlProperty") set(value) = setDriverLastSignatureUrl(value)
    var coDriverLastSignatureUrl
        @JvmName("coDriverLastSignatureUrlProperty") get() = getString("co_driver_last_signature_url", "")
        @JvmName("coDriverLastSignatureUrlProperty") set(value) = setCoDriverLastSignatureUrl(value)
    // Unset reads true, as MainActivity's own read of this key does.
    var fuelCostsSync
        /**
         * The setter goes through setFuelCostsSync, so reads and writes both use the public
         * FUEL_COSTS_SYNC key.
         */
        @JvmName("fuelCostsSyncProperty") get() = getBoolean(FUEL_COSTS_SYNC, true)
        @JvmName("fuelCostsSyncProperty") set(value) = setFuelCostsSync(value)
}
