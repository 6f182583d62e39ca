package com.braneto.gooddealgps;

import static org.junit.Assert.assertFalse;

import activity.SyncWorkerTask;
import android.content.Intent;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import app.currentdata.ApiEventHandler;
import app.driver.DriverSettingsStore;
import com.braneto.gooddealgps.ui.activities.CoDriverLoginActivity;
import com.braneto.gooddealgps.service.SyncDataService;
import com.braneto.gooddealgps.ui.activities.LoginActivity;
import com.braneto.gooddealgps.ui.activities.VehiclesActivity;
import com.google.gson.JsonObject;
import io.realm.internal.MemStore;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.EldStubServer;

/**
 * The stand-in server for the tests, seeded with the demo carrier, driver, co-driver and trucks.
 * The app is pointed at it through the base-URL setting before its Application starts.
 */
public final class TestServer {

    private static EldStubServer server;
    /** The seeded users' settings and accounts, put back after each test. */
    private static final java.util.Map<String, JsonObject[]> SEEDED = new java.util.HashMap<>();

    private TestServer() {
    }

    public static synchronized EldStubServer get() {
        if (server == null) {
            try {
                server = new EldStubServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.seedDemo();
            for (EldStubServer.User u : server.users.values())
                SEEDED.put(u.userId, new JsonObject[] {u.settings.deepCopy(), u.account.deepCopy()});
            server.start();
            System.setProperty("gdg.api.baseUrl", server.baseUrl());
        }
        return server;
    }

    /** The start of today in the demo drivers' log time zone (US/Central). */
    public static long midnight() {
        return midnight(0);
    }

    /** The start of the day that many days before today, in the demo drivers' log time zone (US/Central). */
    public static long midnight(int daysBefore) {
        java.time.ZoneId zone = java.time.ZoneId.of("US/Central");
        return java.time.LocalDate.now(zone).minusDays(daysBefore).atStartOfDay(zone).toInstant().toEpochMilli();
    }

    /** Runs the main looper until the condition holds: requests run on OkHttp's threads, answers come back on the main looper. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Logs in through the login screen, as a user would, and waits for the server's token. */
    public static LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.binding.emailInput.setText(email);
        login.binding.passwordInput.setText(password);
        login.binding.loginButton.performClick();
        DriverSettingsStore prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
        waitFor(() -> !prefs.getDriverToken().isEmpty());
        assertFalse("login: " + ShadowToast.getTextOfLatestToast(), prefs.getDriverToken().isEmpty());
        return login;
    }

    /** The co-driver logs in on this device through the co-driver login screen; waits for the token. */
    public static CoDriverLoginActivity logInCoDriver() {
        CoDriverLoginActivity co = Robolectric.buildActivity(CoDriverLoginActivity.class).setup().get();
        co.binding.emailField.setText("codriver@example.com");
        co.binding.passwordField.setText("codriver123");
        co.binding.loginButton.performClick();
        DriverSettingsStore prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
        waitFor(() -> !prefs.getCoDriverToken().isEmpty());
        assertFalse("co-driver login: " + ShadowToast.getTextOfLatestToast(), prefs.getCoDriverToken().isEmpty());
        return co;
    }

    /** One SyncDataService work item, run on this thread as JobIntentService would (Robolectric runs no queued work). */
    public static void work(Intent intent) {
        SyncDataService service = Robolectric.buildService(SyncDataService.class).create().get();
        new SyncWorkerTask(service).handleWork(intent);
        settle();
    }

    /** The work item of that action (the name after "com.braneto.gooddeal.gps."). */
    public static void work(String action) {
        work(new Intent(RuntimeEnvironment.getApplication(), SyncDataService.class).setAction("com.braneto.gooddeal.gps." + action));
    }

    /** The work item of that action for the current truck, as the home screen queues it. */
    public static void workForTruck(String action) {
        DriverSettingsStore prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
        work(new Intent(RuntimeEnvironment.getApplication(), SyncDataService.class).setAction("com.braneto.gooddeal.gps." + action)
                .putExtra("com.braneto.gooddeal.gps.EXTRA_CURRENT_VEHICLE_ID", prefs.getCurrentVehicleId()));
    }

    /** A new device: the demo driver, with no logs on the server, logs in, picks the first truck on the vehicles screen, and the logs and the truck's data are synced. */
    public static DriverSettingsStore driverWithTruck() {
        synchronized (get()) {
            String userId = server.user("driver@example.com").userId;
            server.logs.values().removeIf(l -> l.userId.equals(userId));
        }
        logIn("driver@example.com", "driver123");
        DriverSettingsStore prefs = takeTruck("TX-1001");
        workForTruck("ACTION_GET_LOGS");
        workForTruck("ACTION_GET_CURRENT_DATA");
        return prefs;
    }

    /** The stand-in's id of the truck with that plate. */
    public static long idOf(String plate) {
        for (EldStubServer.Vehicle v : get().vehicles.values()) if (v.plateNumber.equals(plate)) return v.idVehicle;
        throw new AssertionError(plate);
    }

    /** Picks the truck with that plate on the vehicles screen and waits until the app holds it. */
    public static DriverSettingsStore takeTruck(String plate) {
        DriverSettingsStore prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
        long before = prefs.getCurrentVehicleId();
        VehiclesActivity vehicles = Robolectric.buildActivity(VehiclesActivity.class).setup().get();
        ListView list = vehicles.binding.vehicleListView;
        waitFor(() -> vehicles.getVehicleAdapter().getCount() > 0);
        int position = 0;
        while (!vehicles.getVehicleAdapter().getItem(position).plateNumber.equals(plate)) position++;
        list.performItemClick(vehicles.getVehicleAdapter().getView(position, null, list), position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> prefs.getCurrentVehicleId() != 0L && prefs.getCurrentVehicleId() != before);
        return prefs;
    }

    private static final okhttp3.Dispatcher NET = app.currentdata.ApiClient.okHttpBuilder.build().dispatcher();

    /** Runs the main looper until no request is in flight or queued for a few rounds (at most 6 s). */
    public static void settle() {
        for (int i = 0, quiet = 0; i < 300 && quiet < 3; i++) {
            ShadowLooper.idleMainLooper();
            quiet = NET.runningCallsCount() + NET.queuedCallsCount() == 0 ? quiet + 1 : 0;
            waitFor(() -> true);
            if (quiet == 0) try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    /**
     * After a test: the next Application gets an empty Realm, a new bus and a new request handler, and the
     * server forgets the test's sessions (tokens, co-driver links, vehicles held) and puts the seeded
     * users' settings and accounts back, as for a new device.
     */
    public static void reset() throws ReflectiveOperationException {
        synchronized (get()) {
            for (EldStubServer.User u : server.users.values()) {
                u.token = "";
                u.coDriverUserId = null;
                JsonObject[] seeded = SEEDED.get(u.userId);
                if (seeded != null) {
                    u.settings = seeded[0].deepCopy();
                    u.account = seeded[1].deepCopy();
                }
            }
            for (EldStubServer.Vehicle v : server.vehicles.values()) v.heldBy = null;
        }
        MemStore.reset();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ApiEventHandler.instance = null;
        // JobIntentService keeps the JobScheduler of the first test's Application: a new one for each test.
        Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
    }
}
