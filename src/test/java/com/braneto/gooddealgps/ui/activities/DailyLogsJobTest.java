/*
 * Exercises the daily-log screens under Robolectric against a stub server that other test classes
 * also use. Before each test a dedicated driver logs in, today's log is given events if none of
 * the driver's logs has any, and the logs are pulled into Realm. Each test then opens an activity
 * through an intent built from the EXTRA-prefixed keys and checks three things: what the screen
 * shows, what the server's log holds and what Realm holds. Events a test adds are tracked in
 * `added` and removed after it, and settings changes are put back by restoringSettings, so later
 * tests see the seeded days.
 */
package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import app.belrovan.LogDetailFragment;
import app.belrovan.LogDetailsFragment;
import app.driver.DriverSettingsStore;
import app.event.LogBase;
import com.braneto.gooddealgps.TestServer;
import io.realm.Realm;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.EldStubServer;

/** Daily logs: view, form, certify, settings, inspection mode, sending logs. */
@RunWith(RobolectricTestRunner.class)
public class DailyLogsJobTest {

    /**
     * Prefix for every intent extra key and for the DAYS_BEFORE_TODAY fragment argument read in
     * dailyLog, so a key must match the prefix the activities read exactly, trailing dot included.
     */
    private static final String EXTRA = "com.braneto.gooddeal.gps.";
    /** The class's own driver: other classes change the demo driver's logs on the shared server. */
    private static final String EMAIL = "daily@example.com";
    private DriverSettingsStore prefs;
    /**
     * Looked up by EMAIL after login and used as the key into the server's logs, by both the tests
     * and reset.
     */
    private EldStubServer.User driver;

    /**
     * Runs once per class and adds the driver only when the server has no user with that email, so
     * the server keeps a single account for it however many times the class runs against it.
     */
    @BeforeClass
    public static void server() {
        if (TestServer.get().user(EMAIL) == null)
            TestServer.get().addUser(1234567, EMAIL, "daily123", "DRV-DAILY", "Dale", "Daily", true);
    }

    /** Events a test added to the server's logs: taken out after it, the other tests see the seeded days. */
    private final List<com.google.gson.JsonObject> added = new java.util.ArrayList<>();

    /**
     * Undoes the events this test added before the server is reset. JUnit makes a new instance for
     * each test, so `added` only holds this test's events, and it is empty unless seedYesterday
     * ran.
     */
    @After
    public void reset() throws Exception {
        // The lock on the server object guards the event lists while they are changed; the other
        // blocks that touch server state take the same lock.
        synchronized (TestServer.get()) {
            // removeAll compares by equals, so it relies on the objects in `added` being equal to
            // the ones stored in the log's event list.
            for (EldStubServer.Log l : TestServer.get().logsOf(driver.userId)) l.events.removeAll(added);
        }
        TestServer.reset();
    }

    /** Logs in through the login screen, records an off-duty and an on-duty event today, and syncs the logs. */
    @Before
    public void loginAndSync() throws Exception {
        // Login has to come first, because the prefs read below return the token and user id that
        // this login stored.
        TestServer.logIn(EMAIL, "daily123");
        prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
        driver = TestServer.get().user(EMAIL);
        // Today's midnight, taken once so both events share the same base: off duty from midnight
        // for an hour, then on duty for two more.
        long midnight = TestServer.midnight();
        // The events are posted only when every one of the driver's logs is empty, so a later test
        // reuses them instead of adding a second copy of the same events to today.
        if (TestServer.get().logsOf(driver.userId).stream().noneMatch(l -> !l.events.isEmpty()))
            post("eldChangeEvents", "{\"token\":\"" + prefs.getDriverToken() + "\",\"userId\":\"" + prefs.getDriverUserId()
                + "\",\"offLine\":false,\"events\":[" + event(11, midnight, midnight + 3600_000L) + ","
                + event(14, midnight + 3600_000L, midnight + 3 * 3600_000L) + "]}");
        // Runs the server's ACTION_GET_LOGS work, after which the tests read the logs from Realm;
        // it must come after the post so the new events are included.
        TestServer.work("ACTION_GET_LOGS");
    }

