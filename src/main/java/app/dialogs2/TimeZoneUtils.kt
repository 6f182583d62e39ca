/*
 * Converts epoch-millisecond instants into wall-clock values for a small set of named zones, and
 * formats durations and clock times as zero-padded text. Zone names go through toJavaTimeZone,
 * which returns a Java zone ID or an empty string. For an empty ID, the formatter helpers keep the
 * device default zone, while the Calendar helpers pass the empty ID to TimeZone.getTimeZone, which
 * yields GMT. getMinuteDifference formats both instants with formatTime12h and parses the text
 * back with parseTimeToMinutes, so those two must keep the same "hh:mm a" layout. The only state
 * is two date-string sets, filled once on first use.
 */
package app.dialogs2

import android.text.TextUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.Locale

object TimeZoneUtils {
    /**
     * Holds date strings in yyyy-MM-dd form, and isDstStartDate matches against them by exact
     * text, so other layouts, such as single-digit months, never match.
     */
    val dstStartDates = HashSet<String>()
    /**
     * Works like dstStartDates but is read by isDstEndDate, with the same exact-text format.
     */
    val dstEndDates = HashSet<String>()

    /**
     * Runs once on first access to the object, so each set holds its ten entries before any
     * lookup; dates outside the added years are absent.
     */
    init {
        // Initialize DST start dates for 2018 to 2027
        dstStartDates.add("2018-03-11") // 2018
        dstStartDates.add("2019-03-10") // 2019
        dstStartDates.add("2020-03-08") // 2020
        dstStartDates.add("2021-03-14") // 2021
        dstStartDates.add("2022-03-13") // 2022
        dstStartDates.add("2023-03-12") // 2023
        dstStartDates.add("2024-03-10") // 2024
        dstStartDates.add("2025-03-09") // 2025
        dstStartDates.add("2026-03-08") // 2026
        dstStartDates.add("2027-03-14") // 2027

        // Initialize DST end dates for 2018 to 2027
        dstEndDates.add("2018-11-04") // 2018
        dstEndDates.add("2019-11-03") // 2019
        dstEndDates.add("2020-11-01") // 2020
        dstEndDates.add("2021-11-07") // 2021
        dstEndDates.add("2022-11-06") // 2022
        dstEndDates.add("2023-11-05") // 2023
        dstEndDates.add("2024-11-03") // 2024
        dstEndDates.add("2025-11-02") // 2025
        dstEndDates.add("2026-11-01") // 2026
        dstEndDates.add("2027-11-07") // 2027
    }

    /**
     * Returns the instant whose hour, minute and second fields, on timestamp's calendar day, are
     * set to 02:00:00.
     */
    fun getDstStartMillis(
        timestamp: Long,
        timezone: String,
    ): Long {
        val date = Date(timestamp)
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.timeZone = java.util.TimeZone.getTimeZone(toJavaTimeZone(timezone))
        calendar.set(Calendar.HOUR_OF_DAY, 2)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return calendar.time.time
    }

    fun getDayLabel(
        daysAgo: Int,
        timezone: String,
    ): String {
        // Steps back in whole 24-hour blocks from now; for example, daysAgo 2 subtracts
        // 172,800,000 ms. The Long literal makes the product a Long, so a large daysAgo does not
        // overflow Int.
        val millis = System.currentTimeMillis() - (daysAgo * 86400000L)
        // The pattern gives the abbreviated weekday, abbreviated month and day of month, always in
        // US English whatever the device locale.
        return formatDate(millis, "E, MMM d", timezone)
    }

    /**
     * Returns midnight of the day seven days before today in the device default zone, since no
     * zone is set on this Calendar.
     */
    fun getWeekAgoStartMillis(): Long {
        val date = Date()
        val calendar = Calendar.getInstance()
        calendar.time = date
        // DAY_OF_YEAR arithmetic rolls across month and year boundaries, so early January reaches
        // back into the previous December.
        calendar.add(Calendar.DAY_OF_YEAR, -7)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        return calendar.time.time
    }

    fun formatDate(
        millis: Long,
        pattern: String,
        timezone: String,
    ): String {
        // Locale.US fixes month names and AM/PM markers, so the same instant gives the same text
        // on every device.
        val fmt = SimpleDateFormat(pattern, Locale.US)
        // An unmapped or null name gives an empty ID, and the formatter then keeps its default,
        // the device's zone.
        if (toJavaTimeZone(timezone).isNotEmpty()) {
            fmt.timeZone = java.util.TimeZone.getTimeZone(toJavaTimeZone(timezone))
        }
        return fmt.format(millis)
    }

