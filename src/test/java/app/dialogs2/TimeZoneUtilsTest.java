/*
 * Checks TimeZoneUtils against fixed instants: the start and end of a day in a named log zone,
 * conversion of zone names and the results for names outside its table, and clock-style formatting
 * of durations. Each test calls the Kotlin object directly and asserts exact values.
 */
package app.dialogs2;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;

/** Day boundaries and time zone names that the daily logs and the HOS timers rest on. */
public class TimeZoneUtilsTest {

    /**
     * TimeZoneUtils is a Kotlin object; Java reaches its methods through the INSTANCE singleton.
     */
    private static final TimeZoneUtils T = TimeZoneUtils.INSTANCE;

    @Test
    public void dayBoundsFollowTheLogTimeZone() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("US/Pacific"));
        // Clears every field, milliseconds included, so the instant is exact and the test repeats
        // identically.
        c.clear();
        c.set(2026, Calendar.MARCH, 10, 23, 30, 0);
        long lateEvening = c.getTimeInMillis();
        // 23:30 in Los Angeles is already the next day in New York
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("US/Eastern"));
        // The zone is given in the app's naming, not as a Java zone id. 23:30 Pacific is 02:30
        // Eastern, so the Eastern day starts at midnight of the 11th.
        start.setTimeInMillis(T.getStartOfDay(lateEvening, "US Eastern Standard Time"));
        assertEquals(11, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, start.get(Calendar.MINUTE));
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("US/Pacific"));
        // The Pacific day ends at its last second, 23:59:59, still on the 10th.
        end.setTimeInMillis(T.getEndOfDay(lateEvening, "Pacific Standard Time"));
        assertEquals(10, end.get(Calendar.DAY_OF_MONTH));
        assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, end.get(Calendar.SECOND));
    }

    @Test
    public void unknownZoneNamesFallBack() {
        assertEquals("", T.toJavaTimeZone(null));
        assertEquals("US/Central", T.toJavaTimeZone("Central Standard Time"));
        // An unrecognised name still yields an offset (-6 hours) instead of failing.
        assertEquals(-6, T.getTimeZoneOffsetHours("Nowhere Time"));
        assertEquals("GMT", T.getTimeZoneAbbreviation("Alaskan Standard Time"));
    }

    @Test
    public void durationsAreFormattedAsClockTime() {
        // 75 minutes is 1 h 15 min, zero-padded to two digits each.
        assertEquals("01:15", T.formatMinutes(75));
        // 7200 minutes is 120 hours: the hour field does not wrap at 24 and grows past two digits.
        assertEquals("120:00", T.formatMinutes(7200));
        // 3725 s is 3600 + 120 + 5, shown as hours, minutes and seconds.
        assertEquals("01:02:05", T.formatSeconds(3725));
    }
}