    /**
     * Builds one event as a JSON string; idEvent is 0 and the start and end times are epoch
     * milliseconds.
     */
    private static String event(int type, long start, long end) {
        // Duration is in whole minutes by integer division. For an event from midnight to midnight
        // + 3,600,000 ms it gives 60, and for the two-hour event it gives 120.
        return "{\"idEvent\":0,\"eventType\":" + type + ",\"statusCode\":1,\"startTime\":" + start + ",\"endTime\":" + end
                + ",\"duration\":" + (end - start) / 60000 + ",\"originCode\":1,\"textLoc\":\"Dallas, TX\"}";
    }

    /**
     * Sends a JSON body as a POST to baseUrl + "api/" + endpoint and fails the test on any status
     * other than 200.
     */
    private static void post(String endpoint, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().baseUrl() + "api/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        // The body is written and the stream closed before getResponseCode, which is what waits
        // for and reads the server's reply.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The driver's synced logs, newest first. */
    private static List<EldStubServer.Log> serverLogs(EldStubServer.User u) {
        // Reversing the list is what makes index 0 today's log and index 1 the day before, as
        // every test that uses get(0) and get(1) assumes.
        List<EldStubServer.Log> logs = TestServer.get().logsOf(u.userId);
        java.util.Collections.reverse(logs);
        return logs;
    }

    /**
     * Returns the first Realm log with that idLog, or null when the sync has not stored one.
     */
    private static LogBase realmLog(long idLog) {
        return Realm.getDefaultInstance().where(LogBase.class).equalTo("idLog", idLog).findFirst();
    }

    /**
     * Opens the log screen through its full lifecycle with setup(). The today flag and the DATE
     * text come from the caller, and RE_CERTIFY is always false.
     */
    private static LogDetailsActivity openLog(long idLog, boolean today) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogDetailsActivity.class)
                .putExtra(EXTRA + "LOG_ID", idLog).putExtra(EXTRA + "TODAY_LOG", today)
                .putExtra(EXTRA + "RE_CERTIFY", false).putExtra(EXTRA + "DATE", "Today");
        // setup() runs create, start and resume, so the pager and its fragments exist when the
        // caller looks for them.
        return Robolectric.buildActivity(LogDetailsActivity.class, intent).setup().get();
    }

    /**
     * Picks the tab whose fragment class is asked for and returns that fragment. The tab index is
     * the class's position in this list, so the list must follow the pager's tab order.
     */
    private static <T> T fragment(LogDetailsActivity activity, Class<T> type) {
        androidx.viewpager.widget.ViewPager pager = pager(activity.getWindow().getDecorView());
        java.util.List<Class<?>> tabs = java.util.Arrays.asList(LogDetailsFragment.class, LogDetailFragment.class,
                app.belrovan.SignatureFragment.class, app.belrovan.DvirListFragment.class);
        // A type outside the list gives indexOf -1, and then the loop below can only find the
        // fragment if it was already created.
        pager.setCurrentItem(tabs.indexOf(type)); // the tab the user picks is the one resumed
        // Idling the main looper runs the pending fragment transactions, so the chosen page's
        // fragment is added and resumed before the search.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // Reached when no added fragment has the asked class.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Depth-first search of the view tree that returns the first ViewPager met, or null when the
     * tree holds none.
     */
    private static androidx.viewpager.widget.ViewPager pager(View view) {
        if (view instanceof androidx.viewpager.widget.ViewPager) return (androidx.viewpager.widget.ViewPager) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                androidx.viewpager.widget.ViewPager p = pager(((android.view.ViewGroup) view).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    @Test
    public void todayAndPastLogShowChartEventsAndForm() {
        List<EldStubServer.Log> logs = serverLogs(driver);
        // Index 0 is today after serverLogs reverses the list.
        long today = logs.get(0).idLog;
        assertNotNull(realmLog(today));
        // The event count in Realm must equal the server's, which shows the sync stored every
        // event of today.
        assertEquals(logs.get(0).events.size(), realmLog(today).getEvents().size());

        LogDetailsActivity activity = openLog(today, true);
        LogDetailsFragment details = fragment(activity, LogDetailsFragment.class);
        // The day chart needs at least one data set drawn from today's events.
        assertTrue(details.getBinding().chartDay.getData().getDataSetCount() > 0);
        // The event list shows the latest duty status (the fragment drops the first one, see the report).
        assertTrue(details.getBinding().listView.getAdapter().getCount() >= 1);
        // The last list item must be the on-duty event (type 14), the one loginAndSync posts
        // second.
        assertEquals(14, details.getItems().get(details.getItems().size() - 1).eventType);
        LogDetailFragment form = fragment(activity, LogDetailFragment.class);
        // The carrier name is the one the form receives for this driver.
        assertEquals("Demo Trucking LLC", form.getBinding().tvCarrier.getText().toString());

        // Index 1 is the day before; it has no events because reset takes out anything
        // seedYesterday adds, so the empty view must show.
        LogDetailsActivity past = openLog(logs.get(1).idLog, false);
        LogDetailsFragment pastDetails = fragment(past, LogDetailsFragment.class);
        assertEquals(View.VISIBLE, pastDetails.getBinding().emptyView.getVisibility());
    }

    /**
     * Returns the text of the first top snackbar found among the direct children of parent, or
     * null when there is none. Deeper layouts are not searched, so callers pass the layout the
     * snackbar is attached to.
     */
    private static String snack(android.view.ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof com.androidadvance.topsnackbar.TSnackbar.SnackbarLayout) {
                return ((com.androidadvance.topsnackbar.TSnackbar.SnackbarLayout) parent.getChildAt(i)).getMessageView().getText().toString();
            }
        }
        return null;
    }

    @Test
    public void formTrailerAndShippingDocumentAreSavedAndSent() {
        // The form edits today's log; the SELECTED extra of 1 is passed the same way in openForm.
        long today = serverLogs(driver).get(0).idLog;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditFormActivity.class)
                .putExtra(EXTRA + "LOG_ID", today).putExtra(EXTRA + "SELECTED", 1);
        org.robolectric.android.controller.ActivityController<EditFormActivity> c =
                Robolectric.buildActivity(EditFormActivity.class, intent).setup();
        EditFormActivity form = c.get();
        form.binding.trailerInput.setText("TR-77");
        form.binding.shippingDocumentInput.setText("BOL-12345");
        // The done menu item saves the form, and the activity finishes once saving is over.
        org.robolectric.Shadows.shadowOf(form).clickMenuItem(com.braneto.gooddealgps.R.id.action_bar_done);
        // Waits for the asynchronous save; the asserts below then read both the server and Realm.
        TestServer.waitFor(form::isFinishing);
        assertTrue(form.isFinishing());
        // The server's log must hold the exact typed text, for trailers and shipping documents
        // alike.
        assertEquals("TR-77", serverLogs(driver).get(0).f.get("trailers").getAsString());
        assertEquals("BOL-12345", serverLogs(driver).get(0).f.get("shippingDocuments").getAsString());
        LogBase log = realmLog(today);
        assertEquals("TR-77", log.getTrailers());
        // The Realm log is marked as form-synced, and the adverse-driving flag stays off because
        // the form never set it.
        assertTrue(log.isSyncForm());
        assertFalse(log.isUseAdverseDrivingException());

        // A freshly opened log screen shows the saved values in its form tab.
        LogDetailFragment summary = fragment(openLog(today, true), LogDetailFragment.class);
        assertEquals("TR-77", summary.getBinding().tvTrailers.getText().toString());
        assertEquals("BOL-12345", summary.getBinding().tvShippingDocuments.getText().toString());
    }

    /**
     * Opens the edit form for today's log with the same extras as
     * formTrailerAndShippingDocumentAreSavedAndSent, without saving anything.
     */
    private EditFormActivity openForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditFormActivity.class)
                .putExtra(EXTRA + "LOG_ID", serverLogs(driver).get(0).idLog).putExtra(EXTRA + "SELECTED", 1);
        return Robolectric.buildActivity(EditFormActivity.class, intent).setup().get();
    }

    /** Done on the keyboard turns the typed trailer and shipping document into chips. */
    @Test
    public void formDoneKeyAddsTrailerAndShippingDocumentChips() {
        EditFormActivity form = openForm();
        form.binding.trailerInput.setText("TR-88");
        // The Done action moves the typed text into the list and clears the field, which is why
        // the last list item is checked and the input is expected to be empty.
        form.binding.trailerInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        form.binding.shippingDocumentInput.setText("BOL-9");
        form.binding.shippingDocumentInput.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("TR-88", form.trailersList.get(form.trailersList.size() - 1));
        assertEquals("BOL-9", form.shippingDocumentsList.get(form.shippingDocumentsList.size() - 1));
        // One chip view per list entry, so the chip group's child count must equal the list size.
        assertEquals(form.trailersList.size(), form.binding.trailersChips.getChildCount());
        assertEquals("", form.binding.trailerInput.getText().toString());
    }

    /** The co-driver spinner offers the carrier's other drivers; the one picked is sent and stored on the log. */
    @Test
    public void formOffersTheCarriersOtherDriversAsCoDriver() {
        EditFormActivity form = openForm();
        android.widget.Spinner spinner = form.binding.coDriverSpinner;
        List<String> names = new java.util.ArrayList<>();
        // Collects the spinner's labels in order, so a label's index is also its spinner position
        // for setSelection.
        for (int i = 0; i < spinner.getCount(); i++) names.add(spinner.getItemAtPosition(i).toString());
        assertTrue(names.toString(), names.contains("Chris Codriver"));
        // The logged-in driver, added in server() as Dale Daily, must not be offered as their own
        // co-driver.
        assertFalse(names.toString(), names.contains("Dale Daily"));
        spinner.setSelection(names.indexOf("Chris Codriver"));
        // Trailer and shipping document are filled in before saving, as in the other form test.
        form.binding.trailerInput.setText("TR-1");
        form.binding.shippingDocumentInput.setText("BOL-1");
        org.robolectric.Shadows.shadowOf(form).clickMenuItem(com.braneto.gooddealgps.R.id.action_bar_done);
        TestServer.waitFor(form::isFinishing);
        // The server stores the chosen co-driver's id, DRV002, for Chris Codriver, and Realm
        // stores the same id.
        assertEquals("DRV002", serverLogs(driver).get(0).f.get("coDriverId").getAsString());
        assertEquals("DRV002", realmLog(serverLogs(driver).get(0).idLog).getCoDriverId());
        // Saving with a co-driver leaves the short-haul flag off in Realm.
        assertFalse(realmLog(serverLogs(driver).get(0).idLog).isShortHaulExceptionEnabled());
    }

    @Test
    public void certifyWithSignatureStoresSendsAndShowsIt() {
        long today = serverLogs(driver).get(0).idLog;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignLogActivity.class)
                .putExtra(EXTRA + "LOG_ID", today).putExtra("clear_signature", true).putExtra(EXTRA + "DATE", "Today");
        SignLogActivity sign = Robolectric.buildActivity(SignLogActivity.class, intent).setup().get();
        com.github.gcacace.signaturepad.views.SignaturePad pad = sign.binding.signaturePad;
        // The pad gets a 400 by 200 size so the touch points from (20,20) to (300,150) fall inside
        // it.
        pad.layout(0, 0, 400, 200);
        long t = android.os.SystemClock.uptimeMillis();
        // One stroke: down, two moves and up, 20 ms apart, all sharing the same down time t;
        // without the moves the pad could stay empty and the assert would fail.
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_MOVE, 300, 150, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 300, 150, 0));
        assertFalse(pad.isEmpty());
        sign.binding.submitButton.performClick();
        // Waits until the server holds a non-empty signature and the screen has finished, the two
        // results of the submit.
        TestServer.waitFor(() -> !serverLogs(driver).get(0).f.get("signature").getAsString().isEmpty() && sign.isFinishing());
        String stored = serverLogs(driver).get(0).f.get("signature").getAsString();
        assertFalse(stored.isEmpty());
        assertTrue(sign.isFinishing());
        // Realm gets the signature on its own, so it is awaited separately from the server.
        TestServer.waitFor(() -> !realmLog(today).getSignature().isEmpty());
        assertFalse(realmLog(today).getSignature().isEmpty());

        LogDetailsActivity details = openLog(today, true);
        app.belrovan.SignatureFragment shown = fragment(details, app.belrovan.SignatureFragment.class);
        // With a stored signature the signature tab shows its second view and hides the first.
        assertEquals(View.VISIBLE, ((View) shown.getBinding().secondView).getVisibility());
        assertEquals(View.GONE, ((View) shown.getBinding().firstView).getVisibility());
    }

    @Test
    public void logSettingsChangeReachesServerAndLog() {
        // The settings change is wrapped so the driver's and today's seeded settings are put back
        // even when an assert fails.
        restoringSettings(this::changeLogSettings);
    }

    /** Runs a settings change, then puts the seeded settings back: the user's (other classes log in with them) and today's log's. */
    private void restoringSettings(Runnable change) {
        // Deep copies taken before the change, so edits to the live objects cannot reach the saved
        // state.
        EldStubServer.Log today = serverLogs(driver).get(0);
        com.google.gson.JsonObject seeded = driver.settings.deepCopy(), seededLog = today.f.deepCopy();
        try {
            change.run();
        } finally {
            synchronized (TestServer.get()) {
                driver.settings = seeded;
                today.f = seededLog;
            }
        }
    }

    private void changeLogSettings() {
        long today = serverLogs(driver).get(0).idLog;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogsSettingsActivity.class)
                .putExtra(EXTRA + "LOG_ID", today);
        LogsSettingsActivity settings = Robolectric.buildActivity(LogsSettingsActivity.class, intent).setup().get();
        // Kept to prove that choosing another spinner entry really changes the cycle rule.
        int cycleBefore = settings.getCycleRule();
        settings.binding.spinnerCycleType.setSelection(1);
        // Idling lets the spinner's selection listener run before the next step reads the rule.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        settings.binding.radioDaily.performClick();
        // Clicking the daily radio button must give cargo type 2.
        assertEquals(2, settings.getCargoType());
        assertTrue(settings.getCycleRule() != cycleBefore);
        // The check menu item saves, and the activity finishes when the save is over.
        org.robolectric.Shadows.shadowOf(settings).clickMenuItem(com.braneto.gooddealgps.R.id.item_check);
        TestServer.waitFor(settings::isFinishing);
        assertTrue(settings.isFinishing());
        EldStubServer.Log server = serverLogs(driver).get(0);
        LogBase log = realmLog(today);
        // Server and Realm must agree with each other and with what the screen picked.
        assertEquals(server.f.get("cycleRule").getAsInt(), log.getCycleRule());
        assertEquals(server.f.get("cargoType").getAsInt(), log.getCargoType());
        assertEquals(settings.getCycleRule(), log.getCycleRule());
        assertEquals(settings.getCargoType(), log.getCargoType());
    }

    /**
     * A log's Info -> Edit edits the current settings (no log picked): they go onto today's log, today as the
     * driver's log time zone counts it, and stay there after the next sync.
     */
    @Test
    public void logSettingsFromALogsInfoGoOntoTodaysLogAndStayAfterTheNextSync() {
        restoringSettings(() -> {
            long today = serverLogs(driver).get(0).idLog;
            LogDetailsActivity log = openLog(today, true);
            // Info shows a dialog; its positive button starts the settings screen, whose intent is
            // taken below instead of building one by hand.
            org.robolectric.Shadows.shadowOf(log).clickMenuItem(com.braneto.gooddealgps.R.id.action_info);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Reusing the started intent means the screen gets exactly the extras the log screen
            // gave it, here without a picked log.
            Intent edit = org.robolectric.Shadows.shadowOf(log).getNextStartedActivity();
            LogsSettingsActivity settings = Robolectric.buildActivity(LogsSettingsActivity.class, edit).setup().get();
            settings.binding.spinnerCycleType.setSelection(1);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            org.robolectric.Shadows.shadowOf(settings).clickMenuItem(com.braneto.gooddealgps.R.id.item_check);
            TestServer.waitFor(settings::isFinishing);
            assertTrue(settings.isFinishing());
            // The new cycle rule lands on today's Realm log even though no log id was passed.
            assertEquals(settings.getCycleRule(), realmLog(today).getCycleRule());
            // A second sync runs, and the value must stay as set and not be replaced by what the
            // server sent back.
            TestServer.work("ACTION_GET_LOGS");
            assertEquals(settings.getCycleRule(), realmLog(today).getCycleRule());
        });
    }

    /** The log's menu turns short haul on: the server's log and Realm hold it and the log shows it; adverse driving is then refused. */
    @Test
    public void shortHaulExceptionIsSentStoredAndShownAndExcludesAdverseDriving() {
        EldStubServer.Log server = serverLogs(driver).get(0);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Enables short haul straight in Realm inside a transaction, since Realm objects may only
        // change inside one.
        realmLog(server.idLog).setShortHaulExceptionEnabled(true); // as the log settings screen stores it
        realm.commitTransaction();
        LogDetailsActivity activity = openLog(server.idLog, true);
        LogDetailsFragment details = fragment(activity, LogDetailsFragment.class);
        try {
            // The menu item only has to be visible here because short haul was enabled above.
            assertTrue(org.robolectric.Shadows.shadowOf(activity).getOptionsMenu()
                    .findItem(com.braneto.gooddealgps.R.id.change_short_haul_use).isVisible());
            org.robolectric.Shadows.shadowOf(activity).clickMenuItem(com.braneto.gooddealgps.R.id.change_short_haul_use);
            // The menu click saves asynchronously, so the test waits for Realm to record the use
            // of short haul.
            TestServer.waitFor(() -> realmLog(server.idLog).isUseShortHaulException());
            // Reads the server's flag under the server lock, as the other threads change it under
            // the same lock.
            synchronized (TestServer.get()) {
                assertTrue(server.f.get("useShortHaulException").getAsBoolean());
            }
            assertTrue(realmLog(server.idLog).isUseShortHaulException());
            assertEquals(View.VISIBLE, details.getBinding().shortHaulLayout.getVisibility());

            org.robolectric.Shadows.shadowOf(activity).clickMenuItem(com.braneto.gooddealgps.R.id.enable_adverse);
            // With short haul in use, turning on adverse driving shows the two-exceptions error
            // and leaves the adverse flag off.
            assertEquals(activity.getString(com.braneto.gooddealgps.R.string.error_using_two_exceptions),
                    org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertFalse(realmLog(server.idLog).isUseAdverseDrivingException());
        } finally {
            synchronized (TestServer.get()) {
                // Only the server's flag is reset; the Realm changes above are left as they are.
                server.f.addProperty("useShortHaulException", false);
            }
        }
    }

    @Test
    public void inspectionModePagesThroughTheDays() {
        InspectionLogsActivity inspection = Robolectric.buildActivity(InspectionLogsActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) inspection.binding.getRoot();
        // The pager opens at item 7, which dailyLog confirms is today (0 days before), so item 6
        // is the day before.
        assertEquals(7, pager.getCurrentItem());
        app.belrovan.DailyLogFragment today = dailyLog(inspection, 0);
        assertEquals(prefs.getDriverUserId(), today.getUserId());
        // The zone, the name shown last name first, the driver id and the licence state come from
        // the driver added in server().
        assertEquals("Central Standard Time", today.getTimeZone());
        assertEquals("Daily, Dale", today.getBinding().zipText.getText().toString());
        assertEquals("DRV-DAILY", today.getBinding().subtitleText.getText().toString());
        assertEquals("TX", today.getBinding().taxText.getText().toString()); // the licence state, sent as a name
        // Moving to item 6 and idling creates the day-before page, found by its days-before
        // argument.
        pager.setCurrentItem(6);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        app.belrovan.DailyLogFragment yesterday = dailyLog(inspection, 1);
        assertEquals(prefs.getDriverUserId(), yesterday.getUserId());
    }

    /**
     * Yesterday as a new user's day, on the server and synced: off duty 0-6, on duty 6-7, driving 7-10, on duty
     * 10-10:30, sleeper berth 10:30-13:30, off duty 13:30 to midnight. Returns its start.
     */
    private long seedYesterday() {
        // Yesterday's midnight; `end` is today's midnight, where the last event stops.
        long day = TestServer.midnight(1);
        long end = TestServer.midnight(), h = 3600_000L;
        // Six event codes, one per block in the comment above, in time order.
        int[] types = {11, 14, 13, 14, 12, 11};
        // Seven boundaries for six events, so event i runs from starts[i] to starts[i + 1]. The
        // halves are exact because h is even, for example 21 * h / 2 = 37,800,000 ms, which is
        // 10:30.
        long[] starts = {day, day + 6 * h, day + 7 * h, day + 10 * h, day + 21 * h / 2, day + 27 * h / 2, end};
        for (int i = 0; i < types.length; i++)
            added.add(TestServer.get().addEvent(driver.userId, types[i], starts[i], starts[i + 1], "Dallas, TX"));
        // The sync pulls the new day into Realm before any screen reads it.
        TestServer.work("ACTION_GET_LOGS");
        return day;
    }

    /** The inspection (the officer's view) opened at the page of that day. */
    private static app.belrovan.DailyLogFragment inspectionPage(int daysBefore) {
        InspectionLogsActivity inspection = Robolectric.buildActivity(InspectionLogsActivity.class).setup().get();
        ((androidx.viewpager.widget.ViewPager) inspection.binding.getRoot()).setCurrentItem(7 - daysBefore);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return dailyLog(inspection, daysBefore);
    }

    /** Inspection mode lists the day's events under the chart, once, also after paging away and back. */
    @Test
    public void inspectionModeListsTheDaysEventsUnderTheChart() {
        seedYesterday();
        app.belrovan.DailyLogFragment page = inspectionPage(1);
        // Row count before the page's view is rebuilt.
        int shown = page.getBinding().rowThree.getChildCount();
        // Paged away and back: the pager detaches the page and attaches it again, with a new view.
        page.getParentFragmentManager().beginTransaction().detach(page).commitNow();
        page.getParentFragmentManager().beginTransaction().attach(page).commitNow();
        android.widget.LinearLayout table = page.getBinding().rowThree;
        // The same count after the rebuild proves the rows are built again, not appended to the
        // old ones.
        assertEquals(shown, table.getChildCount());
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            android.widget.TextView status = table.getChildAt(i).findViewById(com.braneto.gooddealgps.R.id.dailyLogStatus);
            // Rows without a status view are skipped, such as the odometer row checked below.
            if (status != null) rows.add(status.getText().toString());
        }
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Driving (13) and sleeper berth (12) appear only on the seeded yesterday, so they show
        // that its events are listed.
        assertTrue(rows.toString(), rows.contains(app.logs.EventLogUtils.INSTANCE.getDutyStatusLabel(13, context, false)));
        assertTrue(rows.toString(), rows.contains(app.logs.EventLogUtils.INSTANCE.getDutyStatusLabel(12, context, false)));
        android.view.ViewGroup odometer = table.getChildAt(0).findViewById(com.braneto.gooddealgps.R.id.odometer_start); // the caption, then the odometer
        // The first row's odometer group holds a caption and then the odometer view, which must be
        // the row's odometerOfVehicle.
        assertEquals(odometer.getChildAt(1), table.getChildAt(0).findViewById(com.braneto.gooddealgps.R.id.odometerOfVehicle));
    }

    /** Yesterday's last event ends at the next midnight: the inspection's chart and the log's chart run to the day's end. */
    @Test
    public void chartsRunToTheDaysEndWhenTheLastEventEndsAtMidnight() {
        long day = seedYesterday();
        // Length of the seeded day in hours, for example 86,400,000 ms / 3,600,000 = 24 on a
        // 24-hour day.
        float hours = (TestServer.midnight() - day) / 3600_000f;
        // The inspection chart's x axis must end at the day's end, within 0.01 h.
        assertEquals(hours, inspectionPage(1).getBinding().chartDay.getData().getXMax(), 0.01f);
        // Index 1 is yesterday, opened as a past log; its chart must end at the same hour.
        LogDetailsFragment details = fragment(openLog(serverLogs(driver).get(1).idLog, false), LogDetailsFragment.class);
        assertEquals(hours, details.getBinding().chartDay.getData().getXMax(), 0.01f);
    }

    /**
     * Finds the inspection page whose DAYS_BEFORE_TODAY argument equals daysBefore, or fails the
     * test when no such page is added.
     */
    private static app.belrovan.DailyLogFragment dailyLog(InspectionLogsActivity activity, int daysBefore) {
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.belrovan.DailyLogFragment && ((app.belrovan.DailyLogFragment) f).requireArguments()
                    .getInt(EXTRA + "DAYS_BEFORE_TODAY") == daysBefore) return (app.belrovan.DailyLogFragment) f;
        }
        throw new AssertionError("no page " + daysBefore);
    }

    @Test
    public void sendLogsByEmailAndToTheWebService() {
        List<EldStubServer.Log> logs = serverLogs(driver);
        // Counting the outbox first makes the checks independent of mail queued by earlier tests.
        int before = TestServer.get().outbox.size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendLogsActivity.class)
                .putExtra(EXTRA + "SEND_LOGS_IDS", new long[] {logs.get(0).idLog, logs.get(1).idLog});
        SendLogsActivity send = Robolectric.buildActivity(SendLogsActivity.class, intent).setup().get();
        ((android.widget.TextView) send.findViewById(com.braneto.gooddealgps.R.id.emailInput)).setText("officer@dot.example");
        send.findViewById(com.braneto.gooddealgps.R.id.sendButton).performClick();
        // The activity's root layout, which is where its top snackbar appears.
        android.view.ViewGroup main = (android.view.ViewGroup) ((android.view.ViewGroup) send.findViewById(android.R.id.content)).getChildAt(0);
        String ok = send.getString(com.braneto.gooddealgps.R.string.successfully_send_logs);
        // Sending is asynchronous, so the test waits for the success snackbar.
        TestServer.waitFor(() -> ok.equals(snack(main)));
        assertEquals(ok, snack(main));
        // Two logs go out as one email to the typed address.
        assertEquals(before + 1, TestServer.get().outbox.size());
        assertEquals("officer@dot.example", TestServer.get().outbox.get(before).to());

        Intent eld = new Intent(RuntimeEnvironment.getApplication(), SendEldOutputFileActivity.class)
                .putExtra(EXTRA + "SEND_LOGS_IDS", new long[] {logs.get(0).idLog});
        SendEldOutputFileActivity file = Robolectric.buildActivity(SendEldOutputFileActivity.class, eld).setup().get();
        file.binding.emailEditText.setText("roadside check");
        // The second button sends to the web service; its outbox entry is addressed with a name
        // starting with "FMCSA web service".
        file.binding.secondButton.performClick();
        // Waits for both the new outbox entry and a snackbar, so both asserts below hold.
        TestServer.waitFor(() -> TestServer.get().outbox.size() == before + 2 && snack(file.binding.layoutMain) != null);
        assertEquals(before + 2, TestServer.get().outbox.size());
        assertTrue(TestServer.get().outbox.get(before + 1).to().startsWith("FMCSA web service"));
        assertNotNull(snack(file.binding.layoutMain));

        // The ELD file by e-mail goes to the address typed on the send screen.
        file.binding.emailEditText.setText("officer@dot.example");
        file.binding.firstButton.performClick();
        TestServer.waitFor(() -> TestServer.get().outbox.size() == before + 3);
        // A third outbox entry addressed to the typed email.
        assertEquals("officer@dot.example", TestServer.get().outbox.get(before + 2).to());
    }

    @Test
    public void sendingWithAnUnknownCarrierShowsTheServersError() {
        // Stores an unknown USDOT number: putInt takes the value first, then the key.
        prefs.putInt(9999999, "carrier_us_dot_number");
        int before = TestServer.get().outbox.size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendLogsActivity.class)
                .putExtra(EXTRA + "SEND_LOGS_IDS", new long[] {serverLogs(driver).get(0).idLog});
        SendLogsActivity send = Robolectric.buildActivity(SendLogsActivity.class, intent).setup().get();
        ((android.widget.TextView) send.findViewById(com.braneto.gooddealgps.R.id.emailInput)).setText("officer@dot.example");
        send.findViewById(com.braneto.gooddealgps.R.id.sendButton).performClick();
        String error = send.getString(com.braneto.gooddealgps.R.string.error_dot_number_not_found);
        // Waits for the not-found error in the snackbar on the root layout.
        TestServer.waitFor(() -> error.equals(snack((android.view.ViewGroup) ((android.view.ViewGroup) send.findViewById(android.R.id.content)).getChildAt(0))));
        assertEquals(error, snack((android.view.ViewGroup) ((android.view.ViewGroup) send.findViewById(android.R.id.content)).getChildAt(0)));
        // On the error nothing is added to the outbox.
        assertEquals(before, TestServer.get().outbox.size());
    }
}
