/*
 * Runs the y screens' fetch tasks through FetchProbe.await, each on a handler of the main looper,
 * and checks the code in the Message's what and the values put in its data bundle. setUp points
 * the app at the local server before each test, which also undoes a host that an earlier test
 * redirected to a failing FetchProbe. In these tests, 1 comes with parsed data, 5 with an error
 * status and 8 with an answer that could not be used.
 */
package fetch;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Message;

import com.lorrilix.yourstock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /**
     * A missing key appends "null", so "a|null" tells an absent value apart from an empty string,
     * which gives "a|".
     */
    private static String keys(Bundle b, String prefix, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(sb.length() > 0 ? "|" : "").append(b.get(prefix + k));
        }
        return sb.toString();
    }

    @Test
    public void quotesOfTheListThatCantBeReadGive8() {
        assertEquals(8, FetchProbe.await(h -> new HistoryFetchTask(h, base + "/rss/world", 5, 1, "")).what);
    }

    @Test
    public void quoteOfTheDetailScreen() throws Exception {
        String format = RuntimeEnvironment.getApplication().getString(R.string.yahoo_quote_url);
        Message m = FetchProbe.await(h -> new QuoteFetchTask(h, String.format(format, "^GSPC,AAPL", "5y", "1mo")));
        assertEquals(1, m.what);
        assertEquals(AppConstants.quoteKeys.length, m.getData().size());
        // The two empty fields at the end mean trailingPE and marketCap are in the bundle as empty
        // strings, not absent.
        assertEquals("6,051.25|-22.83|6,074.08||", keys(m.getData(), "1_", "regularMarketPrice", "regularMarketChange",
                "regularMarketPreviousClose", "trailingPE", "marketCap"));
        assertEquals(8, FetchProbe.await(h -> new QuoteFetchTask(h, String.format(format, "NOPE", "5y", "1mo"))).what);
        try (FetchProbe down = new FetchProbe(503, "")) {
            // quoteHost is not put back in this test; the next test's setUp does that through
            // AppHarness.server().
            AppConstants.quoteHost = down.url();
            assertEquals(5, FetchProbe.await(h -> new QuoteFetchTask(h, String.format(format, "AAPL", "5y", "1mo"))).what);
        }
    }

    @Test
    public void priceHistoryFallsBackToTheSecondAddress() throws Exception {
        String chart = AppConstants.historyAltUrlPrefix;
        try (FetchProbe down = new FetchProbe(404, "")) {
            // The first address answers 404, so the task turns to its second address, the alt
            // prefix plus AAPL, and reports 101 with the 24 bars it read there.
            Message m = FetchProbe.await(h -> new history.HistoryFetchTask(h, down.url(), "2y", "1mo", chart + "AAPL"));
            assertEquals(101, m.what);
            // 24 monthly bars, the first on 2025-01-01 12:00 UTC
            assertEquals("24|1735732800|159.7|143.2|246.75", keys(m.getData(), "", "size", "ts_0", "h_0", "l_0", "c_23"));
        }
    }

    private static Bundle search(String words) {
        // Every search made through this helper must succeed with code 1. The bundle keys each row
        // by an index prefix such as "0_".
        Message m = FetchProbe.await(h -> new SearchThread(h, String.format(AppConstants.SEARCH_URL_FORMAT, 1, words), false));
        assertEquals(1, m.what);
        return m.getData();
    }

    @Test
    public void searchMapsExchanges() {
        // "." is in Apple's name, in every symbol with a suffix and in some index symbols.
        Bundle all = search(".");
        // x holds the exchange code the search derives, which can differ from the exchDisp text,
        // as TPE against Taiwan shows below.
        assertEquals("AAPL|NASDAQ|Apple Inc.|NasdaqGS", keys(all, "0_", "t", "x", "nq", "exchDisp"));
        assertEquals("2330.TW|TPE|Taiwan", keys(all, "1_", "t", "x", "exchDisp"));
        assertEquals("SBIN.NS|NSI", keys(all, "5_", "t", "x"));
        assertEquals("IBM|NYSE", keys(search("ibm"), "0_", "t", "x"));
    }
}
