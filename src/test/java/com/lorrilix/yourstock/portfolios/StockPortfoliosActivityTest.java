/*
 * Opens the portfolio screen from the main screen's button or directly, with holdings stored as
 * records of id, exchange, symbol, name, unit cost, last price and shares, each ending in "@@".
 * Each row shows cost as unit cost times shares, value as price times shares, and profit as their
 * difference and its share of cost. Tapping a row opens a dialog whose edit is saved back to the
 * record.
 */
package com.lorrilix.yourstock.portfolios;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.lorrilix.yourstock.MainScreen;
import com.lorrilix.yourstock.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.config.StockPreferences;
import support.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class StockPortfoliosActivityTest {
    /** The portfolio button: values at the fetched prices; shares and price edited and kept. */
    @Test
    public void portfolioValuesAndAnEditThatIsKept() {
        StockPortfoliosActivity portfolio = MainScreen.open(
                MainScreen.click(MainScreen.start(), R.id.portfolioButton), StockPortfoliosActivity.class);
        AppHarness.waitUntil(() -> AppHarness.screen(portfolio).get(1).contains("| 178.40 |"));
        // GOOG costs 8,000.00 for 100 shares and is worth 178.40 × 100 = 17,840.00, a profit of
        // 9,840.00 or +123.00%; AAPL's 112 × 100 = 11,200.00 against 24,675.00 gives +13,475.00,
        // +120.31%.
        assertEquals(List.of("  row 1: Alphabet Inc Class C | 178.40 | NASDAQ: GOOG | ▽1.75 | Cost | 8,000.00 | (100)"
                + " | Value | 17,840.00 | (100) | Profit | +123.00% | +9,840.00", "  row 2: Apple Inc. | 246.75 | NASDAQ: AAPL"
                + " | △2.65 | Cost | 11,200.00 | (100) | Value | 24,675.00 | (100) | Profit | +120.31% | +13,475.00"),
                AppHarness.screen(portfolio).subList(1, 3));
        MainScreen.row(portfolio, R.id.lvPortfolios, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_input_shares)).setText("10");
        ((EditText) dialog.findViewById(R.id.edittext_input_price)).setText("2,000");
        dialog.findViewById(R.id.button_confirm).performClick();
        // Cost 10 × 2,000 = 20,000.00 and value 10 × 178.40 = 1,784.00 give a loss of 18,216.00,
        // or -91.08%.
        assertEquals("  row 1: Alphabet Inc Class C | 178.40 | NASDAQ: GOOG | ▽1.75 | Cost | 20,000.00 | (10) | Value"
                + " | 1,784.00 | (10) | Profit | -91.08% | -18,216.00", AppHarness.screen(portfolio).get(1));
        assertEquals("/g/1q4t94b6p;NASDAQ;GOOG;Alphabet Inc Class C;2000;178.40;10@@"
                + "/m/07zmbvf;NASDAQ;AAPL;Apple Inc.;112;246.75;100@@", new StockPreferences(portfolio).getAllPortfolios());
    }

    /** A stock that cost nothing shows a profit of +0.00%. */
    @Test
    public void aFreeStockShowsNoProfitPercent() {
        AppHarness.server();
        // A unit cost of 0 with 5 shares at 20: the value is 100.00, and the percent shows +0.00%
        // where dividing by the zero cost would give no number.
        new StockPreferences(RuntimeEnvironment.getApplication()).setAllPortfolios("/x/2;NYSE;F;Free;0;20;5@@");
        StockPortfoliosActivity portfolio = Robolectric.buildActivity(StockPortfoliosActivity.class).setup().get();
        assertEquals("  row 1: Free | 20 | NYSE: F | Cost | 0.00 | (5) | Value | 100.00 | (5) | Profit | +0.00% | +100.00",
                AppHarness.screen(portfolio).get(1));
    }
}
