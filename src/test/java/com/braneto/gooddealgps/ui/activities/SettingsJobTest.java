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
import app.belrovan.DriverInfoFragment;
import app.driver.DriverSettingsStore;
import com.braneto.gooddealgps.R;
import com.braneto.gooddealgps.TestServer;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.EldStubServer;

/** Change the password; a co-driver logs in and the two drivers switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    private static EldStubServer server;
    private DriverSettingsStore prefs;

    @BeforeClass
    public static void start() {
        server = TestServer.get();
    }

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

    /** The shared server keeps its accounts as seeded for the other tests. */
    @After
    public void reset() throws Exception {
        synchronized (server) {
            EldStubServer.User driver = server.user("driver@example.com");
            EldStubServer.User co = server.user("codriver@example.com");
            driver.password = "driver123";
            driver.coDriverUserId = null;
            co.coDriverUserId = null;
            driver.token = "";
            co.token = "";
        }
        TestServer.reset();
    }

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
        TestServer.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        assertEquals("driver123", server.user("driver@example.com").password);

        ChangePasswordActivity right = changePassword("driver123", "newpass456");
        TestServer.waitFor(right::isFinishing);
        assertTrue(right.isFinishing());
        assertEquals("newpass456", server.user("driver@example.com").password);
    }

    @Test
    public void aCoDriverLogsInAndTheDriversSwitch() {
        EldStubServer.User driver = server.user("driver@example.com");
        EldStubServer.User co = server.user("codriver@example.com");
        CoDriverLoginActivity coLogin = Robolectric.buildActivity(CoDriverLoginActivity.class).setup().get();
        coLogin.binding.emailField.setText("codriver@example.com");
        coLogin.binding.passwordField.setText("codriver123");
        coLogin.binding.loginButton.performClick();
        TestServer.waitFor(() -> !prefs.getCoDriverToken().isEmpty());
        assertEquals(co.userId, prefs.getCoDriverUserId());
        assertEquals(co.userId, driver.coDriverUserId);
        Intent next = shadowOf(coLogin).getNextStartedActivity();
        assertEquals(DispatchActivity.class.getName(), next.getComponent().getClassName());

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
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> prefs.getDriverUserId().equals(co.userId));

        assertEquals(co.userId, prefs.getDriverUserId());
        assertEquals(driver.userId, prefs.getCoDriverUserId());
        assertEquals(driver.userId, co.coDriverUserId);
    }
}
