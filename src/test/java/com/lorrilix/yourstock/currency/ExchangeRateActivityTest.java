/*
 * Opens the exchange-rate screen from the main menu or directly and reads its rows through
 * AppHarness.screen, whose first line precedes row 1. Fetches finish in the background, so tests
 * wait on a row or on the saved rate time. One test follows a base change; the other points the
 * quote URLs at a 404 path to show the last rates surviving.
 */
package com.lorrilix.yourstock.currency;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yourstock.MainScreen;
import com.lorrilix.yourstock.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.config.FinanceConstants;
import app.config.StockPreferences;
import support.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class ExchangeRateActivityTest {
    @After
    public void pointBackAtTheServer() {
        // Runs after each test so later tests start from the local server again.
        AppHarness.server();
    }

    private static List<String> rows(ExchangeRateActivity screen, int from, int to) {
        // Skips the screen's first line, so rows(s, 0, 2) gives rows 1 and 2.
        return AppHarness.screen(screen).subList(from + 1, to + 1);
    }

    /** The menu's rates against the US dollar; a tap on a row makes that currency the base. */
    @Test
    public void ratesFromTheMenuFollowTheChosenBase() {
        ExchangeRateActivity rates = MainScreen.open(
                AppHarness.menu(MainScreen.start(), R.id.menuButton, R.id.action_exchange), ExchangeRateActivity.class);
        ListView list = rates.findViewById(R.id.lvRates);
        AppHarness.waitUntil(() -> !AppHarness.screen(rates).get(1).endsWith("-"));
        assertEquals(18, list.getCount());
        // Against the dollar, 1 USD buys 0.9523 EUR and 0.7921 GBP.
        assertEquals(List.of("  row 1: EUR | 0.9523", "  row 2: GBP | 0.7921"), rows(rates, 0, 2));
        MainScreen.row(rates, R.id.lvRates, 0);
        // Tapping EUR makes it the base: 1 / 0.9523 = 1.0501 USD and 0.7921 / 0.9523 = 0.8318 GBP,
        // and the choice is saved as the rate currency.
        AppHarness.waitUntil(() -> AppHarness.screen(rates).get(1).equals("  row 1: USD | 1.0501"));
        assertEquals("  row 2: GBP | 0.8318", rows(rates, 1, 2).get(0));
        assertEquals("EUR", new StockPreferences(rates).getErCurrency());
    }

    /** The last rates and their time stay shown when a fetch fails. */
    @Test
    public void theLastRatesAndTheirTimeOutliveAFailedFetch() {
        AppHarness.server();
        ExchangeRateActivity first = Robolectric.buildActivity(ExchangeRateActivity.class).setup().get();
        // Waits for the first fetch to save a rate time, which the header must still show later.
        AppHarness.waitUntil(() -> !new StockPreferences(first).getErDateTime().isEmpty());
        String time = new StockPreferences(first).getErDateTime();
        // Both URLs point at a path the server does not serve, so the second screen's fetch fails
        // with "Network error".
        FinanceConstants.QUOTE_URL_PRIMARY = AppHarness.server().baseUrl() + "/none?symbols=";
        FinanceConstants.QUOTE_URL_FALLBACK = FinanceConstants.QUOTE_URL_PRIMARY;
        ExchangeRateActivity again = Robolectric.buildActivity(ExchangeRateActivity.class).setup().get();
        AppHarness.waitUntil(() -> "Network error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Exchange rates, 1 USD =\n" + time,
                ((TextView) again.findViewById(R.id.txtErHeader)).getText().toString());
        assertEquals(List.of("  row 1: EUR | 0.9523"), rows(again, 0, 1));
    }
}
