package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import app.driver.DriverSettingsStore;
import app.event.Event;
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
import stubs.EldStubServer;

/** Change the duty status, drive, and see the hours-of-service timers. */
@RunWith(RobolectricTestRunner.class)
public class DutyStatusJobTest {

    private static EldStubServer server;
    private DriverSettingsStore prefs;

    @BeforeClass
    public static void start() {
        server = TestServer.get();
    }

    /** A new device: the driver logs in, picks the first truck on the vehicles screen, and the logs and the truck's data are synced. */
    @Before
    public void driverWithVehicle() {
        prefs = TestServer.driverWithTruck();
        assertTrue(prefs.getCurrentVehicleId() != 0L);
    }

    @After
    public void reset() throws Exception {
        TestServer.reset();
    }

    private static EldStubServer.User driver() {
        return server.user("driver@example.com");
    }

    /** Opens the duty-status screen, taps the button with the label, types location and remark and applies. */
    private UpdateCurrentDutyStatusActivity changeStatus(String label, String location, String remark) {
        UpdateCurrentDutyStatusActivity activity = Robolectric.buildActivity(UpdateCurrentDutyStatusActivity.class).setup().get();
        for (Button b : new Button[] {activity.binding.btnOff, activity.binding.btnSB, activity.binding.btnOn, activity.binding.btnDriving}) {
            if (label.contentEquals(b.getText())) b.performClick();
        }
        activity.binding.currentLocationEditText.setText(location);
        activity.binding.driversRemarksEditText.setText(remark);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemApply));
        TestServer.settle();
        return activity;
    }

    private static Event openEvent(Realm realm) {
        return realm.where(Event.class).equalTo("endTime", 0L).findFirst();
    }

    private JsonObject serverEvent(String note) {
        synchronized (server) {
            for (EldStubServer.Log l : server.logs.values()) {
                for (JsonObject e : l.events) {
                    if (e.has("note") && !e.get("note").isJsonNull() && note.equals(e.get("note").getAsString())) return e;
                }
            }
        }
        return null;
    }

    @Test
    public void eachStatusIsStoredWithItsSequenceNumberAndChecksumAndReachesTheServer() {
        String[][] steps = {{"OFF", "11"}, {"SB", "12"}, {"ON", "14"}, {"D", "13"}};
        int sequence = prefs.getSequenceNumber();
        for (String[] step : steps) {
            String remark = "Remark for " + step[0];
            UpdateCurrentDutyStatusActivity activity = changeStatus(step[0], "Waco, TX", remark);
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            Realm realm = Realm.getDefaultInstance();
            Event event = openEvent(realm);
            assertEquals(Integer.parseInt(step[1]), event.getEventType());
            assertEquals(remark, event.getNote());
            assertEquals("Waco, TX", event.getTextLocation());
            assertEquals(++sequence, event.getSequenceNumber());
            assertEquals(2, event.getEventDataCheckValue().length());
            assertEquals(Integer.parseInt(step[1]), prefs.getDriverEventType());
            JsonObject sent = serverEvent(remark);
            assertNotNull(step[0] + " not sent", sent);
            assertEquals(Integer.parseInt(step[1]), sent.get("eventType").getAsInt());
            assertEquals(sequence, sent.get("sequenceNumber").getAsInt());
            assertEquals(event.getEventDataCheckValue(), sent.get("eventDataCheckValue").getAsString());
            realm.close();
        }
        Realm realm = Realm.getDefaultInstance();
        assertEquals(1, realm.where(Event.class).equalTo("endTime", 0L).findAll().size());
        realm.close();
    }

    /** Apply posts the new status and then queues the unsent ones, which hold it again: the server keeps each change once, with one status open. */
    @Test
    public void eventsSentAgainAreHeldOnceWithOneStatusOpen() {
        String[] labels = {"SB", "ON", "D"};
        for (String label : labels) {
            changeStatus(label, "Waco, TX", "Again " + label);
            TestServer.workForTruck("ACTION_SEND_UNSENT_EVENTS");
        }
        int open = 0;
        java.util.Map<String, Integer> held = new java.util.HashMap<>();
        synchronized (server) {
            for (EldStubServer.Log l : server.logsOf(driver().userId)) {
                for (JsonObject e : l.events) {
                    if (e.get("note").isJsonNull()) continue;
                    held.merge(e.get("note").getAsString(), 1, Integer::sum);
                    if (e.get("endTime").getAsLong() == 0L) open++;
                }
            }
        }
        for (String label : labels) assertEquals(label, Integer.valueOf(1), held.get("Again " + label));
        assertEquals(1, open);
    }

    /** A status still open from an earlier day: the app's start carries it into today's log, and the next change leaves the server one open status. */
    @Test
    public void aStatusOpenSinceAnEarlierDayEndsOnTheServerAtTheNextChange() {
        JsonObject earlier = server.addEvent(driver().userId, 11, System.currentTimeMillis() - 25 * 3600_000L, 0, "Waco, TX");
        Robolectric.buildActivity(SyncDataActivity.class).setup(); // the app's start: the sync screen sends today's carry-over
        TestServer.workForTruck("ACTION_GET_LOGS");
        TestServer.workForTruck("ACTION_GET_LOGS"); // the next log sync brings it into the app
        changeStatus("ON", "Waco, TX", "Back to work");
        synchronized (server) {
            assertTrue(earlier.get("endTime").getAsLong() != 0L);
            assertEquals(1, server.logsOf(driver().userId).stream().flatMap(l -> l.events.stream())
                    .filter(e -> e.get("eventType").getAsInt() <= 14 && e.get("endTime").getAsLong() == 0L).count());
            assertEquals(14, server.logsOf(driver().userId).stream().flatMap(l -> l.events.stream())
                    .filter(e -> e.get("endTime").getAsLong() == 0L).findFirst().get().get("eventType").getAsInt());
        }
    }

    /** Events made on one truck stay on the server after a change to another and back: the app counts on from each truck's last sequence number. */
    @Test
    public void aTruckChangeKeepsTheEventsMadeBefore() {
        changeStatus("ON", "Waco, TX", "On 101");
        TestServer.takeTruck("TX-1003");
        changeStatus("OFF", "Waco, TX", "On 103");
        TestServer.takeTruck("TX-1001");
        changeStatus("ON", "Waco, TX", "Back on 101");
        assertNotNull(serverEvent("On 101"));
        assertNotNull(serverEvent("On 103"));
        assertTrue(serverEvent("Back on 101").get("sequenceNumber").getAsInt() > serverEvent("On 101").get("sequenceNumber").getAsInt());
    }

    /**
     * The app's number can repeat one it already sent on this truck (a log sync sets it from an unsent event; the
     * carry-over at midnight goes out with the current one): the server keeps both events.
     */
    @Test
    public void anEventThatRepeatsASequenceNumberStandsBesideTheFirst() {
        changeStatus("ON", "Waco, TX", "Loading");
        prefs.setSequenceNumber(prefs.getSequenceNumber() - 1);
        changeStatus("OFF", "Waco, TX", "Done");
        JsonObject first = serverEvent("Loading");
        assertNotNull(first);
        assertEquals(first.get("sequenceNumber"), serverEvent("Done").get("sequenceNumber"));
    }

    /** The home screen a change goes back to is the one already there (a single task), built again for the new status: driving opens the driving screen. */
    @Test
    public void aChangeGoesBackToTheOneHomeScreen() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        android.content.Intent back = shadowOf(changeStatus("D", "Waco, TX", "Leaving")).getNextStartedActivity();
        android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(back.getComponent(), 0);
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        home.newIntent(back);
        TestServer.settle();
        assertEquals(StartStopDrivingActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waiting time (off duty; the driver's log allows it, and personal conveyance) with the release box: waiting time takes the standard category back from PC; Apply keeps the waiting time with the event and releases the truck on the server and in the app. */
    @Test
    public void offDutyWithTheReleaseBoxReleasesTheTruckAndKeepsTheWaitingTime() {
        long truck = prefs.getCurrentVehicleId();
        prefs.putBoolean("driver_log_waiting_time_exception_enabled", true);
        prefs.putBoolean("driver_log_personal_conveyance", true);
        UpdateCurrentDutyStatusActivity activity = Robolectric.buildActivity(UpdateCurrentDutyStatusActivity.class).setup().get();
        activity.binding.radioLogPersonalConveyance.performClick();
        activity.binding.cbUseWaitingTime.performClick();
        assertTrue(activity.binding.radioDrivingCategoryStandard.isChecked());
        activity.binding.cbCertifyDrivingExceptions.performClick();
        activity.binding.currentLocationEditText.setText("Waco, TX");
        activity.binding.driversRemarksEditText.setText("Waiting at the well");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemApply));
        TestServer.settle();
        assertEquals(11, prefs.getDriverEventType());
        assertTrue(serverEvent("Waiting at the well").get("useWaitingTimeException").getAsBoolean());
        assertEquals(0L, prefs.getCurrentVehicleId());
        synchronized (server) {
            assertEquals(null, server.vehicles.get(truck).heldBy);
        }
    }

    /** The release is stored as the server's event in today's log, with the driver's user id and the truck's place; after the next log fetch Realm holds it once. */
    @Test
    public void theReleaseEventIsStoredWithTheTrucksPlaceAndHeldOnceAfterTheNextFetch() {
        String place = prefs.getCurrentLocation(), latitude = prefs.getCurrentLatitude(); // the truck's, cleared by the release
        UpdateCurrentDutyStatusActivity activity = Robolectric.buildActivity(UpdateCurrentDutyStatusActivity.class).setup().get();
        activity.binding.btnOn.performClick(); // off duty
        activity.binding.cbCertifyDrivingExceptions.performClick();
        activity.binding.currentLocationEditText.setText("Waco, TX");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemApply));
        Realm realm = Realm.getDefaultInstance();
        TestServer.waitFor(() -> realm.where(Event.class).equalTo("eventType", 52).findFirst() != null);
        Event release = realm.where(Event.class).equalTo("eventType", 52).findFirst();
        assertEquals(prefs.getDriverUserId(), release.getUserId());
        assertEquals(place, release.getTextLocation());
        assertEquals(latitude, release.getLatitude());
        long idEvent = release.getIdEvent();
        TestServer.work("ACTION_GET_LOGS");
        assertEquals(1, realm.where(Event.class).equalTo("idEvent", idEvent).findAll().size());
        realm.close();
    }

    @Test
    public void homeShowsTheNewStatus() {
        UpdateCurrentDutyStatusActivity activity = changeStatus("ON", "Waco, TX", "Loading");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        TestServer.settle();
        app.belrovan.LogsFragment home = null;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof app.belrovan.LogsFragment) home = (app.belrovan.LogsFragment) f;
        }
        assertNotNull(home);
        assertEquals(main.getString(R.string.on_duty_not_driving), home.getBinding().statusText.getText().toString());
        assertEquals("101", home.getBinding().vehicleText.getText().toString());
        assertEquals(1L, home.getEventCount());
    }

    /** Yard moves picked on the status screen: the server stores the driving condition, and the home screen it opens keeps it. */
    @Test
    public void aYardMoveIsSentAsTheDrivingConditionAndKept() {
        UpdateCurrentDutyStatusActivity activity = Robolectric.buildActivity(UpdateCurrentDutyStatusActivity.class).setup().get();
        try {
            activity.binding.radioLogYardMoves.performClick();
            activity.binding.currentLocationEditText.setText("Waco, TX");
            activity.binding.driversRemarksEditText.setText("Moving the trailer");
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemApply));
            // the home screen opens while the request is on its way, and gets the answer
            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            TestServer.waitFor(() -> driver().drivingCategory == 2);
            TestServer.settle();
            assertEquals(2, driver().drivingCategory);
            assertEquals("Moving the trailer", driver().drivingNote);
            assertEquals(2, prefs.getDriverSpecialDrivingCategory());
            assertNotNull(main);
        } finally {
            synchronized (server) {
                driver().drivingCategory = 0;
                driver().drivingNote = null;
            }
        }
    }

    /** The driving screen's button opens the status screen, which asks the server for the last duty status and keeps its id. */
    @Test
    public void theStatusScreenOpenedWhileDrivingGetsTheLastOnDutyEvent() {
        changeStatus("ON", "Waco, TX", "Loading");
        long idEvent = serverEvent("Loading").get("idEvent").getAsLong();
        StartStopDrivingActivity driving = Robolectric.buildActivity(StartStopDrivingActivity.class).setup().get();
        driving.binding.confirmButton.performClick();
        UpdateCurrentDutyStatusActivity status = Robolectric.buildActivity(UpdateCurrentDutyStatusActivity.class,
                shadowOf(driving).getNextStartedActivity()).setup().get();
        TestServer.waitFor(() -> status.getLastEventId() == idEvent);
        assertEquals(idEvent, status.getLastEventId());
    }

    @Test
    public void drivingModeShowsTheTimeLeft() {
        changeStatus("D", "Waco, TX", "Leaving");
        StartStopDrivingActivity driving = Robolectric.buildActivity(StartStopDrivingActivity.class).setup().get();
        // the demo driver's rule: 60 h / 7 days, 11 h driving, 14 h shift
        assertEquals(11 * 60, driving.getDrivingRemaining());
        assertEquals(14 * 60, driving.getOnDutyRemaining());
        assertEquals(60 * 60, driving.getCycleRemaining());
        assertEquals(app.dialogs2.TimeZoneUtils.INSTANCE.formatMinutes(660), driving.binding.priceText.getText().toString());
        assertEquals(driving.getString(R.string.driving_remaining_times, app.dialogs2.TimeZoneUtils.INSTANCE.formatMinutes(660), app.dialogs2.TimeZoneUtils.INSTANCE.formatMinutes(840), app.dialogs2.TimeZoneUtils.INSTANCE.formatMinutes(3600)), driving.binding.discountText.getText().toString());

        // 15 h of driving: the driving and on-duty limits are passed, shown as 00:00 and counted as exceeded.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        openEvent(realm).setStartTime(System.currentTimeMillis() - 15 * 3_600_000L);
        realm.commitTransaction();
        realm.close();
        driving.loadRemainingTimes();
        String none = app.dialogs2.TimeZoneUtils.INSTANCE.formatMinutes(0);
        assertEquals(none, driving.binding.priceText.getText().toString());
        assertEquals(driving.getString(R.string.driving_remaining_times, none, none, app.dialogs2.TimeZoneUtils.INSTANCE.formatMinutes(45 * 60)), driving.binding.discountText.getText().toString());
        assertTrue(driving.getDriveTimeExceeded() && driving.getOnDutyExceeded());
    }

    @Test
    public void aChangeMadeOfflineIsSentWhenTheNetworkIsBack() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(false);
        changeStatus("SB", "Waco, TX", "Resting offline");
        Realm realm = Realm.getDefaultInstance();
        Event event = openEvent(realm);
        assertEquals(12, event.getEventType());
        assertEquals("Android_Update_Current_Status_Offline", event.getCreatedFrom());
        assertEquals(false, event.getSync());
        assertEquals(null, serverEvent("Resting offline"));

        shadowOf(cm).setDefaultNetworkActive(true);
        Robolectric.buildActivity(DispatchActivity.class).setup(); // the app's start sends what is unsent
        TestServer.workForTruck("ACTION_SEND_UNSENT_EVENTS");
        JsonObject sent = serverEvent("Resting offline");
        assertNotNull(sent);
        assertEquals(12, sent.get("eventType").getAsInt());
        realm.close();
    }
}
