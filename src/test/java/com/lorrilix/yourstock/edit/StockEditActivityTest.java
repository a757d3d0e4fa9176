/*
 * Tests the stock edit screen, reached from the main screen's edit button or built directly for
 * page 1. A search result tapped once joins the page and a second tap is refused. The result code
 * sent back to the main screen makes it reload with the new row. Reorder and delete go through the
 * RecyclerView and its ReorderCallback, and symbols() reads the saved page record back to check
 * the order.
 */
package com.lorrilix.yourstock.edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrilix.yourstock.MainScreen;
import com.lorrilix.yourstock.R;
import com.lorrilix.yourstock.StockMainActivity;
import com.lorrilix.yourstock.yoo.edit.EditStockAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.FinanceConstants;
import common.AppConstants;
import app.config.StockPreferences;
import support.AppHarness;
import ui.reorder.ReorderCallback;

@RunWith(RobolectricTestRunner.class)
public class StockEditActivityTest {
    /** The edit button: a found stock is added once, and the main list reloads with it. */
    @Test
    public void aStockFoundBySearchJoinsThePageAndTheMainList() {
        StockMainActivity main = MainScreen.start();
        Intent request = MainScreen.click(main, R.id.editButton);
        StockEditActivity edit = MainScreen.open(request, StockEditActivity.class);
        ((EditText) edit.findViewById(R.id.etSearchStock)).setText("microsoft");
        edit.findViewById(R.id.btnSearchStock).performClick();
        ListView results = edit.findViewById(R.id.lvSearchResults);
        AppHarness.waitUntil(() -> results.getCount() > 0);
        // Index 3 holds the first result row; the screen's other lines come before it.
        assertEquals("  row 1: NASDAQ: MSFT | Microsoft Corporation", AppHarness.screen(edit).get(3));
        MainScreen.row(edit, R.id.lvSearchResults, 0);
        assertEquals("MSFT added", ShadowToast.getTextOfLatestToast());
        MainScreen.row(edit, R.id.lvSearchResults, 0);
        // The page is checked before adding, so one stock cannot appear twice on a page.
        assertEquals("MSFT is already on this page", ShadowToast.getTextOfLatestToast());
        // Adding sets this result code, the one the main screen reloads on.
        assertEquals(FinanceConstants.REQUEST_CODE_SEARCH, shadowOf(edit).getResultCode());
        shadowOf(main).receiveResult(request, shadowOf(edit).getResultCode(), null);
        // MSFT lands after the page's earlier rows as row 12, quoted at the served 447.20.
        AppHarness.waitUntil(() -> AppHarness.screen(main).contains(
                "  row 12: MSFT | NASDAQ | Microsoft Corporation | 447.20 | +3.30"));
    }

    /** The symbols of the stored page, in order. */
    private static String symbols(StockPreferences prefs) {
        // Captures each record's third field and drops the rest, so "/m/07zmbvf;NASDAQ;AAPL;Apple
        // Inc.;…@@" becomes "AAPL " and a page reads as space-ended symbols in stored order.
        return prefs.getStockData("1").replaceAll("[^@]*?;[^;]*;([^;]*);[^@]*@@", "$1 ");
    }

    /** A moved row and deleted checked rows are saved at once. */
    @Test
    public void reorderAndDeleteAreSaved() {
        AppHarness.server();
        StockEditActivity edit = Robolectric.buildActivity(StockEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StockEditActivity.class).putExtra("page", "1")).setup().get();
        StockPreferences prefs = new StockPreferences(edit);
        RecyclerView list = edit.findViewById(R.id.rvEditStocks);
        // The RecyclerView creates view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        ReorderCallback drag = new ReorderCallback((EditStockAdapter) list.getAdapter(), AppConstants.THEME_LIGHT);
        RecyclerView.ViewHolder held = list.findViewHolderForAdapterPosition(0);
        // onMove then clearView mimic a finished drag of row 0 onto row 2, and the stored order is
        // checked right after.
        drag.onMove(list, held, list.findViewHolderForAdapterPosition(2));
        drag.clearView(list, held);
        assertEquals("AAPL 2330 GOOG BP RY NAB SBIN 7203 J36 0941 TOP ", symbols(prefs));
        edit.findViewById(R.id.btnDeleteStocks).performClick();
        assertEquals(edit.getString(R.string.edit_none_checked), ShadowToast.getTextOfLatestToast());
        // Laid out again so the holders match the reordered rows before their boxes are ticked.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ystockcheck).performClick();
        // Ticks AAPL and GOOG, now at rows 0 and 2; the delete waits for the dialog's confirm
        // before saving.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ystockcheck).performClick();
        edit.findViewById(R.id.btnDeleteStocks).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button_confirm).performClick();
        assertEquals("2330 BP RY NAB SBIN 7203 J36 0941 TOP ", symbols(prefs));
        assertEquals(FinanceConstants.REQUEST_CODE_SEARCH, shadowOf(edit).getResultCode());
    }
}
