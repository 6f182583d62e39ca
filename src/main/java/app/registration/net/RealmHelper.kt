package app.registration.net

import android.content.Context
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.dialogs2.TimeZoneUtils
import app.event.Event
import app.event.LogBase
import app.event.LogEntry
import io.realm.RealmQuery
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Response

/**
 * Small helpers shared by the screens, the sync code and the network callbacks. The field and
 * expression names some of them take are the names the callers read, passed for messages only.
 */
object RealmHelper {

    /** First object whose field equals value, or null. */
    @JvmStatic
    fun <E> findById(value: Long, query: RealmQuery<E>, field: String): E? =
        query.equalTo(field, value).findFirst()

    /** The vehicle entry at index of the log's vehicles. */
    @JvmStatic
    fun getVehicleAt(log: LogBase, index: Int): LogEntry = log.getVehicles()[index] as LogEntry

    /** The event at index of the log's events. */
    @JvmStatic
    fun getEventAt(log: LogBase, index: Int): Event = log.getEvents()[index] as Event

    /** The element at index of a list. */
    @JvmStatic
    fun <T> elementAt(list: List<T>, index: Int): T = list[index]

    /** The converted body of a response; null for an unsuccessful one. */
    @JvmStatic
    fun parseResponse(call: Call<*>, callName: String, response: Response<*>, responseName: String): Any? =
        response.body()

    /**
     * The bus that error results are posted on. An error body carries no HTTP code, so it gets the
     * response's here (an unreadable one, already marked 500, keeps that); the screens test it.
     */
    @JvmStatic
    fun getErrorBus(error: Any?, response: Response<*>): EventBus {
        if (error is com.braneto.gooddealgps.network.retrofit.results.BaseResults && error.statusCode == 0) {
            error.statusCode = response.code()
        }
        return EventBus.getDefault()
    }

    /** Length of the field's text without surrounding blanks. */
    @JvmStatic
    fun textLength(edit: EditText): Int = edit.text.toString().trim().length

    /** Position just past the end of the field's text. */
    @JvmStatic
    fun getTextEndPosition(edit: EditText): Int = edit.text.length

    /** millis formatted with pattern in the log's time zone. */
    @JvmStatic
    fun formatLogDate(log: LogBase, timeZoneName: String, millis: Long, pattern: String): String =
        TimeZoneUtils.formatDate(millis, pattern, log.getTimeZone())

    /** Whether millis shows as time (for example "12:00 AM") in the log's time zone. */
    @JvmStatic
    fun isSameDayLogTime(log: LogBase, timeZoneName: String, millis: Long, time: String): Boolean =
        TimeZoneUtils.formatTime12h(millis, log.getTimeZone()) == time

    @JvmStatic
    fun makeToast(fragment: Fragment, resId: Int, textName: String, context: Context, duration: Int): Toast =
        Toast.makeText(context, fragment.getString(resId), duration)

    @JvmStatic
    fun appendAll(sb: StringBuilder, vararg parts: Any?) {
        for (part in parts) sb.append(part)
    }

    /**
     * ELD codes by index: 1-28 event type and code (11-14 duty status, 21-22 intermediate log,
     * 31, 32 and 30 special driving, 41-49 certification, 51-52 login/logout, 61-64 engine power,
     * 71-74 malfunction/diagnostic), 29-32 record origin 1-4, 33-36 record status 1-4.
     */
    private val CODES = intArrayOf(
        11, 12, 13, 14, 21, 22, 31, 32, 30,
        41, 42, 43, 44, 45, 46, 47, 48, 49,
        51, 52, 61, 62, 63, 64, 71, 72, 73, 74,
        1, 2, 3, 4,
        1, 2, 3, 4,
    )

    @JvmStatic
    fun codeOf(index: Int): Int = CODES[index - 1]

    /** Diagnostic codes by index: 1 none ("0"), 2-7 diagnostics "1"-"6", 8-14 malfunctions. */
    private val DIAGNOSTIC_CODES = arrayOf("0", "1", "2", "3", "4", "5", "6", "P", "E", "T", "L", "R", "S", "O")

    @JvmStatic
    fun stringCode(index: Int): String = DIAGNOSTIC_CODES[index - 1]

    /** Special driving category by index: 1 none, 2 personal conveyance, 3 yard move. */
    @JvmStatic
    fun getDrivingConditionCode(index: Int): Int = index - 1
}
