/*
 * Tests, under Robolectric, the app's background work against the shared EldStubServer. Before
 * each test the demo driver's server logs are snapshotted and the driver logs in through the login
 * screen. After each test, logs added on the server are dropped, the snapshotted events are
 * restored, and TestServer.reset() clears sessions and app state. Tests run SyncDataService work
 * items on the test thread, deliver push messages straight to MyFirebaseMessagingService, and then
 * check Realm, the driver's settings, notifications, dialogs and the server's objects. Server
 * objects a test changes directly are put back in finally blocks, under the server's lock.
 */
package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.SyncWorkerTask;
import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.driver.DriverSettingsStore;
import app.event.Event;
import app.event.LogBase;
import com.braneto.gooddealgps.R;
import com.braneto.gooddealgps.TestServer;
import com.braneto.gooddealgps.fcm.MyFirebaseMessagingService;
import com.braneto.gooddealgps.service.SyncDataService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import io.realm.Realm;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.EldStubServer;
import sync.GpsSpeedService;

/** The sync service, the push messages, their notifications and dialogs, the GPS service and the vehicle poll. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {

    /**
     * Created once per JVM by TestServer.get(), which also points the app at it, so every test
     * class shares the same server data.
     */
    private static EldStubServer server;
    private DriverSettingsStore prefs;
    private String driverId;
    /**
     * Deep copies of the driver's events, keyed by idLog, taken before login. reset() uses the
     * keys to tell which logs the test added.
     */
    private final Map<Long, List<JsonObject>> savedEvents = new HashMap<>();

    @BeforeClass
    public static void start() {
        server = TestServer.get();
    }

    @Before
    public void login() throws ReflectiveOperationException {
        // Locks the server object, the same lock TestServer takes, while the driver's logs are
        // read.
        synchronized (server) {
            driverId = server.user("driver@example.com").userId;
            savedEvents.clear();
            for (EldStubServer.Log l : server.logsOf(driverId)) {
                List<JsonObject> copy = new ArrayList<>();
                // deepCopy keeps the snapshot intact when the app or the test later edits the
                // server's JsonObjects in place.
                for (JsonObject e : l.events) copy.add(e.deepCopy());
                savedEvents.put(l.idLog, copy);
            }
        }
        // The snapshot comes first, so nothing the login causes on the server is counted as the
        // original state.
        TestServer.logIn("driver@example.com", "driver123");
        prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
    }

    @After
    public void reset() throws Exception {
        synchronized (server) { // the driver's logs as they were before the test
            // Logs whose idLog is missing from the snapshot were created during the test. Once
            // they are removed, every remaining log has a snapshot entry, so the get on the next
            // lines never returns null.
            server.logs.values().removeIf(l -> l.userId.equals(driverId) && !savedEvents.containsKey(l.idLog));
            for (EldStubServer.Log l : server.logsOf(driverId)) {
                l.events.clear();
                for (JsonObject e : savedEvents.get(l.idLog)) l.events.add(e.deepCopy());
            }
        }
        // Runs after the server's logs are restored, so the next test starts with an empty Realm
        // and a server holding no token.
        TestServer.reset();
    }

    @Test
    public void getLogsStoresTheServersLogsAndEvents() {
        ZoneId zone = ZoneId.of("US/Central");
        // The same value TestServer.midnight() returns: the start of today in US/Central. The
        // event then runs from 00:01 to 00:02 local time.
        long midnight = LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli();
        String userId = server.user("driver@example.com").userId;
        JsonObject onDuty = server.addEvent(userId, 14, midnight + 60_000L, midnight + 120_000L, "Austin, TX");
        TestServer.work("ACTION_GET_LOGS");

        Realm realm = Realm.getDefaultInstance();
        // One LogBase row per server log of this driver proves the whole list was stored, not only
        // the log holding the new event.
        assertEquals(server.logsOf(userId).size(), realm.where(LogBase.class).equalTo("userId", userId).findAll().size());
        Event stored = realm.where(Event.class).equalTo("idEvent", onDuty.get("idEvent").getAsLong()).findFirst();
        assertNotNull(stored);
        assertEquals(14, stored.getEventType());
        assertEquals("Austin, TX", stored.getTextLoc());
        LogBase log = realm.where(LogBase.class).equalTo("idLog", onDuty.get("idLog").getAsLong()).findFirst();
        assertTrue(log.getEvents().contains(stored));
        realm.close();
    }

    @Test
    public void aForceLogoutPushLogsTheDriverOut() {
        // Fills Realm first, so the empty count checked after the push proves the push cleared
        // stored logs.
        TestServer.work("ACTION_GET_LOGS");
        String userId = prefs.getDriverUserId();
        Realm before = Realm.getDefaultInstance();
        assertTrue(before.where(LogBase.class).findAll().size() > 0);
        before.close();
        // Drops activities started earlier, so the next started activity is the one the push
        // opened.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Bundle data = new Bundle();
        // Type "2" with the signed-in driver's userId is the force-logout message this test
        // checks.
        data.putString("type", "2");
        data.putString("userId", userId);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));

        assertTrue(prefs.getDriverToken().isEmpty());
        assertTrue(prefs.getDriverUserId().isEmpty());
        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(LogBase.class).findAll().size());
        realm.close();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DispatchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.braneto.gooddeal.gps.ACTION_FORCE_LOGOUT".equals(i.getAction())));
    }

    /** A push message as the device hands it to the messaging service. */
    private static void push(String type) {
        // The payload carries only "type". A new service is built for each message, and one idle
        // of the main looper runs what its handling posted.
        Bundle data = new Bundle();
        data.putString("type", type);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        ShadowLooper.idleMainLooper();
    }

    /** The driver picks the first truck on the vehicles screen. */
    private void pickVehicle() {
        // Unlike TestServer.takeTruck, this takes position 0 whatever its plate. If a truck was
        // already held, the final wait passes at once.
        VehiclesActivity vehicles = Robolectric.buildActivity(VehiclesActivity.class).setup().get();
        ListView list = vehicles.binding.vehicleListView;
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The click opens a confirmation dialog, and only its positive button makes the app take
        // the truck.
        shadowOf(list).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> prefs.getCurrentVehicleId() != 0L);
        assertTrue(prefs.getCurrentVehicleId() != 0L);
    }

    @Test
    public void anHosAlarmPushShowsItsNotificationAndOnTheHomeScreenItsDialog() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // With no screen open, a type "3" push shows notification 3, titled violationType1.
        push("3");
        Notification shown = shadowOf(notifications).getNotification(3);
        assertNotNull(shown);
        assertEquals(app.getString(R.string.violationType1), shown.extras.getString(Notification.EXTRA_TITLE));

        // Clears notification 3, so the null check after the second push proves no new
        // notification was posted.
        notifications.cancelAll();
        TestServer.work("ACTION_GET_LOGS");
        Robolectric.buildActivity(MainActivity.class).setup();
        push("3");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Driving violation will occur in"));
        // The screen's receiver takes the ordered broadcast first and aborts it: no notification.
        assertEquals(null, shadowOf(notifications).getNotification(3));
        dialog.dismiss(); // its 60-second close timer then finds nothing to do in a later test
    }

    @Test
    public void anEventStoredOfflineIsSentWhenTheHomeScreenSyncs() {
        TestServer.work("ACTION_GET_LOGS");
        pickVehicle();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the default network inactive, applying the status stores the event locally with
        // sync false.
        shadowOf(cm).setDefaultNetworkActive(false);
        UpdateCurrentDutyStatusActivity status = Robolectric.buildActivity(UpdateCurrentDutyStatusActivity.class).setup().get();
        // Finds the button by its label "ON" instead of relying on which of the four fields holds
        // it.
        for (Button b : new Button[] {status.binding.btnOff, status.binding.btnSB, status.binding.btnOn, status.binding.btnDriving}) {
            if ("ON".contentEquals(b.getText())) b.performClick();
        }
        status.binding.currentLocationEditText.setText("Waco, TX");
        status.binding.driversRemarksEditText.setText("Fueling offline");
        status.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemApply));
        // A condition that already holds skips waitFor's loop, so this only idles the main looper
        // once.
        TestServer.waitFor(() -> true);
        Realm realm = Realm.getDefaultInstance();
        Event stored = realm.where(Event.class).equalTo("note", "Fueling offline").findFirst();
        assertEquals(14, stored.getEventType());
        assertEquals(false, stored.getSync());
        realm.close();

        shadowOf(cm).setDefaultNetworkActive(true);
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // With the queue emptied, the null check below shows that opening the home screen
        // schedules nothing at once, and job 100 appears only after 15 minutes of looper time.
        jobs.cancelAll();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(null, jobs.getPendingJob(100));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(15)); // the home screen's refresh posts what is pending
        assertNotNull(jobs.getPendingJob(100));
        SyncDataService service = Robolectric.buildService(SyncDataService.class).create().get();
        // Runs the unsent-events action directly on this thread rather than through
        // TestServer.work, which would also settle the network afterwards.
        new SyncWorkerTask(service).handleWork(new Intent().setAction("com.braneto.gooddeal.gps.ACTION_SEND_UNSENT_EVENTS"));
        JsonObject sent = null;
        synchronized (server) {
            for (EldStubServer.Log l : server.logsOf(prefs.getDriverUserId()))
                for (JsonObject e : l.events) if (new JsonPrimitive("Fueling offline").equals(e.get("note"))) sent = e;
        }
        assertNotNull(sent);
        assertEquals(14, sent.get("eventType").getAsInt());
    }

    /** An account push (type 14) while the home screen is open: the app loads the driver's settings and shows what the fleet changed. */
    @Test
    public void anAccountPushLoadsTheFleetsChangesAndTheHomeScreenShowsThem() {
        TestServer.work("ACTION_GET_LOGS");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        synchronized (server) {
            // Changes the live account object on the server, which the push makes the app load.
            server.user("driver@example.com").account.addProperty("name", "Danny"); // put back by TestServer.reset()
        }
        Bundle data = new Bundle();
        data.putString("type", "14");
        data.putString("userId", prefs.getDriverUserId());
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // The fragment tagged "Changed account" is how the home screen shows the fleet's changes.
        // Waiting for it also covers the settings request, which runs off the main thread.
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Changed account") != null);
        assertEquals("Danny", prefs.getDriverName());
        assertFalse(prefs.getDriverAccountChangesMadeByFleet().isEmpty());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Changed account"));
    }

    /** A new messaging token is sent to the server for the driver. */
    @Test
    public void aNewPushTokenIsSentToTheServer() {
        // The previous value is restored in finally, so later tests see the seeded registrationId.
        String before = server.user("driver@example.com").registrationId;
        try {
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-net6");
            TestServer.waitFor(() -> "token-net6".equals(server.user("driver@example.com").registrationId));
            assertEquals("token-net6", server.user("driver@example.com").registrationId);
        } finally {
            synchronized (server) {
                server.user("driver@example.com").registrationId = before;
            }
        }
    }

    @Test
    public void aSyncPushLoadsTheDriversNewSettings() {
        TestServer.work("ACTION_GET_LOGS");
        JsonObject settings = server.user("driver@example.com").settings;
        // Keeps the original element to restore. If cycleRule were absent this is null, and Gson's
        // add then stores JsonNull.
        JsonElement rule = settings.get("cycleRule");
        // Edits the server's live settings object, so the next settings request returns cycle rule
        // 2.
        settings.addProperty("cycleRule", 2); // the fleet changes the driver's cycle
        try {
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            push("13");
            // A type "13" push must open SyncDataActivity, whose intent is then used to build that
            // screen.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SyncDataActivity.class.getName(), opened.getComponent().getClassName());
            SyncDataActivity sync = Robolectric.buildActivity(SyncDataActivity.class, opened).setup().get();
            TestServer.work("ACTION_GET_LOGS"); // the logs request the push queued (Robolectric runs no queued work)
            TestServer.waitFor(() -> prefs.getDriverLogCycleRule() == 2);
            assertEquals(2, prefs.getDriverLogCycleRule());
            // After the new settings are in, the sync screen moves on to the home screen.
            assertEquals(MainActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        } finally {
            settings.add("cycleRule", rule);
        }
    }

    @Test
    public void theHomeScreenStartsTheGpsServiceAndPollsTheVehicleEveryFiveMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the home screen is built, so it can start the GPS service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestServer.work("ACTION_GET_LOGS");
        pickVehicle();
        // The live server vehicle. Changing its txtLocation changes what the next vehicle request
        // returns.
        EldStubServer.Vehicle truck = server.vehicles.get(prefs.getCurrentVehicleId());
        String place = truck.txtLocation;
        try {
            // Clears earlier service starts, so the next started service comes from MainActivity's
            // setup.
            shadowOf(app).clearStartedServices();
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(GpsSpeedService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            // The first poll brings the truck's seeded location before the server value is
            // changed.
            TestServer.waitFor(() -> place.equals(prefs.getCurrentLocation()));
            truck.txtLocation = "Temple, TX";
            // Moves the main looper's clock 5 minutes forward, running the delayed poll, which
            // then fetches "Temple, TX".
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            TestServer.waitFor(() -> "Temple, TX".equals(prefs.getCurrentLocation()));
            assertEquals("Temple, TX", prefs.getCurrentLocation());
        } finally {
            truck.txtLocation = place;
        }
    }

    /** A push message with one more value, as the device hands it to the messaging service. */
    private static void push(String type, String key, String value) {
        // Like push(type), with one more key/value pair in the payload.
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString(key, value);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void diagnosticMalfunctionAndAccountPushesShowTheirNotificationsWithNoScreenOpen() {
        Application app = RuntimeEnvironment.getApplication();
        // Each row is type, payload key, payload value, notification id, expected title. For
        // example, type "11" with code "P" must show notification 5 titled malfunction_title1.
        String[][] pushes = {{"10", "code", "1", "4", app.getString(R.string.data_diagnostic_title1)},
                {"11", "code", "P", "5", app.getString(R.string.malfunction_title1)},
                {"14", "userId", driverId, "6", app.getString(R.string.account_changes)}};
        for (String[] p : pushes) {
            push(p[0], p[1], p[2]);
            Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(Integer.parseInt(p[3]));
            assertNotNull("push type " + p[0], shown);
            assertEquals(p[4], shown.extras.getString(Notification.EXTRA_TITLE));
        }
        TestServer.settle(); // the account push also loads the driver's settings: let that finish here
    }

    @Test
    public void aStartDrivingPushWithATruckOpensTheSyncScreen() {
        TestServer.work("ACTION_GET_LOGS");
        pickVehicle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        push("7");
        // A type "7" push with a truck held sets status 1 and the auto_start_driving flag.
        assertEquals(1, prefs.getSharedPreferences().getInt("status", 0));
        assertTrue(prefs.getSharedPreferences().getBoolean("auto_start_driving", false));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SyncDataActivity.class.getName(), opened.getComponent().getClassName());
        // The sync screen, once the logs the push asked for are in, opens the driving screen.
        SyncDataActivity sync = Robolectric.buildActivity(SyncDataActivity.class, opened).setup().get();
        TestServer.work("ACTION_GET_LOGS");
        // peekNextStartedActivity leaves the intent queued, so the next line can still consume it.
        TestServer.waitFor(() -> shadowOf(sync).peekNextStartedActivity() != null);
        assertEquals(StartStopDrivingActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void diagnosticAndMalfunctionPushesShowTheirNotificationsOnTheHomeScreenToo() {
        // Same pushes as the no-screen test but with MainActivity open: unlike the type "3" alarm,
        // these still post their notifications.
        TestServer.work("ACTION_GET_LOGS");
        Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        String[][] pushes = {{"10", "1", "4", app.getString(R.string.data_diagnostic_title1)},
                {"11", "P", "5", app.getString(R.string.malfunction_title1)}};
        for (String[] p : pushes) {
            push(p[0], "code", p[1]);
            Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(Integer.parseInt(p[2]));
            assertNotNull("push type " + p[0], shown);
            assertEquals(p[3], shown.extras.getString(Notification.EXTRA_TITLE));
        }
    }

    @Test
    public void aLogFormAndADvirKeptOfflineAreSentAndADeletedDvirIsDeleted() {
        TestServer.work("ACTION_GET_LOGS");
        pickVehicle();
        EldStubServer.Log log = server.logsOf(driverId).get(0);
        JsonObject form = log.f.deepCopy();
        JsonObject old = new JsonObject();
        // A DVIR already on the server that the app lists as deleted. The id 987654 is put in
        // un_deleted_dvirs below, as the string "987654".
        old.addProperty("dvirId", 987654L);
        synchronized (server) { log.dvirs.add(old); }
        try {
            Realm realm = Realm.getDefaultInstance();
            // In one transaction the stored log gets trailers "TR-77", is marked unsent for its
            // form and DVIRs, and gains a new DVIR for the held truck. That DVIR has no vehicle
            // defects and one trailer defect.
            realm.executeTransaction(r -> {
                LogBase stored = r.where(LogBase.class).equalTo("idLog", log.idLog).findFirst();
                stored.setTrailers("TR-77");
                stored.setSyncForm(false);
                stored.setSyncDvir(false);
                app.event.Dvir dvir = r.createObject(app.event.Dvir.class);
                dvir.setIdVehicle(prefs.getCurrentVehicleId());
                dvir.setTrailers("TR-77");
                dvir.setTextLocation("Waco, TX");
                dvir.setVehicleDefects(new io.realm.RealmList<>());
                dvir.setTrailersDefects(new io.realm.RealmList<>());
                app.event.EventBase tires = r.createObject(app.event.EventBase.class); // a trailer defect, as the DVIR screen stores it
                tires.setDiagnosticCode("Tires");
                tires.setCreatedBy("flat");
                dvir.getTrailersDefects().add(tires);
                stored.getDvirListOrNew().add(dvir);
            });
            realm.close();
            prefs.putStringSet("un_deleted_dvirs", new java.util.HashSet<>(List.of("987654")));
            // Form, then new DVIRs, then deletions: after all three the server keeps only the new
            // DVIR, and its defect's diagnosticCode arrives as "name".
            TestServer.work("ACTION_SEND_UNSENT_LOGS_FORMS");
            TestServer.work("ACTION_SEND_UNSENT_DVIRS");
            TestServer.work("ACTION_SEND_DELETE_DVIRS");
            synchronized (server) {
                assertEquals("TR-77", log.f.get("trailers").getAsString());
                assertFalse(log.dvirs.contains(old));
                assertEquals(1, log.dvirs.size());
                assertEquals("TR-77", log.dvirs.get(0).get("trailers").getAsString());
                assertEquals(prefs.getCurrentVehicleId(), log.dvirs.get(0).get("idVehicle").getAsLong());
                assertEquals(0, log.dvirs.get(0).getAsJsonArray("vehicleDefects").size());
                assertEquals("Tires", log.dvirs.get(0).getAsJsonArray("trailersDefects").get(0).getAsJsonObject().get("name").getAsString());
            }
            // An empty un_deleted_dvirs set shows the deletion left the app's queue.
            assertTrue(prefs.getUnDeletedDvirs().isEmpty());
        } finally {
            // Puts back the log's original object saved above and empties its DVIR list, the old
            // and the new one alike.
            synchronized (server) {
                log.f = form;
                log.dvirs.clear();
            }
        }
    }

    @Test
    public void aFuelCostKeptOfflineIsSentOnceAndLeavesTheQueue() {
        TestServer.work("ACTION_GET_LOGS");
        pickVehicle();
        EldStubServer.User user = server.user("driver@example.com");
        // The driver's fuel cost count before the test. Entries from that index on were added by
        // this test and are removed in finally.
        int count = user.fuelCosts.size();
        try {
            com.bumptech.glide.d_2.e(RuntimeEnvironment.getApplication(), new com.braneto.gooddealgps.network.retrofit.model.FuelModel(
                    0L, prefs.getCurrentVehicleId(), "TX", 120_000L, 50f, 3.5f, "R-1", System.currentTimeMillis(), "bg23b"));
            TestServer.work("ACTION_SEND_UNSENT_FUEL_COSTS");
            assertTrue(com.bumptech.glide.d_2.E(RuntimeEnvironment.getApplication()).isEmpty());
            // A second send must add nothing: the count check of count + 1 proves the cost reached
            // the server only once.
            TestServer.work("ACTION_SEND_UNSENT_FUEL_COSTS");
            synchronized (server) {
                assertEquals(count + 1, user.fuelCosts.size());
                assertEquals("R-1", user.fuelCosts.get(count).get("refNumber").getAsString());
            }
        } finally {
            synchronized (server) { while (user.fuelCosts.size() > count) user.fuelCosts.remove(count); }
        }
    }

    @Test
    public void anEditApprovedOfflineIsSentWhenTheAppStarts() {
        ZoneId zone = ZoneId.of("US/Central");
        long midnight = LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli();
        // An on-duty event (type 14), then an edit the server proposes that changes it to 13.
        JsonObject on = server.addEvent(driverId, 14, midnight + 60_000L, midnight + 120_000L, "Austin, TX");
        JsonObject edit = server.proposeEdit(driverId, on.get("idEvent").getAsLong(), 13);
        TestServer.work("ACTION_GET_LOGS");
        // The ids set and the flags set tell the work item which edited log to answer and that the
        // answer is "true".
        prefs.putStringSet("driver_approve_reject_edited_logs_ids", new java.util.HashSet<>(List.of(edit.get("idLog").getAsString())));
        prefs.putStringSet("driver_approve_reject_edited_logs_flags", new java.util.HashSet<>(List.of("true")));
        TestServer.work("ACTION_APPROVE_OR_REJECT_EDITED_LOGS");
        // statusCode 1 on the server's edit, and the emptied ids set in the app, show the approval
        // was sent and dequeued.
        synchronized (server) { assertEquals(1, edit.get("statusCode").getAsInt()); }
        assertTrue(prefs.getDriverApproveRejectEditedLogsIds().isEmpty());
    }

    @Test
    public void theStartupFetchesStoreTrucksCurrentDataAndMaintenanceMessages() {
        TestServer.work("ACTION_GET_LOGS");
        pickVehicle();
        EldStubServer.Vehicle truck = server.vehicles.get(prefs.getCurrentVehicleId());
        // A maintenance message valid from now for one hour (3,600,000 ms).
        server.addMaintenanceMessage("Server upgrade", "Down tonight", System.currentTimeMillis(), System.currentTimeMillis() + 3_600_000L);
        try {
            // Blanked first, so the location check below proves ACTION_GET_CURRENT_DATA wrote it.
            prefs.setCurrentLocation("");
            TestServer.work("ACTION_GET_VEHICLES");
            TestServer.work("ACTION_GET_MAINTENANCE_MESSAGES");
            SyncDataService service = Robolectric.buildService(SyncDataService.class).create().get();
            // Passes the truck's id in the extra directly, as workForTruck would from the
            // settings.
            new SyncWorkerTask(service).handleWork(new Intent().setAction("com.braneto.gooddeal.gps.ACTION_GET_CURRENT_DATA")
                    .putExtra("com.braneto.gooddeal.gps.EXTRA_CURRENT_VEHICLE_ID", truck.idVehicle));
            assertEquals(truck.txtLocation, prefs.getCurrentLocation());
            Realm realm = Realm.getDefaultInstance();
            assertTrue(realm.where(app.event.Vehicle.class).findAll().size() > 0);
            // The first ItemBase row holds the maintenance message's name.
            assertEquals("Server upgrade", realm.where(app.event.ItemBase.class).findFirst().getName());
            realm.close();
        } finally {
            synchronized (server) { server.maintenance.clear(); }
        }
    }

    @Test
    public void theWindowShiftAndCycleAlarmsNameTheLimitsOfTheDriversRule() {
        JsonObject settings = server.user("driver@example.com").settings; // TestServer.reset puts them back
        settings.addProperty("cycleRule", 10); // California, passengers
        settings.addProperty("cargoType", 2);
        TestServer.work("ACTION_GET_LOGS");
        // Each row is push type and expected title. Types 4, 5 and 6 all use notification 3, so
        // each title is checked right after its own push.
        String[][] alarms = {{"4", "10 hours driving limit"}, {"5", "15 hours on-duty limit"}, {"6", "80 hours cycle limit"}};
        for (String[] a : alarms) {
            push(a[0]);
            Notification shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(3);
            assertEquals(a[1], shown.extras.getString(Notification.EXTRA_TITLE));
        }
    }

    @Test
    public void aStopDrivingPushWhileDrivingStartsTheAutomaticStopOnTheDrivingScreen() {
        TestServer.work("ACTION_GET_LOGS");
        pickVehicle();
        // Event type 13 makes the driver count as driving, so push "8" below is handled as a
        // stop-driving request.
        prefs.setDriverEventType(13); // the driver is driving
        push("8");
        // Status 2 and the auto_stop_driving flag are what the type "8" push leaves for the
        // driving screen.
        assertEquals(2, prefs.getSharedPreferences().getInt("status", 0));
        assertTrue(prefs.getSharedPreferences().getBoolean("auto_stop_driving", false));
        StartStopDrivingActivity screen = Robolectric.buildActivity(StartStopDrivingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView bar = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(screen.getString(R.string.change_status_automatically_message), bar.getText().toString());
        // Reading with default true proves the screen stored false after showing its
        // automatic-stop message, rather than the key being absent.
        assertFalse(prefs.getSharedPreferences().getBoolean("auto_stop_driving", true));
    }
}
