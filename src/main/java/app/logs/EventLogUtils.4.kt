package app.logs

import I4.k_2
import I4.n_2
import D.a_2
import app.registration.net.RealmHelper
import app.time.dstStartDates
import app.time.formatDate
import app.util.ListHelper
import app.eld.util.v0_2
import i4.l_2
import io.realm.N_2
import io.realm.Realm
import io.realm.internal.Util
import io.realm.internal.objectstore.OsKeyPathMapping
import io.realm.y_2
import app.event.Event
import app.event.LogBase
import app.event.LogEntry
import n4.c_2
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import java.lang.reflect.Method
import java.util.AbstractList
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap

@JvmField
var alertTimerA = 0

@JvmField
var alertTimerB = 0

@JvmField
var alertTimerC = 0

@JvmField
var alertTimerD = 0

@JvmField
var cachedMethod: Method? = null

fun findLastEventOfType(log: LogBase?): Event? {
    val list = ArrayList<Event>()
    // Events are kept only if their type passes isCodeBetween41And49. With a null log or no
    // matches the result is null.
    if (log?.eventsOrNew != null && log.eventsOrNew.size > 0) {
        val size = log.eventsOrNew.size
        for (i in 0 until size) {
            if (log.eventsOrNew[i] != null && isCodeBetween41And49((RealmHelper.getEventAt(log, i) as Event).eventType)) {
                list.add(log.eventsOrNew[i]!!)
            }
        }
    }
    l_2.Y0(list)
    return if (log != null && list.size > 0) ListHelper.elementFromEnd(list, 1) as Event else null
}

fun findRecentEventType73(context: Context, realm: Realm?): Event? {
    val date = Date()
    val calendar = Calendar.getInstance()
    calendar.time = date
    // The cutoff is midnight seven days back. At 15:30 on a Wednesday it is the previous Wednesday
    // at 00:00:00. Milliseconds are not cleared.
    calendar.add(Calendar.DAY_OF_YEAR, -7)
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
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
        query.e("userId", userId)
        query.c("statusCode", 1)
        query.c("eventType", 73)
        query.e("diagnosticCode", "3")
        query.i(weekAgo.time, "startTime")
        event = query.g()
    } else {
        event = null
    }
    return event
}

fun refreshRealmObject(realm: Realm, model: N_2, rowKey: Long) {
    val mediator = realm.j.i
    val originalModelClass =
        Util.getOriginalModelClass(model.javaClass)
    val schema = realm.q
    mediator.o(
        realm,
        model,
        mediator.m(
            originalModelClass,
            realm,
            schema.f(originalModelClass).l(rowKey),
            schema.b(originalModelClass),
            true,
            Collections.emptyList()
        ),
        HashMap(),
        Collections.emptySet()
    )
}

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
        query.e("userId", userId)
        query.c("statusCode", 1)
        query.j(getDutyStatusCodes())
        query.i(weekAgo.time, "startTime")
        val endTime: Long? = 0L
        val baseRealm = query.a
        baseRealm.D()
        val keyPathMapping = baseRealm.N().e as OsKeyPathMapping
        val endTimeValue = y_2.b(endTime)
        val tableQuery = query.b
        tableQuery.h(keyPathMapping, "endTime", endTimeValue)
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
        resultSet = query.f().i("startTime")
    }
    // An empty or missing result always comes back as a new empty ArrayList, so callers never see
    // null.
    return if (resultSet != null && resultSet.size > 0) resultSet else ArrayList<Event>()
}

fun findRecentEventType71(context: Context, realm: Realm?): Event? {
    val date = Date()
    val calendar = Calendar.getInstance()
    calendar.time = date
    calendar.add(Calendar.DAY_OF_YEAR, -7)
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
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
        query.e("userId", userId)
        query.c("statusCode", 1)
        query.c("eventType", 71)
        query.e("diagnosticCode", "L")
        query.i(weekAgo.time, "startTime")
        event = query.g()
    } else {
        event = null
    }
    return event
}

