/*
 * Tests the y stock detail screen, reached from a row of the y main list or built directly from an
 * intent with a stock number. The load helper builds the screen and waits for both the quote
 * fields and the price bands. Then texts, bands and marked read the shown values, and menu checks
 * that an entry starts the in-app browser. The second test replaces the history feed with a probe
 * serving a small chart, so the band arithmetic can be traced by hand.
 */
package com.lorrilix.yourstock.yoo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.yoo.combinechart.yCombineChartActivity;
import com.lorrilix.yourstock.yoo.webview.yWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import common.AppConstants;
import support.AppHarness;
import support.FetchProbe;

/** A stock's detail screen, and the price bands it groups by year. */
@RunWith(RobolectricTestRunner.class)
public class YSingleStockTest {
    /**
     * Set by load; every helper reads from this screen, so load must run first.
     */
    private ySingleStockActivity s;

    private void load(Intent open) {
        s = Robolectric.buildActivity(ySingleStockActivity.class, open).setup().get();
        // Waits for the spinner to hide and the band row to appear, so the quote fields and the
        // bands are both filled before any assert reads them.
        AppHarness.waitUntil(() -> s.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE
                && s.findViewById(R.id.priceBandLayout).getVisibility() == View.VISIBLE);
    }

    /**
     * Joins each view's text with '|', so two views showing a and b give "a|b"; one string per
     * assert shows every field at once when it fails.
     */
    private String texts(int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() > 0 ? "|" : "").append(YStart.text(s, id));
        }
        return sb.toString();
    }

    private String bands() {
        return texts(R.id.tv_01, R.id.tv_02, R.id.tv_03, R.id.tv_04, R.id.tv_05);
    }

    /** The one band cell marked gray, 1 to 5. */
    private int marked() {
        // Exactly one cell may use the gray shape; a second match fails the assertEquals(0, found)
        // check, and 0 is returned when none does.
        int[] cells = {R.id.tv_pb1, R.id.tv_pb2, R.id.tv_pb3, R.id.tv_pb4, R.id.tv_pb5};
        int found = 0;
        for (int i = 0; i < cells.length; i++) {
            if (shadowOf(s.findViewById(cells[i]).getBackground()).getCreatedFromResId() == R.drawable.shape_gray) {
                assertEquals(0, found);
                found = i + 1;
            }
        }
        return found;
    }

    /**
     * Returns the intent of an entry that must open the in-app browser, so callers only check its
     * url.
     */
    private Intent menu(int buttonId, int itemId) {
        Intent page = AppHarness.menu(s, buttonId, itemId);
        assertEquals(yWebViewActivity.class.getName(), page.getComponent().getClassName());
        return page;
    }

    @Test
    public void detailShowsQuoteBandsLinksChartAndNews() {
        yStockMainActivity y = YStart.open();
        ListView list = y.findViewById(R.id.lVStock);
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(y).getNextStartedActivity();
        // The tap passes the symbol, its market and the last price as extras.
        assertEquals("AAPL|NASDAQ|246.75", open.getStringExtra("stockNumber") + "|" + open.getStringExtra("stockType")
                + "|" + open.getFloatExtra("tvStrikePrice", 0));
        load(open);
        assertEquals("246.75|+2.65|+1.09%|244.90|244.10|243.80~247.60|45.20M|3.72T|37.60|6.56|0.41%",
                texts(R.id.price, R.id.amount, R.id.ratio, R.id.openPrice, R.id.basePrice, R.id.range,
                        R.id.volume, R.id.marketCap, R.id.perValue, R.id.eps, R.id.dividentVaue));
        // A positive change is drawn in green.
        assertEquals(Color.parseColor("#008000"), ((TextView) s.findViewById(R.id.amount)).getCurrentTextColor());
        // Five years of monthly bars: the yearly highs average 173.50 and the lows 105.68.
        assertEquals("116.98|128.29|139.59|150.89|162.20", bands());
        // The step is (173.50 - 105.68) / 6 = 11.30, giving cuts from 116.98 to 162.20; the price
        // 246.75 lies above the top cut, so the fifth cell is marked.
        assertEquals(5, marked());
        // No field may fall back to its not-loaded text.
        assertFalse(AppHarness.screen(s).toString().contains("not loaded"));

        Intent quote = menu(R.id.yahooMenuButton, R.id.action_quote);
        assertEquals("https://finance.yahoo.com/quote/AAPL?p=AAPL", quote.getStringExtra("url"));
        Robolectric.buildActivity(yWebViewActivity.class, quote).setup();
        assertEquals("https://www.bloomberg.com/quote/AAPL:US", menu(R.id.externalLinkButton, R.id.action_bloomberg).getStringExtra("url"));
        assertEquals("https://money.cnn.com/quote/quote.html?symb=AAPL", menu(R.id.externalLinkButton, R.id.action_cnn).getStringExtra("url"));

        Intent chart = AppHarness.menu(s, R.id.externalLinkButton, R.id.action_chart);
        assertEquals(yCombineChartActivity.class.getName(), chart.getComponent().getClassName());
        // The chart receives the open price 244.90 and the previous close 244.10 rather than the
        // last price; as floats these print as 244.9 and 244.1.
        assertEquals("244.9|244.1", chart.getFloatExtra("tvStrikePrice", 0) + "|" + chart.getFloatExtra("mYesterdayPrice", 0));
        Robolectric.buildActivity(yCombineChartActivity.class, chart).setup();

        s.findViewById(R.id.newsButton).performClick();
        Intent news = shadowOf(s).getNextStartedActivity();
        assertEquals(StockNewsActivity.class.getName(), news.getComponent().getClassName());
        // From the detail screen the news origin is 0, unlike the world list's 1.
        assertEquals("AAPL|0", news.getStringExtra("stockNumber") + "|" + news.getIntExtra("from", 1));
        Robolectric.buildActivity(StockNewsActivity.class, news).setup();
    }

    @Test
    public void bandsAverageTheYearlyHighsAndLows() throws Exception {
        AppHarness.server();
        // Mid-month bars at noon UTC; 2024: highs 10, 12 and lows 5, 4; 2025: highs 20, 16 and lows 8, 9;
        // the bar with a gap (low 1) is left out.
        String chart = "{\"chart\":{\"result\":[{\"timestamp\":[1718452800,1731672000,1734264000,1742040000,1757937600],"
                + "\"indicators\":{\"quote\":[{\"high\":[10,12,null,20,16],\"low\":[5,4,1,8,9],"
                + "\"open\":[6,6,6,9,9],\"close\":[6,6,6,9,9]}]}}]}}";
        try (FetchProbe history = new FetchProbe(200, chart)) {
            // Points history requests at the probe, which answers with the chart JSON above.
            AppConstants.historyUrlPrefix = history.url() + "/";
            // The strike price of 10 is the value the marked cell is chosen from.
            load(new Intent().putExtra("stockNumber", "MSFT").putExtra("tvStrikePrice", 10f));
        } finally {
            AppHarness.server();
        }
        // High (12 + 20) / 2 = 16 and low (4 + 8) / 2 = 6, cut in six steps of 10/6.
        assertEquals("7.67|9.33|11.00|12.67|14.33", bands());
        assertEquals(3, marked()); // 10 is in the third sixth, which shares the middle cell with the fourth
    }
}
