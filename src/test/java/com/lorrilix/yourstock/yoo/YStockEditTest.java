/*
 * Tests editing a y page and the search screen used to add stocks. The row helpers read the edit
 * screen's RecyclerView, which each test must assign first. Screens built separately are linked by
 * hand: the started intents are taken from shadows, and results are delivered with receiveResult.
 * Lifecycle steps are run in the order a real device would use when one screen covers another.
 */
package com.lorrilix.yourstock.yoo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrilix.yourstock.yoo.edit.EditStockAdapter;
import com.lorrilix.yourstock.yoo.edit.yStockEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import common.AppConstants;
import common.AppSettings;
import support.AppHarness;
import support.FetchProbe;
import ui.reorder.ReorderCallback;

/** Editing a page (drag, delete, add through the search screen) and the main screen's reload. */
@RunWith(RobolectricTestRunner.class)
public class YStockEditTest {
    /**
     * The edit screen's list, assigned in the test before the row helpers are used.
     */
    private RecyclerView rows;

    /**
     * Returns null for a row that is not laid out, so callers wait for it instead of reading it at
     * once.
     */
    private RecyclerView.ViewHolder row(int i) {
        return rows.findViewHolderForAdapterPosition(i);
    }

    private String title(int i) {
        return ((TextView) row(i).itemView.findViewById(R.id.ystockcodetitle)).getText().toString();
    }

    private CheckBox box(int i) {
        return row(i).itemView.findViewById(R.id.ystockcheck);
    }

    private static void search(yStockSearchActivity s, String words) {
        ((EditText) s.findViewById(R.id.search_box)).setText(words);
        s.findViewById(R.id.search_button).performClick();
    }

    /** Waits for the search results and taps the first, which must show this number. */
    private static void pickFirst(yStockSearchActivity s, String number) {
        ListView found = s.findViewById(R.id.result_list);
        // Results arrive asynchronously; requiring the first row to carry the expected number
        // keeps a stale list from the previous search from being taken.
        AppHarness.waitUntil(() -> found.getCount() > 0 && number.equals(((Map<?, ?>) found.getItemAtPosition(0)).get("stock_number")));
        found.performItemClick(null, 0, 0);
    }