fun addSuppressedException(
    throwable: Throwable,
    exception: Throwable
) {
    // A throwable cannot suppress itself, so the same instance is skipped.
    if (throwable !== exception) {
        c_2.a.a(
            throwable,
            exception
        )
    }
}

fun getAlertRemainingA(context: Context): Int {
    // Each call subtracts 15, 30 or 45 for settings 2 to 4. Setting 1 or any other value subtracts
    // 60.
    alertTimerA = alertTimerA - when (context.getSharedPreferences(
        "default_app_prefs",
        0
    ).getInt("driver_log_hos_alert", 1)) {
        2 -> 15
        3 -> 30
        4 -> 45
        else -> 60
    }
    // Clamped so the remaining time never goes below zero.
    if (alertTimerA < 0) {
        alertTimerA = 0
    }
    return alertTimerA
}

fun StringBuilder.appendEventRecord(
    index: Int,
    prefix: String,
    time: Long,
    allDutyStatusEvents: ArrayList<Event>,
    log: LogBase,
    driverId: String
) {
    // An index past the end of allDutyStatusEvents appends nothing at all.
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
        if (log.vehiclesOrNew != null && log.vehiclesOrNew.size > 0) {
            val size = log.vehiclesOrNew.size
            var found = false
            for (vehicleIndex in 0 until size) {
                if (log.vehiclesOrNew[vehicleIndex] != null &&
                    allDutyStatusEvents[index].idVehicle == (RealmHelper.getLogEntryAt(log, vehicleIndex) as LogEntry).idVehicle
                ) {
                    // The vehicle number is 1-based. An event matching several vehicles appends
                    // each number in turn.
                    append(vehicleIndex + 1)
                    found = true
                }
            }
            // With no matching vehicle, or a log without vehicles, vehicle 1 is written.
            if (!found) {
                append("1")
            }
        } else {
            append("1")
        }
        append(driverId)
    }
}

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

