package com.lorrilix.yourstock.yoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.yourstock.StockMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import support.AppHarness;

/** Opens the y screens as the app does (StockMainActivity, its menu entry action_yStock), and clicks through them. */
final class YStart {
    private YStart() {
    }

    static yStockMainActivity open() {
        AppHarness.server();
        StockMainActivity start = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        AppHarness.waitUntil(() -> !busy(start));
        Intent next = menu(start, R.id.menuButton, R.id.action_yStock);
        yStockMainActivity y = Robolectric.buildActivity(yStockMainActivity.class, next).setup().get();
        AppHarness.waitUntil(() -> !busy(y));
        while (shadowOf(y).getNextStartedActivity() != null) {
            // drop what the loads started (StockMainActivity's reminder)
        }
        return y;
    }

    /** Clicks the button, then the entry of the popup menu it shows; gives the screen started, if any. */
    static Intent menu(Activity a, int buttonId, int itemId) {
        a.findViewById(buttonId).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        return shadowOf(a).getNextStartedActivity();
    }

    /** Clicks the button that shows this text. */
    static void click(Activity a, int textId) {
        find(a.getWindow().getDecorView(), a.getString(textId)).performClick();
    }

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

    static boolean busy(Activity a) {
        View bar = a.findViewById(R.id.progressBar);
        return bar != null && bar.getVisibility() == View.VISIBLE;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
