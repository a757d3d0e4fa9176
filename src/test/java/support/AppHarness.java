/*
 * Keeps one QuoteServer for the whole JVM in a static field and keeps the main looper moving for
 * the tests. waitUntil idles that looper in a loop, so messages that fetch threads post to
 * main-looper handlers are handled on the test thread while the condition is polled. loading,
 * clickText, menu and screen each read or act on a live activity's views. screen walks the view
 * tree depth first and renders list rows through their adapters.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.yourstock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.QuoteServer;

import org.robolectric.shadows.ShadowPopupMenu;

/**
 * What the start command and the tests share: the local quote server, a wait that runs the main
 * looper while the app's fetch threads work, a screen's loading state, clicks on a button by its
 * text and on a popup menu's entry, and a text dump of a screen.
 */
public final class AppHarness {
    /**
     * Null until the first server() call and kept afterwards, so every test in the run shares one
     * server and its port.
     */
    private static QuoteServer server;

    private AppHarness() {
    }

    /** Starts the local server once and points every URL setting of the app at it. */
    public static QuoteServer server() {
        // Start failures are rethrown unchecked, so callers need no throws clause.
        try {
            if (server == null) {
                server = QuoteServer.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Runs on every call, not only after a start, so URL settings a test changed are reset
        // each time.
        server.pointAppAtMe();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs the tasks already queued on the main looper, including messages that fetch
            // threads posted since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked before the deadline, so one that holds on the last pass
            // still counts as met.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                // The 20 ms pause gives the background threads time to progress between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** True while the screen shows its progress bar (the main screens' or the detail screen's). */
    public static boolean loading(Activity activity) {
        // findViewById gives null on a screen without that id, so each screen is checked only for
        // whichever bar it has.
        for (int id : new int[] {R.id.progressBar, R.id.pbrLoadingGoogle}) {
            View bar = activity.findViewById(id);
            if (bar != null && bar.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the button that shows this text. */
    public static void clickText(Activity activity, int textId) {
        // find returns null when no button shows this text, and the click then throws
        // NullPointerException.
        find(activity.getWindow().getDecorView(), activity.getString(textId)).performClick();
    }

    /**
     * Searches depth first in child order, so the first matching Button wins; its text must match
     * exactly.
     */
    private static View find(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the button, then the entry of the popup menu it shows; gives the screen started, if any. */
    public static Intent menu(Activity activity, int buttonId, int itemId) {
        // The click must come first, because it shows the popup that getLatestPopupMenu then
        // returns.
        activity.findViewById(buttonId).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item, without the menu being drawn or the item
        // being tapped.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        // getNextStartedActivity gives null if the click started no screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The shown texts of a screen, top to bottom; a list gives one line per row. */
    public static List<String> screen(Activity activity) {
        List<String> lines = new ArrayList<>();
        dump(activity.getWindow().getDecorView(), lines);
        return lines;
    }

    private static void dump(View view, List<String> lines) {
        // Both INVISIBLE and GONE stop here, so hidden subtrees add no lines.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Every adapter item is rendered with getView, not just the rows on screen. Each row's
            // texts become one line, such as "  row 1: a | b".
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                List<String> cells = new ArrayList<>();
                dump(list.getAdapter().getView(i, null, (ViewGroup) list), cells);
                lines.add("  row " + (i + 1) + ": " + String.join(" | ", cells));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), lines);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            lines.add(view instanceof Button ? "[" + text + "]" : text);
        }
    }
}
