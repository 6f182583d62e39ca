/*
 * Drives login, account creation, password reset and logout under Robolectric against the shared
 * TestServer. Each test builds and sets up an activity, clicks views through its binding, then
 * reads the activity that was started from the shadow's queue; next builds that activity in turn
 * from the same intent. Some results only arrive after the click, such as a stored token, a toast
 * or a visible view, so those are awaited with TestServer.waitFor before any assertion. The server
 * is obtained once for the class, and TestServer.reset() runs after every test.
 * DriverSettingsStore on the application context is where the tests read the token and user id the
 * app saved.
 */
package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.SyncWorkerTask;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.belrovan.CreateAccountCarrierFragment;
import app.belrovan.CreateAccountGeneralFragment;
import app.belrovan.CreateAccountLogSettingsFragment;
import app.belrovan.LogsFragment;
import app.driver.DriverSettingsStore;
import app.event.LogBase;
import com.braneto.gooddealgps.R;
import com.braneto.gooddealgps.TestServer;
import com.braneto.gooddealgps.service.SyncDataService;
import com.bumptech.glide.d_2;
import java.time.Duration;
import stubs.EldStubServer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Start, log in, create an account, reset a password, log out: the launcher, the login form and its links, the server's answers, the first sync, the stored token. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    /**
     * Calls TestServer.get() before the first test, so the server is in place before any test's
     * requests go out.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    /**
     * Runs after every test, whether it passed or failed, so state one test left on the server is
     * reset before the next test.
     */
    @After
    public void reset() throws Exception {
        TestServer.reset();
    }

    /**
     * Builds LoginActivity through its full lifecycle with setup(), fills both fields and clicks
     * login, then returns at once. A caller that needs the server's answer must wait for it. Empty
     * strings are passed through unchanged, and emptyFieldsShowRequiredErrors relies on that.
     */
    private static LoginActivity login(String email, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        activity.binding.emailInput.setText(email);
        activity.binding.passwordInput.setText(password);
        activity.binding.loginButton.performClick();
        return activity;
    }

    /**
     * Adds a user under carrier number 1234567 with password secret1 and the names Nina New. The
     * flag approved is passed as given; the create-account test shows that an unapproved account
     * gets the not-approved error at login.
     */
    private static EldStubServer.User newDriver(String email, String driverId, boolean approved) {
        return TestServer.get().addUser(1234567, email, "secret1", driverId, "Nina", "New", approved);
    }

    /**
     * Takes the next intent that from started, and fails with the starting activity's name if
     * there is none. It then checks the target class and builds and sets up that activity with the
     * same intent, so the new activity sees its extras. Each call consumes one intent, so
     * next(next(a, X), Y) follows two successive starts.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started after " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Logs in through the form and follows the app to the screen after sync; Robolectric does not run JobScheduler work, so the service's two jobs that DispatchActivity enqueued run here. */
    private static Activity loginAndSync(String email, String password) {
        LoginActivity activity = login(email, password);
        DriverSettingsStore prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
        // A stored token is the sign that the login answer was handled and the app has moved on to
        // the launcher.
        TestServer.waitFor(() -> !prefs.getDriverToken().isEmpty());
        // Login starts DispatchActivity, and that activity, once a token is stored, starts
        // SyncDataActivity. Both are built so their onCreate runs.
        SyncDataActivity sync = next(next(activity, DispatchActivity.class), SyncDataActivity.class);
        // The service is created but never started. SyncWorkerTask.handleWork is called directly,
        // first for vehicles, then for logs with the driver's stored event type as the previous
        // event.
        SyncDataService service = Robolectric.buildService(SyncDataService.class).create().get();
        new SyncWorkerTask(service).handleWork(new Intent("com.braneto.gooddeal.gps.ACTION_GET_VEHICLES"));
        new SyncWorkerTask(service).handleWork(new Intent("com.braneto.gooddeal.gps.ACTION_GET_LOGS")
                .putExtra("com.braneto.gooddeal.gps.EXTRA_PREVIOUS_EVENT", prefs.getDriverEventType()));
        // The test uses peek rather than get, so the sync screen's follow-up intent stays queued
        // for the caller's next().
        TestServer.waitFor(() -> shadowOf(sync).peekNextStartedActivity() != null);
        return sync;
    }

    @Test
    public void startWithoutTokenOpensLogin() {
        // With no token stored, the launcher's first start goes to the login screen.
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        Intent next = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyFieldsShowRequiredErrors() {
        // With both fields empty, each field gets the required-field error and nothing is started.
        LoginActivity activity = login("", "");
        String required = activity.getString(R.string.error_field_required);
        assertEquals(required, String.valueOf(activity.binding.emailInput.getError()));
        assertEquals(required, String.valueOf(activity.binding.passwordInput.getError()));
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        LoginActivity activity = login("driver@example.com", "wrong");
        String expected = activity.getString(R.string.error_wrong_password);
        // The error arrives as a toast after the server answers, so the test waits for that exact
        // text. The password field is cleared and no token is stored.
        TestServer.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.binding.passwordInput.getText().toString());
        assertTrue(new DriverSettingsStore(activity).getDriverToken().isEmpty());
    }

    @Test
    public void loginStoresTheTokenAndGoesOnToSync() {
        // For the demo driver, once the token is saved, the next started screen is the launcher
        // rather than the sync screen.
        LoginActivity activity = login("driver@example.com", "driver123");
        DriverSettingsStore prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
        TestServer.waitFor(() -> !prefs.getDriverToken().isEmpty());
        assertFalse(prefs.getDriverToken().isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DispatchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginGoesThroughSyncToTheVehicleList() {
        EldStubServer.User user = newDriver("sync@example.com", "SYNC01", true);
        Activity sync = loginAndSync("sync@example.com", "secret1");
        DriverSettingsStore prefs = new DriverSettingsStore(sync);
        // The stored token and user id match the server's user, and no vehicle is chosen yet (0).
        // The logs sync wrote at least one LogBase row for this user.
        assertEquals(user.token, prefs.getDriverToken());
        assertEquals(user.userId, prefs.getDriverUserId());
        assertEquals(0L, prefs.getCurrentVehicleId());
        assertTrue(d_2.R(sync).where(LogBase.class).equalTo("userId", user.userId).findAll().size() > 0);
        // Only a driver in a driving status goes straight to the vehicles; a new one lands on the
        // logs home screen, whose vehicles button opens the list.
        MainActivity main = next(sync, MainActivity.class);
        // The home screen is the LogsFragment in content_container, and its vehicles button starts
        // VehiclesActivity.
        LogsFragment home = (LogsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_container);
        home.getBinding().vehiclesButton.performClick();
        VehiclesActivity vehicles = next(main, VehiclesActivity.class);
        ListView list = (ListView) vehicles.binding.vehicleListView;
        // The list is filled after the screen opens, so the test waits until the adapter exists
        // and counts 3 rows.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void loginLinksOpenTheirScreens() {
        // The screen is only set up, with no login. Each link's intent is read right after its
        // click, so every assertion sees only that link's start. The first two links open
        // activities; the last two open a URI ending in the named PDF.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.binding.forgotPasswordLink.performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.binding.createAccountLink.performClick();
        assertEquals(CreateAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.binding.supportLink.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/TC.pdf"));
        activity.binding.helpLink.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/PrivacyPolicy.pdf"));
    }

    @Test
    public void forgotPasswordMailsTheResetAndShowsTheStatus() {
        EldStubServer server = TestServer.get();
        newDriver("forgot@example.com", "FORG01", true);
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((TextView) activity.binding.emailInput).setText("forgot@example.com");
        ((View) activity.binding.submitButton).performClick();
        // Success swaps the form for the status text, so the test waits for statusText to become
        // visible and then checks that formLayout is gone.
        TestServer.waitFor(() -> ((View) activity.binding.statusText).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ((View) activity.binding.statusText).getVisibility());
        assertEquals(View.GONE, ((View) activity.binding.formLayout).getVisibility());
        // Reads outbox while holding the server's monitor, so the read does not overlap other code
        // synchronized on the same server object. The last mail must be addressed to the requested
        // email.
        synchronized (server) {
            assertEquals("forgot@example.com", server.outbox.get(server.outbox.size() - 1).to());
        }
    }

    @Test
    public void forgotPasswordForAnUnknownEmailShowsTheServersError() {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((TextView) activity.binding.emailInput).setText("nobody@example.com");
        ((View) activity.binding.submitButton).performClick();
        String expected = activity.getString(R.string.error_no_account_for_email);
        TestServer.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ((View) activity.binding.formLayout).getVisibility());
        assertEquals("", ((TextView) activity.binding.emailInput).getText().toString());
    }

    /**
     * Idles the main looper first so that any pending fragment transaction has run, then returns
     * whatever content_container holds. Callers compare the result by identity or type to tell
     * which create-account step is showing.
     */
    private static Fragment shown(CreateAccountActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** The first step of create account, every field filled as a new driver would, but the licence state. */
    private static CreateAccountGeneralFragment fillGeneral(CreateAccountActivity activity) {
        // The cast fails if the first fragment shown is not the general step.
        CreateAccountGeneralFragment general = (CreateAccountGeneralFragment) shown(activity);
        general.getBinding().etFirstName.setText("Nora");
        general.getBinding().accountGeneralLastName.setText("Newman");
        general.getBinding().accountGeneralDriverId.setText("NEW001");
        general.getBinding().accountGeneralPhone.setText("5125550100");
        general.getBinding().accountGeneralEmail.setText("nora@example.com");
        general.getBinding().accountGeneralLicenseNumber.setText("TX998877");
        general.getBinding().accountGeneralPassword.setText("secret1");
        general.getBinding().accountGeneralConfirmPassword.setText("secret1");
        // With the terms accepted, the licence state is the only field left unset.
        general.getBinding().accountGeneralTerms.setChecked(true);
        return general;
    }

    @Test
    public void createAccountWithoutALicenceStateAsksForItAndStays() {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        CreateAccountGeneralFragment general = fillGeneral(activity);
        // Runs pending main-thread work from filling the form before save is clicked.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_save_account_general));
        TextView bar = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // Saving without a state shows the snackbar that asks for one. The same general fragment
        // instance is still shown, so the step did not advance.
        assertEquals(activity.getString(R.string.select_driver_license_state), bar.getText().toString());
        assertTrue(shown(activity) == general);
    }

    @Test
    public void newAccountLogsInOnceTheServerApprovesIt() {
        EldStubServer server = TestServer.get();
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        // Selecting position 43 of the state spinner sets a licence state, so the general step can
        // be saved.
        fillGeneral(activity).getBinding().accountGeneralState.setSelection(43);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_save_account_general));

        CreateAccountCarrierFragment carrier = (CreateAccountCarrierFragment) shown(activity);
        carrier.getBinding().editText.setText("1234567");
        carrier.getBinding().button.performClick();
        // The carrier lookup answers after the click; a non-null carrier name means the answer was
        // applied.
        TestServer.waitFor(() -> carrier.getCarrierName() != null);
        assertEquals(server.carriers.get(1234567).carrierName, carrier.getBinding().nameText.getText().toString());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_save));

        // The log-settings step is saved as it opened.
        assertTrue(shown(activity) instanceof CreateAccountLogSettingsFragment);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.create_account_menu_item_save));
        String notApproved = activity.getString(R.string.error_no_approved);
        // The new account is not approved, so saving ends with the not-approved toast and a
        // started activity. The server then holds the account with its carrier number, driver id
        // and settings.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(notApproved, ShadowToast.getTextOfLatestToast());
        EldStubServer.User user = server.user("nora@example.com");
        assertNotNull(user);
        assertFalse(user.approved);
        assertEquals(1234567, user.carrierDot);
        assertEquals("NEW001", user.account.get("driverId").getAsString());
        assertEquals(1, user.settings.get("restBreak").getAsInt()); // the log-settings step left as it opened: rest break on

        LoginActivity first = next(activity, LoginActivity.class);
        // Clears the earlier toast so that the wait below can only succeed on the login attempt's
        // own toast.
        ShadowToast.reset();
        first.binding.emailInput.setText("nora@example.com");
        first.binding.passwordInput.setText("secret1");
        first.binding.loginButton.performClick();
        TestServer.waitFor(() -> notApproved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(notApproved, ShadowToast.getTextOfLatestToast());

        // After the server approves the user, a fresh login succeeds and stores the created
        // account's user id.
        server.approveUser(user.userId);
        login("nora@example.com", "secret1");
        DriverSettingsStore prefs = new DriverSettingsStore(activity);
        TestServer.waitFor(() -> !prefs.getDriverToken().isEmpty());
        assertEquals(user.userId, prefs.getDriverUserId());
    }

    @Test
    public void accountActiveElsewhereCanLogInHere() {
        EldStubServer.User user = newDriver("elsewhere@example.com", "ELSE01", true);
        // The server holds a token for another device, so logging in here leads to
        // LoginOnAnotherDeviceActivity.
        user.token = "token-of-the-other-device";
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        activity.binding.emailInput.setText("elsewhere@example.com");
        activity.binding.passwordInput.setText("secret1");
        activity.binding.loginButton.performClick();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Pauses the login screen before the next screen is built, as a device would when that
        // screen comes forward.
        controller.pause();
        LoginOnAnotherDeviceActivity other = next(activity, LoginOnAnotherDeviceActivity.class);
        other.binding.titleView.performClick();
        DriverSettingsStore prefs = new DriverSettingsStore(other);
        TestServer.waitFor(() -> !prefs.getDriverToken().isEmpty());
        // Tapping the title takes over the session: the stored token equals the server's current
        // token, which is no longer the other device's, and the launcher follows.
        assertEquals(user.token, prefs.getDriverToken());
        assertFalse("token-of-the-other-device".equals(user.token));
        next(other, DispatchActivity.class);
    }

    @Test
    public void unknownUsdotShowsCarrierNotFound() {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        CreateAccountCarrierFragment carrier = new CreateAccountCarrierFragment();
        // Puts the carrier step straight into content_container, skipping the general step;
        // commitNow attaches it before its binding is used.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_container, carrier).commitNow();
        carrier.getBinding().editText.setText("7654321");
        carrier.getBinding().button.performClick();
        // An unknown number hides the details, shows a message that contains the number, and hides
        // the carrier menu item.
        TestServer.waitFor(() -> carrier.getBinding().detailsLayout.getVisibility() == View.GONE);
        assertTrue(carrier.getBinding().messageText.isShown());
        assertTrue(carrier.getBinding().messageText.getText().toString().contains("7654321"));
        assertFalse(carrier.getCarrierMenuItem().isVisible());
    }

    @Test
    public void logoutFromTheDrawerReturnsToLogin() {
        EldStubServer.User user = newDriver("logout@example.com", "LOGO01", true);
        // Logs in and syncs a new approved driver, then uses the drawer's logout item on the home
        // screen.
        MainActivity main = next(loginAndSync("logout@example.com", "secret1"), MainActivity.class);
        main.binding.navigationView.getMenu().performIdentifierAction(R.id.drawer_logout, 0);
        ShadowLooper.idleMainLooper();
        // The new driver's synced logs are unsigned, so the app first asks to confirm the logout.
        String asked = main.getString(R.string.certification_warning_message2).replace("%1$s", "\\d+");
        // Scans every dialog shown so far for one still showing whose message matches. Because
        // %1$s became \d+, a message formatted with any count, such as 3, matches.
        androidx.appcompat.app.AlertDialog warning = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            View message = shown.findViewById(android.R.id.message);
            if (shown.isShowing() && message instanceof TextView && ((TextView) message).getText().toString().matches(asked)) {
                warning = (androidx.appcompat.app.AlertDialog) shown;
            }
        }
        assertNotNull(warning);
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming logs out. Idling the main looper for five seconds lets delayed main-thread
        // work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The server's token for the user is emptied first, then the app's stored token. After
        // that the launcher sends the user to login.
        TestServer.waitFor(() -> user.token.isEmpty());
        assertEquals("", user.token);
        DriverSettingsStore prefs = new DriverSettingsStore(main);
        TestServer.waitFor(() -> prefs.getDriverToken().isEmpty());
        assertTrue(prefs.getDriverToken().isEmpty());
        next(next(main, DispatchActivity.class), LoginActivity.class);
    }
}
