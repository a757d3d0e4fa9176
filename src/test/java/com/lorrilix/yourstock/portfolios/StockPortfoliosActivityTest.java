package com.lorrilix.yourstock.portfolios;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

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
    private static String total(StockPortfoliosActivity screen) {
        return ((TextView) screen.findViewById(R.id.txtPortfolioTotal)).getText().toString();
    }

    /** The portfolio button: values at the fetched prices; shares and price edited and kept. */
    @Test
    public void portfolioValuesAndAnEditThatIsKept() {
        StockPortfoliosActivity portfolio = MainScreen.open(
                MainScreen.click(MainScreen.start(), R.id.portfolioButton), StockPortfoliosActivity.class);
        AppHarness.waitUntil(() -> !total(portfolio).startsWith("Cost 19,200.00 Value 19,200.00"));
        assertEquals(List.of("  row 1: Alphabet Inc Class C | 178.40 | NASDAQ: GOOG | ▽1.75 | Cost | 8,000.00 | (100)"
                + " | Value | 17,840.00 | (100) | Profit | +123.00% | +9,840.00", "  row 2: Apple Inc. | 246.75 | NASDAQ: AAPL"
                + " | △2.65 | Cost | 11,200.00 | (100) | Value | 24,675.00 | (100) | Profit | +120.31% | +13,475.00",
                "Cost 19,200.00 Value 42,515.00 Profit +23,315.00"), AppHarness.screen(portfolio).subList(1, 4));
        MainScreen.row(portfolio, R.id.lvPortfolios, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_input_shares)).setText("10");
        ((EditText) dialog.findViewById(R.id.edittext_input_price)).setText("2,000");
        dialog.findViewById(R.id.button_confirm).performClick();
        assertEquals("  row 1: Alphabet Inc Class C | 178.40 | NASDAQ: GOOG | ▽1.75 | Cost | 20,000.00 | (10) | Value"
                + " | 1,784.00 | (10) | Profit | -91.08% | -18,216.00", AppHarness.screen(portfolio).get(1));
        assertEquals("/g/1q4t94b6p;NASDAQ;GOOG;Alphabet Inc Class C;2000;178.40;10@@"
                + "/m/07zmbvf;NASDAQ;AAPL;Apple Inc.;112;246.75;100@@", new StockPreferences(portfolio).getAllPortfolios());
        StockPortfoliosActivity again = Robolectric.buildActivity(StockPortfoliosActivity.class).setup().get();
        assertEquals("Cost 31,200.00 Value 26,459.00 Profit -4,741.00", total(again));
    }

    /** A loss sums negative; a stock that cost nothing shows a profit of +0.00%. */
    @Test
    public void sumsOfALossAndOfAFreeStock() {
        AppHarness.server();
        new StockPreferences(RuntimeEnvironment.getApplication()).setAllPortfolios("/x/1;NYSE;L;Loss;100;50;10@@/x/2;NYSE;F;Free;0;20;5@@");
        StockPortfoliosActivity portfolio = Robolectric.buildActivity(StockPortfoliosActivity.class).setup().get();
        assertEquals(List.of(
                "  row 1: Loss | 50 | NYSE: L | Cost | 1,000.00 | (10) | Value | 500.00 | (10) | Profit | -50.00% | -500.00",
                "  row 2: Free | 20 | NYSE: F | Cost | 0.00 | (5) | Value | 100.00 | (5) | Profit | +0.00% | +100.00",
                "Cost 1,000.00 Value 600.00 Profit -400.00"), AppHarness.screen(portfolio).subList(1, 4));
    }
}
