/*
 * Exercises the screens that settle system issues (unidentified driving, carrier-proposed edits,
 * malfunctions, missing locations and maintenance messages) under Robolectric against the shared
 * stub server. Each test seeds data straight into the server object and runs a sync action through
 * TestServer.work so Realm holds it. It then opens the screen, clicks through its buttons and
 * confirm dialogs, and checks the server's JSON events and the Realm copies. Server state is read
 * and written under synchronized (server). Before each test the ids of every server log event are
 * recorded, and afterwards any event outside that set is removed; two tests also remove their
 * unidentified events in finally blocks.
 */
package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.SyncWorkerTask;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.currentdata.ApiClient;
import app.currentdata.ApiEventHandler;
import app.currentdata.ApiService;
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
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.EldStubServer;

/**
 * Unidentified driving accepted into the driver's log; a carrier's edit approved; a malfunction cleared; a missing
 * location entered; maintenance messages listed and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemIssuesJobTest {

    /**
     * Prefix shared by intent action names and extra keys, as in LOG_ID and EXTRA_FOR_CO_DRIVER
     * below.
     */
    private static final String EXTRA = "com.braneto.gooddeal.gps.";
    private static EldStubServer server;
    private DriverSettingsStore prefs;

    @BeforeClass
    public static void start() {
        server = TestServer.get();
    }

    /** Logs the driver in through the login screen (the shared server may hold other sessions). */
    @Before
    public void login() {
        TestServer.logIn("driver@example.com", "driver123");
        prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
    }

    @After
    public void reset() throws Exception {
        TestServer.reset();
    }

    /** Events of the server's logs before the test: the ones the test adds are taken out after it. */
    private final Set<Long> knownEvents = new HashSet<>();

    @Before
    public void rememberServerEvents() {
        // The set starts empty each test because JUnit builds a new instance per test method.
        synchronized (server) {
            for (EldStubServer.Log l : server.logs.values()) {
                for (JsonObject e : l.events) knownEvents.add(e.get("idEvent").getAsLong());
            }
        }
    }

    @After
    public void forgetNewServerEvents() {
        synchronized (server) {
            for (EldStubServer.Log l : server.logs.values()) {
                // Removes by id only: events present before the test stay, along with any field
                // changes the test made to them.
                l.events.removeIf(e -> !knownEvents.contains(e.get("idEvent").getAsLong()));
            }
        }
    }

    /** The event of that id among the log's events in Realm, or null. */
    private static Event eventOf(LogBase log, long idEvent) {
        // First match by idEvent in the log's Realm event list; null when none matches.
        for (Event e : log.getEvents()) if (e.getIdEvent() == idEvent) return e;
        return null;
    }

    /** The server's event referring to idEvent with that type, or null. */
    private static JsonObject serverEventReferring(long idLog, long idEvent, int eventType) {
        synchronized (server) {
            // Looks in that one server log only and returns the first event whose referenceId and
            // eventType both match; the tests use it to find the event the app sent in answer to
            // an original.
            for (JsonObject e : server.logs.get(idLog).events) {
                if (e.get("referenceId").getAsLong() == idEvent && e.get("eventType").getAsInt() == eventType) return e;
            }
        }
        return null;
    }

    private static int status(JsonObject serverEvent) {
        // Read under the same lock the tests take for every other access to server state.
        synchronized (server) {
            return serverEvent.get("statusCode").getAsInt();
        }
    }

    /** Takes the truck on the vehicle screen: the server hands over its unidentified driving. */
    private void selectVehicle(String plate) {
        VehiclesActivity vehicles = Robolectric.buildActivity(VehiclesActivity.class).setup().get();
        // The vehicle list fills after the screen is built, so the test waits until the adapter
        // has rows.
        TestServer.waitFor(() -> vehicles.getVehicleAdapter().getCount() > 0);
        ListView list = vehicles.binding.vehicleListView;
        // Every row with that plate is clicked through performItemClick with a freshly built row
        // view, as the list's click listener would see it; the confirm dialog that follows is then
        // accepted.
        for (int i = 0; i < vehicles.getVehicleAdapter().getCount(); i++) {
            if (vehicles.getVehicleAdapter().getItem(i).plateNumber.equals(plate)) {
                list.performItemClick(vehicles.getVehicleAdapter().getView(i, null, list), i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The selection counts as done once prefs hold the plate's vehicle id.
        TestServer.waitFor(() -> prefs.getCurrentVehicleId() == TestServer.idOf(plate));
        assertEquals(TestServer.idOf(plate), prefs.getCurrentVehicleId());
        TestServer.settle(); // no answer of the selection left in flight
    }

    /** Ticks the row, presses accept and confirms with a comment. */
    private static void accept(UnidentifiedLogsActivity activity, int row) {
        ((CheckBox) activity.binding.logsContainer.getChildAt(row).findViewById(R.id.select_suggested_log)).setChecked(true);
        // Only the ticked row is accepted; the dialog's editTextStore field takes the comment
        // before the positive button is pressed.
        activity.binding.primaryButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.editTextStore)).setText("I was driving");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void acceptedUnidentifiedDrivingGoesIntoTheDriversLog() {
        long now = System.currentTimeMillis();
        long midnight = TestServer.midnight();
        // The start is at most two hours back and at most half the time since midnight, so the
        // drive stays after midnight. At 10:00 it runs from 08:00 to 09:00; at 01:00 it runs from
        // 00:30 to 00:45.
        long start = now - Math.min(2 * 3600_000L, (now - midnight) / 2);
        JsonObject unidentified = server.addUnidentifiedEvent(TestServer.idOf("TX-1002"), 13, start, start + (now - start) / 2);
        long oldId = unidentified.get("idEvent").getAsLong();
        TestServer.work("ACTION_GET_LOGS");
        selectVehicle("TX-1002");

        UnidentifiedLogsActivity activity = Robolectric.buildActivity(UnidentifiedLogsActivity.class).setup().get();
        LinearLayout rows = activity.binding.logsContainer;
        // Exactly one row: the one unidentified event seeded on this truck.
        assertEquals(1, rows.getChildCount());
        accept(activity, 0);
        // acceptedBy is keyed by the server's unidentified event id and holds the accepting
        // driver's name, which is checked against the seeded name below.
        TestServer.waitFor(() -> server.acceptedBy.containsKey(oldId));
        TestServer.settle(); // the answer handled, whatever the screen started before it

        assertEquals("Dana Driver", server.acceptedBy.get(oldId));
        Realm realm = Realm.getDefaultInstance();
        // Looked up by start time and type, because the accepted event gets a new id that must
        // differ from the unidentified id and must not be 0.
        Event accepted = realm.where(Event.class).equalTo("startTime", start).equalTo("eventType", 13).findFirst();
        assertNotNull(accepted);
        assertTrue(accepted.getIdEvent() != oldId && accepted.getIdEvent() != 0L);
        // Each end is truncated to whole seconds before subtracting: a start at x12.700 s and an
        // end at x15.300 s give 15 - 12 = 3, not 2.6.
        assertEquals((start + (now - start) / 2) / 1000 - start / 1000, accepted.getDurationInSeconds().longValue()); // to its end
        LogBase log = realm.where(LogBase.class).equalTo("idLog", accepted.getIdLog()).findFirst();
        assertNotNull(log);
        // The event must also be linked into its log's event list, not only stored in Realm.
        assertTrue(log.getEvents().contains(accepted));
        realm.close();
    }

    /** Yesterday's two drives, each closed by on duty: one row each, up to its on-duty event, which is accepted with it. */
    @Test
    public void eachUnidentifiedDriveIsListedToTheOnDutyEventThatClosesIt() {
        ZoneId zone = ZoneId.of("US/Central");
        LocalDate yesterday = LocalDate.now(zone).minusDays(1);
        // Times are built in US/Central, and the row texts below are expected in that zone's
        // wall-clock time.
        long t0900 = yesterday.atTime(9, 0).atZone(zone).toInstant().toEpochMilli();
        long t1400 = yesterday.atTime(14, 0).atZone(zone).toInstant().toEpochMilli();
        long truck = TestServer.idOf("TX-1001");
        // Drive 09:00-10:00 then on duty 10:00-10:15; drive 14:00-15:30 then on duty 15:30-15:45.
        // Each row's text shows only its drive's span.
        JsonObject drive = server.addUnidentifiedEvent(truck, 13, t0900, t0900 + 3600_000L);
        JsonObject onDuty = server.addUnidentifiedEvent(truck, 14, t0900 + 3600_000L, t0900 + 4500_000L);
        JsonObject drive2 = server.addUnidentifiedEvent(truck, 13, t1400, t1400 + 5400_000L);
        JsonObject onDuty2 = server.addUnidentifiedEvent(truck, 14, t1400 + 5400_000L, t1400 + 6300_000L);
        try {
            TestServer.work("ACTION_GET_LOGS");
            selectVehicle("TX-1001");

            UnidentifiedLogsActivity activity = Robolectric.buildActivity(UnidentifiedLogsActivity.class).setup().get();
            LinearLayout rows = activity.binding.logsContainer;
            // Two rows, one per drive; the on-duty events get no rows of their own.
            assertEquals(2, rows.getChildCount());
            String day = yesterday.format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
            assertEquals(day + " 09:00 AM - 10:00 AM", text(rows.getChildAt(0), R.id.tv_suggested_date_of_log));
            assertEquals(day + " 02:00 PM - 03:30 PM", text(rows.getChildAt(1), R.id.tv_suggested_date_of_log));
            accept(activity, 0);
            // The test waits on the on-duty id: accepting row 0 must send both the drive and its
            // closing on-duty event, and nothing of the second drive.
            TestServer.waitFor(() -> server.acceptedBy.containsKey(onDuty.get("idEvent").getAsLong()));

            assertTrue(server.acceptedBy.containsKey(drive.get("idEvent").getAsLong()));
            assertTrue(server.acceptedBy.containsKey(onDuty.get("idEvent").getAsLong()));
            assertFalse(server.acceptedBy.containsKey(drive2.get("idEvent").getAsLong()));
            TestServer.settle();
        } finally {
            synchronized (server) {
                // The four seeded unidentified events come off the server even when an assert
                // fails, so later tests on the shared server do not list them.
                server.unidentified.removeAll(java.util.List.of(drive, onDuty, drive2, onDuty2));
            }
        }
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Rejecting unidentified driving (the second button): the server gives nothing to the driver and it is listed no more. */
    @Test
    public void rejectedUnidentifiedDrivingStaysOutOfTheDriversLog() {
        long now = System.currentTimeMillis();
        // Same start and end rule as in the acceptance test, here for TX-1003.
        long start = now - Math.min(2 * 3600_000L, (now - TestServer.midnight()) / 2);
        JsonObject unidentified = server.addUnidentifiedEvent(TestServer.idOf("TX-1003"), 13, start, start + (now - start) / 2);
        long oldId = unidentified.get("idEvent").getAsLong();
        try {
            TestServer.work("ACTION_GET_LOGS");
            selectVehicle("TX-1003");

            UnidentifiedLogsActivity activity = Robolectric.buildActivity(UnidentifiedLogsActivity.class).setup().get();
            ((CheckBox) activity.binding.logsContainer.getChildAt(0).findViewById(R.id.select_suggested_log)).setChecked(true);
            // The secondary button rejects the ticked row; its dialog's positive button confirms.
            activity.binding.secondaryButton.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestServer.settle();

            assertFalse(server.acceptedBy.containsKey(oldId));
            Realm realm = Realm.getDefaultInstance();
            // Nothing with this start and type may reach Realm.
            assertEquals(null, realm.where(Event.class).equalTo("startTime", start).equalTo("eventType", 13).findFirst());
            realm.close();
            // Listed no more: when the screen opens again, and after taking another truck and this one again.
            assertEquals(0, Robolectric.buildActivity(UnidentifiedLogsActivity.class).setup().get().binding.logsContainer.getChildCount());
            // Selecting another truck and then this one again makes the server hand over this
            // truck's unidentified driving anew; the rejected event must not come back.
            selectVehicle("TX-1002");
            selectVehicle("TX-1003");
            assertEquals(0, Robolectric.buildActivity(UnidentifiedLogsActivity.class).setup().get().binding.logsContainer.getChildCount());
        } finally {
            synchronized (server) {
                server.unidentified.remove(unidentified);
            }
        }
    }

    @Test
    public void aMaintenanceMessageIsListedAndOpens() {
        long now = System.currentTimeMillis();
        // The message is live from an hour ago to an hour ahead, so it is current whenever the
        // test runs.
        server.addMaintenanceMessage("Server update", "The service pauses at 2 AM.", now - 3600_000L, now + 3600_000L);
        TestServer.work("ACTION_GET_MAINTENANCE_MESSAGES");

        MaintenanceMessageActivity list = Robolectric.buildActivity(MaintenanceMessageActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // Without a measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        // At least one item, since other messages may already be stored; position 0 is the one
        // opened.
        assertTrue(recycler.getAdapter().getItemCount() >= 1);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(MaintenanceMessageDetailsActivity.class.getName(), open.getComponent().getClassName());

        MaintenanceMessageDetailsActivity details =
                Robolectric.buildActivity(MaintenanceMessageDetailsActivity.class, open).setup().get();
        assertEquals("Server update", ((TextView) details.findViewById(R.id.dividerView)).getText().toString());
        assertEquals("The service pauses at 2 AM.", ((TextView) details.findViewById(R.id.iconView)).getText().toString());
    }

    @Test
    public void anEditTheCarrierProposedIsApprovedAndReplacesTheEvent() {
        long start = TestServer.midnight() - 14 * 3600_000L; // yesterday 10:00, whatever the hour now
        // A five-minute event of type 13 in yesterday's log; the carrier's proposal changes its
        // type to 14 and gets an id of its own.
        JsonObject original = server.addEvent(prefs.getDriverUserId(), 13, start, start + 300_000L, "Dallas, TX");
        JsonObject edit = server.proposeEdit(prefs.getDriverUserId(), original.get("idEvent").getAsLong(), 14);
        long idLog = original.get("idLog").getAsLong();
        long editId = edit.get("idEvent").getAsLong();
        TestServer.work("ACTION_GET_LOGS");

        EditedLogsActivity activity = openEdits(idLog);
        // The edit screen must list the proposed event before it is approved.
        assertNotNull(eventOf(activity.getLog(), editId));
        // firstFab approves, and the dialog's positive button confirms.
        activity.binding.firstFab.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Done when the server gives the edit status 1 and the screen has started its next
        // activity; getNextStartedActivity also takes that intent off the queue.
        TestServer.waitFor(() -> status(edit) == 1 && shadowOf(activity).getNextStartedActivity() != null);

        // After approval the edit holds status 1 and the original 2, both on the server and in the
        // Realm log, where the edit is stored with type 14.
        assertEquals(1, status(edit));
        assertEquals(2, status(original));
        Realm realm = Realm.getDefaultInstance();
        LogBase log = realm.where(LogBase.class).equalTo("idLog", idLog).findFirst();
        Event approved = eventOf(log, editId);
        assertNotNull(approved);
        assertEquals(1, approved.getStatusCode());
        assertEquals(14, approved.getEventType());
        assertEquals(2, eventOf(log, original.get("idEvent").getAsLong()).getStatusCode());
        realm.close();
    }

    /** A past day's "Edited" mark on home opens that log's proposed edits. */
    @Test
    public void aPastDaysEditedMarkOpensItsEdits() {
        long start = TestServer.midnight() - 14 * 3600_000L; // yesterday 10:00, whatever the hour now
        JsonObject original = server.addEvent(prefs.getDriverUserId(), 13, start, start + 300_000L, "Dallas, TX");
        JsonObject edit = server.proposeEdit(prefs.getDriverUserId(), original.get("idEvent").getAsLong(), 14);
        TestServer.work("ACTION_GET_LOGS");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.widget.LinearLayout rows = DvirJobTest.fragment(home, app.belrovan.LogsFragment.class).getBinding().logsContainer;
        TextView mark = rows.getChildAt(0).findViewById(R.id.cycle_log_status); // yesterday, the newest past day
        assertEquals(home.getString(R.string.edited), mark.getText().toString());
        // Clicking the mark starts the edit screen, which is built from that intent so it opens
        // the same log.
        mark.performClick();
        EditedLogsActivity activity = Robolectric.buildActivity(EditedLogsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertNotNull(eventOf(activity.getLog(), edit.get("idEvent").getAsLong()));
    }

    /** The log's proposed edits, opened as the log's row opens them. */
    private static EditedLogsActivity openEdits(long idLog) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditedLogsActivity.class)
                .putExtra(EXTRA + "LOG_ID", idLog);
        return Robolectric.buildActivity(EditedLogsActivity.class, open).setup().get();
    }

    /** Home's "Edited" banner shows while the carrier's edit waits and goes once the only one is accepted. */
    @Test
    public void theEditedBannerGoesOnceTheOnlyEditIsAccepted() {
        long now = System.currentTimeMillis();
        long start = now - Math.min(600_000L, (now - TestServer.midnight()) / 2); // in today's log, which the banner is for
        // The event ends halfway between its start and now, so it lies wholly inside today's log.
        JsonObject original = server.addEvent(prefs.getDriverUserId(), 13, start, start + (now - start) / 2, "Dallas, TX");
        JsonObject edit = server.proposeEdit(prefs.getDriverUserId(), original.get("idEvent").getAsLong(), 14);
        TestServer.work("ACTION_GET_LOGS");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView banner = DvirJobTest.fragment(home, app.belrovan.LogsFragment.class).getBinding().editedLogsText;
        // The banner is visible while the edit waits.
        assertEquals(android.view.View.VISIBLE, banner.getVisibility());

        EditedLogsActivity activity = openEdits(original.get("idLog").getAsLong());
        activity.binding.firstFab.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent queued, so DvirJobTest.next can still build
        // the screen it names.
        TestServer.waitFor(() -> status(edit) == 1 && shadowOf(activity).peekNextStartedActivity() != null);

        MainActivity back = DvirJobTest.next(activity, MainActivity.class);
        // On the screen it returns to, the banner is gone because no edit waits.
        assertEquals(android.view.View.GONE,
                DvirJobTest.fragment(back, app.belrovan.LogsFragment.class).getBinding().editedLogsText.getVisibility());
    }

    /** Rejecting the carrier's edit (the second button): the server drops the edit and the original event stays. */
    @Test
    public void anEditTheCarrierProposedIsRejectedAndTheOriginalStays() {
        long start = TestServer.midnight() - 14 * 3600_000L; // yesterday 10:00, whatever the hour now
        JsonObject original = server.addEvent(prefs.getDriverUserId(), 13, start, start + 300_000L, "Dallas, TX");
        JsonObject edit = server.proposeEdit(prefs.getDriverUserId(), original.get("idEvent").getAsLong(), 14);
        long idLog = original.get("idLog").getAsLong();
        TestServer.work("ACTION_GET_LOGS");

        EditedLogsActivity activity = openEdits(idLog);
        // secondFab rejects, and the dialog's positive button confirms.
        activity.binding.secondFab.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> status(edit) == 4 && shadowOf(activity).getNextStartedActivity() != null);

        // The rejected edit holds status 4 and the original keeps 1. In Realm the edit is either
        // absent or not at status 1.
        assertEquals(4, status(edit));
        assertEquals(1, status(original));
        Realm realm = Realm.getDefaultInstance();
        LogBase log = realm.where(LogBase.class).equalTo("idLog", idLog).findFirst();
        assertEquals(1, eventOf(log, original.get("idEvent").getAsLong()).getStatusCode());
        Event rejected = eventOf(log, edit.get("idEvent").getAsLong());
        assertTrue(rejected == null || rejected.getStatusCode() != 1);
        realm.close();
    }

    /** Two logs' edits approved while the server cannot be reached: both wait on the device, and the background sync approves each. */
    @Test
    public void editsApprovedWithoutTheServerAreApprovedLater() {
        // One edit on each of the two past days, so the edits sit in two different logs.
        JsonObject[] edits = new JsonObject[2];
        long[] logs = new long[2];
        for (int d = 1; d <= 2; d++) {
            long start = TestServer.midnight(d) + 10 * 3600_000L; // 10:00 yesterday and the day before
            JsonObject original = server.addEvent(prefs.getDriverUserId(), 13, start, start + 300_000L, "Dallas, TX");
            edits[d - 1] = server.proposeEdit(prefs.getDriverUserId(), original.get("idEvent").getAsLong(), 14);
            logs[d - 1] = original.get("idLog").getAsLong();
        }
        TestServer.work("ACTION_GET_LOGS");
        // The handler's live service is swapped for one created while the base URL property points
        // at an address with no listener. The property is set back right after that call, and the
        // live service is restored in finally.
        ApiEventHandler handler = ApiEventHandler.instance;
        ApiService online = handler.getApiService();
        String url = System.getProperty(ApiClient.BASE_URL_PROPERTY);
        System.setProperty(ApiClient.BASE_URL_PROPERTY, "http://127.0.0.1:9/"); // nothing listens there
        handler.setApiService((ApiService) ApiClient.createApiService());
        System.setProperty(ApiClient.BASE_URL_PROPERTY, url);
        try {
            for (long idLog : logs) {
                EditedLogsActivity activity = openEdits(idLog);
                activity.binding.firstFab.performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Each approval that cannot reach the server must leave its log id, as a string,
                // in prefs.
                TestServer.waitFor(() -> prefs.getDriverApproveRejectEditedLogsIds().contains(String.valueOf(idLog)));
            }
        } finally {
            handler.setApiService(online);
        }
        // Both logs are waiting.
        assertEquals(2, prefs.getDriverApproveRejectEditedLogsIds().size());

        // With the live service back, running the approve-or-reject action sends both; each edit
        // then holds status 1, and the pending set is empty.
        TestServer.work("ACTION_APPROVE_OR_REJECT_EDITED_LOGS");
        assertEquals(1, status(edits[0]));
        assertEquals(1, status(edits[1]));
        assertTrue(prefs.getDriverApproveRejectEditedLogsIds().isEmpty());
    }

    @Test
    public void aClearedMalfunctionIsGone() {
        long now = System.currentTimeMillis();
        // A type 71 event two minutes ago, starting and ending at the same instant.
        JsonObject malfunction = server.addEvent(prefs.getDriverUserId(), 71, now - 120_000L, now - 120_000L, "Dallas, TX");
        synchronized (server) {
            // The extra fields are set under the server lock like every other change to server
            // state.
            malfunction.addProperty("diagnosticCode", "P");
            malfunction.addProperty("malfunctionIndicatorStatus", 1);
        }
        long id = malfunction.get("idEvent").getAsLong();
        TestServer.work("ACTION_GET_LOGS");

        MalfunctionsActivity activity = Robolectric.buildActivity(MalfunctionsActivity.class).setup().get();
        RecyclerView recycler = activity.binding.recyclerView;
        recycler.measure(0, 0);
        // Laid out tall enough for the loop below to find a view holder per row; every row is
        // ticked, including malfunctions that were already stored.
        recycler.layout(0, 0, 1000, 4000);
        assertTrue(activity.getAdapter().getItemCount() >= 1);
        for (int i = 0; i < activity.getAdapter().getItemCount(); i++) {
            ((CheckBox) recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.confirm_button)).setChecked(true);
        }
        activity.binding.buttonPrimary.performClick();
        TestServer.waitFor(() -> true);
        android.app.AlertDialog clear = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) clear.findViewById(R.id.commentEditText)).setText("Power restored");
        // Confirming with a comment must take the malfunction to status 2 and put on the server a
        // type 72 event that refers to it and carries the comment as its note.
        clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> status(malfunction) == 2 && activity.isFinishing());

        assertEquals(2, status(malfunction));
        JsonObject cleared = serverEventReferring(malfunction.get("idLog").getAsLong(), id, 72);
        assertNotNull(cleared);
        assertEquals("Power restored", cleared.get("note").getAsString());
        assertTrue(activity.isFinishing());
        Realm realm = Realm.getDefaultInstance();
        // No Realm copy of the malfunction may still be at status 1.
        assertEquals(0, realm.where(Event.class).equalTo("idEvent", id).equalTo("statusCode", 1).findAll().size());
        realm.close();
    }

    /** Select all on a list longer than the screen: after Cancel a row scrolled to shows unchecked, after Select all again checked. */
    @Test
    public void selectAllReachesRowsBeyondTheScreen() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            // Twelve events, the i-th at i + 2 minutes ago, so all start at distinct times.
            JsonObject malfunction = server.addEvent(prefs.getDriverUserId(), 71, now - (i + 2) * 60_000L, now - (i + 2) * 60_000L, "Dallas, TX");
            synchronized (server) {
                // Cycles through the string's five letters: i = 7 gives i % 5 = 2, the third
                // letter.
                malfunction.addProperty("diagnosticCode", "PETLV".substring(i % 5, i % 5 + 1));
                malfunction.addProperty("malfunctionIndicatorStatus", 1);
            }
        }
        TestServer.work("ACTION_GET_LOGS");
        MalfunctionsActivity activity = Robolectric.buildActivity(MalfunctionsActivity.class).setup().get();
        RecyclerView recycler = activity.binding.recyclerView;
        int last = activity.getAdapter().getItemCount() - 1;
        // Exactly twelve rows, so the last index is 11.
        assertEquals(11, last);
        showRow(recycler, 0);

        activity.binding.buttonSecondary.performClick();
        showRow(recycler, 0); // the dialog up, the list still at its top
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // Cancel handled
        // With the list 300 px high, row last / 2 = 5 had no view bound before this scroll, so its
        // box shows the state that Cancel left.
        showRow(recycler, last / 2); // rows no box was bound to yet
        assertFalse(box(recycler, last / 2).isChecked());
        activity.binding.buttonSecondary.performClick();
        // last * 3 / 4 = 33 / 4 = 8 in integer division, again a row first bound after the second
        // Select all.
        showRow(recycler, last * 3 / 4);
        assertTrue(box(recycler, last * 3 / 4).isChecked());
    }

    /** The list scrolled to that row, on a screen a few rows high. */
    private static void showRow(RecyclerView recycler, int position) {
        // Scroll, idle the main looper, then measure and lay out at exactly 1000 x 300; the holder
        // at that position exists only after this layout.
        recycler.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        recycler.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1000, 300);
    }

    private static CheckBox box(RecyclerView recycler, int position) {
        // The row must be bound, so showRow is called before this.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.confirm_button);
    }

    /** In the co-driver's view the screen lists the co-driver's malfunctions. */
    @Test
    public void theCoDriversViewListsTheCoDriversMalfunctions() {
        TestServer.logInCoDriver();
        // false puts the screens in the co-driver's view.
        prefs.putBoolean("driver_view_perspective", false);
        long now = System.currentTimeMillis();
        // The malfunction is filed under the co-driver's user id.
        JsonObject malfunction = server.addEvent(prefs.getCoDriverUserId(), 71, now - 120_000L, now - 120_000L, "Waco, TX");
        synchronized (server) {
            malfunction.addProperty("diagnosticCode", "E");
        }
        // The sync runs through SyncWorkerTask directly, with the co-driver extra set true, so the
        // co-driver's logs are fetched.
        SyncDataService service = Robolectric.buildService(SyncDataService.class).create().get();
        new SyncWorkerTask(service).handleWork(new Intent(service, SyncDataService.class)
                .setAction(EXTRA + "ACTION_GET_LOGS").putExtra(EXTRA + "EXTRA_FOR_CO_DRIVER", true));
        Realm realm = Realm.getDefaultInstance();
        // The test waits until the malfunction is in Realm.
        TestServer.waitFor(() -> realm.where(Event.class).equalTo("idEvent", malfunction.get("idEvent").getAsLong()).findFirst() != null);
        realm.close();

        MalfunctionsActivity activity = Robolectric.buildActivity(MalfunctionsActivity.class).setup().get();
        // Exactly one item: the co-driver's malfunction.
        assertEquals(1, activity.getAdapter().getItemCount());
    }

    /** Two missing locations of one day entered: each copy is sent with its original's sequence number and stands, each original is replaced. */
    @Test
    public void enteredMissingLocationsAreStoredAndSent() {
        long now = System.currentTimeMillis();
        long midnight = TestServer.midnight();
        // midnight - 14 h is 10:00 yesterday.
        long ten = midnight - 14 * 3600_000L;
        // Yesterday driving for ten minutes from 10:00, then on duty for ten, both with no location, then off duty;
        // today off duty again, still open (endTime 0), with no location either.
        JsonObject[] noLocation = {server.addEvent(prefs.getDriverUserId(), 13, ten, ten + 600_000L, ""),
                server.addEvent(prefs.getDriverUserId(), 14, ten + 600_000L, ten + 1_200_000L, "")};
        // Sequence numbers that the copies must keep.
        noLocation[0].addProperty("sequenceNumber", 5);
        noLocation[1].addProperty("sequenceNumber", 6);
        // Off duty with a location closes yesterday at midnight, so it is not listed.
        server.addEvent(prefs.getDriverUserId(), 11, ten + 1_200_000L, midnight, "Waco, TX");
        // Today's open event with no location, started at most ten minutes ago; the loop below
        // checks that it is never listed.
        JsonObject open = server.addEvent(prefs.getDriverUserId(), 11, now - Math.min(600_000L, (now - midnight) / 2), 0L, "");
        long idLog = noLocation[0].get("idLog").getAsLong();
        TestServer.work("ACTION_GET_LOGS");

        String[] places = {"Hillsboro, TX", "Waxahachie, TX"};
        for (int k = 0; k < 2; k++) {
            long id = noLocation[k].get("idEvent").getAsLong();
            MissingLocationsActivity activity = Robolectric.buildActivity(MissingLocationsActivity.class).setup().get();
            RecyclerView recycler = activity.findViewById(R.id.recyclerView);
            recycler.measure(0, 0);
            recycler.layout(0, 0, 1000, 4000);
            // A new screen is built each round, so the row of the k-th original is looked up
            // afresh by event id.
            int row = -1;
            for (int i = 0; i < activity.getItems().size(); i++) {
                if (activity.getItems().get(i).eventId == id) row = i;
                assertTrue(activity.getItems().get(i).eventId != open.get("idEvent").getAsLong());
            }
            assertTrue(row >= 0);
            // The closed event's row shows how long it lasted.
            android.view.View shown = recycler.findViewHolderForAdapterPosition(row).itemView;
            String texts = ((TextView) shown.findViewById(R.id.txtTime)).getText() + " " + ((TextView) shown.findViewById(R.id.txtDetails)).getText();
            // Both events last 600_000 ms, so the row must read 10 min and contain no dash.
            assertTrue(texts, texts.contains("10 min") && !texts.contains("-"));
            shown.performClick();
            TestServer.waitFor(() -> true);
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.location)).setText(places[k]);
            ((EditText) dialog.findViewById(R.id.note)).setText("Fuel stop");
            // Saving must send a copy of type 13 + k that refers to the original, and the original
            // must reach status 2 on the server.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            JsonObject original = noLocation[k];
            int type = 13 + k;
            TestServer.waitFor(() -> serverEventReferring(idLog, id, type) != null && status(original) == 2);
        }

        Realm realm = Realm.getDefaultInstance();
        for (int k = 0; k < 2; k++) {
            long id = noLocation[k].get("idEvent").getAsLong();
            JsonObject sent = serverEventReferring(idLog, id, 13 + k);
            assertNotNull(sent);
            assertEquals(places[k], sent.get("textLoc").getAsString());
            assertEquals(1, status(sent));
            // Each copy keeps its original's sequence number, 5 or 6, and stands at status 1 with
            // the entered place.
            assertEquals(5 + k, sent.get("sequenceNumber").getAsInt());
            assertEquals(2, status(noLocation[k]));
            // In Realm the copy is found by referenceId and place and carries the note, while the
            // original holds status 2.
            Event stored = realm.where(Event.class).equalTo("referenceId", id).equalTo("textLoc", places[k]).findFirst();
            assertNotNull(stored);
            assertEquals("Fuel stop", stored.getNote());
            assertEquals(2, realm.where(Event.class).equalTo("idEvent", id).findFirst().getStatusCode());
        }
        realm.close();
    }
}
