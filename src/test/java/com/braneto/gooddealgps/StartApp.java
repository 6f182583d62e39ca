/*
 * Runs the app end to end against a local EldStubServer. start() seeds and starts the server,
 * publishes its address in the gdg.api.baseUrl system property, and runs the nested Device class
 * through JUnitCore, printing any failure traces. Device starts from the package's launcher intent
 * and builds each activity the previous one started, until none follows. It then prints the
 * visible texts of the last screen and saves that screen as a PNG. The server is stopped on every
 * exit path, including the early return.
 */
package com.braneto.gooddealgps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import stubs.EldStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the stand-in server on 127.0.0.1, the app pointed at it through the
 * base-URL setting, then the launcher activity from the MAIN/LAUNCHER intent and each activity it
 * starts in turn, until the app rests. Saves target/start-screen.png and prints the screen's texts.
 */
public class StartApp {

    @Test
    public void start() throws Exception {
        // Integer.getInteger falls back to 0 when gdg.start.port is unset or not an integer, so
        // the real address is always read back from baseUrl() rather than built from the port.
        EldStubServer server = new EldStubServer(Integer.getInteger("gdg.start.port", 0));
        server.seedDemo();
        server.start();
        // The property is set before Device builds any activity, so code that reads
        // gdg.api.baseUrl from then on sees this server's address.
        System.setProperty("gdg.api.baseUrl", server.baseUrl());
        System.out.println("Stand-in server at " + server.baseUrl() + " (driver@example.com / driver123)");
        try {
            Class.forName("com.braneto.gooddealgps.MyApplication");
        } catch (ClassNotFoundException e) {
            System.out.println("The app stops before its start: MyApplication is not in the build yet (see README).");
            server.stop();
            return;
        }
        try {
            // Failures of Device are printed, not rethrown, so start() itself passes even when the
            // walk through the screens fails.
            org.junit.runner.Result result = new org.junit.runner.JUnitCore().run(Device.class);
            for (org.junit.runner.notification.Failure failure : result.getFailures()) {
                System.out.println(failure.getTrace());
            }
        } finally {
            server.stop();
        }
    }

    /** The app as a device runs it, under Robolectric. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Device {

        @Test
        public void launch() throws Exception {
            android.content.Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = null;
            // The walk ends when an activity starts nothing, so intent becomes null, or after 20
            // screens, so two activities that keep starting each other cannot loop forever.
            for (int step = 0; intent != null && step < 20; step++) {
                String name = intent.getComponent().getClassName();
                Class<? extends Activity> type;
                try {
                    type = Class.forName(name).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    System.out.println("The app stops at " + name + ": that class is not in the build yet (see README).");
                    break;
                }
                activity = Robolectric.buildActivity(type, intent).setup().get();
                // The 50 rounds of idling plus a 20 ms sleep give each screen at least about one
                // second for results posted back to the main looper.
                for (int i = 0; i < 50; i++) { // let requests to the server come back
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(20);
                }
                // getNextStartedActivity consumes the intent, so each started activity is followed
                // only once.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            if (activity != null) {
                System.out.println("The app rests on " + activity.getClass().getName());
                View root = activity.getWindow().getDecorView().getRootView();
                StringBuilder texts = new StringBuilder();
                collectTexts(root, texts);
                System.out.println("Texts on screen:" + texts);
                // Bitmap.createBitmap rejects a zero width or height, so a root that has not been
                // laid out still gets a 1×1 bitmap.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The path is relative to the working directory, and FileOutputStream throws if
                // the target directory does not exist.
                File png = new File("target/start-screen.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screen saved to " + png.getAbsolutePath());
            }
        }
    }

    /**
     * Walks the tree depth first, parent before children. An invisible or gone view is skipped
     * together with its whole subtree.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The text wins over the hint. An empty field with the hint "Email" adds "\n
            // [Email]", and a button adds its label, since Button is a TextView.
            if (text != null && text.length() > 0) out.append("\n  ").append(text);
            else if (hint != null && hint.length() > 0) out.append("\n  [").append(hint).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }
}
