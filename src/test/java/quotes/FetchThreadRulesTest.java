/*
 * Runs the screen-A fetch threads against the local quote server, or against a FetchProbe or the
 * address closed() builds when a failure is needed, and checks each result code and bundle. served
 * swaps GOOGLE_BASE_URL to the probe for one fetch. It always points the app back at the local
 * server afterwards, so later steps of the same test reach that server again.
 */
package quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.FinanceConstants;
import localserver.QuoteServer;
import support.AppHarness;
import support.FetchProbe;

/** Parsing and result codes of the screen-A fetchers, against the local quote server. */
@RunWith(RobolectricTestRunner.class)
public class FetchThreadRulesTest {
	private QuoteServer server;

	@Before
	public void setUp() {
		server = AppHarness.server();
	}

	/**
	 * Fails the test unless the message's what equals code, then returns the message's data
	 * bundle.
	 */
	private static Bundle run(Function<Handler, Thread> fetch, int code) {
		Message m = FetchProbe.await(fetch);
		assertEquals(code, m.what);
		return m.getData();
	}

	/** Runs the fetch with GOOGLE_BASE_URL on a service that answers status and body. */
	private Bundle served(int status, String body, Function<Handler, Thread> fetch, int code) throws Exception {
		try (FetchProbe probe = new FetchProbe(status, body)) {
			FinanceConstants.GOOGLE_BASE_URL = probe.url();
			return run(fetch, code);
		} finally {
			server.pointAppAtMe();
		}
	}

	/**
	 * Builds an address on the port that freePort gives; the tests below expect a fetch to it to
	 * end with 5.
	 */
	private static String closed() throws Exception {
		return "http://127.0.0.1:" + com.lorrilix.yourstock.GooSingleActivityTest.freePort();
	}

	@Test
	public void priceFetchParsesTheRowsItGetsAndReportsFailures() throws Exception {
		// rows come in the answer's order and unknown ids are left out of it
		Bundle b = run(h -> new PriceFetchThread(h, "/m/016yss|/x/none|/m/07zmbvf"), 1);
		assertEquals(2, b.getInt("StockSize"));
		assertEquals("/m/016yss", b.getString("0_id"));
		assertEquals("S&P 500", b.getString("0_t"));
		assertEquals("6,051.25", b.getString("0_l"));
		// The expected text holds the Unicode minus sign, not the ASCII hyphen.
		assertEquals("\u221222.83", b.getString("0_c"));
		assertEquals("\u22120.38%", b.getString("0_cp"));
		assertEquals("/m/07zmbvf", b.getString("1_id"));
		assertEquals("Dec 14, 4:00PM EST", b.getString("1_lt"));
		// a row of another shape is counted but left empty; no PriceUpdate is a good answer without rows
		b = served(200, ")]}'\n{\"PriceUpdate\":[[[1,2]]]}", h -> new PriceFetchThread(h, "/a"), 1);
		assertEquals(1, b.getInt("StockSize"));
		assertNull(b.getString("0_id"));
		// An object without PriceUpdate is still code 1, but no StockSize key is written at all.
		assertFalse(served(200, "{}", h -> new PriceFetchThread(h, "/a"), 1).containsKey("StockSize"));
		// An HTML body gives 8; a 404 status gives 5 even though its body is valid JSON.
		served(200, "<html>", h -> new PriceFetchThread(h, "/a"), 8);
		served(404, "{}", h -> new PriceFetchThread(h, "/a"), 5);
	}

	@Test
	public void pageFetchGathersLabelsAndValuesAndReportsFailures() throws Exception {
		String page = server.baseUrl() + "/finance/quote/";
		Bundle b = run(h -> new PageFetchThread(RuntimeEnvironment.getApplication(), h, page + ".INX:INDEXSP"), 1);
		// Each label is followed by ";", so the text ends in a separator.
		assertEquals("Previous close;Day range;Year range;Market cap;Avg Volume;Volume;P/E ratio;"
				+ "Dividend yield;Primary exchange;", b.getString("rtnTitle"));
		assertTrue(b.getString("rtnValue").startsWith("6,074.08;6,035.40 - 6,081.90;"));
		// split drops trailing empty strings, so the final ";" yields 9 values, not 10.
		assertEquals(9, b.getString("rtnValue").split(";").length);
		// a page without the rows gives empty texts, a failed request 5
		b = run(h -> new PageFetchThread(RuntimeEnvironment.getApplication(), h, page + "ZZZ:NASDAQ"), 1);
		assertEquals("", b.getString("rtnValue"));
		assertEquals("", b.getString("rtnTitle"));
		String closed = closed();
		b = run(h -> new PageFetchThread(RuntimeEnvironment.getApplication(), h, closed), 5);
		assertEquals("", b.getString("rtnValue"));
	}

	@Test
	public void searchKeepsOnlyTrackedExchangesUnlessAllAreAllowed() throws Exception {
		assertEquals(3, run(h -> new SearchThread(h, "Corp"), 1).getInt("StockSize"));
		// The finally block sets the flag back to true even if the fetch fails, so later tests
		// still see every exchange.
		FinanceConstants.TRACK_ALL_EXCHANGES = false;
		Bundle b;
		try {
			b = run(h -> new SearchThread(h, "Corp"), 1);
		} finally {
			FinanceConstants.TRACK_ALL_EXCHANGES = true;
		}
		assertEquals(2, b.getInt("StockSize"));
		assertEquals("Microsoft Corporation", b.getString("0_t"));
		assertEquals("NASDAQ", b.getString("0_x"));
		assertEquals("MSFT", b.getString("0_nq"));
		assertEquals("/m/04sv4b", b.getString("0_id"));
		assertEquals("NYSE", b.getString("1_exchDisp"));
		// With only two tracked rows, no third row is written.
		assertNull(b.getString("2_t"));
		// an empty or unreadable answer is 8
		assertEquals(0, served(200, "[]", h -> new SearchThread(h, "Corp"), 8).getInt("StockSize"));
		served(500, "", h -> new SearchThread(h, "Corp"), 8);
		FinanceConstants.GOOGLE_BASE_URL = closed();
		run(h -> new SearchThread(h, "Corp"), 5);
		// Puts the app back on the local server for any later step; the next test's setUp does the
		// same in any case.
		server.pointAppAtMe();
	}
}
