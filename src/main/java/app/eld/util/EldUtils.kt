package app.eld.util

import android.content.Context
import app.checksum.EventChecksum
import app.dialogs2.TimeZoneUtils
import app.driver.DriverSettingsStore
import app.event.Event
import app.event.LogBase
import app.event.LogEntry
import app.event2.ChangeEventsEvent
import app.logs.EventLogUtils
import com.braneto.gooddealgps.network.retrofit.model.EventModel
import com.braneto.gooddealgps.network.retrofit.request.body.ChangeEventsBody
import com.bumptech.glide.d_2
import io.realm.Realm
import io.realm.Sort
import org.greenrobot.eventbus.EventBus

object EldUtils {

    /**
     * Sets up Realm with its default configuration. The app has no schema version, migration or
     * module, so this is all the setup there is. Screens that find no default instance call it
     * again and retry.
     */
    @JvmStatic
    fun initRealm(context: Context) {
        Realm.init(context)
    }

    /** Event type of a data diagnostic being logged and cleared; "4" is the data transfer diagnostic. */
    private const val DIAGNOSTIC_LOGGED = 73
    private const val DIAGNOSTIC_CLEARED = 74
    private const val DATA_TRANSFER = "4"

    private fun isCoDriver(prefs: DriverSettingsStore) =
        prefs.coDriverToken.isNotEmpty() && prefs.coDriverUserId.isNotEmpty() && !prefs.isDriverViewPerspective

    /**
     * Name of the ELD output file (FMCSA output file name standard): the first five letters of the
     * driver's last name (padded with "_"), the last two characters of the license number, the
     * last digit of the sum of its digits, the date MMDDYY, "-" and a ten-character comment.
     */
    @JvmStatic
    fun buildFileName(prefs: DriverSettingsStore): String {
        val lastName = if (isCoDriver(prefs)) prefs.coDriverLastName else prefs.driverLastName
        val license = if (isCoDriver(prefs)) prefs.coDriverLicenseNumber else prefs.driverLicenseNumber
        val timeZone = if (isCoDriver(prefs)) prefs.coDriverLogTimeZone else prefs.driverLogTimeZone
        val name = lastName.filter { it.isLetter() }.take(5).padEnd(5, '_')
        val digits = license.filter { it.isDigit() }.sumOf { it - '0' } % 10
        return name + license.takeLast(2).padStart(2, '_') + digits +
            TimeZoneUtils.formatDate(System.currentTimeMillis(), "MMddyy", timeZone) + "-" + "0".repeat(10)
    }

