package fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.os.Message;

import com.lorrilix.yourstock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.config.FinanceConstants;
import common.AppConstants;
import quote.QuoteFetchTask;
import search.SearchThread;
import support.AppHarness;
import support.FetchProbe;

/**
 * The fetchers of the y screens against the local server and failing services: what each reads
 * from an answer, and its result codes.
 */
@RunWith(RobolectricTestRunner.class)
public class YFetchersTest {
    private String base;

    @Before
    public void setUp() {
        base = AppHarness.server().baseUrl();
    }

    private static String keys(Bundle b, String prefix, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(sb.length() > 0 ? "|" : "").append(b.get(prefix + k));
        }
        return sb.toString();
    }

    @Test
    public void quotesOfTheListTriesThenFallback() throws Exception {
        String fallback = FinanceConstants.QUOTE_URL_FALLBACK;
        try (FetchProbe down = new FetchProbe(404, "")) {
            Message m = FetchProbe.await(h -> new HistoryFetchTask(h, down.url(), 5, 2, fallback + "IBM,NOPE,AAPL"));
            assertEquals(2, down.hits.get());
            assertEquals(1, m.what);
            Bundle b = m.getData();
            assertEquals(2, b.getInt("StockSize"));
            assertEquals("IBM|230.10|-2.35|-1.01%|International Business Machines Corporation", keys(b, "0_", "t", "l", "c", "cp", "name"));
            assertEquals("AAPL|4:00PM EST|247.60|243.80", keys(b, "1_", "t", "lt", "hi", "lo"));
            assertEquals(5, FetchProbe.await(h -> new HistoryFetchTask(h, down.url(), 5, 1, down.url())).what);
        }
        Message none = FetchProbe.await(h -> new HistoryFetchTask(h, fallback + "NOPE", 5, 1, ""));
        assertEquals("1|0", none.what + "|" + none.getData().getInt("StockSize"));
        assertEquals(8, FetchProbe.await(h -> new HistoryFetchTask(h, base + "/rss/world", 5, 1, "")).what);
    }

    @Test
    public void quoteOfTheDetailScreen() throws Exception {
        String format = RuntimeEnvironment.getApplication().getString(R.string.yahoo_quote_url);
        Message m = FetchProbe.await(h -> new QuoteFetchTask(h, String.format(format, "^GSPC,AAPL", "5y", "1mo")));
        assertEquals(1, m.what);
        assertEquals(AppConstants.quoteKeys.length, m.getData().size());
        assertEquals("6,051.25|-22.83|6,074.08||", keys(m.getData(), "1_", "regularMarketPrice", "regularMarketChange",
                "regularMarketPreviousClose", "trailingPE", "marketCap"));
        assertEquals(8, FetchProbe.await(h -> new QuoteFetchTask(h, String.format(format, "NOPE", "5y", "1mo"))).what);
        try (FetchProbe down = new FetchProbe(503, "")) {
            AppConstants.quoteHost = down.url();
            assertEquals(5, FetchProbe.await(h -> new QuoteFetchTask(h, String.format(format, "AAPL", "5y", "1mo"))).what);
        }
    }

    @Test
    public void priceHistoryLeavesOutBarsWithAGap() throws Exception {
        String chart = AppConstants.historyAltUrlPrefix;
        try (FetchProbe down = new FetchProbe(404, "")) {
            Message m = FetchProbe.await(h -> new history.HistoryFetchTask(h, down.url(), "2y", "1mo", chart + "AAPL"));
            assertEquals(101, m.what);
            // 24 monthly bars, the first on 2025-01-01 12:00 UTC
            assertEquals("24|1735732800|159.7|143.2|246.75", keys(m.getData(), "", "size", "ts_0", "h_0", "l_0", "c_23"));
        }
        String gap = "{\"chart\":{\"result\":[{\"timestamp\":[10,20,30],\"indicators\":{\"quote\":[{"
                + "\"high\":[3,null,5],\"low\":[1,2,3],\"open\":[2,2,4],\"close\":[2,3,4]}]}}]}}";
        try (FetchProbe served = new FetchProbe(200, gap)) {
            Message m = FetchProbe.await(h -> new history.HistoryFetchTask(h, served.url(), "5y", "1mo", ""));
            assertEquals("2|30|5.0", keys(m.getData(), "", "size", "ts_1", "h_1"));
        }
        assertEquals(102, FetchProbe.await(h -> new history.HistoryFetchTask(h, chart + "NOPE", "5y", "1mo", chart + "NOPE")).what);
    }

    private static Bundle search(String words, boolean excludeUsa) {
        Message m = FetchProbe.await(h -> new SearchThread(h, String.format(AppConstants.SEARCH_URL_FORMAT, 1, words), excludeUsa));
        assertEquals(1, m.what);
        return m.getData();
    }

    @Test
    public void searchMapsExchangesAndLeavesOutUsa() throws Exception {
        // "." is in Apple's name, in every symbol with a suffix and in some index symbols.
        Bundle all = search(".", false);
        assertEquals("AAPL|NASDAQ|Apple Inc.|NasdaqGS", keys(all, "0_", "t", "x", "nq", "exchDisp"));
        assertEquals("2330.TW|TPE|Taiwan", keys(all, "1_", "t", "x", "exchDisp"));
        assertEquals("SBIN.NS|NSI", keys(all, "5_", "t", "x"));
        Bundle abroad = search(".", true);
        assertEquals("2330.TW", abroad.getString("0_t"));
        for (int i = 0; i < abroad.getInt("StockSize"); i++) {
            assertFalse(Arrays.asList(FinanceConstants.US_EXCHANGES).contains(abroad.getString(i + "_x")));
        }
        assertEquals("IBM|NYSE", keys(search("ibm", false), "0_", "t", "x"));
        assertEquals(0, search("ibm", true).getInt("StockSize"));
        assertEquals(8, FetchProbe.await(h -> new SearchThread(h, base + "/rss/world", false)).what);
        try (FetchProbe down = new FetchProbe(404, "")) {
            assertEquals(5, FetchProbe.await(h -> new SearchThread(h, down.url(), false)).what);
        }
    }
}
