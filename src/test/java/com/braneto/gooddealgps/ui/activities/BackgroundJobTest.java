package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.SyncWorkerTask;
import android.content.Intent;
import android.os.Bundle;
import app.driver.DriverSettingsStore;
import app.event.Event;
import app.event.LogBase;
import com.braneto.gooddealgps.TestServer;
import com.braneto.gooddealgps.fcm.MyFirebaseMessagingService;
import com.braneto.gooddealgps.service.SyncDataService;
import com.google.firebase.messaging.RemoteMessage;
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

/** The sync service stores the server's logs; a force-logout push logs the driver out. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {

    private static EldStubServer server;
    private DriverSettingsStore prefs;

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
}