    /**
     * The ELD output file of the logs with the given ids, in the segment order of the FMCSA output
     * file standard. Every line ends with its line data check value, and the file ends with the
     * file data check value. comment is the output file comment.
     */
    @JvmStatic
    fun buildEldFile(comment: String, idLogs: LongArray, prefs: DriverSettingsStore, realm: Realm, context: Context): String {
        val co = isCoDriver(prefs)
        val logs = realm.where(LogBase::class.java).`in`("idLog", idLogs.toTypedArray()).findAll().sort("date", Sort.ASCENDING)
        val last = logs.lastOrNull()
        val timeZone = last?.getTimeZone() ?: if (co) prefs.coDriverLogTimeZone else prefs.driverLogTimeZone
        val events = logs.flatMap { log -> log.getEvents().map { it as Event } }.sortedBy { it.getStartTime() }
        val vehicles = logs.flatMap { log -> log.getVehicles().map { it as LogEntry } }.distinctBy { it.getIdVehicle() }
        val userName = if (co) prefs.coDriverUserId else prefs.driverUserId
        val date = { t: Long -> TimeZoneUtils.formatDate(t, "MMddyy", timeZone) }
        val time = { t: Long -> TimeZoneUtils.formatDate(t, "HHmmss", timeZone) }
        val cmvOrder = { e: Event -> (vehicles.indexOfFirst { it.getIdVehicle() == e.getIdVehicle() } + 1).coerceAtLeast(1) }
        val lines = ArrayList<String>()
        val checks = ArrayList<Int>()
        fun segment(title: String) { lines.add(title) }
        fun line(vararg fields: Any?) {
            val text = fields.joinToString(",") { it?.toString() ?: "" }
            val check = rotateXor(charSum(text) and 0xFF, 8, 0x96)
            checks.add(check)
            lines.add(text + "," + "%02X".format(check))
        }
        val now = System.currentTimeMillis()
        segment("ELD File Header Segment:")
        line(if (co) prefs.coDriverLastName else prefs.driverLastName, if (co) prefs.coDriverName else prefs.driverName, userName,
            if (co) prefs.coDriverLicenseState else prefs.driverLicenseState, if (co) prefs.coDriverLicenseNumber else prefs.driverLicenseNumber)
        line(last?.getCoDriverLastName(), last?.getCoDriverName(), last?.getCoDriverUserId())
        line(vehicles.lastOrNull()?.getPowerUnitNumber(), vehicles.lastOrNull()?.getVin(), last?.getTrailers())
        line(last?.getUsDotNumber(), last?.getCarrierName(), if ((last?.getCycleRule() ?: 0) == 1) 8 else 7, "000000",
            "%+03d".format(TimeZoneUtils.getTimeZoneOffsetHours(timeZone)))
        line(last?.getShippingDocuments(), if (last?.getExemptDriver() == true) "E" else "0")
        line(date(now), time(now), prefs.currentLatitude, prefs.currentLongitude, prefs.currentOdometer, prefs.currentTotalEngineHours)
        line("", "", "", comment)
        segment("User List:")
        line(1, "D", if (co) prefs.coDriverLastName else prefs.driverLastName, if (co) prefs.coDriverName else prefs.driverName)
        segment("CMV List:")
        vehicles.forEachIndexed { i, v -> line(i + 1, v.getPowerUnitNumber(), v.getVin()) }
        segment("ELD Event List:")
        for (e in events.filter { it.getEventType() / 10 in 1..3 }) {
            line(Integer.toHexString(e.getSequenceNumber()), e.getStatusCode(), e.getOriginCode(), e.getEventType() / 10,
                e.getEventType() % 10, date(e.getStartTime()), time(e.getStartTime()), e.getAccumulatedVehicleMiles(),
                e.getElapsedEngineHours(), e.getLatitude(), e.getLongitude(), e.getDistanceSinceLastCoord(), cmvOrder(e), 1,
                e.getMalfunctionIndicatorStatus(), e.getDataDiagnosticIndicatorStatus(), e.getEventDataCheckValue())
        }
        segment("ELD Event Annotations or Comments:")
        for (e in events.filter { !it.getNote().isNullOrEmpty() }) {
            line(Integer.toHexString(e.getSequenceNumber()), userName, e.getNote(), date(e.getStartTime()), time(e.getStartTime()), e.getTextLocation())
        }
        segment("Driver's Certification/Recertification Actions:")
        for (e in events.filter { it.getEventType() / 10 == 4 }) {
            line(Integer.toHexString(e.getSequenceNumber()), e.getEventType() % 10, date(e.getStartTime()), time(e.getStartTime()),
                date(e.getStartTime()), cmvOrder(e))
        }
        segment("Malfunctions and Data Diagnostic Events:")
        for (e in events.filter { it.getEventType() / 10 == 7 }) {
            line(Integer.toHexString(e.getSequenceNumber()), e.getEventType() % 10, e.getDiagnosticCode(), date(e.getStartTime()),
                time(e.getStartTime()), e.getOdometer(), e.getTotalEngineHours(), cmvOrder(e))
        }
        segment("ELD Login/Logout Report:")
        for (e in events.filter { it.getEventType() / 10 == 5 }) {
            line(Integer.toHexString(e.getSequenceNumber()), e.getEventType() % 10, userName, date(e.getStartTime()), time(e.getStartTime()),
                e.getOdometer(), e.getTotalEngineHours())
        }
        segment("CMV Engine Power-Up and Shut Down Activity:")
        for (e in events.filter { it.getEventType() / 10 == 6 }) {
            val v = vehicles.getOrNull(cmvOrder(e) - 1)
            line(Integer.toHexString(e.getSequenceNumber()), e.getEventType() % 10, date(e.getStartTime()), time(e.getStartTime()),
                e.getOdometer(), e.getTotalEngineHours(), e.getLatitude(), e.getLongitude(), v?.getPowerUnitNumber(), v?.getVin(),
                last?.getTrailers(), last?.getShippingDocuments())
        }
        segment("Unidentified Driver Profile Records:")
        segment("End of File:")
        lines.add("%04X".format(rotateXor(checks.sum() and 0xFFFF, 16, 0x969C)))
        return lines.joinToString("\r\n")
    }

    /** Sum of the mapped values of a line's characters (digits and letters count as code - 48). */
    private fun charSum(text: String): Int = text.sumOf { if (it.isLetterOrDigit() && it.code < 128) it.code - 48 else 0 }

