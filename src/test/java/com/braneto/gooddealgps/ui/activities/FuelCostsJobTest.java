/*
 * Exercises the driver's fuel costs end to end under Robolectric against a shared in-process
 * server. Before each test, the driver's server-side costs are set aside and replaced by twenty
 * known ones. The driver then logs in and picks a truck, and the resulting log sync copies those
 * costs into Realm. Tests drive the list fragment and the detail and add/edit screens, then
 * compare the server's JSON (serverFuel) with the Realm copy (storedFuel). After each test the
 * set-aside list is put back and TestServer.reset runs. All reads and writes of the server's lists
 * lock the server object.
 */
package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.belrovan.FuelCostsFragment;
import com.braneto.gooddealgps.R;
import com.braneto.gooddealgps.TestServer;
import com.google.gson.JsonObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.EldStubServer;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import app.event.StoredItem;
import com.bumptech.glide.d_2;
import io.realm.Realm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Fuel costs: the carrier's costs page by page, one opened, edited and deleted; offline saves sent later. */
@RunWith(RobolectricTestRunner.class)
public class FuelCostsJobTest {

    /**
     * One server for the whole class, taken once in server() and shared with DvirJobTest.
     */
    static EldStubServer server;

    @BeforeClass
    public static void server() {
        // Assigns DvirJobTest's static field too, so that class's helpers used here work against
        // the same server instance.
        server = DvirJobTest.server = TestServer.get();
    }

    /** Ids of this class's costs: far above the stand-in's own counter, so no cost it makes can take one. */
    static final long ID = 7_000_000;
    /**
     * JUnit makes a new instance per test, so this list only ever holds the costs found at the
     * start of the current test.
     */
    private final java.util.List<JsonObject> before = new java.util.ArrayList<>();

    /** Twenty fuel costs of the driver on the server (ID+20 the newest), then login and a truck. */
    @Before
    public void driverWithFuelCosts() {
        // Every access to the server's lists locks the same monitor, so the list is never read or
        // changed while another block holds it.
        synchronized (server) {
            // The existing costs are copied aside before clear(); without this, reset() would have
            // nothing to restore.
            before.addAll(server.user("driver@example.com").fuelCosts);
            server.user("driver@example.com").fuelCosts.clear();
            long truck = TestServer.idOf("TX-1003");
            // With i from 1 to 20, ids run ID+1..ID+20, odometers 120001..120020 and quantities
            // 51..70, and each dateTime is 3_600_000 ms (one hour) after the last. So ID+20 is the
            // latest, and every price is 3.5, a value later tests rely on as unchanged.
            for (int i = 1; i <= 20; i++) {
                JsonObject f = new JsonObject();
                f.addProperty("idFuelCost", ID + i);
                f.addProperty("vehicleId", truck);
                f.addProperty("state", "TX");
                f.addProperty("odometer", 120000 + i);
                f.addProperty("quantity", 50f + i);
                f.addProperty("price", 3.5f);
                f.addProperty("refNumber", "R" + i);
                f.addProperty("dateTime", 1_700_000_000_000L + i * 3_600_000L);
                server.user("driver@example.com").fuelCosts.add(f);
            }
        }
        // Runs after the server holds the twenty costs, because its log sync is what copies them
        // to Realm, as its last assertion checks.
        loggedInWithVehicle();
    }

    /** The driver's fuel costs as they were before the test; a new bus, Realm and handler. */
    @After
    public void reset() throws Exception {
        synchronized (server) {
            // Clearing first drops any cost a test added or left, so the next test starts from the
            // same list.
            server.user("driver@example.com").fuelCosts.clear();
            server.user("driver@example.com").fuelCosts.addAll(before);
        }
        TestServer.reset();
    }

