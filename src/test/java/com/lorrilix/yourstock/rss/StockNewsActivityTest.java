/*
 * Checks the news list screen end to end under Robolectric. Each test reaches the screen through
 * the main screen's menu or a stock's news button, reads the shown rows through the shared rows
 * helper, and checks their text; for the world list it also checks the intent a tap starts. Each
 * test pins the default time zone to UTC before any screen starts, so the rendered dates are
 * stable. The field captured at construction lets the After hook put the JVM default back, so
 * later tests are unaffected.
 */
package com.lorrilix.yourstock.rss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lorrilix.yourstock.MainScreen;
import com.lorrilix.yourstock.R;
import com.lorrilix.yourstock.StockMainActivity;
import com.lorrilix.yourstock.alphabet.GooSingleActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class StockNewsActivityTest {
    /**
     * Captured when JUnit builds the test instance, before any test changes the default, so it
     * holds the zone that restoreZone puts back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Waits until the list has an adapter, since the news arrives asynchronously. It then skips
     * the first line of the screen dump and keeps one line per adapter item, so four items give
     * subList(1, 5).
     */
    private static List<String> rows(StockNewsActivity news) {
        ListView list = news.findViewById(R.id.lvNews);
        AppHarness.waitUntil(() -> list.getAdapter() != null);
        return AppHarness.screen(news).subList(1, list.getAdapter().getCount() + 1);
    }

    /** The menu's world news (RSS with sources, newest first); a tap opens the item's page. */
    @Test
    public void worldNewsFromTheMenuOpensTheTappedItem() {
        // Pinned before the screen starts, so the row dates are formatted in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        StockMainActivity main = MainScreen.start();
        StockNewsActivity news = MainScreen.open(AppHarness.menu(main, R.id.menuButton, R.id.action_worldnews), StockNewsActivity.class);
        assertEquals(List.of(
                "  row 1: 1. Global stocks edge higher as investors await central bank decisions | Tue, Dec 15, 2026",
                "  row 2: 2. Asian markets mixed as technology shares pull back | Tue, Dec 15, 2026",
                "  row 3: 3. Wall Street closes lower after a late sell-off in banks | Mon, Dec 14, 2026",
                "  row 4: 4. Oil prices steady on supply outlook | Mon, Dec 14, 2026"), rows(news));
        // Row positions are zero-based: position 1 is the second item, whose link and source the
        // next asserts check.
        Intent page = MainScreen.row(news, R.id.lvNews, 1);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppHarness.server().baseUrl() + "/article/2", page.getStringExtra("url"));
        assertEquals("Asia Desk", page.getStringExtra("company"));
    }

    /** A stock's news button: a Taiwan stock reads its RSS feed (CST times), any other stock JSON. */
    @Test
    public void aStocksNewsButtonReadsTheFeedOfItsMarket() {
        // Pinned here too, so the times of the non-Taiwan feed below come out in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        StockMainActivity main = MainScreen.start();
        // Position 2 in the main list is the Taiwan stock and position 1 the other one; each
        // detail screen's news button starts the news screen for that stock.
        GooSingleActivity tsmc = MainScreen.open(MainScreen.row(main, R.id.stockListView, 2), GooSingleActivity.class);
        // The Taiwan rows use a Chinese-locale date with an AM/PM marker, while the other feed
        // uses an English date with a 24-hour time.
        assertEquals(List.of(
                "  row 1: 1. TSMC November revenue rises on AI demand | 2026年12月15日 上午10:00:00",
                "  row 2: 2. Foreign investors buy Taiwan chip shares | 2026年12月14日 下午05:30:00",
                "  row 3: 3. TSMC plans new capacity for advanced packaging | 2026年12月13日 上午11:15:00"),
                rows(MainScreen.open(MainScreen.click(tsmc, R.id.btnNewsGooSingle), StockNewsActivity.class)));
        GooSingleActivity apple = MainScreen.open(MainScreen.row(main, R.id.stockListView, 1), GooSingleActivity.class);
        assertEquals(List.of(
                "  row 1: 1. Apple shares rise ahead of holiday sales season | Tue, Dec 15, 2026, 12:00",
                "  row 2: 2. Apple expands services bundle in new markets | Mon, Dec 14, 2026, 18:20",
                "  row 3: 3. Analysts lift Apple price targets | Sat, Dec 12, 2026, 14:05"),
                rows(MainScreen.open(MainScreen.click(apple, R.id.btnNewsGooSingle), StockNewsActivity.class)));
    }
}
