/*
 * Drives the stock detail screen under Robolectric against the local quote server. Each test
 * builds the screen from an intent, either a tapped main-list row or one made by detail(), and
 * open() waits until loading ends before any view is read. Rows are read through resource ids
 * looked up by name, so all nine labels and values can be checked. The tests then click refresh,
 * search and news and read the intents the screen starts. They also check that an empty or failed
 * fetch hands over to a web page and finishes the screen.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHarness.loading;

import android.content.Intent;
import android.widget.TextView;

import com.lorrilix.yourstock.alphabet.GooSingleActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.FinanceConstants;
import support.AppHarness;

/** A stock's detail screen, opened from a row of StockMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class GooSingleActivityTest {
	@Before
	public void setUp() {
		// Runs before each test so every detail screen fetches from the local server.
		AppHarness.server();
	}

	/**
	 * Only number, type and name vary; id and page stay fixed at the values a page-1 Apple row
	 * carries.
	 */
	private static Intent detail(String number, String type, String name) {
		return new Intent(RuntimeEnvironment.getApplication(), GooSingleActivity.class)
				.putExtra("stockId", "/m/07zmbvf").putExtra("stockNumber", number)
				.putExtra("stockName", name).putExtra("stockType", type).putExtra("page", "1");
	}

	/**
	 * setup() runs create, start and resume, which starts the fetch, and waiting for loading to
	 * end makes the views hold fetched values.
	 */
	private static GooSingleActivity open(Intent i) {
		GooSingleActivity a = Robolectric.buildActivity(GooSingleActivity.class, i).setup().get();
		AppHarness.waitUntil(() -> !loading(a));
		return a;
	}

	private static String text(GooSingleActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the label or value view of a row, 1 to 9. */
	private static String row(GooSingleActivity a, String part, int row) {
		// Builds names such as txtGooStockDataValue1 and resolves them with getIdentifier, so only
		// parts and rows 1 to 9 that exist in the layout work; any other name gives id 0 and no
		// view.
		return text(a, a.getResources().getIdentifier("txtGooStockData" + part + row, "id", a.getPackageName()));
	}

	@Test
	public void showsNineRowsAndOpensSearchNewsAndRefresh() {
		// Opens position 1 of the main list, so the intent is the one the main screen builds, not
		// one made by detail().
		GooSingleActivity a = open(MainScreen.row(MainScreen.start(), R.id.stockListView, 1));
		assertEquals("Apple Inc.", text(a, R.id.txtStockNameGooSingle));
		String[] labels = {"Previous close", "Day range", "Year range", "Market cap", "Avg Volume",
				"Volume", "P/E ratio", "Dividend yield", "Primary exchange"};
		for (int i = 0; i < 9; i++) {
			assertEquals(labels[i], row(a, "Label", i + 1));
		}
		// Previous close 244.10 plus the change 2.65 gives the 246.75 the main list shows, and
		// 2.65 / 244.10 is the +1.09% it saves.
		assertEquals("244.10", row(a, "Value", 1));
		assertEquals("243.80 - 247.60", row(a, "Value", 2));
		assertEquals("NASDAQ", row(a, "Value", 9));
		a.findViewById(R.id.btnRefreshGooSingle).performClick();
		// The click starts a new fetch at once and disables refresh until it ends; the same value
		// must come back afterwards.
		assertTrue(loading(a));
		assertFalse(a.findViewById(R.id.btnRefreshGooSingle).isEnabled());
		AppHarness.waitUntil(() -> !loading(a));
		assertEquals("244.10", row(a, "Value", 1));
		a.findViewById(R.id.btnSearchGooSingle).performClick();
		Intent search = StockMainJobsTest.next(a, WebViewActivity.class);
		// The query joins the exchange shown in row 9 and the symbol with ":+", and the in-app
		// browser's button bar is hidden.
		assertEquals("https://www.google.com/search?q=NASDAQ:+AAPL", search.getStringExtra("url"));
		assertFalse(search.getBooleanExtra("buttonLayoutVisibility", true));
		a.findViewById(R.id.btnNewsGooSingle).performClick();
		Intent news = StockMainJobsTest.next(a, StockNewsActivity.class);
		assertEquals("AAPL", news.getStringExtra("stockNumber"));
		assertEquals("NASDAQ", news.getStringExtra("stockType"));
		assertEquals("Apple Inc.", news.getStringExtra("stockName"));
		// The news screen gets 0 as its source here, while the menu's world news sends 1.
		assertEquals(0, news.getIntExtra("from", -1));
		assertTrue(a.findViewById(R.id.btnRefreshGooSingle).isEnabled());
		assertFalse(a.isFinishing());
	}

	@Test
	public void labelsAreChineseUnderAChineseLocale() {
		Locale locale = Locale.getDefault();
		// The locale must change before the screen is built so it loads the Chinese labels; values
		// keep grouping and two decimals, as 1,070.00 shows, and finally restores the old locale
		// for later tests.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		try {
			GooSingleActivity a = open(detail("2330", "TPE", "TSMC"));
			assertEquals("前次收盤價", row(a, "Label", 1));
			assertEquals("證券交易所", row(a, "Label", 9));
			assertEquals("1,070.00", row(a, "Value", 1));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void fallsBackToTheWebPageWhenTheFetchIsEmptyOrFails() throws Exception {
		String served = FinanceConstants.GOOGLE_BASE_URL;
		// First the served base, whose answer for ZZZ is empty, then a port with no listener, so
		// both an empty result and a failed request are covered.
		for (String base : new String[] {served, "http://127.0.0.1:" + freePort()}) {
			FinanceConstants.GOOGLE_BASE_URL = base;
			GooSingleActivity a = open(detail("ZZZ", "NASDAQ", "Nothing"));
			Intent page = StockMainJobsTest.next(a, WebViewActivity.class);
			assertEquals("https://www.google.com/finance/quote/ZZZ:NASDAQ", page.getStringExtra("url"));
			// Unlike the search page, this page keeps its button bar, and the detail screen
			// finishes itself.
			assertTrue(page.getBooleanExtra("buttonLayoutVisibility", false));
			assertTrue(a.isFinishing());
		}
		// GOOGLE_BASE_URL is a shared static, so the served value is put back for later tests.
		FinanceConstants.GOOGLE_BASE_URL = served;
	}

	/** A port where nothing listens, so a request to it fails. */
	public static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; closing the socket at the end of the try leaves
		// nothing listening there.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
