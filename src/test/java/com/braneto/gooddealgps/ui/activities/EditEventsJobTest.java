package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.SyncWorkerTask;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import app.driver.DriverSettingsStore;
import app.event.Event;
import app.event.LogBase;
import com.braneto.gooddealgps.R;
import com.braneto.gooddealgps.TestServer;
import com.braneto.gooddealgps.service.SyncDataService;
import com.google.gson.JsonObject;
import io.realm.Realm;
import java.time.LocalDate;
import java.time.ZoneId;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.EldStubServer;

/**
 * Editing, reclassifying and reassigning an event of yesterday's log: the server holds the day
 * (off duty 00:00-08:00, driving 08:00-10:00, off duty 10:00-24:00), the driver logs in through
 * the app and syncs the logs, then each screen is opened with the extras its list row passes.
 */
@RunWith(RobolectricTestRunner.class)
public class EditEventsJobTest {

    private static final String P = "com.braneto.gooddeal.gps.";
    private static final long HOUR = 3_600_000L;

    private static EldStubServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private long day;
    private JsonObject offDuty;
    private JsonObject driving;
    private JsonObject evening;

    @BeforeClass
    public static void startServer() {
        server = TestServer.get();
    }

    @Before
    public void seedDay() {
        synchronized (server) {
            for (EldStubServer.Log l : server.logs.values()) l.events.clear();
            server.user("driver@example.com").token = "";
            server.user("codriver@example.com").token = "";
        }
        ZoneId zone = ZoneId.of("US/Central");
        day = LocalDate.now(zone).minusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        String userId = server.user("driver@example.com").userId;
        offDuty = server.addEvent(userId, 11, day, day + 8 * HOUR, "Dallas, TX");
        driving = server.addEvent(userId, 13, day + 8 * HOUR, day + 10 * HOUR, "Dallas, TX");
        evening = server.addEvent(userId, 11, day + 10 * HOUR, day + 24 * HOUR, "Fort Worth, TX");
        server.addEvent(userId, 11, day + 24 * HOUR, 0, "Fort Worth, TX");
    }

    @After
    public void reset() throws Exception {
        synchronized (server) { // the shared server: leave both accounts logged out for the next test class
            server.user("driver@example.com").token = "";
            server.user("codriver@example.com").token = "";
        }
        TestServer.reset();
    }

    // ------------------------------------------------------------------ helpers

