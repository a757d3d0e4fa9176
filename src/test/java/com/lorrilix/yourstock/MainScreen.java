/*
 * Opens the main screen on the local server's data and follows its buttons and rows to the intents
 * they start, so other screens' tests reach them the way a user would. open() then builds the
 * named screen from such an intent, after checking its class.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.config.StockPreferences;
import support.AppHarness;

/** StockMainActivity on the local server's data, and the screens its buttons and rows open. */
public final class MainScreen {
    private MainScreen() {
    }

    /** The main screen once its quotes are in (the first-run reminder already seen). */
    public static StockMainActivity start() {
        AppHarness.server();
        // Written before the activity is built, as the value that opening the reminding screen
        // leaves behind, so the first load does not open that screen.
        new StockPreferences(RuntimeEnvironment.getApplication()).setNewRemainingNumber(171);
        StockMainActivity main = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        AppHarness.waitUntil(() -> !AppHarness.loading(main));
        return main;
    }

    /** Clicks a view of the activity; gives the intent it starts. */
    public static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Null when the click started nothing; the intent is taken off Robolectric's queue, so
        // each one is returned only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps a row of a list; gives the intent it starts. */
    public static Intent row(Activity activity, int list, int position) {
        shadowOf((ListView) activity.findViewById(list)).performItemClick(position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen the intent names, checking that it is the expected one. */
    public static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // An intent naming another screen fails here with both class names; one without a
        // component throws before the comparison.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