fun StringBuilder.appendLastEventRecord(
    lastEvent: Event,
    prefix: String,
    time: Long,
    log: LogBase,
    driverId: String
) {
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
    // The vehicle number is 1-based, with vehicle 1 as the fallback when nothing matches.
    if (log.vehiclesOrNew != null && log.vehiclesOrNew.size > 0) {
        val size = log.vehiclesOrNew.size
        var found = false
        for (index in 0 until size) {
            if (log.vehiclesOrNew[index] != null &&
                lastEvent.idVehicle == (RealmHelper.getLogEntryAt(log, index) as LogEntry).idVehicle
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

fun TextInputLayout.tintCheckableButton(
    checkableImageButton: CheckableImageButton,
    colorStateList: ColorStateList?,
    mode: PorterDuff.Mode?
) {
    var drawable: Drawable? = checkableImageButton.getDrawable()
    if (drawable != null) {
        // The drawable is mutated so the tint does not spread to other users of the same drawable
        // state.
        drawable = v0_2.g0(drawable).mutate()
        if (colorStateList == null || !colorStateList.isStateful) {
            a_2.h(drawable, colorStateList)
        } else {
            // Combine the layout's state with the button's own state to pick the tint
            val drawableState = this.drawableState
            val drawableState2 = checkableImageButton.getDrawableState()
            // With 3 layout states and 2 button states the combined array holds 5 entries, layout
            // states first. The tint is a single colour picked for the current state, so it must
            // be applied again when that state changes.
            val copyOf = Arrays.copyOf(drawableState, drawableState.size + drawableState2.size)
            System.arraycopy(
                drawableState2,
                0,
                copyOf,
                drawableState.size,
                drawableState2.size
            )
            a_2.h(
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
            a_2.i(drawable, mode)
        }
    }
    // The image is only replaced when a new drawable object was produced, avoiding a needless
    // reset.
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
    buffer: k_2,
    depth: Int,
    entries: ArrayList<n_2>,
    fromIndex: Int,
    toIndex: Int,
    values: ArrayList<Int>
) {
    var from = fromIndex
    require(from < toIndex)
    for (index in from until toIndex) {
        require(entries[index].c() >= depth)
    }
    var first = entries[from]
    val last = entries[toIndex - 1]
    val prefixValue: Int
    // An entry that ends exactly at depth becomes this node's own value and is left out of the
    // branching; otherwise -1 means no value.
    if (depth == first.c()) {
        prefixValue = values[from]
        from++
        first = entries[from]
    } else {
        prefixValue = -1
    }
    // Because the entries are sorted, first and last differing at depth means there are at least
    // two runs of distinct bytes.
    if (first.f(depth) != last.f(depth)) {
        var runCount = 1
        for (index in from + 1 until toIndex) {
            if (entries[index - 1].f(depth) != entries[index].f(depth)) {
                runCount++
            }
        }
        // Each node writes runCount, prefixValue, runCount key bytes and runCount slots, so its
        // children start runCount * 2 + 2 slots past its own start. With runCount 3, buffer.i / 4
        // at 10 and offset 100, childOffset is 6 + 112 = 118.
        val childOffset = runCount * 2 + (buffer.i / 4 + offset + 2)
        buffer.a0(runCount)
        buffer.a0(prefixValue)
        for (index in from until toIndex) {
            val value = entries[index].f(depth)
            if (index == from || value != entries[index - 1].f(depth)) {
                buffer.a0(value.toInt() and 0xff)
            }
        }
        val child = k_2()
        var rangeStart = from
        while (rangeStart < toIndex) {
            val value = entries[rangeStart].f(depth)
            var rangeEnd = toIndex
            for (index in rangeStart + 1 until toIndex) {
                if (value != entries[index].f(depth)) {
                    rangeEnd = index
                    break
                }
            }
            // A run holding one entry that ends at the next byte stores its value inline and needs
            // no child node.
            if (rangeStart + 1 == rangeEnd && depth + 1 == entries[rangeStart].c()) {
                buffer.a0(values[rangeStart])
            } else {
                // Child pointers are stored negated so a reader can tell them apart from leaf
                // values. The pointer is taken before the recursive call because child grows as
                // each sibling subtree is appended.
                buffer.a0((child.i / 4 + childOffset).toInt() * -1)
                encodeSortedTree(childOffset, child, depth + 1, entries, rangeStart, rangeEnd, values)
            }
            rangeStart = rangeEnd
        }
        // Children are appended only after every slot of this node is written, which is why
        // childOffset skips the whole header.
        buffer.r(child)
        return
    }
    // Every entry shares the byte at depth here, and since the entries are sorted, the prefix
    // common to first and last is common to all.
    val min = Math.min(first.c(), last.c())
    var prefixLength = 0
    var position = depth
    while (position < min && first.f(position) == last.f(position)) {
        prefixLength++
        position++
    }
    // The child follows the two header slots, the prefixLength key bytes and the one pointer or
    // value slot.
    val childOffset = buffer.i / 4 + offset + 2 + prefixLength + 1L
    // The negated length marks this as a prefix node, distinct from a branching node's positive
    // run count.
    buffer.a0(-prefixLength)
    buffer.a0(prefixValue)
    val prefixEnd = depth + prefixLength
    for (index in depth until prefixEnd) {
        buffer.a0(first.f(index).toInt() and 0xff)
    }
    if (from + 1 == toIndex) {
        // A single remaining entry must end exactly where the shared prefix ends.
        check(prefixEnd == entries[from].c())
        buffer.a0(values[from])
        return
    }
    val child = k_2()
    buffer.a0((child.i / 4 + childOffset).toInt() * -1)
    encodeSortedTree(childOffset, child, prefixEnd, entries, from, toIndex, values)
    buffer.r(child)
}

fun ByteArray.toHexString(): String {
    val builder = StringBuilder(size * 2)
    for (index in indices) {
        // Each byte becomes two lowercase hex digits. Negative bytes are formatted as unsigned, so
        // 0x0A and -1 give "0aff".
        builder.append(String.format("%02x", this[index]))
    }
    return builder.toString()
}