    private DriverSettingsStore loginAndSync() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.binding.emailInput.setText("driver@example.com");
        login.binding.passwordInput.setText("driver123");
        login.binding.loginButton.performClick();
        DriverSettingsStore prefs = new DriverSettingsStore(context);
        TestServer.waitFor(() -> !prefs.getDriverToken().isEmpty());
        assertFalse(prefs.getDriverToken().isEmpty());
        syncLogs(false);
        return prefs;
    }

    /** What EventLogUtils.requestLogs queues for SyncDataService, run on this thread. */
    private void syncLogs(boolean forCoDriver) {
        SyncDataService service = Robolectric.buildService(SyncDataService.class).create().get();
        Intent intent = new Intent(context, SyncDataService.class).setAction(P + "ACTION_GET_LOGS")
                .putExtra(P + "EXTRA_FOR_CO_DRIVER", forCoDriver);
        new SyncWorkerTask(service).handleWork(intent);
        TestServer.waitFor(() -> false);
    }

    /** The extras LogDetailsAdapter's row click (SolreTixClickListener / ReassignClickListener) puts. */
    private Intent rowIntent(Class<? extends Activity> screen, JsonObject event, boolean last) {
        return new Intent(context, screen)
                .putExtra(P + "LOG_ID", event.get("idLog").getAsLong())
                .putExtra(P + "TODAY_LOG", false)
                .putExtra(P + "EDITING_LAST_EVENT", last)
                .putExtra(P + "EVENT_ID", event.get("idEvent").getAsLong())
                .putExtra(P + "EXTRA_START_TIME", event.get("startTime").getAsLong())
                .putExtra(P + "EXTRA_END_TIME", event.get("endTime").getAsLong())
                .putExtra(P + "USE_WAITING_TIME", false);
    }

    private static LogBase log(Realm realm, long idLog) {
        return realm.where(LogBase.class).equalTo("idLog", idLog).findFirst();
    }

    /** The active event of the list that starts at time, or null. */
    private static Event activeAt(Iterable<Event> events, long time) {
        for (Event e : events) if (e.getStartTime() == time && e.getStatusCode() == 1) return e;
        return null;
    }

    private JsonObject serverActiveAt(String email, long time) {
        synchronized (server) {
            for (EldStubServer.Log l : server.logsOf(server.user(email).userId)) {
                for (JsonObject e : l.events) {
                    if (e.get("startTime").getAsLong() == time && e.get("statusCode").getAsInt() == 1
                            && e.get("eventType").getAsInt() < 40) return e;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ the three jobs

    @Test
    public void syncedLogHoldsTheDrivingEvent() {
        loginAndSync();
        Realm realm = Realm.getDefaultInstance();
        LogBase log = log(realm, driving.get("idLog").getAsLong());
        assertNotNull(log);
        Event e = activeAt(log.getEvents(), day + 8 * HOUR);
        assertNotNull(e);
        assertEquals(13, e.getEventType());
        assertEquals(driving.get("idEvent").getAsLong(), e.getIdEvent());
    }

    @Test
    public void editChangesTheStatusOfAnEvent() {
        loginAndSync();
        EditDutyStatusActivity edit = Robolectric.buildActivity(EditDutyStatusActivity.class,
                rowIntent(EditDutyStatusActivity.class, evening, true)).setup().get();
        edit.binding.offDutyButton.performClick();
        assertEquals(12, edit.getSelectedDutyStatus());
        ((EditText) edit.binding.noteInput).setText("Was sleeping");
        shadowOf(edit).clickMenuItem(R.id.menuItemSave);
        TestServer.waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());

        JsonObject onServer = serverActiveAt("driver@example.com", day + 10 * HOUR);
        assertNotNull(onServer);
        assertEquals(12, onServer.get("eventType").getAsInt());
        assertEquals("Was sleeping", onServer.get("note").getAsString());
        assertEquals(evening.get("idEvent").getAsLong(), onServer.get("referenceId").getAsLong());

        Realm realm = Realm.getDefaultInstance();
        Event stored = activeAt(log(realm, evening.get("idLog").getAsLong()).getEvents(), day + 10 * HOUR);
        assertNotNull(stored);
        assertEquals(12, stored.getEventType());
        assertEquals(onServer.get("idEvent").getAsLong(), stored.getIdEvent());

        // The day's list shows the new status from 10:00.
        LogDetailsActivity details = Robolectric.buildActivity(LogDetailsActivity.class, new Intent(context, LogDetailsActivity.class)
                .putExtra(P + "LOG_ID", evening.get("idLog").getAsLong())).setup().get();
        TestServer.waitFor(() -> false);
        android.widget.ListView list = details.findViewById(R.id.list_view);
        int shown = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            model.LogDetailsItemInSeconds row = (model.LogDetailsItemInSeconds) list.getAdapter().getItem(i);
            if (row.type == 2 && row.startTime == day + 10 * HOUR) shown = row.eventType;
        }
        assertEquals(12, shown);
    }

    @Test
    public void remarkOnlyEditAnnotatesTheDrivingEvent() {
        loginAndSync();
        EditDutyStatusActivity edit = Robolectric.buildActivity(EditDutyStatusActivity.class,
                rowIntent(EditDutyStatusActivity.class, driving, false)
                        .putExtra(P + "EXTRA_ONLY_REMARK_ALLOWED", true)).setup().get();
        assertFalse(edit.binding.startTimeButton.isEnabled());
        ((EditText) edit.binding.noteInput).setText("Heavy traffic");
        shadowOf(edit).clickMenuItem(R.id.menuItemSave);
        TestServer.waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());

        assertEquals("Heavy traffic", driving.get("note").getAsString());
        assertEquals(13, serverActiveAt("driver@example.com", day + 8 * HOUR).get("eventType").getAsInt());
        Realm realm = Realm.getDefaultInstance();
        Event stored = realm.where(Event.class).equalTo("idEvent", driving.get("idEvent").getAsLong()).findFirst();
        assertEquals("Heavy traffic", stored.getNote());
    }

    @Test
    public void shortNoteIsRefusedAndNothingIsSent() {
        loginAndSync();
        ReclassifyDutyStatusActivity screen = Robolectric.buildActivity(ReclassifyDutyStatusActivity.class,
                rowIntent(ReclassifyDutyStatusActivity.class, driving, false)).setup().get();
        screen.binding.thirdStatusButton.performClick();
        screen.binding.noteInput.setText("ym");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        TestServer.waitFor(() -> false);
        assertFalse(screen.isFinishing());
        assertEquals(13, serverActiveAt("driver@example.com", day + 8 * HOUR).get("eventType").getAsInt());
    }

    @Test
    public void reclassifyMakesDrivingPersonalConveyance() {
        loginAndSync();
        ReclassifyDutyStatusActivity screen = Robolectric.buildActivity(ReclassifyDutyStatusActivity.class,
                rowIntent(ReclassifyDutyStatusActivity.class, driving, false)).setup().get();
        screen.binding.secondStatusButton.performClick();
        assertEquals(31, screen.getSelectedDutyStatus());
        screen.binding.noteInput.setText("Drove home");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        TestServer.waitFor(() -> serverActiveAt("driver@example.com", day + 8 * HOUR) != null
                && serverActiveAt("driver@example.com", day + 8 * HOUR).get("eventType").getAsInt() == 31);

        JsonObject onServer = serverActiveAt("driver@example.com", day + 8 * HOUR);
        assertEquals(31, onServer.get("eventType").getAsInt());
        assertEquals("Drove home", onServer.get("note").getAsString());
        Realm realm = Realm.getDefaultInstance();
        TestServer.waitFor(() -> {
            Event e = activeAt(log(realm, driving.get("idLog").getAsLong()).getEvents(), day + 8 * HOUR);
            return e != null && e.getEventType() == 31;
        });
        Event stored = activeAt(log(realm, driving.get("idLog").getAsLong()).getEvents(), day + 8 * HOUR);
        assertEquals(31, stored.getEventType());
        assertEquals(onServer.get("idEvent").getAsLong(), stored.getIdEvent());
    }

    @Test
    public void reassignGivesTheDrivingToTheCoDriver() {
        DriverSettingsStore prefs = loginAndSync();
        CoDriverLoginActivity co = Robolectric.buildActivity(CoDriverLoginActivity.class).setup().get();
        ((EditText) co.binding.emailField).setText("codriver@example.com");
        ((EditText) co.binding.passwordField).setText("codriver123");
        co.binding.loginButton.performClick();
        TestServer.waitFor(() -> !prefs.getCoDriverToken().isEmpty());
        assertFalse(prefs.getCoDriverToken().isEmpty());
        syncLogs(true);

        ReassignDrivingActivity screen = Robolectric.buildActivity(ReassignDrivingActivity.class,
                rowIntent(ReassignDrivingActivity.class, driving, false)
                        .putExtra(P + "EXTRA_DURATION_STRING", "2 hr 0 min")).setup().get();
        screen.binding.etNote.setText("Chris drove");
        shadowOf(screen).clickMenuItem(R.id.item_submit);
        TestServer.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());

        JsonObject moved = serverActiveAt("codriver@example.com", day + 8 * HOUR);
        assertNotNull(moved);
        assertEquals(driving.get("idEvent").getAsLong(), moved.get("referenceId").getAsLong());
        assertEquals("Chris drove", moved.get("note").getAsString());
        assertEquals(2, driving.get("statusCode").getAsInt());

        Realm realm = Realm.getDefaultInstance();
        assertTrue(activeAt(log(realm, driving.get("idLog").getAsLong()).getEvents(), day + 8 * HOUR) == null);
        Event received = activeAt(log(realm, moved.get("idLog").getAsLong()).getEvents(), day + 8 * HOUR);
        assertNotNull(received);
        assertEquals(moved.get("idEvent").getAsLong(), received.getIdEvent());
    }
}
