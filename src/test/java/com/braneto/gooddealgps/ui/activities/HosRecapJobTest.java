package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import activity.SyncWorkerTask;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import app.belrovan.FragmentHosRecapBinding;
import app.belrovan.HosRecapFragment;
import app.dialogs2.TimeZoneUtils;
import app.driver.DriverSettingsStore;
import app.event.Event;
import com.braneto.gooddealgps.R;
import com.braneto.gooddealgps.TestServer;
import com.braneto.gooddealgps.service.SyncDataService;
import io.realm.Realm;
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
import stubs.EldStubServer;

/** Open the HOS recap from the drawer and see the time left under the driver's cycle rule. */
@RunWith(RobolectricTestRunner.class)
public class HosRecapJobTest {

    private static EldStubServer server;
    private DriverSettingsStore prefs;

    @BeforeClass
    public static void start() {
        server = TestServer.get();
    }

    /** A new device: the driver logs in, takes the first truck, and the logs and the truck's data are synced (as DutyStatusJobTest). */
    @Before
    public void driverWithVehicle() {
        synchronized (server) {
            EldStubServer.User driver = server.user("driver@example.com");
            driver.token = "";
            for (EldStubServer.Vehicle v : server.vehicles.values()) v.heldBy = null;
            server.logs.values().removeIf(l -> l.userId.equals(driver.userId));
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.binding.emailInput.setText("driver@example.com");
        login.binding.passwordInput.setText("driver123");
        login.binding.loginButton.performClick();
        prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
        TestServer.waitFor(() -> !prefs.getDriverToken().isEmpty());
        VehiclesActivity vehicles = Robolectric.buildActivity(VehiclesActivity.class).setup().get();
        ListView list = vehicles.binding.vehicleListView;
        TestServer.waitFor(() -> vehicles.getVehicleAdapter().getCount() > 0);
        list.performItemClick(vehicles.getVehicleAdapter().getView(0, null, list), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> prefs.getCurrentVehicleId() != 0L);
        sync("ACTION_GET_LOGS");
        sync("ACTION_GET_CURRENT_DATA");
    }

    @After
    public void reset() throws Exception {
        TestServer.reset();
    }

    private void sync(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncDataService.class);
        intent.setAction("com.braneto.gooddeal.gps." + action);
        intent.putExtra("com.braneto.gooddeal.gps.EXTRA_CURRENT_VEHICLE_ID", prefs.getCurrentVehicleId());
        new SyncWorkerTask(Robolectric.buildService(SyncDataService.class).create().get()).handleWork(intent);
        TestServer.waitFor(() -> false);
    }

    @Test
    public void afterGoingOffDutyTheRecapShowsTheRuleLimitsAndTheShiftResetTimer() {
        UpdateCurrentDutyStatusActivity update = Robolectric.buildActivity(UpdateCurrentDutyStatusActivity.class).setup().get();
        for (Button button : new Button[] {update.binding.btnOff, update.binding.btnSB, update.binding.btnOn, update.binding.btnDriving}) {
            if ("OFF".contentEquals(button.getText())) button.performClick();
        }
        update.binding.currentLocationEditText.setText("Waco, TX");
        update.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemApply));
        TestServer.waitFor(() -> false);
        assertEquals(11, prefs.getDriverEventType());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.binding.navigationView.getMenu().performIdentifierAction(R.id.drawer_hos_recap, 0);
        TestServer.waitFor(() -> false);
        HosRecapFragment recap = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HosRecapFragment) recap = (HosRecapFragment) f;
        }
        assertTrue("HOS recap not shown", recap != null);
        assertEquals(main.getString(R.string.hos_recap), main.getSupportActionBar().getTitle().toString());
        FragmentHosRecapBinding b = recap.getBinding();
        // the demo driver's rule: 60 h / 7 days, 11 h driving, 14 h shift; 10 h off duty resets the shift
        assertEquals(TimeZoneUtils.INSTANCE.formatMinutes(11 * 60), b.driveText.getText().toString());
        assertEquals(TimeZoneUtils.INSTANCE.formatMinutes(14 * 60), b.shiftText.getText().toString());
        assertEquals(TimeZoneUtils.INSTANCE.formatMinutes(60 * 60), b.cycleText.getText().toString());
        assertEquals(View.VISIBLE, b.cycleTimerRow.getVisibility());
        assertEquals(TimeZoneUtils.INSTANCE.formatSeconds(600 * 60L), b.cycleTimerText.getText().toString());
        assertEquals(View.GONE, b.restartTimerRow.getVisibility()); // the restart has not begun to count

        // Half an hour into the rest both timers count down; the demo driver's restart (1) is 34 h.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Event off = realm.where(Event.class).equalTo("endTime", 0L).findFirst();
        off.setStartTime(off.getStartTime() - 30 * 60000L);
        realm.commitTransaction();
        long rested = (System.currentTimeMillis() - off.getStartTime()) / 60000L;
        realm.close();
        recap.onTimerTick();
        assertEquals(TimeZoneUtils.INSTANCE.formatSeconds((600 - rested) * 60L), b.cycleTimerText.getText().toString());
        assertEquals(View.VISIBLE, b.restartTimerRow.getVisibility());
        assertEquals(TimeZoneUtils.INSTANCE.formatSeconds((34 * 60 + 1 - rested) * 60L), b.restartTimerText.getText().toString());
    }
}