    /**
     * Returns end minus start as minutes of the wall-clock day, ignoring the date. For example,
     * 22:00 to 01:00 the next day gives 60 - 1320 = -1260. Seconds are dropped by the hh:mm
     * formatting.
     */
    fun getMinuteDifference(
        start: Long,
        end: Long,
        timezone: String,
    ): Int {
        val startStr = formatTime12h(start, timezone)
        val endStr = formatTime12h(end, timezone)

        val startMinutes = parseTimeToMinutes(startStr)
        val endMinutes = parseTimeToMinutes(endStr)

        return endMinutes - startMinutes
    }

    /**
     * Reads the fixed-position text from formatTime12h: the hour at characters 0-1, the minute at
     * 3-4 and AM/PM at 6-7. Shorter text throws. For example, 07:45 PM gives 19*60+45 = 1185, and
     * 12:30 AM gives 30.
     */
    fun parseTimeToMinutes(time12h: String): Int {
        val isPM = time12h.substring(6, 8) == "PM"
        val hour = time12h.substring(0, 2).toInt()
        var minute = time12h.substring(3, 5).toInt()

        val realHour =
            if (hour == 12 && !isPM) {
                0
            } else if (hour == 12 && isPM) {
                12
            } else if (isPM) {
                hour + 12
            } else {
                hour
            }

        // The last minute of the day counts as a full day, so 11:59 PM gives 23*60 + 60 = 1440
        // instead of 1439.
        if (time12h == "11:59 PM") minute += 1
        return realHour * 60 + minute
    }

    /**
     * Renders a minute count as "HH hr  MM min", with two spaces before the minutes; for example,
     * 75 gives 01 hr  15 min.
     */
    fun formatMinutesOfDay(
        totalMinutes: Int,
        isRunningLine: Boolean,
    ): String {
        var minutes = totalMinutes

        // Outside running-line mode, 1439 is shown as 24 hr  00 min. This matches the 1440 that
        // parseTimeToMinutes returns for 11:59 PM.
        if (!isRunningLine && minutes == 1439) {
            minutes = 1440
        } else if (isRunningLine) {
            // In running-line mode, values one minute either side of 1380 or 1500 snap to them. So
            // 1381 prints 23 hr  00 min, and 1499 prints 25 hr  00 min.
            if (minutes == 1379 || minutes == 1381) {
                minutes = 1380
            } else if (minutes == 1499 || minutes == 1501) {
                minutes = 1500
            }
        }

        // Hours are not wrapped at 24, so counts past a day print 24 hours or more.
        val hours = minutes / 60
        val remainingMinutes = minutes - hours * 60

        val hourStr =
            if (hours < 10) {
                "0$hours"
            } else {
                hours.toString()
            }

        val minStr =
            if (remainingMinutes < 10) {
                "0$remainingMinutes"
            } else {
                remainingMinutes.toString()
            }

        return "$hourStr hr  $minStr min"
    }

    fun getEndOfDay(
        timestamp: Long,
        timezone: String,
    ): Long {
        val date = Date(timestamp)
        val calendar = Calendar.getInstance()
        // The zone is set before the time, so the day's fields are those of the target zone when
        // set is called.
        calendar.timeZone = java.util.TimeZone.getTimeZone(toJavaTimeZone(timezone))
        calendar.time = date
        // The second field is set to 59, but the millisecond field keeps timestamp's value, so the
        // result lies within the day's last second.
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        return calendar.time.time
    }

    fun getStartOfDay(
        timestamp: Long,
        timezone: String,
    ): Long {
        val date = Date(timestamp)
        val calendar = Calendar.getInstance()
        calendar.timeZone = java.util.TimeZone.getTimeZone(toJavaTimeZone(timezone))
        calendar.time = date
        // As in getEndOfDay, milliseconds are kept from timestamp, so the result lies within the
        // day's first second.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return calendar.time.time
    }

    /**
     * Produces fixed "hh:mm a" text such as 07:05 PM, which parseTimeToMinutes reads by character
     * position. Changing this pattern breaks that parser and getMinuteDifference.
     */
    fun formatTime12h(
        millis: Long,
        timezone: String,
    ): String {
        val fmt = SimpleDateFormat("hh:mm a", Locale.US)
        if (toJavaTimeZone(timezone).isNotEmpty()) {
            fmt.timeZone = java.util.TimeZone.getTimeZone(toJavaTimeZone(timezone))
        }
        return fmt.format(millis)
    }

