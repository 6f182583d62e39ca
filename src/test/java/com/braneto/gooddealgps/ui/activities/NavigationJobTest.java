/*
 * Walks the app's screens under Robolectric. loggedInMain logs the demo driver in, runs the logs
 * sync directly, and waits for LogBase rows before building MainActivity. The next helpers turn
 * each started intent into a set-up activity. One test scans target/classes for every ViewBinding
 * implementation and builds each by reflection, requiring that no public view field is null. The
 * other tests click drawer items, toolbar items and views, then check the fragment in
 * content_container, the started intent or the latest dialog. TestServer.reset() runs after every
 * test.
 */
package com.braneto.gooddealgps.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.SyncWorkerTask;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.belrovan.DvirListFragment;
import app.belrovan.DvirSignFragment;
import app.belrovan.NewOrEditDVIRGeneralFragment;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;
import app.belrovan.AboutFragment;
import app.belrovan.DashboardFragment;
import app.belrovan.DriverInfoFragment;
import app.belrovan.FuelCostsFragment;
import app.belrovan.HosRecapFragment;
import app.belrovan.LogsFragment;
import app.belrovan.RecentLogsFragment;
import app.belrovan.SettingsFragment;
import app.driver.DriverSettingsStore;
import app.event.Event;
import app.event.LogBase;
import com.braneto.gooddealgps.R;
import com.braneto.gooddealgps.TestServer;
import com.braneto.gooddealgps.service.SyncDataService;
import com.bumptech.glide.d_2;
import io.realm.Realm;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import receivers.AppBroadcastReceiver;
import stubs.EldStubServer;

