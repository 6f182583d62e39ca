package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.driver.DriverSettingsStore;
import com.braneto.gooddealgps.R;
import com.braneto.gooddealgps.TestServer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Start and log in: the launcher, the login form, the server's answers, the stored token. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @After
    public void reset() throws Exception {
        TestServer.reset();
    }

    private static LoginActivity login(String email, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        activity.binding.emailInput.setText(email);
        activity.binding.passwordInput.setText(password);
        activity.binding.loginButton.performClick();
        return activity;
    }

    @Test
    public void startWithoutTokenOpensLogin() {
        DispatchActivity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        Intent next = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyFieldsShowRequiredErrors() {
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
        TestServer.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        assertEquals("", activity.binding.passwordInput.getText().toString());
        assertTrue(new DriverSettingsStore(activity).getDriverToken().isEmpty());
    }

    @Test
    public void loginStoresTheTokenAndGoesOnToSync() {
        LoginActivity activity = login("driver@example.com", "driver123");
        DriverSettingsStore prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
        TestServer.waitFor(() -> !prefs.getDriverToken().isEmpty());
        assertFalse(prefs.getDriverToken().isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DispatchActivity.class.getName(), next.getComponent().getClassName());
    }
}