    /**
     * Formats a minute count as HH:MM with no wrap at 24 hours; for example, 125 gives 02:05 and
     * 1500 gives 25:00.
     */
    fun formatMinutes(totalMinutes: Int): String {
        val hours = totalMinutes / 60
        val remainingMinutes = totalMinutes - hours * 60
        val hoursStr =
            if (hours < 10) {
                "0$hours"
            } else {
                java.lang.String.valueOf(hours)
            }
        val minutesStr =
            if (remainingMinutes < 10) {
                "0$remainingMinutes"
            } else {
                java.lang.String.valueOf(
                    remainingMinutes,
                )
            }
        return hoursStr + ":" + minutesStr
    }

    /**
     * Splits a second count into hours, minutes and seconds by integer division; for example, 3725
     * gives 01:02:05.
     */
    fun formatSeconds(totalSeconds: Long): String {
        val hours = totalSeconds / 3600
        val remainingSeconds = totalSeconds - hours * 3600
        val minutes = remainingSeconds / 60
        val seconds = remainingSeconds - minutes * 60
        val hoursStr =
            if (hours < 10) {
                "0$hours"
            } else {
                java.lang.String.valueOf(
                    hours,
                )
            }
        val minutesStr =
            if (minutes < 10) {
                "0$minutes"
            } else {
                java.lang.String.valueOf(
                    minutes,
                )
            }
        val secondsStr =
            if (seconds < 10) {
                "0$seconds"
            } else {
                java.lang.String.valueOf(
                    seconds,
                )
            }
        return "$hoursStr:$minutesStr:$secondsStr"
    }

    // -------------------------
    // Time formatting
    // -------------------------
    fun formatSecondsOfDay(
        totalSeconds: Long,
        isRunningLine: Boolean,
    ): String {
        // Mirrors formatMinutesOfDay at second resolution and prints "HH hr  MM min  SS sec", so
        // 3725 gives 01 hr  02 min  05 sec.
        var seconds = totalSeconds

        // Outside running-line mode, 86399 is shown as 86400, giving 24 hr  00 min  00 sec.
        if (!isRunningLine && seconds == 86399L) {
            seconds = 86400L
        } else if (isRunningLine) {
            // In running-line mode, values one second either side of 82800 or 90000 snap to them;
            // for example, 90001 prints 25 hr  00 min  00 sec.
            if (seconds == 82799L || seconds == 82801L) {
                seconds = 82800L
            } else if (seconds == 89999L || seconds == 90001L) {
                seconds = 90000L
            }
        }

        val hours = seconds / 3600
        val remaining = seconds - hours * 3600
        val minutes = remaining / 60
        val secondsRemaining = remaining - minutes * 60
        val hoursStr =
            if (hours < 10) {
                "0$hours"
            } else {
                java.lang.String.valueOf(
                    hours,
                )
            }
        val minutesStr =
            if (minutes < 10) {
                "0$minutes"
            } else {
                java.lang.String.valueOf(
                    minutes,
                )
            }
        val secondsStr =
            if (secondsRemaining < 10) {
                "0$secondsRemaining"
            } else {
                java.lang.String.valueOf(
                    secondsRemaining,
                )
            }
        return "$hoursStr hr  $minutesStr min  $secondsStr sec"
    }

    fun formatTimeWithSeconds(
        millis: Long,
        timezone: String,
    ): String {
        // Works like formatTime12h but adds seconds, for example 07:05:09 PM; nothing here parses
        // this text back.
        val fmt = SimpleDateFormat("hh:mm:ss a", Locale.US)
        if (toJavaTimeZone(timezone).isNotEmpty()) {
            fmt.timeZone = java.util.TimeZone.getTimeZone(toJavaTimeZone(timezone))
        }
        return fmt.format(millis)
    }

    /**
     * Maps a time zone display name to a Java time zone ID.
     *
     * @param timezone The time zone display name, may be null.
     * @return The Java time zone ID, or an empty string for unknown or null names.
     */
    fun toJavaTimeZone(timezone: String?): String =
        when (timezone) {
            "US Mountain Standard Time" -> "US/Mountain"
            "Atlantic Standard Time" -> "Canada/Atlantic"
            "Mountain Standard Time" -> "Canada/Mountain"
            "Alaskan Standard Time" -> "US/Alaska"
            "US Eastern Standard Time" -> "US/Eastern"
            "UTC" -> "GMT"
            "Pacific Standard Time" -> "US/Pacific"
            "Canada Central Standard Time" -> "Canada/Central"
            "Central Standard Time" -> "US/Central"
            "Eastern Standard Time" -> "Canada/Eastern"
            else -> ""
        }