    /** Three circular left shifts within bits, then XOR with mask. */
    private fun rotateXor(value: Int, bits: Int, mask: Int): Int {
        val all = (1 shl bits) - 1
        var v = value
        repeat(3) { v = ((v shl 1) or (v ushr (bits - 1))) and all }
        return v xor mask
    }

    /**
     * After a failed data transfer check: logs a data transfer data diagnostic on the log (today's)
     * unless one is already logged and not cleared on it or on logs, and sends it.
     */
    @JvmStatic
    fun processTodayLog(realm: Realm, log: LogBase?, logs: List<LogBase>?, context: Context, prefs: DriverSettingsStore) {
        if (log == null || isDiagnosticActive(logs ?: listOf(log))) return
        addDiagnosticEvent(realm, log, DIAGNOSTIC_LOGGED, context, prefs)
    }

    /** After a successful data transfer: clears a logged data transfer diagnostic on today's log and sends it. */
    @JvmStatic
    fun sendClearedEvents(realm: Realm, context: Context, prefs: DriverSettingsStore) {
        val co = isCoDriver(prefs)
        val timeZone = if (co) prefs.coDriverLogTimeZone else prefs.driverLogTimeZone
        val logs = realm.where(LogBase::class.java).equalTo("userId", if (co) prefs.coDriverUserId else prefs.driverUserId)
            .findAll().sort("date", Sort.DESCENDING)
        val today = logs.firstOrNull { it.getDateString() == TimeZoneUtils.formatDate(System.currentTimeMillis(), "E, MMM d", timeZone) }
        if (today == null || !isDiagnosticActive(logs)) return
        addDiagnosticEvent(realm, today, DIAGNOSTIC_CLEARED, context, prefs)
    }

    /** Whether the latest data transfer diagnostic event of the logs is a logged one. */
    private fun isDiagnosticActive(logs: List<LogBase>): Boolean =
        logs.flatMap { log -> log.getEvents().map { it as Event } }
            .filter { it.getStatusCode() == 1 && it.getDiagnosticCode() == DATA_TRANSFER &&
                (it.getEventType() == DIAGNOSTIC_LOGGED || it.getEventType() == DIAGNOSTIC_CLEARED) }
            .maxByOrNull { it.getStartTime() }?.getEventType() == DIAGNOSTIC_LOGGED

    private fun addDiagnosticEvent(realm: Realm, log: LogBase, eventType: Int, context: Context, prefs: DriverSettingsStore) {
        val co = isCoDriver(prefs)
        val now = System.currentTimeMillis()
        val userId = if (co) prefs.coDriverUserId else prefs.driverUserId
        val driverId = if (co) prefs.coDriverId else prefs.driverId
        val check = StringBuilder()
        EventChecksum.appendFields(check, "7", (eventType % 10).toString(),
            TimeZoneUtils.formatDate(now, "MMddyy", log.getTimeZone()), TimeZoneUtils.formatDate(now, "HHmmss", log.getTimeZone()),
            prefs.currentOdometer, prefs.currentTotalEngineHours, prefs.currentLatitude, prefs.currentLongitude, "1", driverId)
        val sequenceNumber = prefs.sequenceNumber + 1
        prefs.setSequenceNumber(sequenceNumber)
        realm.beginTransaction()
        val event = EventLogUtils.createEvent(realm, log.getIdLog(), 0L, 0L, userId, driverId, prefs.currentVehicleId, sequenceNumber,
            eventType, false, now, now, 0, "", prefs.getCurrentLocation(), prefs.currentLongitude, prefs.currentLatitude, 1, 1,
            DATA_TRANSFER, 0, if (eventType == DIAGNOSTIC_LOGGED) 1 else 0, EventChecksum.compute(check.toString()),
            prefs.currentOdometer.toLong(), 0, 0, prefs.currentTotalEngineHours, 0f, false, "Android_auto", log.getTimeZone(), false, false)
        log.getEvents().add(event)
        realm.commitTransaction()
        val models = ArrayList<EventModel>()
        EventLogUtils.toEventModel(event)?.let { models.add(it) }
        val body = if (co) ChangeEventsBody(prefs.coDriverToken, prefs.coDriverUserId, d_2.L(context), models)
        else ChangeEventsBody(prefs.driverToken, prefs.driverUserId, d_2.L(context), models)
        EventBus.getDefault().post(ChangeEventsEvent(false, body))
    }
}
