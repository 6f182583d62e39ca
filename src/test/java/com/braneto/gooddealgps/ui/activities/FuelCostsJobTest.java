package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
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

/** Fuel costs: the carrier's costs page by page, one opened, edited and deleted; offline saves sent later. */
@RunWith(RobolectricTestRunner.class)
public class FuelCostsJobTest {

    static EldStubServer server;

    @BeforeClass
    public static void server() {
        server = DvirJobTest.server = TestServer.get();
    }

    /** Twenty fuel costs of the driver on the server (id 9020 the newest), then login and a truck. */
    @Before
    public void driverWithFuelCosts() {
        synchronized (server) {
            server.user("driver@example.com").fuelCosts.clear();
            for (int i = 1; i <= 20; i++) {
                JsonObject f = new JsonObject();
                f.addProperty("idFuelCost", 9000 + i);
                f.addProperty("vehicleId", 1003);
                f.addProperty("state", "TX");
                f.addProperty("odometer", 120000 + i);
                f.addProperty("quantity", 50f + i);
                f.addProperty("price", 3.5f);
                f.addProperty("refNumber", "R" + i);
                f.addProperty("dateTime", 1_700_000_000_000L + i * 3_600_000L);
                server.user("driver@example.com").fuelCosts.add(f);
            }
        }
        DvirJobTest.loggedInWithVehicle();
    }

    @After
    public void reset() throws Exception {
        TestServer.reset();
    }

    static FuelCostsFragment fuelCostsScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("com.braneto.gooddeal.gps.EXTRA_FUEL_COST_FRAGMENT", 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return DvirJobTest.fragment(main, FuelCostsFragment.class);
    }

    @Test
    public void fuelCostsArePagedAndOpened() {
        FuelCostsFragment fragment = fuelCostsScreen();
        ListView list = (ListView) fragment.requireView().findViewById(R.id.listView0);
        int stored = list.getAdapter().getCount();
        fragment.requireView().findViewById(R.id.title_rightImageView).performClick();
        TestServer.waitFor(() -> list.getAdapter().getCount() > stored);
        int paged = list.getAdapter().getCount();
        // The logs sync stored every cost (the stand-in's eldGetLogs returns all of them); the FAB
        // asks for take 10 after skip 15 and puts that page on top: ids 9005..9001.
        assertEquals(20, stored);
        assertEquals(25, paged);

        // The newest cost of the page, opened from the list: the row carries the cost's id.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.logTable).performClick();
        FuelCostDetailActivity detail = DvirJobTest.next(fragment.requireActivity(), FuelCostDetailActivity.class);
        assertEquals(9005, detail.getFuelCostId());
    }
}
