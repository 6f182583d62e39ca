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

    private static EldStubServer server;
    private DriverSettingsStore prefs;
    private String driverId;
    private final Map<Long, List<JsonObject>> savedEvents = new HashMap<>();

    @BeforeClass
    public static void start() {
        server = TestServer.get();
    }

    @Before
    public void login() {
        synchronized (server) {
            server.user("driver@example.com").token = "";
            server.user("codriver@example.com").token = "";
            for (EldStubServer.Vehicle v : server.vehicles.values()) v.heldBy = null;
            driverId = server.user("driver@example.com").userId;
            savedEvents.clear();
            for (EldStubServer.Log l : server.logsOf(driverId)) {
                List<JsonObject> copy = new ArrayList<>();
                for (JsonObject e : l.events) copy.add(e.deepCopy());
                savedEvents.put(l.idLog, copy);
            }
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.binding.emailInput.setText("driver@example.com");
        login.binding.passwordInput.setText("driver123");
        login.binding.loginButton.performClick();
        prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
        TestServer.waitFor(() -> !prefs.getDriverToken().isEmpty());
        assertFalse(prefs.getDriverToken().isEmpty());
    }

    @After
    public void reset() throws Exception {
        synchronized (server) { // no session or truck left behind, and the driver's logs as they were before the test
            server.user("driver@example.com").token = "";
            for (EldStubServer.Vehicle v : server.vehicles.values()) if (driverId.equals(v.heldBy)) v.heldBy = null;
            server.logs.values().removeIf(l -> l.userId.equals(driverId) && !savedEvents.containsKey(l.idLog));
            for (EldStubServer.Log l : server.logsOf(driverId)) {
                l.events.clear();
                for (JsonObject e : savedEvents.get(l.idLog)) l.events.add(e.deepCopy());
            }
        }
        TestServer.reset();
    }

    /** An ACTION_GET_LOGS intent as EventLogUtils.startSyncService queues it, worked by the service. */
    private static void getLogs() {
        SyncDataService service = Robolectric.buildService(SyncDataService.class).create().get();
        new SyncWorkerTask(service).handleWork(new Intent(service, SyncDataService.class)
                .setAction("com.braneto.gooddeal.gps.ACTION_GET_LOGS"));
        TestServer.waitFor(() -> true);
    }

    @Test
    public void getLogsStoresTheServersLogsAndEvents() {
        ZoneId zone = ZoneId.of("US/Central");
        long midnight = LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli();
        String userId = server.user("driver@example.com").userId;
        JsonObject onDuty = server.addEvent(userId, 14, midnight + 60_000L, midnight + 120_000L, "Austin, TX");
        getLogs();

        Realm realm = Realm.getDefaultInstance();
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
        getLogs();
        String userId = prefs.getDriverUserId();
        Realm before = Realm.getDefaultInstance();
        assertTrue(before.where(LogBase.class).findAll().size() > 0);
        before.close();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Bundle data = new Bundle();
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
        Bundle data = new Bundle();
        data.putString("type", type);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        ShadowLooper.idleMainLooper();
    }

    /** The driver picks the first truck on the vehicles screen. */
    private void pickVehicle() {
        VehiclesActivity vehicles = Robolectric.buildActivity(VehiclesActivity.class).setup().get();
        ListView list = vehicles.binding.vehicleListView;
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> prefs.getCurrentVehicleId() != 0L);
        assertTrue(prefs.getCurrentVehicleId() != 0L);
    }

    @Test
    public void anHosAlarmPushShowsItsNotificationAndOnTheHomeScreenItsDialog() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        push("3");
        Notification shown = shadowOf(notifications).getNotification(3);
        assertNotNull(shown);
        assertEquals(app.getString(R.string.violationType1), shown.extras.getString(Notification.EXTRA_TITLE));

        notifications.cancelAll();
        getLogs();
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
        getLogs();
        pickVehicle();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(false);
        UpdateCurrentDutyStatusActivity status = Robolectric.buildActivity(UpdateCurrentDutyStatusActivity.class).setup().get();
        for (Button b : new Button[] {status.binding.btnOff, status.binding.btnSB, status.binding.btnOn, status.binding.btnDriving}) {
            if ("ON".contentEquals(b.getText())) b.performClick();
        }
        status.binding.currentLocationEditText.setText("Waco, TX");
        status.binding.driversRemarksEditText.setText("Fueling offline");
        status.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemApply));
        TestServer.waitFor(() -> true);
        Realm realm = Realm.getDefaultInstance();
        Event stored = realm.where(Event.class).equalTo("note", "Fueling offline").findFirst();
        assertEquals(14, stored.getEventType());
        assertEquals(false, stored.getSync());
        realm.close();

        shadowOf(cm).setDefaultNetworkActive(true);
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        jobs.cancelAll();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(null, jobs.getPendingJob(100));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(15)); // the home screen's refresh posts what is pending
        assertNotNull(jobs.getPendingJob(100));
        SyncDataService service = Robolectric.buildService(SyncDataService.class).create().get();
        new SyncWorkerTask(service).handleWork(new Intent().setAction("com.braneto.gooddeal.gps.ACTION_SEND_UNSENT_EVENTS"));
        JsonObject sent = null;
        synchronized (server) {
            for (EldStubServer.Log l : server.logsOf(prefs.getDriverUserId()))
                for (JsonObject e : l.events) if (new JsonPrimitive("Fueling offline").equals(e.get("note"))) sent = e;
        }
        assertNotNull(sent);
        assertEquals(14, sent.get("eventType").getAsInt());
    }

    @Test
    public void aSyncPushLoadsTheDriversNewSettings() {
        getLogs();
        JsonObject settings = server.user("driver@example.com").settings;
        JsonElement rule = settings.get("cycleRule");
        settings.addProperty("cycleRule", 2); // the fleet changes the driver's cycle
        try {
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            push("13");
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SyncDataActivity.class.getName(), opened.getComponent().getClassName());
            SyncDataActivity sync = Robolectric.buildActivity(SyncDataActivity.class, opened).setup().get();
            getLogs(); // the logs request the push queued (Robolectric runs no queued work)
            TestServer.waitFor(() -> prefs.getDriverLogCycleRule() == 2);
            assertEquals(2, prefs.getDriverLogCycleRule());
            assertEquals(MainActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        } finally {
            settings.add("cycleRule", rule);
        }
    }

    @Test
    public void theHomeScreenStartsTheGpsServiceAndPollsTheVehicleEveryFiveMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        getLogs();
        pickVehicle();
        EldStubServer.Vehicle truck = server.vehicles.get(prefs.getCurrentVehicleId());
        String place = truck.txtLocation;
        try {
            shadowOf(app).clearStartedServices();
            Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals(GpsSpeedService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            TestServer.waitFor(() -> place.equals(prefs.getCurrentLocation()));
            truck.txtLocation = "Temple, TX";
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            TestServer.waitFor(() -> "Temple, TX".equals(prefs.getCurrentLocation()));
            assertEquals("Temple, TX", prefs.getCurrentLocation());
        } finally {
            truck.txtLocation = place;
        }
    }
}
