/*
 * Robolectric tests that walk a driver through vehicle inspection reports (DVIRs) against the stub
 * server that TestServer hands out. Before each test, loggedInWithVehicle logs in, picks a truck
 * and syncs logs; it also sets the static prefs and vehiclesScreen, which the helpers and tests
 * read later. The helpers next, find and fragment locate the screen, view or fragment to act on.
 * pickDefects and sign run a result-returning screen and pass its result back to the DVIR form
 * through receiveResult, just as the system would. The first test creates, lists, edits and
 * deletes reports; the second edits a server-seeded corrected report without visiting the
 * Signature tab.
 */
package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.driver.DriverSettingsStore;
import app.event.Dvir;
import app.event.LogBase;
import com.braneto.gooddealgps.R;
import com.braneto.gooddealgps.TestServer;
import com.google.gson.JsonObject;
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

/** Vehicle inspection reports: new pre-trip DVIR with defects and signature, the log's DVIR list, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class DvirJobTest {

    /**
     * Fetched once per class and shared by every test; this file reads and changes its logs only
     * while holding its monitor.
     */
    static EldStubServer server;
    /**
     * Static so the static helpers can read it; rebuilt after each login, so it always belongs to
     * the current test's session.
     */
    static DriverSettingsStore prefs;
    /**
     * Kept so editWithoutSignatureTab can destroy the vehicles screen and leave no screen open.
     */
    static org.robolectric.android.controller.ActivityController<VehiclesActivity> vehiclesScreen;

    @BeforeClass
    public static void server() {
        server = TestServer.get();
    }

    @Before
    public void driverWithVehicle() {
        // Every test starts logged in, with TX-1001 chosen and today's log in Realm.
        loggedInWithVehicle();
    }

    @After
    public void reset() throws Exception {
        TestServer.reset();
    }

    // ------------------------------------------------------------------ shared steps of the jobs

    /** Login screen, then the vehicles screen: the driver picks TX-1001 and the logs are synced. */
    static void loggedInWithVehicle() {
        TestServer.logIn("driver@example.com", "driver123");
        prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());

        vehiclesScreen = Robolectric.buildActivity(VehiclesActivity.class).setup();
        VehiclesActivity vehicles = vehiclesScreen.get();
        ListView list = (ListView) vehicles.binding.vehicleListView;
        // The adapter fills only after the server answers, so the test polls until all three
        // trucks of the stub driver are listed.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is taken as TX-1001; the click opens a confirmation dialog, and its positive
        // button confirms the choice.
        shadowOf(list).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The vehicle id is set asynchronously, so the test polls until it becomes non-zero.
        TestServer.waitFor(() -> prefs.getCurrentVehicleId() != 0L);
        assertTrue(prefs.getCurrentVehicleId() != 0L);
        // todayLog depends on this sync; without it the query below would find no log.
        TestServer.work("ACTION_GET_LOGS");
    }

    static LogBase todayLog(Realm realm) {
        // Sorts the driver's logs by date, newest first, and takes the first one; this is today's
        // log only if the sync has stored it.
        return realm.where(LogBase.class).equalTo("userId", prefs.getDriverUserId()).findAll().sort("date", io.realm.Sort.DESCENDING).get(0);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the next started intent, so a second call returns the activity started after
        // this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Builds the target with the same intent, so its extras (log id, DVIR id, flags) arrive as
        // the real launch would deliver them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, pre-order search; the root itself can match, and the first match wins;
        // returns null when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        // Only fragments attached directly to the activity's manager are searched; a missing
        // fragment fails the test instead of returning null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The defects screen opened for a result from the DVIR screen: tick the rows, comment the first, confirm; the result goes back. */
    static void pickDefects(NewOrEditDVIRActivity dvir, Class<? extends Activity> screen, String comment, int... rows) {
        // The intent that the caller's button click started for a result; it must be consumed
        // before any other screen starts.
        Intent started = shadowOf(dvir).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity defects = Robolectric.buildActivity(screen, started).setup().get();
        RecyclerView list = find(defects.getWindow().getDecorView(), RecyclerView.class);
        for (int row : rows) {
            list.scrollToPosition(row);
            // Scrolling lays out rows only after the main looper runs; without idle(),
            // findViewHolderForAdapterPosition can return null for off-screen rows.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View item = list.findViewHolderForAdapterPosition(row).itemView;
            item.findViewById(R.id.defect_check_box).performClick();
            // Only the first row listed gets the comment: with rows 0 and 2, row 0 gets it and row
            // 2 is only ticked.
            if (row == rows[0]) ((android.widget.EditText) item.findViewById(R.id.defect_comment_edit)).setText(comment);
        }
        defects.onOptionsItemSelected(new RoboMenuItem(R.id.action_checkmark));
        assertTrue(defects.isFinishing());
        // Hands the finished screen's result code and data to the DVIR form's onActivityResult,
        // which is how the form learns the ticked defects.
        shadowOf(dvir).receiveResult(started, shadowOf(defects).getResultCode(), shadowOf(defects).getResultIntent());
    }

    /** The driver's sign button, a stroke on the signature pad, save: the signature goes back to the DVIR screen. */
    static void sign(NewOrEditDVIRActivity dvir) {
        // The sign button lives in DvirSignFragment; a click on it starts SignDVIRActivity for a
        // result.
        fragment(dvir, app.belrovan.DvirSignFragment.class).requireView().findViewById(R.id.driverSignButton).performClick();
        Intent started = shadowOf(dvir).getNextStartedActivityForResult().intent;
        SignDVIRActivity pad = Robolectric.buildActivity(SignDVIRActivity.class, started).setup().get();
        View view = pad.binding.dividerView;
        long t = SystemClock.uptimeMillis();
        // Down, two moves and up, 50 ms apart, draw one stroke, so the saved signature is
        // non-empty, as the server check below expects.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 140, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 140, 30, 0));
        pad.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // The pad's saved result goes back to the form just like a defects result.
        shadowOf(dvir).receiveResult(started, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
    }

    static JsonObject serverDvir(long dvirId) {
        synchronized (server) {
            // Searches the logs of every user; the deep copy is a snapshot taken under the lock.
            // The method returns null once the report is deleted.
            for (EldStubServer.Log l : server.logs.values()) for (JsonObject d : l.dvirs) if (d.get("dvirId").getAsLong() == dvirId) return d.deepCopy();
        }
        return null;
    }

    // ------------------------------------------------------------------ the job

    @Test
    public void preTripDvirWithDefectsIsSignedListedEditedAndDeleted() {
        TestServer.work("ACTION_GET_VEHICLES");
        Realm realm = Realm.getDefaultInstance();
        // This id is also the key of the same log in server.logs; the sync has already given both
        // sides the same id.
        long logId = todayLog(realm).getIdLog();

        // Home screen: the DVIR button opens a new report for today's log.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.belrovan.LogsFragment logs = fragment(main, app.belrovan.LogsFragment.class);
        logs.getBinding().dvirButton.performClick();
        NewOrEditDVIRActivity dvir = next(main, NewOrEditDVIRActivity.class);
        // A report started from the home screen's DVIR button opens in new mode.
        assertTrue(dvir.isNewDvir);

        // General page: pre-trip, location and odometer typed in.
        app.belrovan.NewOrEditDVIRGeneralFragment general = fragment(dvir, app.belrovan.NewOrEditDVIRGeneralFragment.class);
        View g = general.requireView();
        // rbNo is checked by default; the server's type 0 asserted below matches this untouched
        // choice.
        assertTrue(((android.widget.RadioButton) g.findViewById(R.id.rbNo)).isChecked());
        ((android.widget.EditText) g.findViewById(R.id.mechanicNameEdit)).setText("Dallas, TX");
        ((android.widget.EditText) g.findViewById(R.id.mileageEdit)).setText("120500");

        // Vehicle page: the truck, two vehicle defects and one trailer defect.
        app.belrovan.DefectsFragment defects = fragment(dvir, app.belrovan.DefectsFragment.class);
        android.widget.Spinner spinner = defects.getBinding().vehicleSpinner;
        for (int i = 0; i < spinner.getCount(); i++) {
            // Finds TX-1001 by plate rather than by position; idling the looper then lets the
            // spinner's selection listener run.
            if ("TX-1001".equals(((app.event.Vehicle) spinner.getItemAtPosition(i)).getPlateNumber())) spinner.setSelection(i);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        defects.getBinding().vehicleDefectsButton.performClick();
        // Vehicle rows 0 and 2, with "leaks" on row 0; the list below shows them as "Air
        // compressor\nBattery\n", each name ending in a newline.
        pickDefects(dvir, VehicleDefectsActivity.class, "leaks", 0, 2);
        defects.getBinding().trailerDefectsButton.performClick();
        // Trailer row 1, which the server stores as "Brakes" with the comment "worn".
        pickDefects(dvir, TrailerDefectsActivity.class, "worn", 1);
        assertEquals("Air compressor\nBattery\n", defects.getBinding().vehicleDefectsList.getText().toString());

        // Signatures page, then OK: the report goes to the server and into the log.
        sign(dvir);
        dvir.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        // OK sends the report, and the form finishes only after that completes, so the test waits
        // for it.
        TestServer.waitFor(dvir::isFinishing);
        assertTrue(dvir.isFinishing());
        // At this point the only DVIR in Realm is the one just saved.
        Dvir saved = realm.where(Dvir.class).findAll().get(0);
        JsonObject onServer = serverDvir(saved.getDvirId());
        assertNotNull(onServer);
        assertEquals(0, onServer.get("type").getAsInt());
        assertEquals("Dallas, TX", onServer.get("textLoc").getAsString());
        assertEquals(2, onServer.getAsJsonArray("vehicleDefects").size());
        assertEquals("leaks", onServer.getAsJsonArray("vehicleDefects").get(0).getAsJsonObject().get("comment").getAsString());
        assertEquals("Brakes", onServer.getAsJsonArray("trailersDefects").get(0).getAsJsonObject().get("name").getAsString());
        assertFalse(onServer.get("signatureDriver").getAsString().isEmpty());
        assertEquals(1, todayLog(realm).getDvirListOrNew().size());
        // The log's DVIR flag is true after a successful send.
        assertTrue(todayLog(realm).getSyncDvir());

        // A post-trip report made on another device comes in with the next sync of the logs.
        JsonObject other = serverDvirFrom(server.logs.get(logId).dvirs.get(0));
        synchronized (server) {
            other.addProperty("dvirId", saved.getDvirId() + 500);
            other.addProperty("type", 1);
            server.logs.get(logId).dvirs.add(other);
        }
        // The next log sync copies the added report into Realm.
        TestServer.work("ACTION_GET_LOGS");

        // The log's DVIR tab lists both.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment(main, app.belrovan.LogsFragment.class).getBinding().logSettingsRow.performClick();
        LogDetailsActivity details = next(main, LogDetailsActivity.class);
        ((androidx.viewpager.widget.ViewPager) details.findViewById(R.id.view_pager)).setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        app.belrovan.DvirListFragment list = fragment(details, app.belrovan.DvirListFragment.class);
        android.widget.LinearLayout rows = (android.widget.LinearLayout) list.getBinding().dividerView;
        // Rows follow the log's order: the report made here, then the added post-trip one.
        assertEquals(2, rows.getChildCount());
        assertEquals("Pre-trip DVIR", text(rows.getChildAt(0), R.id.dvirTypeTextView));
        assertEquals("Air compressor\nBattery\n", text(rows.getChildAt(0), R.id.driverDefectsTextView));
        assertEquals("Post-trip DVIR", text(rows.getChildAt(1), R.id.dvirTypeTextView));

        // Edit the first: the form comes back filled in; a new location is saved.
        rows.getChildAt(0).findViewById(R.id.editButton).performClick();
        dvir = next(details, NewOrEditDVIRActivity.class);
        // Opened from the list's edit button, the form is in edit mode and loads the stored
        // values.
        assertFalse(dvir.isNewDvir);
        g = fragment(dvir, app.belrovan.NewOrEditDVIRGeneralFragment.class).requireView();
        assertEquals("Dallas, TX", ((android.widget.EditText) g.findViewById(R.id.mechanicNameEdit)).getText().toString());
        assertEquals("Air compressor\nBattery\n", fragment(dvir, app.belrovan.DefectsFragment.class).getBinding().vehicleDefectsList.getText().toString());
        ((android.widget.EditText) g.findViewById(R.id.mechanicNameEdit)).setText("Fort Worth, TX");
        dvir.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        TestServer.waitFor(dvir::isFinishing);
        onServer = serverDvir(saved.getDvirId());
        assertEquals("Fort Worth, TX", onServer.get("textLoc").getAsString());
        // Editing the location keeps the defects: Battery is still the second vehicle defect.
        assertEquals("Battery", onServer.getAsJsonArray("vehicleDefects").get(1).getAsJsonObject().get("name").getAsString());
        // The same edit is also written to Realm, not only sent to the server.
        assertEquals("Fort Worth, TX", realm.where(Dvir.class).equalTo("dvirId", saved.getDvirId()).findFirst().getTextLocation());

        // Delete the other, after the confirmation.
        rows.getChildAt(1).findViewById(R.id.menuIconImageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> rows.getChildCount() == 1);
        assertEquals(1, rows.getChildCount());
        // The report made here survives, so this assertion shows that only the chosen row was
        // deleted.
        assertEquals(null, serverDvir(saved.getDvirId() + 500));
        assertNotNull(serverDvir(saved.getDvirId()));
        assertEquals(1, realm.where(Dvir.class).findAll().size());
    }

    /**
     * Editing a DVIR whose defects were corrected, without opening the Signature tab, keeps the flag; with every
     * screen closed, the log opens again and lists it with its defect.
     */
    @Test
    public void editedDvirKeepsItsCorrectedFlagWithoutTheSignatureTab() {
        TestServer.work("ACTION_GET_VEHICLES");
        Realm realm = Realm.getDefaultInstance();
        long logId = todayLog(realm).getIdLog();
        realm.close();
        // Seeds report 9029 straight into the server log, already corrected, signed and carrying
        // one defect, before the sync in editWithoutSignatureTab.
        JsonObject stored = new JsonObject();
        synchronized (server) {
            stored.addProperty("dvirId", 9029L);
            stored.addProperty("idVehicle", prefs.getCurrentVehicleId());
            stored.addProperty("time", System.currentTimeMillis());
            stored.addProperty("carrierName", "Demo Trucking LLC");
            stored.addProperty("textLoc", "Dallas, TX");
            stored.addProperty("odometer", 120500);
            stored.addProperty("defectsCorrected", true);
            stored.addProperty("signatureDriver", "signed");
            com.google.gson.JsonArray defects = new com.google.gson.JsonArray();
            JsonObject battery = new JsonObject();
            battery.addProperty("name", "Battery");
            battery.addProperty("comment", "weak");
            defects.add(battery);
            stored.add("vehicleDefects", defects);
            server.logs.get(logId).dvirs.add(stored);
        }
        // The seeded report is removed even when the edit fails, since the server is shared across
        // tests.
        try {
            editWithoutSignatureTab(logId);
        } finally {
            synchronized (server) {
                server.logs.get(logId).dvirs.removeIf(d -> d.get("dvirId").getAsLong() == 9029L);
            }
        }
    }

    private static void editWithoutSignatureTab(long logId) {
        // Pulls report 9029 into Realm so the form can load it by id.
        TestServer.work("ACTION_GET_LOGS");
        vehiclesScreen.pause().stop().destroy(); // the driver left it: no screen holds the database open
        // Opens the form by itself, the way the list's edit button would, with edit mode, the DVIR
        // id and the log id as extras.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NewOrEditDVIRActivity.class)
                .putExtra("com.braneto.gooddeal.gps.NEW_DVIR", false).putExtra("com.braneto.gooddeal.gps.DVIR_ID", 9029L)
                .putExtra("com.braneto.gooddeal.gps.LOG_ID", logId);
        org.robolectric.android.controller.ActivityController<NewOrEditDVIRActivity> form =
                Robolectric.buildActivity(NewOrEditDVIRActivity.class, edit).setup();
        NewOrEditDVIRActivity dvir = form.get();
        // Saves at once, without opening the Signature tab, so the flag must come from the loaded
        // report.
        dvir.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ok));
        TestServer.waitFor(dvir::isFinishing);
        assertTrue(dvir.isFinishing());
        // The corrected flag sent to the server is still true after the edit.
        assertTrue(serverDvir(9029L).get("defectsCorrected").getAsBoolean());
        // Now neither the vehicles screen nor the form is open.
        form.pause().stop().destroy();

        // Today's log opened again: its DVIR tab lists the edited report, read through a new Realm instance.
        Intent log = new Intent(RuntimeEnvironment.getApplication(), LogDetailsActivity.class)
                .putExtra("com.braneto.gooddeal.gps.LOG_ID", logId).putExtra("com.braneto.gooddeal.gps.TODAY_LOG", true);
        // TODAY_LOG marks the opened log as today's.
        LogDetailsActivity details = Robolectric.buildActivity(LogDetailsActivity.class, log).setup().get();
        ((androidx.viewpager.widget.ViewPager) details.findViewById(R.id.view_pager)).setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.LinearLayout rows = (android.widget.LinearLayout) fragment(details, app.belrovan.DvirListFragment.class).getBinding().dividerView;
        // The seeded report was added last to the server log, so the test takes the last row as
        // the edited report.
        View edited = rows.getChildAt(rows.getChildCount() - 1);
        // As with the defect lists above, each defect name ends in a newline.
        assertEquals("Battery\n", text(edited, R.id.driverDefectsTextView));
        assertEquals("Defects corrected", text(edited, R.id.statusTextView));
    }

    static String text(View row, int id) {
        // Reads a row's text view by id as a String.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    static JsonObject serverDvirFrom(JsonObject d) {
        synchronized (server) {
            // The copy is made under the lock and is separate from the server's object, so
            // changing the copy leaves the original report as it was.
            return d.deepCopy();
        }
    }
}
