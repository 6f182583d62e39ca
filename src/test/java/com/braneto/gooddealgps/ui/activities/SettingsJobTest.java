/*
 * Drives the driver's settings screens end to end under Robolectric against the shared stub
 * server. Each test logs the driver in, opens a screen (often through Drawer -> Settings -> row
 * with fromSettings and nextScreen), then works its widgets and menu items. It then checks both
 * the DriverSettingsStore prefs and the server's user record. One static server serves the whole
 * class: login snapshots the driver's settings before each test, and reset puts back the seeded
 * password and calls TestServer.reset after it. nextScreen drains Robolectric's started-activity
 * queue, so it is called once to clear the queue before a click and again to read what the click
 * started.
 */
package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import app.belrovan.AboutFragment;
import app.belrovan.SettingsFragment;
import app.belrovan.DriverInfoFragment;
import app.driver.DriverSettingsStore;
import com.braneto.gooddealgps.R;
import com.braneto.gooddealgps.TestServer;
import com.google.gson.JsonObject;
import java.time.Duration;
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

/** Edit the profile, see the carrier, set the notification level, change the password; a co-driver logs in, the drivers switch, the co-driver logs out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * One stub server, fetched once and shared by every test in the class; tests read and change
     * its user records directly.
     */
    private static EldStubServer server;
    private DriverSettingsStore prefs;
    private JsonObject settings;

    @BeforeClass
    public static void start() {
        server = TestServer.get();
    }

    @Before
    public void login() {
        // deepCopy detaches the snapshot, so later writes to the server's settings object cannot
        // change it; the notification test compares against it to show that only one key changed.
        settings = server.user("driver@example.com").settings.deepCopy(); // the log settings before the test
        TestServer.logIn("driver@example.com", "driver123");
        prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
    }

    /** The shared server keeps the seeded password for the other tests (TestServer.reset puts the rest back). */
    @After
    public void reset() throws Exception {
        // Written under the server's lock, the same lock the tests take for other server state,
        // because the password test changes this field.
        synchronized (server) {
            server.user("driver@example.com").password = "driver123";
        }
        TestServer.reset();
    }

    /**
     * Fills current, new and confirm (the last two with the same value) and presses the done menu
     * item; the activity comes back right after the click, so the caller waits for the outcome.
     */
    private static ChangePasswordActivity changePassword(String current, String next) {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        activity.binding.currentPassword.setText(current);
        activity.binding.newPassword.setText(next);
        activity.binding.confirmPassword.setText(next);
        shadowOf(activity).clickMenuItem(R.id.done);
        return activity;
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedAndTheRightOneChangesIt() {
        ChangePasswordActivity wrong = changePassword("not-my-password", "newpass456");
        String refused = wrong.getString(R.string.error_password_not_found);
        // The refusal arrives as a toast; the wait and the assert both compare it with the error
        // string, and the activity stays open while the server keeps the old password.
        TestServer.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        assertEquals("driver123", server.user("driver@example.com").password);

        // Same flow with the right current password: success shows as the activity finishing and
        // the server holding the new password.
        ChangePasswordActivity right = changePassword("driver123", "newpass456");
        TestServer.waitFor(right::isFinishing);
        assertTrue(right.isFinishing());
        assertEquals("newpass456", server.user("driver@example.com").password);
    }

    /** The co-driver logs in on this device, as from the drawer header's co-driver login. */
    private void coDriverLogsIn() {
        TestServer.logInCoDriver();
        // The co-driver login must start DispatchActivity; reading it through nextScreen also
        // empties the queue for later checks.
        assertEquals(DispatchActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** The first of the app's screens started since the last call (one queue for all activities; other intents are dropped). */
    private static Intent nextScreen() {
        Intent first = null;
        // Reads until getNextStartedActivity returns null, so the queue is always left empty. Only
        // the first intent with a component is kept, so an intent that names only an action is
        // skipped. Returns null when nothing with a component was started.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (first == null && i.getComponent() != null) first = i;
        }
        return first;
    }

    /** The main screen with one of its drawer items chosen; returns the fragment it shows. */
    private static Fragment drawer(MainActivity main, int item) {
        // performIdentifierAction fires the drawer item's handler as a tap would; idling the main
        // looper lets the fragment transaction run before the lookup.
        main.binding.navigationView.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** Drawer -> Settings -> one row: the screen the row opens. */
    private static Intent fromSettings(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragment hub = (SettingsFragment) drawer(main, R.id.drawer_settings);
        // Clears the intents started while the main screen was built, so the next call returns
        // only what the row click starts.
        nextScreen();
        hub.requireView().findViewById(row).performClick();
        return nextScreen();
    }

    @Test
    public void theEditedProfileIsStoredInPrefsAndOnTheServer() {
        // The intent the account row started is used to build AccountActivity, so the screen gets
        // the same extras it gets in the app.
        Intent open = fromSettings(R.id.account_view);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, open).setup().get();
        assertEquals("Dana", account.binding.firstName.getText().toString());
        account.binding.firstName.setText("Danielle");
        account.binding.phone.setText("2145550100");
        shadowOf(account).clickMenuItem(R.id.save);
        TestServer.waitFor(account::isFinishing);

        assertTrue(account.isFinishing());
        // The server record keeps the first name under name and the phone under mobilePhone. The
        // phone is compared with what the field shows after the edit rather than with the typed
        // string, so any formatting the field applies still passes.
        JsonObject stored = server.user("driver@example.com").account;
        assertEquals("Danielle", stored.get("name").getAsString());
        assertEquals("Danielle", prefs.getDriverName());
        assertEquals(account.binding.phone.getText().toString(), stored.get("mobilePhone").getAsString());
        assertEquals(stored.get("mobilePhone").getAsString(), prefs.getDriverMobilePhone());
    }

    @Test
    public void theCarrierScreenShowsTheCarrierTheServerGaveAtLogin() {
        CarrierActivity carrier = Robolectric.buildActivity(CarrierActivity.class, fromSettings(R.id.carrier_view)).setup().get();
        // Most fields come from the server's carrier 1234567. The state is expected as Texas, and
        // the zip only has to start with the stored zip.
        EldStubServer.Carrier c = server.carriers.get(1234567);
        assertEquals("1234567", carrier.binding.dotNumber.getText().toString());
        assertEquals(c.carrierName, carrier.binding.name.getText().toString());
        assertEquals(c.street, carrier.binding.street.getText().toString());
        assertEquals(c.city, carrier.binding.city.getText().toString());
        assertEquals("Texas", carrier.binding.state.getText().toString());
        assertTrue(carrier.binding.zipCode.getText().toString().startsWith(c.zipCode));
    }

    @Test
    public void theNotificationLevelIsStoredInPrefsAndOnTheServer() {
        NotificationsActivity level = Robolectric.buildActivity(NotificationsActivity.class, fromSettings(R.id.notification_view)).setup().get();
        // radioButton3 must give level 4 on the server and in prefs, as the asserts below check.
        level.binding.radioButton3.performClick();
        shadowOf(level).clickMenuItem(R.id.menuSave);
        TestServer.waitFor(level::isFinishing);

        assertTrue(level.isFinishing());
        JsonObject onServer = server.user("driver@example.com").settings;
        assertEquals(4, onServer.get("typeHOSAlert").getAsInt());
        // Copying first leaves the server's own object unaltered; putting back the snapshot's
        // typeHOSAlert means that if the copy then equals the snapshot, no other key changed.
        onServer = onServer.deepCopy();
        onServer.add("typeHOSAlert", settings.get("typeHOSAlert"));
        assertEquals("only the level changes", settings, onServer);
        assertEquals(4, prefs.getDriverLogHosAlert());
        // A new screen built with no intent must come up with the saved level checked.
        NotificationsActivity again = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        assertTrue(again.binding.radioButton3.isChecked());
    }

    @Test
    public void aCoDriverLogsInAndTheDriversSwitch() {
        EldStubServer.User driver = server.user("driver@example.com");
        EldStubServer.User co = server.user("codriver@example.com");
        coDriverLogsIn();
        // The co-driver's id must land both in local prefs and on the driver's server record.
        assertEquals(co.userId, prefs.getCoDriverUserId());
        assertEquals(co.userId, driver.coDriverUserId);

        // The launch intent carries the team-driver extra; the loop below keeps the last
        // DriverInfoFragment among the attached fragments.
        Intent team = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("com.braneto.gooddeal.gps.EXTRA_TEAM_DRIVER_FRAGMENT", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, team).setup().get();
        DriverInfoFragment info = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DriverInfoFragment) info = (DriverInfoFragment) f;
        }
        assertNotNull(info);
        assertEquals("Chris Codriver", info.getBinding().secondDriverName.getText().toString());
        info.getBinding().exitTeamDriverButton.performClick();
        // The exit button shows a confirm dialog; its positive button starts the switch, which
        // completes later, so the test waits on prefs.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> prefs.getDriverUserId().equals(co.userId));

        // After the switch the roles swap in prefs, and the co-driver's server record points back
        // at the driver.
        assertEquals(co.userId, prefs.getDriverUserId());
        assertEquals(driver.userId, prefs.getCoDriverUserId());
        assertEquals(driver.userId, co.coDriverUserId);
    }

    @Test
    public void theCoDriverLogsOutFromTheDrawerHeader() {
        EldStubServer.User co = server.user("codriver@example.com");
        coDriverLogsIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The link sits in the drawer's first header view; clicking it logs the co-driver out.
        main.binding.navigationView.getHeaderView(0).findViewById(R.id.link_settings_drawer).performClick();
        // Advances the main looper's clock four seconds so that work the click posted with a delay
        // runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TestServer.waitFor(() -> prefs.getCoDriverToken().isEmpty());

        // Only the co-driver session is cleared: its token and id are empty in prefs and on the
        // server, the driver's token stays, and DispatchActivity is started.
        assertEquals("", prefs.getCoDriverToken());
        assertEquals("", prefs.getCoDriverUserId());
        assertEquals("", co.token);
        assertFalse(prefs.getDriverToken().isEmpty());
        assertEquals(DispatchActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aboutOpensTheDocumentsList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AboutFragment about = (AboutFragment) drawer(main, R.id.drawer_about);
        assertTrue(about.getBinding().versionText.getText().toString().startsWith("Version "));
        // Empties the queue so that the documents click starts the first screen read next.
        nextScreen();
        about.getBinding().documentsButton.performClick();
        GDGDocumentsActivity docs = Robolectric.buildActivity(GDGDocumentsActivity.class, nextScreen()).setup().get();
        android.widget.TextView first = docs.findViewById(R.id.maxView);
        // maxView holds the first document's title; clicking it must start an activity whose data
        // string ends with Document1.pdf.
        assertEquals(docs.getString(R.string.document_1), first.getText().toString());
        first.performClick();
        Intent pdf = shadowOf(docs).getNextStartedActivity();
        assertTrue(pdf.getDataString().endsWith("Document1.pdf"));
    }
}