    /**
     * Returns fixed standard-time offsets with no daylight adjustment; any other name, UTC
     * included, gives -6. Unlike toJavaTimeZone, it also accepts Alaska Standard Time.
     */
    fun getTimeZoneOffsetHours(timezone: String): Int =
        when (timezone) {
            "Eastern Standard Time", "US Eastern Standard Time" -> -5
            "Atlantic Standard Time" -> -4
            "Central Standard Time", "Canada Central Standard Time" -> -6
            "US Mountain Standard Time", "Mountain Standard Time" -> -7
            "Pacific Standard Time" -> -8
            "Alaskan Standard Time", "Alaska Standard Time" -> -9
            else -> -6
        }

    /**
     * Follows the same grouping as getTimeZoneOffsetHours, except that only Alaska Standard Time
     * maps to AKST. Alaskan Standard Time and any unlisted name give GMT.
     */
    fun getTimeZoneAbbreviation(timezone: String): String =
        when (timezone) {
            "Eastern Standard Time", "US Eastern Standard Time" -> "EST"
            "Atlantic Standard Time" -> "AST"
            "Central Standard Time", "Canada Central Standard Time" -> "CST"
            "US Mountain Standard Time", "Mountain Standard Time" -> "MST"
            "Pacific Standard Time" -> "PST"
            "Alaska Standard Time" -> "AKST"
            else -> "GMT"
        }

    /**
     * Returns the whole minutes between the calendar's midnight and millis.
     */
    fun getMinutesSinceMidnight(
        millis: Long,
        timezone: String,
    ): Int {
        val calendar = Calendar.getInstance()
        // A millis of exactly 0 is treated as the current time, so the epoch instant itself cannot
        // be queried.
        if (millis == 0L) {
            calendar.setTimeInMillis(System.currentTimeMillis())
        } else {
            calendar.setTimeInMillis(millis)
        }
        calendar.setTimeZone(java.util.TimeZone.getTimeZone(toJavaTimeZone(timezone)))

        // Captured before any field changes. Only hour, minute and second are reset, so both
        // instants share a millisecond part and their gap is whole seconds.
        val currentTime = calendar.time
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val midnightTime = calendar.time

        // An instant exactly at midnight falls to the else branch and returns 86,400,000 / 60,000
        // = 1440 rather than 0. Otherwise 09:30:45, for example, gives 34,245,000 / 60,000 = 570.
        if (currentTime.time > midnightTime.time) {
            return ((currentTime.time - midnightTime.time).toInt() / 60000)
        } else {
            return ((86400000 - (midnightTime.time - currentTime.time)).toInt() / 60000)
        }
    }

    /**
     * Follows the same steps as getMinutesSinceMidnight at second resolution, with 0 again meaning
     * now.
     */
    fun getSecondsSinceMidnight(
        millis: Long,
        timezone: String,
    ): Long {
        val calendar = Calendar.getInstance()
        if (millis == 0L) {
            calendar.setTimeInMillis(System.currentTimeMillis())
        } else {
            calendar.setTimeInMillis(millis)
        }

        calendar.setTimeZone(java.util.TimeZone.getTimeZone(toJavaTimeZone(timezone)))

        val currentTime = calendar.time
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val midnightTime = calendar.time

        // Exact midnight also takes the else branch and returns 86400; 09:30:45 gives 34,245.
        if (currentTime.time > midnightTime.time) {
            return (currentTime.time - midnightTime.time) / 1000
        } else {
            return (86400000 - (midnightTime.time - currentTime.time)) / 1000
        }
    }

    /**
     * Truncates each instant to whole seconds before subtracting, so 1,999 ms to 3,001 ms gives 3
     * - 1 = 2. The result is negative when end precedes start.
     */
    fun getSecondsBetween(
        start: Long,
        end: Long,
        timezone: String?,
    ): Long = (end / 1000) - (start / 1000)

    /**
     * Null or empty strings give false without touching the set; any other string must match a
     * stored entry exactly.
     */
    fun isDstStartDate(date: String?): Boolean =
        if (TextUtils.isEmpty(date)) {
            false
        } else {
            dstStartDates.contains(
                date,
            )
        }

    /**
     * Applies the same rule as isDstStartDate, against the end-date set.
     */
    fun isDstEndDate(date: String?): Boolean =
        if (TextUtils.isEmpty(date)) {
            false
        } else {
            dstEndDates.contains(
                date,
            )
        }

    /**
     * Compares the gap between the instants, not their clock minutes. Integer division truncates
     * toward zero, so any gap under 60,000 ms, in either direction, is true. For example, 12:00:59
     * and 12:01:10 count as the same minute.
     */
    fun isSameMinute(
        millis1: Long,
        millis2: Long,
    ): Boolean {
        val diffMinutes = (millis1 - millis2) / 60000
        return Math.abs(diffMinutes).toInt() == 0
    }
}