    /** As DvirJobTest.loggedInWithVehicle(), and the vehicles screen, which the synced logs make hand over, leaves the foreground. */
    static void loggedInWithVehicle() {
        TestServer.logIn("driver@example.com", "driver123");
        DvirJobTest.prefs = new app.driver.DriverSettingsStore(RuntimeEnvironment.getApplication());
        org.robolectric.android.controller.ActivityController<VehiclesActivity> screen = Robolectric.buildActivity(VehiclesActivity.class).setup();
        VehiclesActivity vehicles = screen.get();
        ListView list = (ListView) vehicles.binding.vehicleListView;
        // Waits until the adapter shows three vehicles, so clicking row 0 hits a real row.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button of the vehicle dialog stores the choice asynchronously, so the test
        // polls until the current vehicle id is no longer 0.
        TestServer.waitFor(() -> DvirJobTest.prefs.getCurrentVehicleId() != 0L);
        assertTrue(DvirJobTest.prefs.getCurrentVehicleId() != 0L);
        // Runs the log sync job by name; this is the step that stores the fuel costs in Realm.
        TestServer.work("ACTION_GET_LOGS");
        // The synced logs make the vehicles screen hand over (duty status or home); it leaves the foreground.
        assertTrue(shadowOf(vehicles).getNextStartedActivity() != null);
        while (shadowOf(vehicles).getNextStartedActivity() != null) ;
        // Pausing and stopping the screen takes it out of the foreground without destroying it.
        screen.pause().stop();
        assertTrue(storedFuel(ID + 20) != null);
    }

