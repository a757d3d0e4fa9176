/*
 * Brings up the y main screen the way a user would. It starts the app's main screen, waits for its
 * load, picks the action_yStock menu entry and builds the y screen from the started intent, then
 * waits for that screen's load too. Finally it drains the y screen's queue of started activities,
 * so each test sees only what it starts itself.
 */
package com.lorrilix.yourstock.yoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorrilix.yourstock.StockMainActivity;

import org.robolectric.Robolectric;

import support.AppHarness;

/** Opens the y screens as the app does (StockMainActivity, its menu entry action_yStock). */
final class YStart {
    private YStart() {
    }

    static yStockMainActivity open() {
        AppHarness.server();
        StockMainActivity start = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        AppHarness.waitUntil(() -> !AppHarness.loading(start));
        Intent next = AppHarness.menu(start, R.id.menuButton, R.id.action_yStock);
        yStockMainActivity y = Robolectric.buildActivity(yStockMainActivity.class, next).setup().get();
        AppHarness.waitUntil(() -> !AppHarness.loading(y));
        while (shadowOf(y).getNextStartedActivity() != null) {
            // drop what the loads started (StockMainActivity's reminder)
        }
        return y;
    }

    static String text(Activity a, int id) {
        // Reads a TextView's text as a plain string.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
