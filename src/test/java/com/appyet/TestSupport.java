package com.appyet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.manager.Preferences;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: starting the app as the launcher does, opening a module as the user does, waiting for the
 * app's background work, and pointing a server host at a local stand-in.
 */
public class TestSupport {

    public static ApplicationContext appContext() {
        // The Robolectric application is the app's own ApplicationContext.
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    public static MainActivity launch() {
        // The launcher intent starts MainActivity as a tap on the app icon does.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the work that setup posted to the main looper.
        idle();
        return activity;
    }

    /** Shows the window to the app as a device does (Robolectric keeps it hidden); Fresco loads images only into shown views. */
    public static void showWindow(android.app.Activity activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
    }

    /** Taps the module of that name in the module list. */
    public static void openModule(MainActivity activity, String name) {
        for (int i = 0; i < activity.modules.size(); i++) {
            Module module = activity.modules.get(i);
            if (module.getName().equals(name)) {
                // No row view is passed. The id given is the position.
                activity.moduleListView.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails loudly, so a renamed module does not leave a test waiting on nothing.
        throw new AssertionError("no module " + name);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (background work posts its results there). */
    public static void await(BooleanSupplier condition) {
        // Thirty-second limit.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                // The pause lets background threads progress between main-looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is checked once more after the last run, so a result posted at the
        // deadline still counts.
        idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Sends the app's requests for that host to a local server (http://127.0.0.1:port). */
    public static void route(String host, String baseUrl) {
        // commit() writes at once, so the route holds before the next request is made.
        appContext().preferences.prefs.edit().putString(Preferences.SERVER_URL_PREFIX + host, baseUrl).commit();
    }
}