    /**
     * Opens MainActivity with the fuel cost extra, then takes the FuelCostsFragment it shows
     * through DvirJobTest.fragment.
     */
    static FuelCostsFragment fuelCostsScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_COST_FRAGMENT", 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return DvirJobTest.fragment(main, FuelCostsFragment.class);
    }

    @Test
    public void fuelCostsArePagedAndOpened() {
        // Five newer costs the carrier entered after the logs sync: only the server has them.
        synchronized (server) {
            // Adds ids ID+21..ID+25 with dateTimes later than every seeded cost, making them the
            // newest. deepCopy keeps ID+1's own object unchanged.
            for (int i = 21; i <= 25; i++) {
                JsonObject f = serverFuel(ID + 1).deepCopy();
                f.addProperty("idFuelCost", ID + i);
                f.addProperty("dateTime", 1_700_000_000_000L + i * 3_600_000L);
                server.user("driver@example.com").fuelCosts.add(f);
            }
        }
        FuelCostsFragment fragment = fuelCostsScreen();
        ListView list = (ListView) fragment.requireView().findViewById(R.id.listView0);
        // Before any refresh the list shows only the twenty costs already in Realm.
        assertEquals(20, list.getCount());
        // Tapping the title's right image starts the fetch of the first page.
        fragment.requireView().findViewById(R.id.title_rightImageView).performClick();
        // The first page (take 10 from the newest) brings the five new costs and five stored ones.
        TestServer.waitFor(() -> list.getCount() > 20);
        // The page holds ten costs, five of them already listed, so 20 + 5 = 25 rows appear and
        // not 30.
        assertEquals(25, list.getCount());
        java.util.Set<Long> ids = new java.util.HashSet<>();
        // Each list item's startTime is collected; 25 distinct values show no cost was listed
        // twice.
        for (int i = 0; i < list.getCount(); i++) ids.add(((model.TripSample) list.getItemAtPosition(i)).startTime);
        assertEquals(25, ids.size());

        // The newest cost of the page, opened from the list: the row carries the cost's id.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.logTable).performClick();
        FuelCostDetailActivity detail = DvirJobTest.next(fragment.requireActivity(), FuelCostDetailActivity.class);
        // Row 0 opened the newest cost, ID+25, which was only on the server before the fetch.
        assertEquals(ID + 25, detail.getFuelCostId());
    }

    @Test
    public void aCostAddedOnTheFuelCostsScreenReachesTheServer() {
        FuelCostsFragment fragment = fuelCostsScreen();
        shadowOf(fragment.requireActivity()).clickMenuItem(R.id.action_add);
        AddOrEditFuelCostsActivity add = DvirJobTest.next(fragment.requireActivity(), AddOrEditFuelCostsActivity.class);
        save(add, "3.7", "45", "NEW1", "131000");
        // The add screen finishes only once saving is done, so waiting on it orders the server
        // checks after the save.
        TestServer.waitFor(() -> add.isFinishing());

        JsonObject sent = null;
        synchronized (server) {
            // The server assigns the id, so the new cost is found by its reference number; if
            // several match, the last one wins.
            for (JsonObject f : server.user("driver@example.com").fuelCosts) if ("NEW1".equals(f.get("refNumber").getAsString())) sent = f;
        }
        assertNotNull(sent);
        assertEquals(3.7f, sent.get("price").getAsFloat(), 0f);
        // The Realm copy is stored under the id the server gave it.
        assertNotNull(storedFuel(sent.get("idFuelCost").getAsLong()));
    }

    /** Fills the add screen (Texas, price, quantity, reference number, odometer) and saves. */
    private static void save(AddOrEditFuelCostsActivity add, String price, String quantity, String refNumber, String odometer) {
        add.binding.stateText.performClick();
        add.binding.spinner.setSelection(42); // Texas
        // Idling the main looper runs the work posted by the spinner selection before the inputs
        // are filled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        add.binding.priceInput.setText(price);
        add.binding.quantityInput.setText(quantity);
        add.binding.refNumberInput.setText(refNumber);
        add.binding.odometerInput.setText(odometer);
        shadowOf(add).clickMenuItem(R.id.action_save);
    }

    /** The server's copy of a fuel cost, or null when it is gone. */
    static JsonObject serverFuel(long id) {
        synchronized (server) {
            // Returns the server's own object, not a copy, so later calls see later changes.
            for (JsonObject f : server.user("driver@example.com").fuelCosts)
                if (f.get("idFuelCost").getAsLong() == id) return f;
        }
        return null;
    }

    static StoredItem storedFuel(long id) {
        // Opens the default Realm instance and returns the first stored item with that idFuelCost,
        // or null if none.
        return Realm.getDefaultInstance().where(StoredItem.class).equalTo("idFuelCost", id).findFirst();
    }

    static FuelCostDetailActivity detail(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FuelCostDetailActivity.class);
        intent.putExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_COST_ID", id);
        // Builds the detail screen directly from the id extra, without passing through the list.
        return Robolectric.buildActivity(FuelCostDetailActivity.class, intent).setup().get();
    }

    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Turning on sets a connected Wi-Fi network; turning off sets no active network at all.
        if (on) shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        else shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void priceAndQuantityAreEdited() {
        FuelCostDetailActivity detail = detail(ID + 20);
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        AddOrEditFuelCostsActivity edit = DvirJobTest.next(detail, AddOrEditFuelCostsActivity.class);
        // The edit screen is prefilled with the seeded 3.5 price.
        assertEquals("3.5", edit.binding.priceInput.getText().toString());
        edit.binding.priceInput.setText("4.25");
        edit.binding.quantityInput.setText("61.5");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // The server's answer has come back when the screen's Realm copy holds the new price.
        TestServer.waitFor(() -> storedFuel(ID + 20) != null && storedFuel(ID + 20).getWeight() == 4.25f);

        assertEquals(4.25f, serverFuel(ID + 20).get("price").getAsFloat(), 0f);
        assertEquals(61.5f, serverFuel(ID + 20).get("quantity").getAsFloat(), 0f);
        // Only the edited fields change; the reference number stays R20 as seeded.
        assertEquals("R20", serverFuel(ID + 20).get("refNumber").getAsString());
        StoredItem stored = storedFuel(ID + 20);
        // As these assertions show, the stored item keeps the price in weight and the quantity in
        // rating.
        assertEquals(4.25f, stored.getWeight(), 0f);
        assertEquals(61.5f, stored.getRating(), 0f);
        // Back on the detail screen the driver sees the new values.
        FuelCostDetailActivity shown = DvirJobTest.next(edit, FuelCostDetailActivity.class);
        // The expected text is built with the same dollar format string the screen uses, so it
        // holds in any locale.
        assertEquals(String.format(shown.getString(R.string.dollar), 4.25f),
                ((TextView) shown.findViewById(R.id.priceView)).getText().toString());
    }

    @Test
    public void fuelCostIsDeleted() {
        FuelCostDetailActivity detail = detail(ID + 19);
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the Realm copy to go, which happens after the server has deleted the cost.
        TestServer.waitFor(() -> storedFuel(ID + 19) == null);

        assertEquals(null, serverFuel(ID + 19));
        assertEquals(null, storedFuel(ID + 19));
        // Twenty seeded costs minus the one deleted leaves 19.
        assertEquals(19, server.user("driver@example.com").fuelCosts.size());
        assertTrue(detail.isFinishing()); // back from the list does not return to the deleted cost
    }

    /** The truck gone from the carrier's fleet: adding or editing a cost for it says so, stays, and keeps nothing to resend. */
    @Test
    public void aCostForATruckTheServerNoLongerHasIsRefused() {
        java.util.Map<Long, EldStubServer.Vehicle> fleet;
        synchronized (server) {
            // The fleet is copied before clearing so the finally block can put every vehicle back.
            fleet = new java.util.LinkedHashMap<>(server.vehicles);
            server.vehicles.clear();
        }
        try {
            AddOrEditFuelCostsActivity add = Robolectric.buildActivity(AddOrEditFuelCostsActivity.class).setup().get();
            save(add, "3.7", "45", "GONE1", "131000");
            String notFound = add.getString(R.string.error_vehicle_not_found);
            // Waiting on either outcome keeps the wait from hanging if the screen finishes
            // instead; the asserts then require the toast.
            TestServer.waitFor(() -> notFound.equals(ShadowToast.getTextOfLatestToast()) || add.isFinishing());
            assertEquals(notFound, ShadowToast.getTextOfLatestToast());
            assertFalse(add.isFinishing());

            FuelCostDetailActivity detail = detail(ID + 20);
            shadowOf(detail).clickMenuItem(R.id.action_edit);
            AddOrEditFuelCostsActivity edit = DvirJobTest.next(detail, AddOrEditFuelCostsActivity.class);
            edit.binding.priceInput.setText("4.25");
            // Clearing the toast keeps the add screen's earlier toast from satisfying the next
            // wait.
            ShadowToast.reset();
            shadowOf(edit).clickMenuItem(R.id.action_save);
            TestServer.waitFor(() -> notFound.equals(ShadowToast.getTextOfLatestToast()) || edit.isFinishing());
            assertEquals(notFound, ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());
            // A refused edit leaves the server's price at the seeded 3.5.
            assertEquals(3.5f, serverFuel(ID + 20).get("price").getAsFloat(), 0f);
            assertTrue(d_2.E(edit) == null || d_2.E(edit).isEmpty());
        } finally {
            // Restored in finally even when an assertion fails, because the server is shared by
            // later tests.
            synchronized (server) {
                server.vehicles.putAll(fleet);
            }
        }
    }

    @Test
    public void costSavedOfflineIsSentWhenOnline() {
        // The network is turned off before the screen is built, so the save sees no connection.
        network(false);
        AddOrEditFuelCostsActivity add = Robolectric.buildActivity(AddOrEditFuelCostsActivity.class).setup().get();
        save(add, "3.9", "40", "OFF1", "130000");
        shadowOf(android.os.Looper.getMainLooper()).idle(); // kept on the device: nothing is sent

        // The server still holds exactly the 20 seeded costs.
        assertEquals(20, server.user("driver@example.com").fuelCosts.size());
        assertEquals(1, d_2.E(add).size());
        assertEquals("OFF1", d_2.E(add).get(0).getRefNumber());

        network(true);
        // With the network back, the job run by name sends the kept cost, bringing the server to
        // 21.
        TestServer.work("ACTION_SEND_UNSENT_FUEL_COSTS");
        assertEquals(21, server.user("driver@example.com").fuelCosts.size());
        JsonObject sent = null;
        for (JsonObject f : server.user("driver@example.com").fuelCosts) if ("OFF1".equals(f.get("refNumber").getAsString())) sent = f;
        assertEquals(3.9f, sent.get("price").getAsFloat(), 0f);
        assertTrue(d_2.E(add).isEmpty());
    }

    @Test
    public void emptyPriceIsRefused() {
        FuelCostDetailActivity detail = detail(ID + 18);
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        AddOrEditFuelCostsActivity edit = DvirJobTest.next(detail, AddOrEditFuelCostsActivity.class);
        edit.binding.priceInput.setText("");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Idling runs the save handling at once, so the checks below see its result without
        // waiting on the server.
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the screen's check is made at once, before any request

        assertTrue(edit.binding.priceInput.hasFocus());
        // Reads every started intent; none may open the detail screen, since a refused save must
        // not leave the edit screen.
        for (Intent i; (i = shadowOf(edit).getNextStartedActivity()) != null; )
            assertTrue(!FuelCostDetailActivity.class.getName().equals(i.getComponent().getClassName()));
        // The refused save leaves ID+18's server price at 3.5.
        assertEquals(3.5f, serverFuel(ID + 18).get("price").getAsFloat(), 0f);
        assertTrue(d_2.E(edit) == null || d_2.E(edit).isEmpty());
    }
}
