/*
 * Robolectric tests that drive the vehicle screens against a shared in-process stub server: each
 * test logs a driver in, runs the queued vehicle sync, opens VehiclesActivity, and then selects,
 * searches for, is refused, or releases a truck. Outcomes are checked in three places: the
 * server's state (read under its lock), the driver settings store, and Realm. Because the server
 * is static and shared, newDriver runs before and after every test to drop the driver's logs.
 * loggedInVehicles must come first in each test, since it assigns prefs, which runQueuedSync and
 * the assertions read.
 */
package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.SyncWorkerTask;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.JobIntentService;
import app.driver.DriverSettingsStore;
import app.event.LabeledItem;
import app.event.LogBase;
import app.event.Vehicle;
import com.braneto.gooddealgps.R;
import com.braneto.gooddealgps.TestServer;
import com.braneto.gooddealgps.service.SyncDataService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.realm.Realm;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import model.VehicleItem;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubs.EldStubServer;

/** Choose, search and release a vehicle; see its diagnostics. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesJobTest {

    /**
     * One stub server for the whole class, taken from TestServer; its maps are also touched from
     * the server's request handling, so reads and writes here lock on it.
     */
    private static EldStubServer server;
    /**
     * Null until loggedInVehicles builds it after login, so it is only usable after that call.
     */
    private DriverSettingsStore prefs;

    @BeforeClass
    public static void start() {
        // Fetched once per class rather than per test, so state carries over between tests unless
        // newDriver and TestServer.reset clear it.
        server = TestServer.get();
    }

    /**
     * The shared server holds sessions, vehicles and logs across tests and classes: each test starts, and leaves,
     * a new driver. JobIntentService keeps its queue (with the JobScheduler of an earlier test's application) in a
     * static map.
     */
    @Before
    public void newDriver() throws ReflectiveOperationException {
        // Holds the server's own monitor so the removal cannot interleave with a request that is
        // writing logs.
        synchronized (server) {
            String driver = server.user("driver@example.com").userId;
            // Removes every stored log whose userId is the test driver's, so later tests see a
            // driver with no duty history.
            server.logs.values().removeIf(log -> driver.equals(log.userId));
        }
    }

    @After
    public void reset() throws Exception {
        // Cleans again after the test as well as before, so a later class using the same server
        // also starts without this driver's logs.
        newDriver();
        TestServer.reset();
    }

    /**
     * Robolectric's JobScheduler keeps the job but not its work: a request the app queued for SyncDataService
     * (job 100) is run here as the device would run it.
     */
    private void runQueuedSync(String action) {
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // Fails fast if the app never scheduled the sync job, instead of running work it did not
        // ask for.
        assertNotNull(jobs.getPendingJob(100));
        SyncDataService service = Robolectric.buildService(SyncDataService.class).create().get();
        // The extra carries the driver's current event type from prefs, so prefs must already be
        // assigned when this runs.
        Intent work = new Intent(service, SyncDataService.class).setAction("com.braneto.gooddeal.gps." + action)
                .putExtra("com.braneto.gooddeal.gps.EXTRA_PREVIOUS_EVENT", prefs.getDriverEventType());
        new SyncWorkerTask(service).handleWork(work);
        // Runs whatever the work posted to the main thread, so adapters and preferences see the
        // result before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Logs the driver in through the login screen, lets DispatchActivity fetch the vehicles into Realm, then
     * opens the vehicle list and waits for the server's answer.
     */
    private VehiclesActivity loggedInVehicles() {
        LoginActivity login = TestServer.logIn("driver@example.com", "driver123");
        prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(DispatchActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        // DispatchActivity only queues the request; running it here fills Realm with vehicles
        // before the list screen opens.
        runQueuedSync("ACTION_GET_VEHICLES");
        VehiclesActivity activity = Robolectric.buildActivity(VehiclesActivity.class).setup().get();
        // The list is filled asynchronously, so the helper waits for at least one row rather than
        // asserting on an empty adapter.
        TestServer.waitFor(() -> activity.getVehicleAdapter().getCount() > 0);
        return activity;
    }

    /**
     * Scans rows in adapter order and returns the first with an equal plate; a missing plate
     * throws AssertionError so the test fails at the lookup instead of clicking row -1.
     */
    private static int positionOf(VehiclesActivity activity, String plate) {
        for (int i = 0; i < activity.getVehicleAdapter().getCount(); i++) {
            if (activity.getVehicleAdapter().getItem(i).plateNumber.equals(plate)) return i;
        }
        throw new AssertionError(plate + " not listed");
    }

    /** Taps the row and answers the confirmation dialog with "Set vehicle". */
    private static void tapAndConfirm(VehiclesActivity activity, String plate) {
        ListView list = activity.binding.vehicleListView;
        int position = positionOf(activity, plate);
        // A fresh row view is built with no recycled view, and the position doubles as the item
        // id, to trigger the list's item-click listener.
        list.performItemClick(activity.getVehicleAdapter().getView(position, null, list), position, position);
        // Assumes the click opened a dialog; if not, the cast or button lookup fails the test.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns the holder's userId as the server records it, or null when no one holds the truck.
     */
    private static String heldBy(String plate) {
        synchronized (server) {
            return server.vehicles.get(TestServer.idOf(plate)).heldBy;
        }
    }

    private static JsonObject post(String endpoint, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/" + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Bodies of 4xx and 5xx answers come from the error stream, so refusals still parse; a
        // non-JSON body makes the parse throw.
        try (var in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The co-driver, on another phone, logs in and takes the truck. */
    private static void coDriverTakes(String plate) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("emailOrUsername", "codriver@example.com");
        login.addProperty("password", "codriver123");
        // Logs in directly over HTTP, not through the app, so the app's stored session is left
        // unchanged.
        JsonObject session = post("eldLogin", login);
        JsonObject select = new JsonObject();
        select.addProperty("token", session.get("token").getAsString());
        select.addProperty("userId", session.get("userId").getAsString());
        select.addProperty("idVehicle", TestServer.idOf(plate));
        // The server must grant the co-driver's request here; otherwise the refusal checked later
        // would prove nothing.
        assertTrue(post("eldSelectVehicle", select).get("success").getAsBoolean());
    }

    @Test
    public void listsTheCarriersVehiclesAndFindsOneByPartOfItsNumber() {
        VehiclesActivity activity = loggedInVehicles();
        // The stub server lists three vehicles for this carrier, and the empty-list message stays
        // hidden.
        assertEquals(3, activity.getVehicleAdapter().getCount());
        assertEquals(View.GONE, activity.binding.vehicleListMessage.getVisibility());

        // The test builds the menu itself and inflates the activity's options into it to reach the
        // SearchView.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        // Of the three plates only TX-1002 contains "1002", so filtering must leave exactly one
        // row; the count is awaited because the filter does not apply synchronously.
        search.setQuery("1002", false);
        TestServer.waitFor(() -> activity.getVehicleAdapter().getCount() == 1);
        assertEquals(1, activity.getVehicleAdapter().getCount());
        VehicleItem found = activity.getVehicleAdapter().getItem(0);
        assertEquals("TX-1002", found.plateNumber);
        assertEquals("102", found.vehicleCompanyNo);
    }

    @Test
    public void selectingAVehicleHoldsItStoresItAndGoesOn() {
        VehiclesActivity activity = loggedInVehicles();
        tapAndConfirm(activity, "TX-1001");
        // A vehicle id of 0 means none is selected, so this waits until the selection round trip
        // has stored one.
        TestServer.waitFor(() -> prefs.getCurrentVehicleId() != 0L);

        assertEquals(TestServer.idOf("TX-1001"), prefs.getCurrentVehicleId());
        assertEquals("TX-1001", prefs.getCurrentVehiclePlateNumber());
        assertEquals("101", prefs.getCurrentVehicleCompanyNumber());
        assertEquals(server.user("driver@example.com").userId, heldBy("TX-1001"));
        assertEquals("TX-1001", String.valueOf(activity.binding.currentPlateText.getText()));
        android.view.ViewGroup panel = (android.view.ViewGroup) activity.binding.currentPlateText.getParent(); // the caption, then the plate
        // The plate view must sit directly after the caption view within the same parent.
        assertEquals(panel.indexOfChild(activity.binding.currentVehiclePlate) + 1, panel.indexOfChild(activity.binding.currentPlateText));
        assertEquals(View.VISIBLE, activity.binding.selectedItemLayout.getVisibility());
        Realm realm = Realm.getDefaultInstance();
        Vehicle stored = realm.where(Vehicle.class).equalTo("idVehicle", TestServer.idOf("TX-1001")).findFirst();
        // Selecting marks the Realm copy as unavailable and records who uses it.
        assertFalse(stored.isAvailable());
        assertEquals("Dana Driver", stored.getUsedByDriver());
        // the carrier's drivers, as the server listed them with the selection
        assertTrue(realm.where(LabeledItem.class).findAll().stream().anyMatch(u -> "Codriver".equals(u.getSymbol())));
        realm.close();
        // The location arrives separately from the vehicle fields, so it is awaited on its own.
        TestServer.waitFor(() -> "Dallas, TX".equals(prefs.getCurrentLocation()));
        assertEquals("Dallas, TX", prefs.getCurrentLocation());

        // a new driver has no duty status yet: the app asks for one, and sends the push-notification settings
        runQueuedSync("ACTION_GET_LOGS");
        // The first-use flag is expected because newDriver left the driver with no logs.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpdateCurrentDutyStatusActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("com.braneto.gooddeal.gps.FIRST_USE", false));
        TestServer.waitFor(() -> server.user("driver@example.com").push.has("breakViolation"));
        assertTrue(server.user("driver@example.com").push.has("breakViolation"));
    }

    @Test
    public void aVehicleHeldByAnotherDriverIsRefused() throws Exception {
        VehiclesActivity activity = loggedInVehicles();
        // The co-driver takes TX-1003 after the list has loaded, so the app still shows it as free
        // when the driver taps it.
        coDriverTakes("TX-1003");
        tapAndConfirm(activity, "TX-1003");
        String refused = activity.getString(R.string.error_vehicle_not_available);
        TestServer.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // The refused selection leaves the stored vehicle id at 0, and the server still records
        // the co-driver as holder.
        assertEquals(0L, prefs.getCurrentVehicleId());
        assertEquals(server.user("codriver@example.com").userId, heldBy("TX-1003"));
        // the list is asked again and now marks the truck as taken, and by whom
        TestServer.waitFor(() -> !activity.getVehicleAdapter().getItem(positionOf(activity, "TX-1003")).available);
        ListView list = activity.binding.vehicleListView;
        int position = positionOf(activity, "TX-1003");
        list.performItemClick(activity.getVehicleAdapter().getView(position, null, list), position, position);
        AlertDialog taken = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = taken.findViewById(android.R.id.message);
        // The message is built from the plate, the company number in parentheses and the holder's
        // name, and must match exactly, double space included.
        assertEquals("Vehicle TX-1003 (103)  is not available: Chris Codriver", text.getText().toString());
    }

    @Test
    public void theHeldVehicleCanBeReleased() {
        VehiclesActivity activity = loggedInVehicles();
        tapAndConfirm(activity, "TX-1002");
        TestServer.waitFor(() -> prefs.getCurrentVehicleId() != 0L);
        assertEquals(server.user("driver@example.com").userId, heldBy("TX-1002"));
        runQueuedSync("ACTION_GET_LOGS");
        Realm realm = Realm.getDefaultInstance();
        int logs = realm.where(LogBase.class).equalTo("userId", prefs.getDriverUserId()).findAll().size();
        // The driver must have more than one stored log after ACTION_GET_LOGS, so the count can be
        // compared after the release.
        assertTrue(logs > 1);

        View release = activity.binding.assignEldButton;
        assertEquals(View.VISIBLE, release.getVisibility());
        release.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions are awaited together because the server release and the local clearing
        // finish independently.
        TestServer.waitFor(() -> heldBy("TX-1002") == null && prefs.getCurrentVehicleId() == 0L);

        assertNull(heldBy("TX-1002"));
        assertEquals(0L, prefs.getCurrentVehicleId());
        // Release clears the stored plate to an empty string, not null.
        assertEquals("", prefs.getCurrentVehiclePlateNumber());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // the driver's logs stay: home lists today and the other days as before
        assertEquals(logs, realm.where(LogBase.class).equalTo("userId", prefs.getDriverUserId()).findAll().size());
        realm.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The logs fragment shows one fewer child than stored logs, so three stored logs would
        // give two rows.
        assertEquals(logs - 1, DvirJobTest.fragment(main, app.belrovan.LogsFragment.class).getBinding().logsContainer.getChildCount());
    }

    @Test
    public void goingOffDutyOnFirstUseCanReleaseTheVehicle() {
        VehiclesActivity activity = loggedInVehicles();
        tapAndConfirm(activity, "TX-1003");
        TestServer.waitFor(() -> prefs.getCurrentVehicleId() != 0L && !prefs.getCurrentLocation().isEmpty());
        runQueuedSync("ACTION_GET_LOGS");
        Intent next = shadowOf(activity).getNextStartedActivity();
        UpdateCurrentDutyStatusActivity status = Robolectric.buildActivity(UpdateCurrentDutyStatusActivity.class, next).setup().get();

        // Choosing off duty with the certification box checked and then applying also releases the
        // truck.
        status.binding.btnOff.performClick();
        status.binding.cbCertifyDrivingExceptions.setChecked(true);
        shadowOf(status).clickMenuItem(R.id.menuItemApply);
        TestServer.waitFor(() -> heldBy("TX-1003") == null && prefs.getCurrentVehicleId() == 0L);

        assertNull(heldBy("TX-1003"));
        assertEquals(0L, prefs.getCurrentVehicleId());
        // After the status change is applied, the stored driver event type must equal 12.
        assertEquals(12, prefs.getDriverEventType());
        assertEquals(MainActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void diagnosticsShowTheHeldVehiclesStoredValues() {
        VehiclesActivity activity = loggedInVehicles();
        tapAndConfirm(activity, "TX-1001");
        // The odometer is filled after the vehicle id, so a nonzero reading shows the selection
        // data has fully arrived.
        TestServer.waitFor(() -> prefs.getCurrentOdometer() != 0);

        activity.binding.addVehicleButton.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Drains started intents until DiagnosticsActivity appears; a null ends the loop, and the
        // assertion below then fails.
        while (next != null && !DiagnosticsActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        DiagnosticsActivity diagnostics = Robolectric.buildActivity(DiagnosticsActivity.class, next).setup().get();
        // Each field must show the values the stub server holds for TX-1001.
        assertEquals("1FUJGLDR0CLBP8834", diagnostics.binding.vinText.getText().toString());
        assertEquals(diagnostics.getString(R.string.label_yes), diagnostics.binding.eldConnectedText.getText().toString());
        assertEquals("Dana", diagnostics.binding.driverLogText.getText().toString());
        assertEquals("Dallas, TX", diagnostics.binding.locationText.getText().toString());
        assertEquals("120000", diagnostics.binding.odometerText.getText().toString());
    }
}
