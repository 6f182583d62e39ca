package app.logs

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Trace
import android.util.Log
import androidx.core.content.edit
import app.checksum.EventChecksum
import app.delegation.DelegationResult
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.eld.util.EldUtils
import app.event2.ChangeEventsEvent
import app.messaging.NotificationDelegate
import app.registration.net.RealmHelper
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.model.LogSettingsModel
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.braneto.gooddealgps.ui.activities.DispatchActivity
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import io.realm.BaseRealm
import io.realm.DynamicRealmObject
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmResults
import io.realm.internal.RealmObjectProxy
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.AbstractList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import app.event.Event
import app.event.LogBase

/**
 * Shared helpers for driver log events; every var here is process-wide state held by the object.
 */
object EventLogUtils {

    /**
     * Cached reflective handle to Trace.isTagEnabled. Once it is set, isTraceEnabled skips the
     * direct Trace.isEnabled call for the rest of the process.
     */
    var reflectMethod: Method? = null
    /**
     * Holds the TRACE_TAG_APP value passed to isTagEnabled; it is assigned together with
     * reflectMethod on the first reflective lookup.
     */
    var lastSyncTime: Long = 0
    var defaultRestBreak: Int = 0
    var defaultRestart: Int = 0
    var defaultCargoType: Int = 0
    var defaultCycle: Int = 0