/** The app's screens as the user reaches them: every view binding inflates its layout, the drawer opens each item's screen, the malfunctions' tips open. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobTest {

    private static EldStubServer server;

    @BeforeClass
    public static void start() {
        // Obtains the shared server before the first test runs.
        server = TestServer.get();
    }

    @After
    public void reset() throws Exception {
        // Runs after every test so each one starts from the server's reset state.
        TestServer.reset();
    }

    /** The demo driver logs in through the login screen, the logs are synced, and the home screen is shown. */
    private static MainActivity loggedInMain() {
        TestServer.logIn("driver@example.com", "driver123");
        DriverSettingsStore prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
        SyncDataService service = Robolectric.buildService(SyncDataService.class).create().get();
        // The logs sync runs directly through SyncWorkerTask, passing the driver's stored event
        // type as the previous event.
        new SyncWorkerTask(service).handleWork(new Intent("com.braneto.gooddeal.gps.ACTION_GET_LOGS")
                .putExtra("com.braneto.gooddeal.gps.EXTRA_PREVIOUS_EVENT", prefs.getDriverEventType()));
        String userId = prefs.getDriverUserId();
        // MainActivity is built only once at least one LogBase row exists for the driver, so the
        // home screen opens on synced logs.
        TestServer.waitFor(() -> d_2.R(RuntimeEnvironment.getApplication()).where(LogBase.class).equalTo("userId", userId).findAll().size() > 0);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Consumes the next started intent, checks its target, and builds that activity with the
        // intent so it gets the extras.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started after " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The compiled main classes that implement ViewBinding (found by the interface's name in the class file, then checked when loaded). */
    private static List<Class<?>> bindingClasses() throws IOException {
        // The path target/classes is relative to the working directory, so the test must run from
        // the module root.
        Path root = new File("target/classes").toPath();
        byte[] marker = "androidx/viewbinding/ViewBinding".getBytes(StandardCharsets.UTF_8);
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // A class file that refers to the interface holds its name in this slash form, so
                // a byte search finds candidates without loading every class.
                if (!contains(Files.readAllBytes(p), marker)) continue;
                // The path relative to root becomes the class name: app/binding/AboutBinding.class
                // gives app.binding.AboutBinding.
                String name = root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                try {
                    // Loads the class without initializing it. A class that only mentions the
                    // interface, for example as a field type, is dropped by the isAssignableFrom
                    // check.
                    Class<?> c = Class.forName(name, false, NavigationJobTest.class.getClassLoader());
                    if (ViewBinding.class.isAssignableFrom(c) && !c.isInterface()) found.add(c);
                } catch (ClassNotFoundException | LinkageError e) {
                    // A candidate that fails to load fails the test under its own name instead of
                    // being skipped.
                    throw new AssertionError(name, e);
                }
            }
        }
        return found;
    }

    private static boolean contains(byte[] data, byte[] marker) {
        // Searches for the marker starting at each offset i where it still fits, and continue
        // outer moves on at the first mismatch. For 10 data bytes and a 4-byte marker, i runs from
        // 0 to 6. An empty marker matches at i = 0.
        outer:
        for (int i = 0; i + marker.length <= data.length; i++) {
            for (int j = 0; j < marker.length; j++) if (data[i + j] != marker[j]) continue outer;
            return true;
        }
        return false;
    }

    /** Bindings with only bind(View), and the layout their fragment inflates for them. */
    private static final Map<String, Integer> BOUND_LAYOUTS = new HashMap<>();

    static {
        // Maps each binding's class name to the layout inflated before bind. The two names need
        // not agree: CommentBinding binds fragment_new_dvir_vehicle.
        BOUND_LAYOUTS.put("app.binding.CreateAccountLogSettingsBinding", R.layout.create_account_log_settings);
        BOUND_LAYOUTS.put("app.binding.AboutBinding", R.layout.about);
        BOUND_LAYOUTS.put("app.databinding.CommentBinding", R.layout.fragment_new_dvir_vehicle);
        BOUND_LAYOUTS.put("databinding.NewOrEditDvirGeneralBinding", R.layout.new_or_edit_dvir_general);
        BOUND_LAYOUTS.put("databinding.AddressFormBinding", R.layout.create_account_general_info_fragment);
        BOUND_LAYOUTS.put("databinding.DriverInfoBinding", R.layout.driver_info);
    }

    /** Calls the binding's static inflate in the form it has: (inflater, parent, attach), (inflater, parent) for a merge layout, or (inflater); else bind(View) on its fragment's layout. */
    private static ViewBinding inflate(Class<?> c, LayoutInflater inflater, ViewGroup parent) throws ReflectiveOperationException {
        Integer layout = BOUND_LAYOUTS.get(c.getName());
        if (layout != null) {
            // A listed binding is built by bind(View) on its layout, inflated against parent
            // without attaching.
            return (ViewBinding) c.getMethod("bind", View.class).invoke(null, inflater.inflate(layout, parent, false));
        }
        // The first pass looks only for the three-argument inflate, so a class with several
        // overloads is always built with attach false, whatever order getMethods lists them in.
        for (Method m : c.getMethods()) {
            if (!m.getName().equals("inflate") || !Modifier.isStatic(m.getModifiers())) continue;
            Class<?>[] t = m.getParameterTypes();
            if (t.length == 3) return (ViewBinding) m.invoke(null, inflater, parent, false);
        }
        // Only when no three-argument inflate exists does the first two- or one-argument overload
        // in getMethods order get used.
        for (Method m : c.getMethods()) {
            if (!m.getName().equals("inflate") || !Modifier.isStatic(m.getModifiers())) continue;
            Class<?>[] t = m.getParameterTypes();
            if (t.length == 2) return (ViewBinding) m.invoke(null, inflater, parent);
            if (t.length == 1) return (ViewBinding) m.invoke(null, inflater);
        }
        // null means no static inflate was found; the caller lists such a class instead of
        // counting it as a fault.
        return null;
    }

    @Test
    public void everyViewBindingInflatesItsLayoutWithEveryView() throws Exception {
        List<Class<?>> bindings = bindingClasses();
        // Requires more than 40 bindings, so a wrong or empty classes directory fails here instead
        // of passing with nothing checked.
        assertTrue("binding classes found: " + bindings.size(), bindings.size() > 40);
        // The host activity supplies the inflater for every layout, and each binding gets a fresh
        // FrameLayout as its parent.
        Activity host = Robolectric.buildActivity(SystemIssueInfoActivity.class).setup().get();
        LayoutInflater inflater = host.getLayoutInflater();
        List<String> faults = new ArrayList<>();
        List<String> noInflate = new ArrayList<>();
        for (Class<?> c : bindings) {
            ViewBinding binding;
            try {
                binding = inflate(c, inflater, new FrameLayout(host));
            } catch (InvocationTargetException e) {
                faults.add(c.getName() + ": " + e.getCause());
                continue;
            }
            if (binding == null) {
                noInflate.add(c.getName());
                continue;
            }
            if (binding.getRoot() == null) faults.add(c.getName() + ": no root");
            // getFields returns public fields only; static fields are skipped. A field counts when
            // its type is a View or a nested ViewBinding.
            for (Field f : c.getFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                boolean view = View.class.isAssignableFrom(f.getType()) || ViewBinding.class.isAssignableFrom(f.getType());
                if (view && f.get(binding) == null) faults.add(c.getName() + "." + f.getName() + " is null");
            }
        }
        // These are built by their callers from views the callers find; they have no layout of their own.
        System.out.println("bindings without inflate or bind (built by their callers): " + noInflate);
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity main = loggedInMain();
        Map<Integer, Class<? extends Fragment>> screens = new HashMap<>();
        screens.put(R.id.drawer_logs, LogsFragment.class);
        screens.put(R.id.drawer_hos_recap, HosRecapFragment.class);
        screens.put(R.id.drawer_recent_logs, RecentLogsFragment.class);
        screens.put(R.id.drawer_pre_trip, DashboardFragment.class);
        screens.put(R.id.drawer_fuel_cost, FuelCostsFragment.class);
        screens.put(R.id.drawer_team_drivers, DriverInfoFragment.class);
        screens.put(R.id.drawer_settings, SettingsFragment.class);
        screens.put(R.id.drawer_about, AboutFragment.class);
        Menu menu = main.binding.navigationView.getMenu();
        List<String> faults = new ArrayList<>();
        // Every drawer item except logout must have an entry in screens, so an added drawer item
        // fails the test until it is mapped here.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The logout item is LoginJobTest's (logoutFromTheDrawerReturnsToLogin).
            if (item.getItemId() == R.id.drawer_logout) continue;
            Class<? extends Fragment> expected = screens.get(item.getItemId());
            assertNotNull("no screen expected for " + item.getTitle(), expected);
            try {
                // A RuntimeException thrown while opening the item or waiting is recorded for that
                // item, and the loop moves on to the next item.
                menu.performIdentifierAction(item.getItemId(), 0);
                TestServer.waitFor(() -> expected.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_container)));
            } catch (RuntimeException e) {
                faults.add(item.getTitle() + ": " + e);
                continue;
            }
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_container);
            // The fragment must be of the expected type, have a view and be resumed. The action
            // bar title must then equal the item title, ignoring case. String.valueOf turns a null
            // title into "null", so the comparison fails rather than throwing.
            if (!expected.isInstance(shown) || shown.getView() == null || !shown.isResumed()) {
                faults.add(item.getTitle() + ": shows " + shown);
            } else if (!item.getTitle().toString().equalsIgnoreCase(String.valueOf(main.getSupportActionBar().getTitle()))) {
                faults.add(item.getTitle() + ": titled " + main.getSupportActionBar().getTitle());
            }
        }
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /**
     * The action the receiver is matched by below; the broadcast is sent with the same action.
     */
    private static final String MALFUNCTION = "com.braneto.gooddeal.gps.ACTION_MALFUNCTION";

    /** A malfunction recorded and broadcast (as the push for it does) while the home screen is open: MainActivity's receiver shows the malfunctions item, which lists it, and the tips open from there. */
    @Test
    public void malfunctionsTipsOpenTheSystemIssueInfo() {
        MainActivity main = loggedInMain();
        MenuItem malfunctionsItem = main.binding.toolbar.getMenu().findItem(R.id.action_malfunctions);
        assertNotNull(malfunctionsItem);
        // The malfunctions item starts hidden on the home screen.
        assertFalse(malfunctionsItem.isVisible());

        // Writes one Event to the default Realm for the logged-in driver, with id -71, type 71,
        // status 1, code P and a start time 60 000 ms ago. The event is committed and the instance
        // closed before the broadcast.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Event malfunction = realm.createObject(Event.class);
        malfunction.setIdEvent(-71L);
        malfunction.setUserId(new DriverSettingsStore(main).getDriverUserId());
        malfunction.setEventType(71);
        malfunction.setStatusCode(1);
        malfunction.setDiagnosticCode("P");
        malfunction.setStartTime(System.currentTimeMillis() - 60_000L);
        realm.commitTransaction();
        realm.close();
        // On a device a receiver that an activity registered gets that activity as its context;
        // Robolectric hands it the activity's ContextImpl, so MainActivity's receiver is given the
        // activity here, as Android would.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Only an AppBroadcastReceiver whose filter has the malfunction action gets the
            // intent, which carries code P, the same code as the stored event.
            if (w.getBroadcastReceiver() instanceof AppBroadcastReceiver && w.getIntentFilter().hasAction(MALFUNCTION)) {
                w.getBroadcastReceiver().onReceive(main, new Intent(MALFUNCTION).putExtra("com.braneto.gooddeal.gps.EXTRA_CODE", "P"));
            }
        }
        assertTrue(malfunctionsItem.isVisible());

        main.binding.toolbar.getMenu().performIdentifierAction(R.id.action_malfunctions, 0);
        MalfunctionsActivity malfunctions = next(main, MalfunctionsActivity.class);
        // The malfunctions screen lists exactly the one stored event.
        assertEquals(1, malfunctions.getAdapter().getItemCount());
        // A row tapped tells what its malfunction means.
        RecyclerView rows = malfunctions.binding.recyclerView;
        // Measuring and laying the list out in a 1000 by 2000 box gives it a size. Without that it
        // creates no view holders, and position 0 would have none.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tapped row's dialog shows the first malfunction title and a message that begins with
        // the first malfunction message.
        androidx.appcompat.app.AlertDialog about = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.malfunction_title1), ((TextView) about.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString().startsWith(main.getString(R.string.malfunction_message1)));
        about.dismiss();
        assertNotNull(shadowOf(malfunctions).getOptionsMenu().findItem(R.id.action_maintenance_tips));
        // The tips menu item must exist on the malfunctions screen and open
        // SystemIssueInfoActivity.
        assertTrue(shadowOf(malfunctions).clickMenuItem(R.id.action_maintenance_tips));
        SystemIssueInfoActivity info = next(malfunctions, SystemIssueInfoActivity.class);
        assertEquals(info.getString(R.string.system_issue_tips_title), info.getTitle().toString());
        // The first TextView found depth-first under the content view must show the tips text and
        // be on screen.
        TextView text = findText(info.findViewById(android.R.id.content));
        assertNotNull(text);
        assertEquals(info.getString(R.string.system_issue_tips), text.getText().toString());
        assertTrue(text.isShown());
    }

    private static <T extends Fragment> T fragment(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        // Searches only the activity's top-level fragments, in getFragments order, and returns the
        // first of the type. Fragments in child managers are not searched, and finding none fails
        // the test.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Recent logs: the roadside-inspection button opens the inspection at today's log. */
    @Test
    public void recentLogsOpenTheRoadsideInspection() {
        MainActivity main = loggedInMain();
        main.binding.navigationView.getMenu().performIdentifierAction(R.id.drawer_recent_logs, 0);
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof RecentLogsFragment);
        // The dvir button is looked up in the recent-logs fragment's own view, after the wait has
        // confirmed that fragment is shown.
        View button = main.getSupportFragmentManager().findFragmentById(R.id.content_container).requireView().findViewById(R.id.dvir);
        assertTrue(button.isEnabled());
        button.performClick();
        InspectionLogsActivity inspection = next(main, InspectionLogsActivity.class);
        // The inspection binding's root is a ViewPager, and it opens on item 7.
        assertEquals(7, ((ViewPager) inspection.binding.getRoot()).getCurrentItem());
    }

    /**
     * The log's DVIR tab: its add button opens a new report for that log; the report's time field
     * opens a time picker whose pick the field shows; on the signature pad a tap beside the pad clears it.
     */
    @Test
    public void aNewDvirFromTheLogsTabPicksItsTimeAndClearsItsSignature() {
        MainActivity main = loggedInMain();
        // The log settings row opens LogDetailsActivity. Page 3 of its pager holds the DVIR list,
        // and idling lets that page's fragment be created before it is looked up.
        fragment(main, LogsFragment.class).getBinding().logSettingsRow.performClick();
        LogDetailsActivity details = next(main, LogDetailsActivity.class);
        ((ViewPager) details.findViewById(R.id.view_pager)).setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        fragment(details, DvirListFragment.class).getBinding().iconView.performClick();
        Intent started = shadowOf(details).getNextStartedActivity();
        // The report started from the add icon carries the same LOG_ID as the details screen. The
        // defaults -1 and 0 differ, so an extra missing on both sides still fails the check.
        assertEquals(details.getIntent().getLongExtra(EXTRA + "LOG_ID", -1), started.getLongExtra(EXTRA + "LOG_ID", 0));
        // The intent was already consumed above, so the overload that takes it is used.
        NewOrEditDVIRActivity dvir = next(details, started, NewOrEditDVIRActivity.class);
        assertTrue(dvir.isNewDvir);

        TextView time = fragment(dvir, NewOrEditDVIRGeneralFragment.class).requireView().findViewById(R.id.timeEdit);
        time.performClick();
        ShadowLooper.idleMainLooper();
        // Clicking the time field shows a TimePickerDialog. Picking 7:45 and pressing the positive
        // button writes 07:45 AM into the field.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:45 AM", time.getText().toString());

        fragment(dvir, DvirSignFragment.class).requireView().findViewById(R.id.driverSignButton).performClick();
        // The sign button starts the pad for a result, so its intent comes from
        // getNextStartedActivityForResult.
        SignDVIRActivity pad = Robolectric.buildActivity(SignDVIRActivity.class, shadowOf(dvir).getNextStartedActivityForResult().intent).setup().get();
        View signature = pad.binding.dividerView;
        // A down, move and up sequence over 100 ms, through (20,20), (90,60) and (140,30), draws a
        // stroke, so the pad is no longer empty.
        long t = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 90, 60, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 140, 30, 0));
        assertFalse(pad.binding.dividerView.isEmpty());
        // A click on the root, beside the pad, empties it again.
        pad.binding.getRoot().performClick();
        assertTrue(pad.binding.dividerView.isEmpty());
    }

    /** The sync wait screen with no answer: after its timeouts (15 s, growing to 75 s) it offers a retry, which goes back through the launcher. */
    @Test
    public void theSyncScreensRetryStartsOverFromTheLauncher() {
        SyncDataActivity sync = Robolectric.buildActivity(SyncDataActivity.class).setup().get();
        View retry = (View) sync.binding.button;
        // Idles the main looper in up to ten steps of 15 seconds, 150 s in all, stopping as soon
        // as the retry button shows.
        for (int i = 0; i < 10 && retry.getVisibility() != View.VISIBLE; i++) ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        Intent launcher = shadowOf(sync).getNextStartedActivity();
        assertEquals(DispatchActivity.class.getName(), launcher.getComponent().getClassName());
        // Retry starts the launcher with FLAG_ACTIVITY_CLEAR_TASK set, and the sync screen
        // finishes.
        assertTrue((launcher.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(sync.isFinishing());
    }

    /** With a co-driver logged in, the drawer header's names switch the home screen between the co-driver's and the driver's logs. */
    @Test
    public void theHeaderNamesSwitchBetweenTheDriversAndTheCoDriversView() {
        loggedInMain();
        // TestServer.logInCoDriver signs a co-driver in after the driver's login and sync.
        TestServer.logInCoDriver();
        DriverSettingsStore prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());

        // Built fresh after the co-driver login, it starts in the driver's view with the driver's
        // userId.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(prefs.getDriverUserId(), main.userId);
        TextView coDriverName = main.binding.navigationView.getHeaderView(0).findViewById(R.id.drawer_co_driver_name);
        assertFalse(prefs.getCoDriverName().isEmpty());
        assertTrue(coDriverName.getText().toString().contains(prefs.getCoDriverName()));
        // Tapping the co-driver name clears the driver-view flag and starts a MainActivity for the
        // co-driver. Tapping the driver name in that activity sets the flag back and returns to
        // the driver.
        coDriverName.performClick();
        assertFalse(prefs.isDriverViewPerspective());
        MainActivity coView = next(main, MainActivity.class);
        assertEquals(prefs.getCoDriverUserId(), coView.userId);

        coView.binding.navigationView.getHeaderView(0).findViewById(R.id.drawer_driver_name).performClick();
        assertTrue(prefs.isDriverViewPerspective());
        assertEquals(prefs.getDriverUserId(), next(coView, MainActivity.class).userId);
    }

    /** In the co-driver's view the pre-trip screen finds the co-driver's logs of the week, so its buttons are enabled. */
    @Test
    public void theCoDriversViewOffersTheCoDriversLogs() {
        loggedInMain();
        TestServer.logInCoDriver();
        DriverSettingsStore prefs = new DriverSettingsStore(RuntimeEnvironment.getApplication());
        // Switches the stored perspective to the co-driver directly, then runs the co-driver's
        // logs sync through TestServer.work and waits for the co-driver's LogBase rows.
        prefs.putBoolean("driver_view_perspective", false);
        TestServer.work(new Intent(RuntimeEnvironment.getApplication(), SyncDataService.class)
                .setAction("com.braneto.gooddeal.gps.ACTION_GET_LOGS").putExtra("com.braneto.gooddeal.gps.EXTRA_FOR_CO_DRIVER", true));
        String coDriver = prefs.getCoDriverUserId();
        TestServer.waitFor(() -> d_2.R(RuntimeEnvironment.getApplication()).where(LogBase.class).equalTo("userId", coDriver).findAll().size() > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.binding.navigationView.getMenu().performIdentifierAction(R.id.drawer_pre_trip, 0);
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof DashboardFragment);
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.content_container).requireView();
        // Both pre-trip buttons are enabled once the co-driver's logs are found.
        assertTrue(screen.findViewById(R.id.first_button).isEnabled());
        assertTrue(screen.findViewById(R.id.second_button).isEnabled());
    }

    private static <T extends Activity> T next(Activity from, Intent started, Class<T> expected) {
        // Same as next(from, expected), but for an intent the caller has already taken from the
        // queue, for example to check its extras first.
        assertNotNull("nothing started after " + from.getClass().getSimpleName(), started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /**
     * Prefix for extra keys; EXTRA + "LOG_ID" forms the log id key.
     */
    private static final String EXTRA = "com.braneto.gooddeal.gps.";

    private static TextView findText(View view) {
        // Searches depth-first, children in index order. Returns the view itself if it is a
        // TextView, else the first TextView found below it, or null if there is none.
        if (view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) view).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
