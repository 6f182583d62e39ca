package app.logs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import app.event.Event;
import app.event.LogBase;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hours-of-service timers of EventLogUtils.computeRemainingTime against the rule hours of the driver's cycle. */
@RunWith(RobolectricTestRunner.class)
public class RemainingTimeRulesTest {

    private static final long MIN = 60_000L;
    private Realm realm;
    private LogBase log;
    private long now;
    private int nextId = 1;

    @Before
    public void driver() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE).edit()
                .putString("driver_user_id", "U1")
                .putInt("driver_log_cycle_rule", 2) // USA 70 h / 8 days: 11 h driving, 14 h shift
                .putInt("driver_log_cargo_type", 1)
                .putInt("driver_log_rest_break", 1)
                .commit();
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        log = realm.createObject(LogBase.class, 1L);
        log.setUserId("U1");
        log.setTimeZone("Central Standard Time");
        log.setEvents(new RealmList<>());
        realm.commitTransaction();
        now = System.currentTimeMillis();
    }

    @After
    public void reset() throws Exception {
        realm.close();
        com.braneto.gooddealgps.TestServer.reset(); // empty Realm, new bus and request handler for the next test class

    }

    /** A duty-status event that started minutesAgo and lasted minutes (0: still open). */
    private void status(int type, int minutesAgo, int minutes) {
        status(type, minutesAgo, minutes, nextId++);
    }

    private void status(int type, int minutesAgo, int minutes, long idEvent) {
        realm.beginTransaction();
        Event e = realm.createObject(Event.class);
        e.setIdEvent(idEvent);
        e.setIdLog(1L);
        e.setUserId("U1");
        e.setEventType(type);
        e.setStatusCode(1);
        e.setStartTime(now - minutesAgo * MIN);
        e.setEndTime(minutes == 0 ? 0L : now - (minutesAgo - minutes) * MIN);
        e.setDuration(minutes);
        log.getEventsOrNew().add(e);
        realm.commitTransaction();
        context().getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE).edit().putInt("driver_event_type", type).commit();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private void compute() {
        EventLogUtils.INSTANCE.computeRemainingTime(context(), realm,
                realm.where(LogBase.class).equalTo("userId", "U1").findAll().sort("date", Sort.DESCENDING), "U1");
    }

    @Test
    public void drivingAndOnDutyCountAgainstDrivingShiftAndCycle() {
        status(14, 240, 60);  // 1 h on duty
        status(13, 180, 0);   // driving for 3 h now
        compute();
        assertEquals(11 * 60 - 180, EventLogUtils.alertTimerD);
        assertEquals(14 * 60 - 240, EventLogUtils.alertTimerC);
        assertEquals(70 * 60 - 240, EventLogUtils.alertTimerB);
    }

    @Test
    public void offDutyDoesNotCountButTheShiftClockRuns() {
        status(14, 300, 60);  // 1 h on duty
        status(11, 240, 120); // 2 h off duty
        status(13, 120, 0);   // driving for 2 h now
        compute();
        assertEquals(11 * 60 - 120, EventLogUtils.alertTimerD);
        assertEquals(14 * 60 - 300, EventLogUtils.alertTimerC);
        assertEquals(70 * 60 - 180, EventLogUtils.alertTimerB);
    }

    @Test
    public void sixtyHourCycleRule() {
        context().getSharedPreferences("default_app_prefs", Context.MODE_PRIVATE).edit().putInt("driver_log_cycle_rule", 1).commit();
        status(13, 60, 0);
        compute();
        assertEquals(60 * 60 - 60, EventLogUtils.alertTimerB);
        assertEquals(11 * 60 - 60, EventLogUtils.alertTimerD);
    }

    /** An event stored offline has no server id yet (0), like a log without a carried event: it is not the previous day's event. */
    @Test
    public void anUnsentEventIsNotTakenForThePreviousDaysLastEvent() {
        status(13, 30, 0, 0L);
        compute();
        assertEquals(11 * 60 - 30, EventLogUtils.alertTimerD);
        assertEquals(14 * 60 - 30, EventLogUtils.alertTimerC);
    }
}
