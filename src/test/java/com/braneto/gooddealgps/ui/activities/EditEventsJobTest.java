/*
 * Runs end-to-end tests of editing a past day's duty log. Each test seeds events on the shared
 * EldStubServer, logs the driver in and runs the log sync so Realm holds the day. It then opens a
 * screen with the intent extras a list row would pass, acts on its widgets, and checks the result
 * both in the server's event objects and in Realm. Order matters: seedDay runs before each test,
 * and loginAndSync (then loginCoDriver when a co-driver is needed) must run before any screen
 * opens, because the screens read the synced logs. Event types used are 11 off duty, 12 sleeper,
 * 13 driving, 14 on duty and 31 personal conveyance; status code 1 marks an active event.
 */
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
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import chart.DutyLogEntry;
import com.bumptech.glide.c_2;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import org.robolectric.shadows.ShadowDialog;
import app.driver.DriverSettingsStore;
import app.event.Event;
import app.event.LogBase;
import com.braneto.gooddealgps.R;
import com.braneto.gooddealgps.TestServer;
import com.braneto.gooddealgps.service.SyncDataService;
import com.google.gson.JsonObject;
import io.realm.Realm;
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

    /**
     * Prefix shared by the service action name and every intent extra key these tests put.
     */
    private static final String P = "com.braneto.gooddeal.gps.";
    /**
     * One hour in milliseconds; all event times below are the day's midnight plus multiples of it.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * One server for the whole class, shared by every test, so each test's events must be cleared
     * in seedDay.
     */
    private static EldStubServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Midnight that starts yesterday, from TestServer.midnight(1); every seeded start and end time
     * is an offset from it.
     */
    private long day;
    /**
     * The seeded events are kept as the server's own JSON objects, so later reads see what the
     * server changed in place (note, statusCode).
     */
    private JsonObject offDuty;
    private JsonObject driving;
    private JsonObject evening;
    private JsonObject today;

    @BeforeClass
    public static void startServer() {
        server = TestServer.get();
    }

    @Before
    public void seedDay() {
        // Clears under the server's lock, the same lock serverActiveAt takes, so no reader sees a
        // half-cleared list.
        synchronized (server) {
            for (EldStubServer.Log l : server.logs.values()) l.events.clear();
        }
        day = TestServer.midnight(1);
        String userId = server.user("driver@example.com").userId;
        // Each event ends where the next starts (00:00-08:00, 08:00-10:00, 10:00-24:00), so the
        // day has no gap.
        offDuty = server.addEvent(userId, 11, day, day + 8 * HOUR, "Dallas, TX");
        driving = server.addEvent(userId, 13, day + 8 * HOUR, day + 10 * HOUR, "Dallas, TX");
        evening = server.addEvent(userId, 11, day + 10 * HOUR, day + 24 * HOUR, "Fort Worth, TX");
        // Today's event starts at the next midnight and is given 0 as its end.
        today = server.addEvent(userId, 11, day + 24 * HOUR, 0, "Fort Worth, TX");
    }

    @After
    public void reset() throws Exception {
        // Puts the shared server and app state back after each test, so the next test starts
        // logged out.
        TestServer.reset();
    }

    // ------------------------------------------------------------------ helpers

    private DriverSettingsStore loginAndSync() {
        // Logs in first, because the sync requests logs for the logged-in user.
        TestServer.logIn("driver@example.com", "driver123");
        DriverSettingsStore prefs = new DriverSettingsStore(context);
        syncLogs(false);
        return prefs;
    }

    /** What EventLogUtils.requestLogs queues for SyncDataService, run on this thread; waits until Realm holds the user's logs. */
    private void syncLogs(boolean forCoDriver) {
        // The service is built and created so the worker task can run its work directly on the
        // test thread.
        SyncDataService service = Robolectric.buildService(SyncDataService.class).create().get();
        Intent intent = new Intent(context, SyncDataService.class).setAction(P + "ACTION_GET_LOGS")
                .putExtra(P + "EXTRA_FOR_CO_DRIVER", forCoDriver);
        new SyncWorkerTask(service).handleWork(intent);
        String userId = server.user(forCoDriver ? "codriver@example.com" : "driver@example.com").userId;
        Realm realm = Realm.getDefaultInstance();
        // For the co-driver, any log of that user is enough. For the driver, the wait lasts until
        // the driving event's log holds an active event at 08:00, the event every test edits
        // around.
        TestServer.waitFor(() -> forCoDriver
                ? !realm.where(LogBase.class).equalTo("userId", userId).findAll().isEmpty()
                : log(realm, driving.get("idLog").getAsLong()) != null
                        && activeAt(log(realm, driving.get("idLog").getAsLong()).getEvents(), day + 8 * HOUR) != null);
    }

    private void loginCoDriver(DriverSettingsStore prefs) {
        // Needs the driver's login to exist already; the co-driver's logs are then synced with the
        // co-driver flag set.
        TestServer.logInCoDriver();
        syncLogs(true);
    }

    /** Taps a time button and sets hour:minute in the TimePickerDialog it opens (d_2.y0 -> "tag_time"). */
    private static void pickTime(EditDutyStatusActivity edit, View button, int hour, int minute) {
        // The click shows the time picker as a dialog fragment; the looper must idle before the
        // fragment can be found by its tag.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("tag_time");
        TimePickerDialog picker = (TimePickerDialog) f.getDialog();
        picker.updateTime(hour, minute);
        // Confirms the picked time; the idle after it lets the activity apply the time before the
        // caller's next step.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditDutyStatusActivity openEdit(JsonObject event, boolean last) {
        // setup() takes the activity through create, start and resume, so its binding and chart
        // are ready when this returns.
        return Robolectric.buildActivity(EditDutyStatusActivity.class,
                rowIntent(EditDutyStatusActivity.class, event, last)).setup().get();
    }

    /** Saves with a note and waits for the server's answer to close the screen. */
    private static void save(EditDutyStatusActivity edit, String note) {
        ((EditText) edit.binding.noteInput).setText(note);
        // Saving sends the edit to the server; the screen finishes only when the answer comes
        // back, so finishing means the server accepted it.
        shadowOf(edit).clickMenuItem(R.id.menuItemSave);
        TestServer.waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());
    }

    private static DutyLogEntry pointAt(EditDutyStatusActivity edit, long time) {
        // Finds the chart point that starts exactly at the given time; returns null when the edit
        // left no point there.
        for (DutyLogEntry p : edit.getCurrentChartPoints()) if (p.getStartTime() == time) return p;
        return null;
    }

    /** The extras LogDetailsAdapter's row click (SolreTixClickListener / ReassignClickListener) puts. */
    private Intent rowIntent(Class<? extends Activity> screen, JsonObject event, boolean last) {
        // TODAY_LOG is false because every event edited here belongs to yesterday.
        // EDITING_LAST_EVENT is the caller's flag, true only for the day's last event (the
        // evening).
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
        // Looks the log up by its id in Realm; returns null before the sync has stored it.
        return realm.where(LogBase.class).equalTo("idLog", idLog).findFirst();
    }

    /** The active event of the list that starts at time, or null. */
    private static Event activeAt(Iterable<Event> events, long time) {
        // Matches on an exact start time and status code 1, so replaced or inactive copies of an
        // event are skipped.
        for (Event e : events) if (e.getStartTime() == time && e.getStatusCode() == 1) return e;
        return null;
    }

    /**
     * Scans all of the user's logs on the server under its lock and returns the first active event
     * starting at the time. Event types 40 and above are skipped, so only duty-status events
     * match.
     */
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
        // The server's driving event must arrive in Realm with the same log id, event id and type
        // 13.
        LogBase log = log(realm, driving.get("idLog").getAsLong());
        assertNotNull(log);
        Event e = activeAt(log.getEvents(), day + 8 * HOUR);
        assertNotNull(e);
        assertEquals(13, e.getEventType());
        assertEquals(driving.get("idEvent").getAsLong(), e.getIdEvent());
    }

    /** The sync closes each of the day's events at the next one's start: end time and minutes, while its odometer and malfunction indicator stay the server's. */
    @Test
    public void syncedEventsEndAtTheNextStatusAndKeepOdometerAndMalfunction() {
        // Sets an odometer on the server's copy before login, so the sync is the only way the
        // value can reach Realm.
        offDuty.addProperty("odometer", 120050);
        loginAndSync();
        Event first = activeAt(log(Realm.getDefaultInstance(), offDuty.get("idLog").getAsLong()).getEvents(), day);
        assertEquals(120050L, first.getOdometer());
        assertEquals(0, first.getMalfunctionIndicatorStatus());
        // The first event ends at the driving start, 08:00; its duration is in minutes, 8 × 60 =
        // 480.
        assertEquals(day + 8 * HOUR, first.getEndTime());
        assertEquals(8 * 60, first.getDuration());
    }

    @Test
    public void editChangesTheStatusOfAnEvent() {
        loginAndSync();
        // The evening is the day's last event, so the row flag is true.
        EditDutyStatusActivity edit = Robolectric.buildActivity(EditDutyStatusActivity.class,
                rowIntent(EditDutyStatusActivity.class, evening, true)).setup().get();
        // On this screen the button selects status 12, the value the assertion below checks.
        edit.binding.offDutyButton.performClick();
        assertEquals(12, edit.getSelectedDutyStatus());
        ((EditText) edit.binding.noteInput).setText("Was sleeping");
        shadowOf(edit).clickMenuItem(R.id.menuItemSave);
        TestServer.waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());

        // The edit becomes a new active event at 10:00 on the server, linked to the evening event
        // through referenceId.
        JsonObject onServer = serverActiveAt("driver@example.com", day + 10 * HOUR);
        assertNotNull(onServer);
        assertEquals(12, onServer.get("eventType").getAsInt());
        assertEquals("Was sleeping", onServer.get("note").getAsString());
        assertEquals(evening.get("idEvent").getAsLong(), onServer.get("referenceId").getAsLong());

        Realm realm = Realm.getDefaultInstance();
        Event stored = activeAt(log(realm, evening.get("idLog").getAsLong()).getEvents(), day + 10 * HOUR);
        assertNotNull(stored);
        assertEquals(12, stored.getEventType());
        // Realm's active event at 10:00 must carry the server's new event id, so the app stored
        // the server's answer rather than its own draft.
        assertEquals(onServer.get("idEvent").getAsLong(), stored.getIdEvent());
        assertTrue(stored.getEndTime() > day + 10 * HOUR);
        assertEquals(stored.getEndTime(), onServer.get("endTime").getAsLong()); // the end reaches the server

        // The day's list shows the new status from 10:00.
        LogDetailsActivity details = Robolectric.buildActivity(LogDetailsActivity.class, new Intent(context, LogDetailsActivity.class)
                .putExtra(P + "LOG_ID", evening.get("idLog").getAsLong())).setup().get();
        android.widget.ListView list = details.findViewById(R.id.list_view);
        // The list fills asynchronously; shownAt answers 0 until the 10:00 row shows up.
        TestServer.waitFor(() -> shownAt(list, day + 10 * HOUR) == 12);
        assertEquals(12, shownAt(list, day + 10 * HOUR));
    }

    /** The status of the list's event row that starts at time, or 0. */
    private static int shownAt(android.widget.ListView list, long time) {
        // A missing row gives 0, which no event type uses, so waits on a status keep polling until
        // the row exists.
        int at = rowAt(list, time);
        return at < 0 ? 0 : ((model.LogDetailsItemInSeconds) list.getAdapter().getItem(at)).eventType;
    }

    /** The position of the list's event row that starts at time, or -1. */
    private static int rowAt(android.widget.ListView list, long time) {
        int at = -1;
        // The adapter may still be null while the list loads, so the count is read only after that
        // check.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            model.LogDetailsItemInSeconds row = (model.LogDetailsItemInSeconds) list.getAdapter().getItem(i);
            // Rows of type 2 are the event rows. The loop does not stop at a match, so with two
            // matching rows the later position is returned.
            if (row.type == 2 && row.startTime == time) at = i;
        }
        return at;
    }

    /**
     * The log details of a day with all four statuses, as the day's row opens them: each event row is
     * labelled by its status, and each chart row's total is the time of that row's status.
     */
    @Test
    public void logDetailsLabelAndTotalEachStatus() {
        // The day before yesterday, seeded with the four statuses: off duty 6 h, sleeper 2 h,
        // driving 7 h, on duty 1 h, then off duty from 16:00 to yesterday's midnight.
        long d = TestServer.midnight(2);
        String userId = server.user("driver@example.com").userId;
        server.addEvent(userId, 11, d, d + 6 * HOUR, "Dallas, TX");
        server.addEvent(userId, 12, d + 6 * HOUR, d + 8 * HOUR, "Dallas, TX");
        server.addEvent(userId, 13, d + 8 * HOUR, d + 15 * HOUR, "Dallas, TX");
        JsonObject onDuty = server.addEvent(userId, 14, d + 15 * HOUR, d + 16 * HOUR, "Waco, TX");
        server.addEvent(userId, 11, d + 16 * HOUR, day, "Waco, TX");
        loginAndSync();

        LogDetailsActivity details = Robolectric.buildActivity(LogDetailsActivity.class, new Intent(context, LogDetailsActivity.class)
                .putExtra(P + "LOG_ID", onDuty.get("idLog").getAsLong())).setup().get();
        android.widget.ListView list = details.findViewById(R.id.list_view);
        // Waits for the last event row (off duty at 16:00) before reading rows, so the whole day
        // is listed.
        TestServer.waitFor(() -> shownAt(list, d + 16 * HOUR) == 11);
        // Each pair is an event's start hour and the label its row must show.
        int[][] labels = {{6, R.string.duty_sb}, {8, R.string.duty_driving}, {15, R.string.duty_on_duty}, {16, R.string.duty_off_duty}};
        for (int[] l : labels) {
            View row = list.getAdapter().getView(rowAt(list, d + l[0] * HOUR), null, list);
            assertEquals(details.getString(l[1]), ((android.widget.TextView) row.findViewById(R.id.buttonLogStatus)).getText().toString());
        }
        com.github.mikephil.charting.formatter.ValueFormatter totals =
                ((com.github.mikephil.charting.charts.LineChart) details.findViewById(R.id.chart_day)).getAxisRight().getValueFormatter();
        // Chart rows 1 on duty, 2 driving, 3 sleeper, 4 off duty; a past day's last event counts to 23:59:59.
        long[] seconds = {HOUR, 7 * HOUR, 2 * HOUR, 6 * HOUR + day - 1000 - d - 16 * HOUR};
        for (int row = 1; row <= 4; row++) {
            // Axis label positions 1 to 4 read the totals in seconds, so each value in
            // milliseconds is divided by 1000 before formatting.
            assertEquals(app.dialogs2.TimeZoneUtils.INSTANCE.formatSecondsOfDay(seconds[row - 1] / 1000, false), totals.getAxisLabel(row, null));
        }
    }

    /**
     * The last row's "*" total of the day before yesterday carries its off duty (16:00-24:00) into
     * yesterday and ends at yesterday's driving at 08:00; today's off duty is not added.
     */
    @Test
    public void lastRowTotalCarriesTheRestUntilTheNextStatus() {
        // The day before yesterday is on duty to 16:00, then off duty to yesterday's midnight,
        // where yesterday's off duty continues until driving at 08:00.
        long d = TestServer.midnight(2);
        String userId = server.user("driver@example.com").userId;
        server.addEvent(userId, 14, d, d + 16 * HOUR, "Dallas, TX");
        JsonObject rest = server.addEvent(userId, 11, d + 16 * HOUR, day, "Waco, TX");
        loginAndSync();

        LogDetailsActivity details = Robolectric.buildActivity(LogDetailsActivity.class, new Intent(context, LogDetailsActivity.class)
                .putExtra(P + "LOG_ID", rest.get("idLog").getAsLong())).setup().get();
        android.widget.ListView list = details.findViewById(R.id.list_view);
        // The wait ends once the 16:00 off-duty row is shown, so the adapter's last position is
        // known.
        TestServer.waitFor(() -> shownAt(list, d + 16 * HOUR) == 11);
        int last = list.getAdapter().getCount() - 1;
        // A past day's last event counts to 23:59:59, then yesterday's 00:00-08:00.
        long seconds = (day - 1000 - d - 16 * HOUR) / 1000 + 8 * HOUR / 1000;
        assertEquals(seconds, (long) ((model.LogDetailsItemInSeconds) list.getAdapter().getItem(last)).duration);
        // The duration cell of the last row shows the same total with a leading "* ".
        assertEquals("* " + app.dialogs2.TimeZoneUtils.INSTANCE.formatSecondsOfDay(seconds, false), ((android.widget.TextView)
                list.getAdapter().getView(last, null, list).findViewById(R.id.textViewDuration)).getText().toString());
    }

    @Test
    public void remarkOnlyEditAnnotatesTheDrivingEvent() {
        loginAndSync();
        // The remark-only extra locks the times, which the disabled start-time button shows; only
        // the note can change.
        EditDutyStatusActivity edit = Robolectric.buildActivity(EditDutyStatusActivity.class,
                rowIntent(EditDutyStatusActivity.class, driving, false)
                        .putExtra(P + "EXTRA_ONLY_REMARK_ALLOWED", true)).setup().get();
        assertFalse(edit.binding.startTimeButton.isEnabled());
        ((EditText) edit.binding.noteInput).setText("Heavy traffic");
        shadowOf(edit).clickMenuItem(R.id.menuItemSave);
        TestServer.waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());

        // The server wrote the note into its own object for the driving event, the one this test
        // holds, and kept type 13.
        assertEquals("Heavy traffic", driving.get("note").getAsString());
        assertEquals(13, serverActiveAt("driver@example.com", day + 8 * HOUR).get("eventType").getAsInt());
        Realm realm = Realm.getDefaultInstance();
        // Looked up by the original event id, since a remark keeps the same event rather than
        // replacing it.
        Event stored = realm.where(Event.class).equalTo("idEvent", driving.get("idEvent").getAsLong()).findFirst();
        assertEquals("Heavy traffic", stored.getNote());
    }

    @Test
    public void shortNoteIsRefusedAndNothingIsSent() {
        loginAndSync();
        ReclassifyDutyStatusActivity screen = Robolectric.buildActivity(ReclassifyDutyStatusActivity.class,
                rowIntent(ReclassifyDutyStatusActivity.class, driving, false)).setup().get();
        // Picks a new status, so only the two-letter note can be the reason the save is refused.
        screen.binding.thirdStatusButton.performClick();
        screen.binding.noteInput.setText("ym");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // The condition never holds, so this wait gives any request the time to go out before the
        // checks that nothing changed.
        TestServer.waitFor(() -> false);
        assertFalse(screen.isFinishing());
        assertEquals(13, serverActiveAt("driver@example.com", day + 8 * HOUR).get("eventType").getAsInt());
    }

    @Test
    public void reclassifyMakesDrivingPersonalConveyance() {
        loginAndSync();
        ReclassifyDutyStatusActivity screen = Robolectric.buildActivity(ReclassifyDutyStatusActivity.class,
                rowIntent(ReclassifyDutyStatusActivity.class, driving, false)).setup().get();
        // The second status on this screen is 31, personal conveyance.
        screen.binding.secondStatusButton.performClick();
        assertEquals(31, screen.getSelectedDutyStatus());
        screen.binding.noteInput.setText("Drove home");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // The screen is not waited on; the test waits until the server has an active type 31 event
        // at 08:00.
        TestServer.waitFor(() -> serverActiveAt("driver@example.com", day + 8 * HOUR) != null
                && serverActiveAt("driver@example.com", day + 8 * HOUR).get("eventType").getAsInt() == 31);

        JsonObject onServer = serverActiveAt("driver@example.com", day + 8 * HOUR);
        assertEquals(31, onServer.get("eventType").getAsInt());
        assertEquals("Drove home", onServer.get("note").getAsString());
        // Reclassifying changes only the type; the span keeps its 10:00 end.
        assertEquals(day + 10 * HOUR, onServer.get("endTime").getAsLong());
        Realm realm = Realm.getDefaultInstance();
        // Realm gets the change after the server, so a second wait polls until the stored event is
        // type 31.
        TestServer.waitFor(() -> {
            Event e = activeAt(log(realm, driving.get("idLog").getAsLong()).getEvents(), day + 8 * HOUR);
            return e != null && e.getEventType() == 31;
        });
        Event stored = activeAt(log(realm, driving.get("idLog").getAsLong()).getEvents(), day + 8 * HOUR);
        assertEquals(31, stored.getEventType());
        assertEquals(onServer.get("idEvent").getAsLong(), stored.getIdEvent());
    }

    /** After an edit (evening off duty to sleeper) and a reclassify (driving to PC) the HOS recap's summary of the day counts each active event once. */
    @Test
    public void hosRecapDaySummaryCountsTheDaysActiveEventsOnce() {
        // A minute on duty at the driver's midnight ends yesterday's rest at 24 h, short of the restart, so yesterday stays in the cycle at any hour.
        server.addEvent(server.user("driver@example.com").userId, 14, day + 24 * HOUR, day + 24 * HOUR + 60_000, "Fort Worth, TX");
        // Today's off duty is moved to start after that minute, so the two events do not overlap.
        today.addProperty("startTime", day + 24 * HOUR + 60_000);
        loginAndSync();
        EditDutyStatusActivity edit = openEdit(evening, true);
        edit.binding.offDutyButton.performClick();
        save(edit, "Was sleeping");
        ReclassifyDutyStatusActivity screen = Robolectric.buildActivity(ReclassifyDutyStatusActivity.class,
                rowIntent(ReclassifyDutyStatusActivity.class, driving, false)).setup().get();
        screen.binding.secondStatusButton.performClick();
        screen.binding.noteInput.setText("Drove home");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        Realm realm = Realm.getDefaultInstance();
        TestServer.waitFor(() -> {
            Event e = activeAt(log(realm, driving.get("idLog").getAsLong()).getEvents(), day + 8 * HOUR);
            return e != null && e.getEventType() == 31;
        });
        // Lets pending sync work finish before the recap reads Realm.
        TestServer.settle();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.binding.navigationView.getMenu().performIdentifierAction(R.id.drawer_hos_recap, 0);
        TestServer.settle();
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Child 1 of the days container is taken to be yesterday; its click opens the day's
            // summary dialog.
            if (f instanceof app.belrovan.HosRecapFragment) ((app.belrovan.HosRecapFragment) f).getBinding().daysContainer.getChildAt(1).performClick();
        }
        TestServer.settle();
        // yesterday: off duty 00:00-08:00, PC 08:00-10:00, sleeper from 10:00 to the day's last second (as the edit stores it)
        android.app.Dialog summary = ShadowDialog.getLatestDialog();
        // The sleeper end comes from Realm, because the edit sets it. An end at 23:59:59 would
        // give 14 h − 1 s, which whole-minute division truncates to 839.
        Event sb = activeAt(log(realm, evening.get("idLog").getAsLong()).getEvents(), day + 10 * HOUR);
        // Off duty is 600 minutes, the 480 of 00:00-08:00 plus the 120 of personal conveyance; on
        // duty and driving are 0.
        int[][] captions = {{R.id.txt_on_duty_sb_caption, 0}, {R.id.txt_driving_caption, 0}, {R.id.txt_off_duty_caption, 10 * 60},
                {R.id.txt_sb_caption, (int) ((sb.getEndTime() - sb.getStartTime()) / 60000)}};
        for (int[] c : captions) {
            String shown = ((android.widget.TextView) summary.findViewById(c[0])).getText().toString();
            // Each caption must end with the colon string and the formatted minutes.
            assertTrue(shown, shown.endsWith(main.getString(R.string.colon) + app.dialogs2.TimeZoneUtils.INSTANCE.formatMinutes(c[1])));
        }
    }

    @Test
    public void reassignGivesTheDrivingToTheCoDriver() {
        // Both drivers' logs must be in Realm before the reassign screen opens.
        loginCoDriver(loginAndSync());

        ReassignDrivingActivity screen = Robolectric.buildActivity(ReassignDrivingActivity.class,
                rowIntent(ReassignDrivingActivity.class, driving, false)
                        .putExtra(P + "EXTRA_DURATION_STRING", "2 hr 0 min")).setup().get();
        screen.binding.etNote.setText("Chris drove");
        shadowOf(screen).clickMenuItem(R.id.item_submit);
        TestServer.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());

        // The co-driver gets a new active event at 08:00 that points back to the original through
        // referenceId.
        JsonObject moved = serverActiveAt("codriver@example.com", day + 8 * HOUR);
        assertNotNull(moved);
        assertEquals(driving.get("idEvent").getAsLong(), moved.get("referenceId").getAsLong());
        assertEquals("Chris drove", moved.get("note").getAsString());
        // The driver's original event no longer has status 1 on the server.
        assertEquals(2, driving.get("statusCode").getAsInt());

        Realm realm = Realm.getDefaultInstance();
        // Nor in Realm, where the driver's log keeps no active event at 08:00.
        assertTrue(activeAt(log(realm, driving.get("idLog").getAsLong()).getEvents(), day + 8 * HOUR) == null);
        Event received = activeAt(log(realm, moved.get("idLog").getAsLong()).getEvents(), day + 8 * HOUR);
        assertNotNull(received);
        assertEquals(moved.get("idEvent").getAsLong(), received.getIdEvent());
    }

    @Test
    public void endTimeEditShortensTheEventAndTheRestResumesAtTheNewEnd() {
        loginAndSync();
        EditDutyStatusActivity edit = openEdit(evening, true);
        // The end moves from 24:00 to 20:00 before the status is picked, so the new status covers
        // 10:00-20:00.
        pickTime(edit, edit.binding.endTimeButton, 20, 0);
        edit.binding.offDutyButton.performClick();
        assertEquals(day + 20 * HOUR, edit.getEndTime());
        // The chart: sleeper 10:00-20:00, then the off duty of the evening again from 20:00.
        DutyLogEntry sleeper = pointAt(edit, day + 10 * HOUR);
        assertEquals(12, sleeper.getDutyStatus());
        assertEquals(day + 20 * HOUR, sleeper.getEndTime());
        assertEquals(11, pointAt(edit, day + 20 * HOUR).getDutyStatus());
        boolean drawn = false;
        // Some dataset must start at the plotted value of status 12 (from c_2.Z) and end at x =
        // 20, the new end hour.
        for (ILineDataSet set : edit.binding.chartDay1.getData().getDataSets()) {
            drawn |= set.getEntryCount() > 0 && set.getEntryForIndex(0).getY() == c_2.Z(12)
                    && set.getEntryForIndex(set.getEntryCount() - 1).getX() == 20f;
        }
        assertTrue(drawn);
        save(edit, "Was sleeping");

        JsonObject sb = serverActiveAt("driver@example.com", day + 10 * HOUR);
        // The rest of the evening becomes its own event at 20:00, referencing the original evening
        // event.
        JsonObject rest = serverActiveAt("driver@example.com", day + 20 * HOUR);
        assertEquals(12, sb.get("eventType").getAsInt());
        assertEquals(11, rest.get("eventType").getAsInt());
        assertEquals(evening.get("idEvent").getAsLong(), rest.get("referenceId").getAsLong());
        Realm realm = Realm.getDefaultInstance();
        Event stored = activeAt(log(realm, evening.get("idLog").getAsLong()).getEvents(), day + 20 * HOUR);
        assertEquals(11, stored.getEventType());
        assertEquals(rest.get("idEvent").getAsLong(), stored.getIdEvent());
    }

    /**
     * The fab's insert mode: a status picked inside the evening (12:00-14:00) splits it in three. (The
     * stand-in server then makes the referenced evening event inactive, so 10:00-12:00 is left empty:
     * not asserted, the real server's rule is unknown.)
     */
    @Test
    public void insertedStatusSplitsTheEvent() {
        loginAndSync();
        EditDutyStatusActivity edit = openEdit(evening, true);
        // The fab asks for confirmation; its positive button turns on insert mode, which
        // getInsertedDutyStatus reports.
        edit.binding.fabEdit.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.getInsertedDutyStatus());
        // Start and end are picked inside the evening, so the chart shows off duty, then sleeper
        // 12:00-14:00, then off duty again.
        pickTime(edit, edit.binding.startTimeButton, 12, 0);
        pickTime(edit, edit.binding.endTimeButton, 14, 0);
        edit.binding.offDutyButton.performClick();
        assertEquals(11, pointAt(edit, day + 10 * HOUR).getDutyStatus());
        assertEquals(12, pointAt(edit, day + 12 * HOUR).getDutyStatus());
        assertEquals(11, pointAt(edit, day + 14 * HOUR).getDutyStatus());
        save(edit, "Nap at the depot");

        JsonObject inserted = serverActiveAt("driver@example.com", day + 12 * HOUR);
        assertEquals(12, inserted.get("eventType").getAsInt());
        assertEquals("Nap at the depot", inserted.get("note").getAsString());
        // On the server, off duty resumes as an active event at 14:00, after the inserted span.
        assertEquals(11, serverActiveAt("driver@example.com", day + 14 * HOUR).get("eventType").getAsInt());
        Realm realm = Realm.getDefaultInstance();
        Event stored = activeAt(log(realm, evening.get("idLog").getAsLong()).getEvents(), day + 12 * HOUR);
        assertEquals(12, stored.getEventType());
        assertEquals(inserted.get("idEvent").getAsLong(), stored.getIdEvent());
    }

    /** A span reaching into a driving interval is refused (warning, no Save) and the times go back. */
    @Test
    public void startTimeIntoDrivingIsRefusedForACompliantDriver() {
        loginAndSync();
        // Driving is not the last event, so the row flag is false.
        EditDutyStatusActivity edit = openEdit(driving, false);
        // Moving the start to 07:00 would make the span overlap earlier time; the screen answers
        // with a warning dialog instead.
        pickTime(edit, edit.binding.startTimeButton, 7, 0);
        android.widget.TextView warning = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.driving_time_cannot_be_edited), warning.getText().toString());
        // The save item stays hidden while the refused span is shown.
        assertFalse(edit.saveMenuItem.isVisible());
        // Both times stay as saved, and the chart keeps the driving from 08:00 to 10:00.
        assertEquals(day + 8 * HOUR, edit.getSelectedStartTime());
        assertEquals(day + 10 * HOUR, edit.getEndTime());
        assertEquals(day + 10 * HOUR, pointAt(edit, day + 8 * HOUR).getEndTime());
    }

    @Test
    public void reassignAsOnDutyMovesTheSegmentWithThatStatus() {
        loginCoDriver(loginAndSync());
        ReassignDrivingActivity screen = Robolectric.buildActivity(ReassignDrivingActivity.class,
                rowIntent(ReassignDrivingActivity.class, driving, false)
                        .putExtra(P + "EXTRA_DURATION_STRING", "2 hr 0 min")).setup().get();
        // The right button picks status 14, so the moved segment lands on the co-driver as on duty
        // instead of driving.
        screen.binding.rightButton.performClick();
        assertEquals(14, screen.getDutyStatus());
        screen.binding.etNote.setText("Loading at dock");
        shadowOf(screen).clickMenuItem(R.id.item_submit);
        TestServer.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());

        JsonObject moved = serverActiveAt("codriver@example.com", day + 8 * HOUR);
        assertEquals(14, moved.get("eventType").getAsInt());
        // The driver's original event loses status 1 here too, as in the plain reassign test.
        assertEquals(2, driving.get("statusCode").getAsInt());
        Realm realm = Realm.getDefaultInstance();
        assertEquals(14, activeAt(log(realm, moved.get("idLog").getAsLong()).getEvents(), day + 8 * HOUR).getEventType());
    }
}
