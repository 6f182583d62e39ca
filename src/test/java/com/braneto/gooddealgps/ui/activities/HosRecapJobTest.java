package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import app.belrovan.FragmentHosRecapBinding;
import app.belrovan.HosRecapFragment;
import app.belrovan.LogsFragment;
import app.dialogs.DialogHosRecapBinding;
import app.dialogs.HosRecapDialog;
import app.dialogs.HoursSummaryDialogFragment;
import app.dialogs.TimerInfoDialogFragment;
import app.dialogs2.TimeZoneUtils;
import app.driver.DriverSettingsStore;
import app.event.Event;
import com.braneto.gooddealgps.R;
import com.braneto.gooddealgps.TestServer;
import com.braneto.gooddealgps.fcm.MyFirebaseMessagingService;
import com.github.mikephil.charting.components.YAxis;
import com.google.firebase.messaging.RemoteMessage;
import io.realm.Realm;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import com.google.gson.JsonObject;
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

    /** A new device: the driver logs in, takes the first truck, and the logs and the truck's data are synced. */
    @Before
    public void driverWithVehicle() {
        prefs = TestServer.driverWithTruck();
    }

    @After
    public void reset() throws Exception {
        synchronized (server) { // leave the shared server as the next class expects: no logs
            EldStubServer.User driver = server.user("driver@example.com");
            server.logs.values().removeIf(l -> l.userId.equals(driver.userId));
        }
        TestServer.reset();
    }

    private static final long MINUTE = 60_000L;

    /** Events the driver logged elsewhere (on the web), then a log sync on this device. */
    private JsonObject event(int type, long start, long end) {
        return server.addEvent(server.user("driver@example.com").userId, type, start, end, "Waco, TX");
    }

    private static <T> T fragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    @Test
    public void afterGoingOffDutyTheRecapShowsTheRuleLimitsAndTheShiftResetTimer() {
        UpdateCurrentDutyStatusActivity update = Robolectric.buildActivity(UpdateCurrentDutyStatusActivity.class).setup().get();
        for (Button button : new Button[] {update.binding.btnOff, update.binding.btnSB, update.binding.btnOn, update.binding.btnDriving}) {
            if ("OFF".contentEquals(button.getText())) button.performClick();
        }
        update.binding.currentLocationEditText.setText("Waco, TX");
        update.onOptionsItemSelected(new RoboMenuItem(R.id.menuItemApply));
        TestServer.settle();
        assertEquals(11, prefs.getDriverEventType());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.binding.navigationView.getMenu().performIdentifierAction(R.id.drawer_hos_recap, 0);
        TestServer.settle();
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

    /** A status that runs over the driver's midnight (yesterday's log holds it, today's log goes on with it) counts each minute once. */
    @Test
    public void aStatusRunningOverMidnightCountsEachMinuteOnce() {
        long start = TestServer.midnight() - 60 * MINUTE;
        event(14, start, 0); // on duty since an hour before midnight, still on
        TestServer.workForTruck("ACTION_GET_LOGS");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.binding.navigationView.getMenu().performIdentifierAction(R.id.drawer_hos_recap, 0);
        TestServer.settle();
        FragmentHosRecapBinding b = fragment(main, HosRecapFragment.class).getBinding();
        long worked = (System.currentTimeMillis() - start) / MINUTE;
        assertEquals(TimeZoneUtils.INSTANCE.formatMinutes((int) (60 * 60 - worked)), b.cycleText.getText().toString());
    }

    /** After a rest of over 10 h no shift is open: the recap offers the whole 14 h window, the rest is not added to it. */
    @Test
    public void afterATenHourRestTheRecapShowsTheWholeShift() {
        long midnight = TestServer.midnight();
        event(13, midnight - 14 * 60 * MINUTE, midnight - 12 * 60 * MINUTE);
        event(11, midnight - 12 * 60 * MINUTE, midnight);
        event(11, midnight, 0); // today's log goes on with the rest, as the app's start carries it over
        TestServer.workForTruck("ACTION_GET_LOGS");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.binding.navigationView.getMenu().performIdentifierAction(R.id.drawer_hos_recap, 0);
        TestServer.settle();
        assertEquals(TimeZoneUtils.INSTANCE.formatMinutes(14 * 60), fragment(main, HosRecapFragment.class).getBinding().shiftText.getText().toString());
    }

    @Test
    public void homeShowsTheDaysTotalsPerStatus() {
        long day = TestServer.midnight(); // in the demo driver's log time zone
        long span = System.currentTimeMillis() - day;
        long[] t = {day, day + span / 4, day + span / 2, day + 3 * span / 4};
        event(11, t[0], t[1]);
        event(12, t[1], t[2]);
        event(13, t[2], t[3]);
        event(14, t[3], 0);
        TestServer.workForTruck("ACTION_GET_LOGS");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle();
        LogsFragment home = fragment(main, LogsFragment.class);
        assertNotNull(home);
        assertEquals(main.getString(R.string.on_duty_not_driving), home.getBinding().statusText.getText().toString());
        assertEquals(4L, home.getEventCount());
        // The chart's right axis shows each row's total: 1 ON, 2 D, 3 SB, 4 OFF.
        YAxis axis = home.getBinding().lineChart.getAxisRight();
        long[] minutes = {(home.getEndTime() - t[3]) / MINUTE, (t[3] - t[2]) / MINUTE, (t[2] - t[1]) / MINUTE, (t[1] - t[0]) / MINUTE};
        for (int row = 1; row <= 4; row++) {
            assertEquals("row " + row, TimeZoneUtils.INSTANCE.formatMinutes((int) minutes[row - 1]), axis.getValueFormatter().getAxisLabel(row, axis));
        }
    }

    @Test
    public void theDrivingScreensRecapShowsTheBreakShiftResetAndRestartTimersWhileResting() {
        long now = System.currentTimeMillis();
        event(13, now - 180 * MINUTE, now - 20 * MINUTE); // 2 h 40 min of driving
        event(12, now - 20 * MINUTE, 0); // then 20 min in the sleeper berth
        TestServer.workForTruck("ACTION_GET_LOGS");
        assertEquals(12, prefs.getDriverEventType());

        StartStopDrivingActivity driving = Robolectric.buildActivity(StartStopDrivingActivity.class).setup().get();
        driving.binding.headerView.performClick(); // the HOS recap button
        TestServer.settle();
        HosRecapDialog dialog = (HosRecapDialog) driving.getSupportFragmentManager().findFragmentByTag("StartStopDriving");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        DialogHosRecapBinding b = dialog.getViewHolder();
        // 60 h / 7 days, 11 h driving, 14 h shift from the first duty; 30 min break after 8 h of
        // driving, 10 h rest to reset the shift, 34 h restart.
        assertEquals(TimeZoneUtils.INSTANCE.formatMinutes(11 * 60 - 160), b.driveText.getText().toString());
        assertEquals(TimeZoneUtils.INSTANCE.formatMinutes(14 * 60 - 180), b.shiftText.getText().toString());
        assertEquals(TimeZoneUtils.INSTANCE.formatMinutes(60 * 60 - 160), b.cycleText.getText().toString());
        assertEquals(View.VISIBLE, b.breakTimerLayout.getVisibility());
        assertEquals(TimeZoneUtils.INSTANCE.formatSeconds(10 * 60L), b.breakTimerText.getText().toString());
        assertEquals(View.VISIBLE, b.driveTimerLayout.getVisibility());
        assertEquals(TimeZoneUtils.INSTANCE.formatSeconds((600 - 20) * 60L), b.driveTimerText.getText().toString());
        assertEquals(View.VISIBLE, b.cycleTimerLayout.getVisibility());
        assertEquals(TimeZoneUtils.INSTANCE.formatSeconds((34 * 60 + 1 - 20) * 60L), b.cycleTimerText.getText().toString());
        b.daysContainer.getChildAt(0).performClick(); // today's row opens its hours summary: today's part of the driving
        TestServer.settle();
        assertNotNull(driving.getSupportFragmentManager().findFragmentByTag("HosRecapDialog"));
        long drivenToday = Math.max(0, now - 20 * MINUTE - Math.max(now - 180 * MINUTE, TestServer.midnight())) / MINUTE;
        assertEquals(driving.getString(R.string.driving) + driving.getString(R.string.colon) + TimeZoneUtils.INSTANCE.formatMinutes((int) drivenToday),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_driving_caption)).getText().toString());
    }

    @Test
    public void aDayRowOfTheRecapOpensItsHoursSummaryAndTheTimerInfoShowsTheRule() {
        long day = TestServer.midnight(); // in the demo driver's log time zone
        long span = System.currentTimeMillis() - day;
        long[] t = {day, day + span / 3, day + 2 * span / 3};
        event(13, t[0], t[1]);
        event(12, t[1], t[2]);
        event(14, t[2], 0);
        TestServer.workForTruck("ACTION_GET_LOGS");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.binding.navigationView.getMenu().performIdentifierAction(R.id.drawer_hos_recap, 0);
        TestServer.settle();
        LinearLayout days = fragment(main, HosRecapFragment.class).getBinding().daysContainer;
        TextView today = (TextView) days.getChildAt(0); // newest day first
        today.performClick();
        TestServer.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("HOSFragment") instanceof HoursSummaryDialogFragment);
        android.app.Dialog summary = ShadowDialog.getLatestDialog();
        String colon = main.getString(R.string.colon);
        assertEquals(main.getString(R.string.hours_summary) + colon + today.getText(), ((TextView) summary.findViewById(android.R.id.message)).getText().toString());
        assertEquals(main.getString(R.string.driving) + colon + TimeZoneUtils.INSTANCE.formatMinutes((int) ((t[1] - t[0]) / MINUTE)), ((TextView) summary.findViewById(R.id.txt_driving_caption)).getText().toString());
        assertEquals(main.getString(R.string.sleeper_berth) + colon + TimeZoneUtils.INSTANCE.formatMinutes((int) ((t[2] - t[1]) / MINUTE)), ((TextView) summary.findViewById(R.id.txt_sb_caption)).getText().toString());
        assertEquals(View.GONE, summary.findViewById(R.id.txt_restart_caption).getVisibility()); // no restart in the log
        assertEquals(View.GONE, summary.findViewById(R.id.txt_exception_caption).getVisibility());
        summary.dismiss();

        // No screen opens the timer info (nothing names TimerInfoDialogFragment): shown as its class allows.
        new TimerInfoDialogFragment().show(main.getSupportFragmentManager(), "info");
        TestServer.settle();
        android.app.Dialog info = ShadowDialog.getLatestDialog();
        // The synced rule of the demo driver: 11 h driving, 14 h shift, 60 h cycle, break after 8 h.
        assertEquals(main.getString(R.string.driving_timer_info, 11), ((TextView) info.findViewById(R.id.txtDrivingHoursInfo)).getText().toString());
        assertEquals(main.getString(R.string.shift_timer_info, 14), ((TextView) info.findViewById(R.id.textView9)).getText().toString());
        assertEquals(main.getString(R.string.cycle_timer_info, 60), ((TextView) info.findViewById(R.id.minLimit)).getText().toString());
        assertEquals(main.getString(R.string.break_timer_info, 8), ((TextView) info.findViewById(R.id.txtRestBreakInfo)).getText().toString());
        info.dismiss();
    }

    @Test
    public void anHosAlarmPushShowsMainActivitysAlarmDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.settle();
        Bundle data = new Bundle();
        data.putString("type", "5"); // the shift is about to end
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        TestServer.settle();
        AlertDialog alarm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alarm);
        assertTrue(alarm.isShowing());
        assertEquals("14" + main.getString(R.string.str_hr) + main.getString(R.string.violationType3),
                ((TextView) alarm.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Your shift ends in 60 minutes!", ((TextView) alarm.findViewById(android.R.id.message)).getText().toString());
        alarm.dismiss(); // before MainActivity's 60 s timer would
    }
}
