/*
 * Starts the local quote server, opens whichever activity the manifest marks as launcher, waits
 * until no progress bar shows, and prints the screen's texts in the order AppHarness.screen lists
 * them.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppHarness;

/**
 * The start command (see README): starts the local quote server, launches the manifest's
 * launcher activity under Robolectric, waits for its quotes and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("local quote server: " + AppHarness.server().baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so the activity is found through the
        // manifest rather than named here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Throws an AssertionError if a progress bar still shows after ten seconds.
        AppHarness.waitUntil(() -> !AppHarness.loading(activity));
        System.out.println("== " + launcher.getName());
        for (String line : AppHarness.screen(activity)) {
            System.out.println(line);
        }
    }
}