    /**
     * Returns early when the flag is already set in the preferences from c_2.i0. Delegation
     * defaults to true when the manifest meta-data key is absent or the package lookup fails. Only
     * API 29 and above run NotificationDelegate; older levels just get a completed task.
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
            NotificationDelegate(context, proxy, DelegationResult()).run()
        } else {
            EldUtils.createCompletedTask(null)
        }
    }

    /**
     * Tries Trace.isEnabled first and falls back to reflection when that API is missing on the
     * running platform. Exceptions thrown inside isTagEnabled propagate: a RuntimeException is
     * rethrown as is, any other cause is wrapped. Lookup failures are logged and yield false.
     */
    fun isTraceEnabled(): Boolean {
        try {
            if (reflectMethod == null) return Trace.isEnabled()
        } catch (_: NoSuchMethodError) {
        } catch (_: NoClassDefFoundError) {
        }
        // Fallback result for a failed reflective lookup; nothing assigns it, so it stays false.
        var simpleName = false
        try {
            if (reflectMethod == null) {
                lastSyncTime = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                reflectMethod = Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
            }
            // Static method, so the receiver is null.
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
     * Writes to default_app_prefs under the driver_ keys, which saveCoDriverLogSettings mirrors
     * with co_driver_ keys, so a field added to one must be added to both. A null adverse-driving
     * or change-settings flag is stored as true. The edit block applies, not commits.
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
     * Every branch here picks the co-driver only when a co-driver token and user id are both
     * non-empty and the view is not the driver perspective; otherwise it uses the driver.
     */
    fun resetCounters(context: Context, realm: Realm) {
        val store = DriverSettingsStore(context)
        val calendar = Calendar.getInstance()
        val startCycleMs = if (store.getCoDriverToken().isNotEmpty() && store.getCoDriverUserId().isNotEmpty() && !store.isDriverViewPerspective()) {
            store.getCoDriverStartCycleTime()
        } else {
            store.getDriverStartCycleTime()
        }
        calendar.time = Date(startCycleMs)
        // The query starts one calendar day before the cycle start at the same time of day, e.g.
        // 08:00 on the 10th becomes 08:00 on the 9th.
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        val driverId = if (store.getCoDriverToken().isNotEmpty() && store.getCoDriverUserId().isNotEmpty() && !store.isDriverViewPerspective()) {
            store.getCoDriverUserId()
        } else {
            store.getDriverUserId()
        }
        val startCalendar = calendar.time
        val query = realm.where(LogBase::class.java)
        query.e("userId", driverId)
        query.h(startCalendar)
        val logBases = query.f()
        val sorted = logBases.h(2, "date")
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
        // other combination clears all four defaults.
        if ((eventType == 13 || eventType == 14 || eventType == 32) && alertType != 1) {
            if (sorted.size > 0) {
                computeRemainingTime(context, realm, sorted, driverId)
            }
            if (eventType == 14 || eventType == 32) {
                defaultRestBreak = 0
                defaultCycle = 0
            }
        } else {
            defaultCycle = 0
            defaultRestBreak = 0
            defaultRestart = 0
            defaultCargoType = 0
        }
    }

    /**
     * Acts only while the wrong_phone_time flag is set. The flag is cleared before the weekly
     * check, so a skipped run still consumes it.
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
            // Window start is midnight seven days back in the device time zone, e.g. any time on
            // the 15th gives 00:00:00 on the 8th. Milliseconds are left as they were.
            cal.add(Calendar.DAY_OF_YEAR, -7)
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            val weekAgo = cal.time
            val eventCount = events.size
            for (i in 0..<eventCount) {
                val current = events[i]
                if (current!!.getStatusCode() == 1 && current.getEventType() == 71 &&
                    current.readDiagnosticCode() == "T" && current.getStartTime() >= weekAgo.time) {
                    return
                }
            }
        }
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
        // The event creation and the append to todayLog both run between this call and realm.F()
        // below.
        realm.b()
        val builder = StringBuilder()
        // One-based position of the current vehicle in todayLog's vehicles, e.g. a match at index
        // 2 gives "3". It stays "1" when the list is empty or holds no match.
        var vehicleNum = "1"
        val vehicles = todayLog.getVehiclesOrNew()
        if (vehicles != null && vehicles.size > 0) {
            for (i in 0..<vehicles.size) {
                if (vehicles[i] != null && store.getCurrentVehicleId() == RealmHelper.getVehicleAt(todayLog, i).idVehicle) {
                    vehicleNum = (i + 1).toString()
                    break
                }
            }
        }
        val dateStr = RealmHelper.formatTodayLogDate(todayLog, "todayLog.timeZone", currentTime, "MMddyy")
        // The checksum covers these fields in exactly this order; reordering or reformatting any
        // of them changes the checksum.
        EventChecksum.appendFields(
            builder,
            "7",
            "1",
            dateStr,
            RealmHelper.formatTodayLogDate(todayLog, "todayLog.timeZone", currentTime, "HHmmss"),
            store.getCurrentOdometer(),
            store.getCurrentTotalEngineHours(),
            store.getCurrentLatitude(),
            store.getCurrentLongitude(),
            vehicleNum,
            driverUserId
        )
        // The sequence number is incremented and stored before the event is built, so a later
        // failure still uses up the number.
        val seqNum = store.getSequenceNumber() + 1
        store.setSequenceNumber(seqNum)
        val logId = todayLog.getIdLog()
        val vehicleId = store.getCurrentVehicleId()
        val location = store.getCurrentLocation()
        val lng = store.getCurrentLongitude()
        val lat = store.getCurrentLatitude()
        val inputString = builder.toString()
        val checkSum = EventChecksum.compute(inputString)
        val odometer = store.getCurrentOdometer()
        val engineHours = store.getCurrentTotalEngineHours()
        val logTime = todayLog.getTimeZoneOrCentral()
        val event = createEvent(
            realm, logId, 0, 0, driverId, driverUserId, vehicleId, seqNum, 71,
            false, currentTime, currentTime, 0, "", location, lng, lat, 1, 1, "T", 1, 0,
            checkSum, odometer, 0, 0, engineHours, 0f, false, "Android_auto", logTime, false, false
        )
        val e = toEventModel(event)
        val eventModels = ArrayList<EventModel>()
        // When toEventModel returns null, the request is still posted with an empty event list.
        if (e != null) {
            eventModels.add(e)
        }
        val body = if (store.getCoDriverToken().isNotEmpty() && store.getCoDriverUserId().isNotEmpty() && !store.isDriverViewPerspective()) {
            ChangeEventsBody(store.getCoDriverToken(), store.getCoDriverUserId(), d_2.L(context), eventModels)
        } else {
            ChangeEventsBody(store.getDriverToken(), store.getDriverUserId(), d_2.L(context), eventModels)
        }
        // The request is posted before the event is attached to todayLog and before realm.F()
        // runs.
        L4.e.b().e(ChangeEventsEvent(false, body))
        val logEvents = todayLog.getEventsOrNew()
        logEvents!!.add(event)
        todayLog.setEvents(logEvents)
        realm.F()
        val intent = Intent(context, DispatchActivity::class.java)
        intent.addFlags(268468224)
        context.startActivity(intent)
    }

    /**
     * For each log without multiple events, builds at most one model from its last event. It does
     * so only when that event's type passes isDrivingEventCode, and the timestamp is replaced by
     * the start of the log's day in the log's time zone. Returns an empty list for a null realm.
     * Any exception ends the loop silently and returns the models gathered so far.
     */
    fun buildLogEvents(context: Context, realm: Realm?, logs: RealmResults<LogBase>): ArrayList<EventModel> {
        val list = arrayListOf<EventModel>()
        val store = DriverSettingsStore(context)
        if (realm != null) {
            try {
                val iterator = io.realm.p_2(logs)
                while (iterator.hasNext()) {
                    val log = iterator.next()
                    if (!log!!.isMultiEventExist()) {
                        val formatted = TimeZoneUtils.getStartOfDay(log.getDate(), log.getTimeZoneOrCentral())
                        realm.b()
                        if (log.getLastIdEvent() != 0L) {
                            val q = realm.where(Event::class.java)
                            q.d("idEvent", log.getLastIdEvent())
                            val event = q.g()
                            if (event != null) {
                                var eventCode = if (isDrivingEventCode(event.getEventType())) event.getEventType() else 0
                                if (eventCode != 0) {
                                    val num: Int
                                    // Events on the current vehicle or on vehicle 0 take the
                                    // stored sequence number, using the value before the
                                    // increment. Other vehicles take their number from d_2.t.
                                    if (event.getIdVehicle() == store.getCurrentVehicleId() || event.getIdVehicle() == 0L) {
                                        num = store.getSequenceNumber()
                                        store.setSequenceNumber(num + 1)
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
                                    // Driving codes are always two digits, so substring(1, 2)
                                    // stays in range: 13 gives "3", 31 gives "1". The vehicle
                                    // field is fixed at "1" here.
                                    EventChecksum.appendFields(checksumBuilder, "1", sn, dateStr, timeStr, odo, te, lat, lng, "1", driverSeq)
                                    list.add(toEventModel(event, log.getIdLog(), formatted, num, EventChecksum.compute(checksumBuilder.toString()), event.getOriginCode()))
                                }
                            }
                        }
                        // Set on every log that reaches this point, whether or not a model was
                        // added.
                        log.setDvirEnabled(true)
                        realm.F()
                    }
                }
            } catch (ignored: Exception) {
            }
        }
        return list
    }

    /**
     * Returns an empty list when autoEvents is empty or todayLog or realm is null. Adds a check
     * model when no recent type-73 event is found. Then, when no recent type-71 event exists, sums
     * the durations of types 13, 31 and 32.
     */
    fun collectEventModels(realm: Realm?, context: Context, todayLog: LogBase?, autoEvents: AbstractList<Event>): ArrayList<EventModel> {
        val list = arrayListOf<EventModel>()
        if (autoEvents.isEmpty() || todayLog == null || realm == null) return list
        val existingEvent73 = findRecentEventType73(context, realm)
        val existingEvent71 = findRecentEventType71(context, realm)
        if (existingEvent73 == null) {
            createCheckEventModel(context, realm, todayLog)?.let { list.add(it) }
        }
        if (existingEvent71 == null) {
            var drivingMinutes = 0
            for (event in autoEvents) {
                if (event.getEventType() in arrayOf(13, 31, 32)) {
                    drivingMinutes += event.getDuration()
                    // The sum must exceed 60: durations 30, 25 and 10 trigger on the third event
                    // at 65, while a total of exactly 60 does not. At most one event log is
                    // created per call.
                    if (drivingMinutes > 60) {
                        realm.b()
                        val model = createEventLog(context, realm, todayLog)
                        realm.F()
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
     * Covers 11, 12, 13, 14, 31 and 32; isPrimaryDutyCode is the subset 13, 14 and 32.
     */
    fun isDrivingEventCode(code: Int): Boolean {
        return code == 14 || code == 13 || code == 11 || code == 12 || code == 31 || code == 32
    }

    fun isPrimaryDutyCode(code: Int): Boolean {
        return code == 13 || code == 14 || code == 32
    }

    /**
     * Returns true for an object that is not a RealmObjectProxy, or whose proxy fails the c and
     * j.c checks. Returns false when the object belongs to realmHandle. Throws when it belongs to
     * a different Realm instance.
     */
    fun checkRealmObjectOwnership(realmHandle: BaseRealm, model: RealmModel, expectedClass: String): Boolean {
        if (model is RealmObjectProxy) {
            val proxy = model
            if (proxy is DynamicRealmObject) {
                val anotherRealmHandle = proxy.h.d as BaseRealm
                // A DynamicRealmObject must share the exact handle. A different handle with an
                // equal i throws IllegalArgumentException; any other handle throws
                // IllegalStateException.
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
                    val currentClassName = (proxyHandle.c as io.realm.internal.y_2).o().c()
                    // A mismatch is accepted only when expectedClass is the canonical name of
                    // io.realm.y_2.
                    if (expectedClass != io.realm.y_2::class.java.canonicalName && expectedClass != currentClassName) {
                        throw IllegalArgumentException(String.format(Locale.US, "The object has a different type from list's. Type of the list is '%s', type of object is '%s'.", expectedClass, currentClassName))
                    } else {
                        return false
                    }
                }
            } else if (proxy.a().c == null
                || (proxy.a().d as BaseRealm).j.c != realmHandle.j.c
            ) {
                return true
            } else if (realmHandle !== proxy.a().d) {
                throw IllegalArgumentException("Cannot pass an object from another Realm instance.")
            } else {
                return false
            }
        } else {
            return true
        }
    }

    /**
     * Any handle that is not a Realm requires a DynamicRealmObject, since the cast throws for
     * other models. Its schema is then looked up by class name rather than by Java class.
     */
    fun isRealmObjectSchemaValid(realmHandle: BaseRealm, model: RealmModel): Boolean {
        if (realmHandle is Realm) {
            return realmHandle.q.d(model.javaClass).b.m()
        } else {
            val proxyHandle = (model as DynamicRealmObject).h
            val proxyRealmHandle = proxyHandle.d as BaseRealm
            proxyRealmHandle.D()
            val className = (proxyHandle.c as io.realm.internal.y_2).o().c()
            val schema = realmHandle.N().e(className)
            return schema.b.m()
        }
    }
}
