/*
 * Mirrors edits of the DVIR editor's fields into both the editor fragment and its hosting
 * NewOrEditDVIRActivity. Only afterTextChanged does any work. It switches on kind, stores the new
 * value on the fragment first, then copies that stored value to the activity, so the activity sees
 * whatever the fragment holds. The time branch turns typed text into an epoch-millisecond
 * timestamp on the log's date and in its time zone, or writes -1 when the text is not a valid
 * time.
 */
package app.belrovan

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import app.dialogs2.TimeZoneUtils
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * TextWatcher installed on the DVIR editor's fields. [kind] selects which field this watcher
 * is bound to: 0 = carrier name, 1 = time, 2 = mechanic name, any other value = mileage.
 */
class DvirFieldWatcher(private val editor: NewOrEditDVIRGeneralFragment, private val kind: Int) :
    TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable) {
        // kind is fixed at construction, and every branch returns after handling its one field.
        when (kind) {
            0 -> {
                // The copy to the activity is skipped when the fragment is detached, so only the
                // fragment's field is updated then.
                editor.carrierName = editable.toString()
                val activity = editor.activity
                if (activity != null) {
                    val name = editor.carrierName
                    (activity as NewOrEditDVIRActivity).carrierName = name
                }
                return
            }
            1 -> {
                // Empty text or a pending timeEdited flag skips parsing and falls through to clear
                // the flag at the end, so the flag suppresses exactly one change.
                if (editable != null && editable.isNotEmpty() && !editor.timeEdited) {
                    val text = editable.toString()
                    // Requires a two-digit hour before the colon. If that check fails, or the
                    // trimmed text is shorter than five characters, control falls to the -1
                    // assignment below.
                    if (text.indexOf(":") == 2) {
                        val trimmed = text.trim { it <= ' ' }
                        if (trimmed.length >= 5) {
                            // "HH:mm a" when an AM/PM suffix is present, plain "HH:mm" otherwise
                            val format: DateFormat =
                                if (trimmed.length == 8) {
                                    SimpleDateFormat("HH:mm a", Locale.getDefault())
                                } else {
                                    SimpleDateFormat("HH:mm", Locale.getDefault())
                                }
                            try {
                                // The parse result is discarded. The parse serves only as a
                                // validity check, and a ParseException sends control to the -1
                                // handler.
                                format.parse(trimmed)
                                val timeString = editable.toString()
                                val instance: Calendar = Calendar.getInstance()
                                instance.time = Date(editor.logDate)
                                // The zone is applied after the instant, so the calendar keeps
                                // logDate's instant and reads its date fields in the log's time
                                // zone. Only hour, minute and AM/PM are overwritten below.
                                instance.timeZone =
                                    TimeZone.getTimeZone(TimeZoneUtils.toJavaTimeZone(editor.logTimeZone))
                                var hour: Int
                                if (timeString.length > 1) {
                                    try {
                                        hour = timeString.substring(0, 2).toInt()
                                    } catch (e: Exception) {
                                        Log.d("NewOrEditDVIR", "error${e.message}")
                                        hour = 0
                                    }
                                } else {
                                    hour = 0
                                }
                                val isPm: Boolean
                                // Folds 24-hour input into the 12-hour Calendar.HOUR range, so
                                // "14:05" gives hour 2 with PM.
                                if (13 <= hour && hour < 25) {
                                    hour -= 12
                                    isPm = true
                                } else {
                                    isPm = false
                                }
                                var pm: Boolean =
                                    timeString.trim { it <= ' ' }.length == 8
                                // An explicit PM suffix forces PM; otherwise the 24-hour check
                                // decides, so "09:15 PM" stays hour 9 with PM.
                                if (!pm || !("PM" == timeString.substring(6, 8).uppercase(Locale.getDefault()))) {
                                    pm = isPm
                                }
                                // A typed hour 12 is noon unless an explicit "AM" suffix makes it
                                // midnight.
                                if (hour == 12 && !isPm) {
                                    // Calendar.HOUR runs 0..11, so 12 is stored as 0. "12:30"
                                    // becomes 0 with PM, which is 12:30 PM, and "12:30 AM" becomes
                                    // 0 with AM, which is 00:30.
                                    hour = 0
                                    pm = !(timeString.trim { it <= ' ' }.length == 8 &&
                                        "AM" == timeString.substring(6, 8).uppercase(Locale.getDefault()))
                                }
                                var minute: Int
                                if (timeString.length > 4) {
                                    try {
                                        minute = timeString.substring(3, 5).toInt()
                                    } catch (e: Exception) {
                                        Log.d("NewOrEditDVIR", "error${e.message}")
                                        minute = 0
                                    }
                                } else {
                                    minute = 0
                                }
                                instance[Calendar.HOUR] = hour
                                instance[Calendar.MINUTE] = minute
                                instance[Calendar.AM_PM] = if (pm) Calendar.PM else Calendar.AM
                                // dvirTime holds the epoch milliseconds of the log's date combined
                                // with the typed time.
                                editor.dvirTime = instance.timeInMillis
                                val activity = editor.activity
                                if (activity != null) {
                                    (activity as NewOrEditDVIRActivity).time = editor.dvirTime
                                }
                                return
                            } catch (e: ParseException) {
                                // A parse failure marks the time invalid with -1. Unlike the
                                // success path, this one requires an attached activity.
                                editor.dvirTime = -1
                                val activity = editor.activity
                                (activity!! as NewOrEditDVIRActivity).time = editor.dvirTime
                                return
                            }
                        }
                    }
                    // Reached when the colon or length checks fail, and -1 is written to both
                    // fragment and activity.
                    editor.dvirTime = -1
                    val activity = editor.activity
                    (activity!! as NewOrEditDVIRActivity).time = editor.dvirTime
                    return
                }
                // Clears the flag so the next non-empty edit is parsed again.
                editor.timeEdited = false
                return
            }
            2 -> {
                editor.mechanicName = editable.toString()
                // This branch requires an attached activity. Absent longitude or latitude default
                // the units to "M", and an absent mechanic name gives an empty location.
                val activity = editor.activity!! as NewOrEditDVIRActivity
                activity.distanceUnit = editor.longitude ?: "M"
                activity.volumeUnit = editor.latitude ?: "M"
                activity.location = editor.mechanicName ?: ""
                return
            }
            else -> {
                // Empty text leaves mileage unchanged; any other text must parse whole as a Long.
                if (editable.toString().length > 0) {
                    editor.mileage = editable.toString().toLong()
                    val activity = editor.activity
                    if (activity != null) {
                        (activity as NewOrEditDVIRActivity).odometer = editor.mileage
                    }
                    return
                }
                return
            }
        }
    }
}