    @Test
    public void editPageDragDeleteAdd() {
        yStockMainActivity y = YStart.open();
        y.findViewById(R.id.btnEdit).performClick();
        Intent editIntent = shadowOf(y).getNextStartedActivity();
        ActivityController<yStockEditActivity> ec = Robolectric.buildActivity(yStockEditActivity.class, editIntent).setup();
        yStockEditActivity edit = ec.get();
        // The counter starts at five stocks against a limit of twenty.
        assertEquals("5/20", YStart.text(edit, R.id.stockno));
        rows = edit.findViewById(R.id.ystockeditView);
        assertEquals("NASDAQ: AAPL", title(0));

        // AAPL, checked, is dragged one row down, driven as ItemTouchHelper drives the callback.
        box(0).performClick();
        // Built in the test with the mode from settings, so the test can call onSelectedChanged,
        // onMove and clearView in the order ItemTouchHelper would.
        ReorderCallback drag = new ReorderCallback((EditStockAdapter) rows.getAdapter(), new AppSettings(edit).getMode());
        drag.onSelectedChanged(row(0), ItemTouchHelper.ACTION_STATE_DRAG);
        assertTrue(drag.onMove(rows, row(0), row(1)));
        box(0).performClick(); // MSFT, moved up and not yet rebound, is checked and unchecked
        box(0).performClick();
        // clearView ends the drag; the checked state must follow AAPL to position 1.
        drag.clearView(rows, row(0));
        AppHarness.waitUntil(() -> title(1).equals("NASDAQ: AAPL") && box(1).isChecked());
        assertEquals("NASDAQ: MSFT", title(0));

        // AAPL and IBM, checked rows next to each other, go after the confirm dialog.
        box(2).performClick();
        edit.findViewById(R.id.deletestock).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete the checked stocks: 2 stocks", ((TextView) confirm.findViewById(R.id.textview_message)).getText().toString());
        confirm.findViewById(R.id.button_confirm).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("3/20", YStart.text(edit, R.id.stockno));
        AppSettings settings = new AppSettings(edit);
        // After the delete, the stored page keeps MSFT first, followed by the Taiwan and index
        // records; '@@' ends each record and ';' splits its fields.
        assertTrue(settings.getStockData("1").matches("NASDAQ;MSFT;Microsoft Corporation;447.20;\\+3.30@@TPE;2330.TW;[^@]*@@INDEXSP;\\^GSPC;[^@]*@@"));

        // Added through the search screen: US markets left out, then a duplicate refused, then a new stock.
        edit.findViewById(R.id.addstock).performClick();
        Intent searchIntent = shadowOf(edit).getNextStartedActivity();
        // The edit screen is paused and stopped as it would be behind the search screen, and it is
        // resumed only after the result is delivered.
        ec.pause().stop();
        yStockSearchActivity s = Robolectric.buildActivity(yStockSearchActivity.class, searchIntent).setup().get();
        // With US markets excluded the first search finds nothing; the second click clears the box
        // again.
        s.findViewById(R.id.ck_search_disregard_usa).performClick();
        assertTrue(settings.isChecked());
        search(s, "microsoft");
        AppHarness.waitUntil(() -> "No stock found".equals(ShadowToast.getTextOfLatestToast()));
        s.findViewById(R.id.ck_search_disregard_usa).performClick();
        search(s, "microsoft");
        pickFirst(s, "MSFT");
        assertEquals("MSFT is already on this page", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        search(s, "toyota");
        pickFirst(s, "7203");
        assertEquals("7203 added", ShadowToast.getTextOfLatestToast());
        assertEquals(AppConstants.RESULT_STOCK_SELECTED, shadowOf(s).getResultCode());
        // Screens built separately are not linked by Robolectric, so the search result is handed
        // to the edit screen by hand.
        shadowOf(edit).receiveResult(searchIntent, AppConstants.RESULT_STOCK_SELECTED, null);
        ec.start().resume();
        assertEquals("4/20", YStart.text(edit, R.id.stockno));
        AppHarness.waitUntil(() -> row(0) != null && title(0).equals("TYO: 7203"));

        // Back on the main screen the page reloads and is fetched again.
        edit.onBackPressed();
        assertEquals(AppConstants.RESULT_BACK, shadowOf(edit).getResultCode());
        // The back result is delivered to the main screen, which renames its header with the new
        // count and reloads the page.
        shadowOf(y).receiveResult(editIntent, AppConstants.RESULT_BACK, null);
        assertEquals("Group 1(4/20)", YStart.text(y, R.id.tvCompany));
        AppHarness.waitUntil(() -> !AppHarness.loading(y));
        assertTrue(AppHarness.screen(y).contains("  row 1: 7203 | TYO | Toyota Motor Corp | 2,712.50 | -35.50 | -1.29%"));
    }

    @Test
    public void searchFailuresAreShown() throws Exception {
        AppHarness.server();
        // Built directly for page 1, without the edit screen in front of it.
        yStockSearchActivity s = Robolectric.buildActivity(yStockSearchActivity.class, new Intent().putExtra("page", "1")).setup().get();
        // A 404 must show the network message, while a 200 with an HTML body must show the generic
        // error.
        try (FetchProbe down = new FetchProbe(404, ""); FetchProbe garbled = new FetchProbe(200, "<html>")) {
            // The format keeps a number slot and a query slot, so the probe URL takes the same
            // arguments as the real one.
            AppConstants.SEARCH_URL_FORMAT = down.url() + "/?host=%1$d&q=%2$s";
            search(s, "apple");
            AppHarness.waitUntil(() -> "The network is unavailable, please try again".equals(ShadowToast.getTextOfLatestToast()));
            AppConstants.SEARCH_URL_FORMAT = garbled.url() + "/?host=%1$d&q=%2$s";
            search(s, "apple");
            AppHarness.waitUntil(() -> "Network error".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppHarness.server();
        }
    }
}
