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
import org.robolectric.shadows.ShadowDialog;
import stubs.EldStubServer;

/** Unidentified driving accepted into the driver's log; maintenance messages listed and opened. */
@RunWith(RobolectricTestRunner.class)
public class SystemIssuesJobTest {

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

    private static void sync(String action) {
        SyncDataService service = Robolectric.buildService(SyncDataService.class).create().get();
        new SyncWorkerTask(service).handleWork(new Intent(service, SyncDataService.class).setAction(EXTRA + action));
        TestServer.waitFor(() -> true);
    }

    private static long idOf(String plate) {
        for (EldStubServer.Vehicle v : server.vehicles.values()) if (v.plateNumber.equals(plate)) return v.idVehicle;
        throw new AssertionError(plate);
    }

    /** Takes the truck on the vehicle screen: the server hands over its unidentified driving. */
    private void selectVehicle(String plate) {
        VehiclesActivity vehicles = Robolectric.buildActivity(VehiclesActivity.class).setup().get();
        TestServer.waitFor(() -> vehicles.getVehicleAdapter().getCount() > 0);
        ListView list = vehicles.binding.vehicleListView;
        for (int i = 0; i < vehicles.getVehicleAdapter().getCount(); i++) {
            if (vehicles.getVehicleAdapter().getItem(i).plateNumber.equals(plate)) {
                list.performItemClick(vehicles.getVehicleAdapter().getView(i, null, list), i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> prefs.getCurrentVehicleId() != 0L);
        assertEquals(idOf(plate), prefs.getCurrentVehicleId());
    }

    @Test
    public void acceptedUnidentifiedDrivingGoesIntoTheDriversLog() {
        ZoneId zone = ZoneId.of("US/Central");
        long now = System.currentTimeMillis();
        long midnight = LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli();
        long start = now - Math.min(2 * 3600_000L, (now - midnight) / 2);
        JsonObject unidentified = server.addUnidentifiedEvent(idOf("TX-1002"), 13, start, start + (now - start) / 2);
        long oldId = unidentified.get("idEvent").getAsLong();
        sync("ACTION_GET_LOGS");
        selectVehicle("TX-1002");

        UnidentifiedLogsActivity activity = Robolectric.buildActivity(UnidentifiedLogsActivity.class).setup().get();
        LinearLayout rows = activity.binding.logsContainer;
        assertEquals(1, rows.getChildCount());
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.select_suggested_log)).setChecked(true);
        activity.binding.primaryButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.editTextStore)).setText("I was driving");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> server.acceptedBy.containsKey(oldId));
        TestServer.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);

        assertEquals("Dana Driver", server.acceptedBy.get(oldId));
        Realm realm = Realm.getDefaultInstance();
        Event accepted = realm.where(Event.class).equalTo("startTime", start).equalTo("eventType", 13).findFirst();
        assertNotNull(accepted);
        assertTrue(accepted.getIdEvent() != oldId && accepted.getIdEvent() != 0L);
        LogBase log = realm.where(LogBase.class).equalTo("idLog", accepted.getIdLog()).findFirst();
        assertNotNull(log);
        assertTrue(log.getEvents().contains(accepted));
        realm.close();
    }

    @Test
    public void aMaintenanceMessageIsListedAndOpens() {
        long now = System.currentTimeMillis();
        server.addMaintenanceMessage("Server update", "The service pauses at 2 AM.", now - 3600_000L, now + 3600_000L);
        sync("ACTION_GET_MAINTENANCE_MESSAGES");

        MaintenanceMessageActivity list = Robolectric.buildActivity(MaintenanceMessageActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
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
}
