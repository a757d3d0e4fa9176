/*
 * Exercises StockMainActivity against the local quote server and the SharedPreferences file
 * "StockInfo", which tests seed before start() and read afterwards. Pages are stored under xStock_
 * plus the page number, as records of semicolon-separated id, exchange, symbol, name, price,
 * change, percent and time, each ending in "@@". A load merges the live answer into those records
 * by id, saves them, and fills the list adapter that cell() reads. NewReminingNumber,
 * NbLaunchCount, MaxLaunchCount and NbRate drive the reminding and rating screens, and
 * getNextStartedActivity() shows what each step opened.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.AppHarness.clickText;
import static support.AppHarness.loading;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilix.yourstock.alphabet.GooSingleActivity;
import com.lorrilix.yourstock.currency.ExchangeRateActivity;
import com.lorrilix.yourstock.edit.StockEditActivity;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;
import com.lorrilix.yourstock.yoo.blog.yBlogActivity;
import com.lorrilix.yourstock.yoo.yStockMainActivity;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.config.FinanceConstants;
import localserver.QuoteServer;
import support.AppHarness;

/** StockMainActivity's quote list, pages, rows, menu, reminding and rating, run against the local quote server. */
@RunWith(RobolectricTestRunner.class)
public class StockMainJobsTest {
	/**
	 * Apple's saved page-1 record with a stale 200.00 and placeholder fields, so a live load
	 * visibly replaces them.
	 */
	static final String AAPL = "/m/07zmbvf;NASDAQ;AAPL;Apple Inc.;200.00;+1.00;+0.50%;-@@";
	private QuoteServer server;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		server = AppHarness.server();
		// Mode 0 is Context.MODE_PRIVATE; seeded keys in this file reach the activity, as the
		// tests below show.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("StockInfo", 0);
	}

	/**
	 * Unlike MainScreen.start(), seeds nothing, so each test sets NewReminingNumber itself.
	 */
	private StockMainActivity start() {
		StockMainActivity a = Robolectric.buildActivity(StockMainActivity.class).setup().get();
		AppHarness.waitUntil(() -> !loading(a));
		return a;
	}

	static String cell(Activity a, int row, String key) {
		ListView list = a.findViewById(R.id.stockListView);
		// Each adapter item is a map keyed by names such as tvStrikePrice; toString keeps the
		// check independent of the value's type.
		return ((Map<?, ?>) list.getAdapter().getItem(row)).get(key).toString();
	}

	static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.stockListView)).getAdapter().getCount();
	}

	static Intent next(Activity a, Class<?> screen) {
		// Pops the next started intent and checks its target; if nothing started, i is null and
		// getComponent throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void quoteListTakesLivePricesByIdSavesThemAndRefreshes() {
		// Page 1 holds Apple plus a record whose id the server does not answer for, giving one
		// merged and one untouched row.
		prefs.edit().putString("xStock_1", AAPL + "/x/gone;NYSE;OLD;Old Co;9.99;-;-;-@@").commit();
		StockMainActivity a = start();
		assertEquals("246.75", cell(a, 0, "tvStrikePrice"));
		assertEquals("+2.65", cell(a, 0, "tvChange"));
		// rows are matched by id: the one the answer lacks keeps its saved values
		assertEquals("9.99", cell(a, 1, "tvStrikePrice"));
		assertTrue(a.findViewById(R.id.refreshButton).isEnabled());
		// Apple's record takes the new price, change, percent and time in place of the
		// placeholders, while record order and the @@ ends stay as they were.
		assertEquals("/m/07zmbvf;NASDAQ;AAPL;Apple Inc.;246.75;+2.65;+1.09%;Dec 14, 4:00PM EST@@"
				+ "/x/gone;NYSE;OLD;Old Co;9.99;-;-;-@@", prefs.getString("xStock_1", ""));
		// The first good load opens the reminding screen, later loads count towards rating
		MainScreen.open(shadowOf(a).getNextStartedActivity(), RemindingActivity.class);
		assertEquals(171, prefs.getInt("NewReminingNumber", 0));
		a.findViewById(R.id.refreshButton).performClick();
		assertTrue(loading(a));
		// During a load, refresh and the other tab buttons stay off until it ends.
		assertFalse(a.findViewById(R.id.refreshButton).isEnabled());
		assertFalse(a.findViewById(R.id.btnTab2).isEnabled());
		AppHarness.waitUntil(() -> !loading(a));
		// The refresh is the first counted load; being below the rate mark, it opens nothing.
		assertEquals(1L, prefs.getLong("NbLaunchCount", 0));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void failureCodesEndTheLoad() throws Exception {
		// Seeding 171 keeps the reminding screen out of this test.
		prefs.edit().putString("xStock_1", AAPL).putInt("NewReminingNumber", 171).commit();
		// a 404 gives 5: the saved rows stay, nothing opens, no hint
		FinanceConstants.GOOGLE_BASE_URL = server.baseUrl() + "/none";
		StockMainActivity a = start();
		assertEquals("200.00", cell(a, 0, "tvStrikePrice"));
		assertTrue(a.findViewById(R.id.btnTab2).isEnabled());
		// A failed load does not count towards rating and shows no toast.
		assertEquals(0L, prefs.getLong("NbLaunchCount", 0));
		assertNull(ShadowToast.getTextOfLatestToast());
		// 101 and 103 end the load with a hint
		server.pointAppAtMe();
		// The private messageHandler is read by reflection so code 101 can be delivered without
		// the server producing it.
		Field f = StockMainActivity.class.getDeclaredField("messageHandler");
		f.setAccessible(true);
		Handler h = (Handler) f.get(a);
		a.findViewById(R.id.refreshButton).performClick();
		assertTrue(loading(a));
		// handleMessage runs synchronously, so loading ends before the next assertion while the
		// fetch the click began is still running.
		h.handleMessage(h.obtainMessage(101));
		assertFalse(loading(a));
		assertTrue(a.findViewById(R.id.refreshButton).isEnabled());
		assertEquals(a.getString(R.string.strIgnored), ShadowToast.getTextOfLatestToast());
		// That fetch, now against the served URL, still completes and counts one load, so the test
		// waits for it before ending.
		AppHarness.waitUntil(() -> prefs.getLong("NbLaunchCount", 0) == 1);
	}

	@Test
	public void tabButtonsSwitchPages() {
		// Page 2 holds two stocks with no saved prices; page 3 is left empty.
		prefs.edit().putString("xStock_1", AAPL).putInt("NewReminingNumber", 171)
				.putString("xStock_2", "/m/04sv4b;NASDAQ;MSFT;Microsoft Corporation;-;-;-;-@@"
						+ "/m/03sc8b;NYSE;IBM;International Business Machines Corporation;-;-;-;-@@").commit();
		StockMainActivity a = start();
		a.findViewById(R.id.btnTab2).performClick();
		assertTrue(loading(a));
		AppHarness.waitUntil(() -> !loading(a));
		assertEquals(2, rows(a));
		assertEquals("MSFT", cell(a, 0, "tvStockNumber"));
		assertEquals("447.20", cell(a, 0, "tvStrikePrice"));
		// The chosen page is saved under "Page" as a string, and the current tab's button is
		// disabled while the others stay enabled.
		assertEquals("2", prefs.getString("Page", ""));
		assertFalse(a.findViewById(R.id.btnTab2).isEnabled());
		assertTrue(a.findViewById(R.id.btnTab1).isEnabled());
		// an empty page shows no rows and fetches nothing
		a.findViewById(R.id.btnTab3).performClick();
		// With no records there is nothing to fetch, so loading never starts.
		assertFalse(loading(a));
		assertEquals(0, rows(a));
		a.findViewById(R.id.btnTab1).performClick();
		AppHarness.waitUntil(() -> !loading(a));
		assertEquals("246.75", cell(a, 0, "tvStrikePrice"));
		// the next start opens the last page chosen
		a.findViewById(R.id.btnTab2).performClick();
		AppHarness.waitUntil(() -> !loading(a));
		// A fresh activity reads Page 2 at start-up; the symbol comes from the saved record, so it
		// is there before any fetch ends.
		assertEquals("MSFT", cell(Robolectric.buildActivity(StockMainActivity.class).setup().get(), 0, "tvStockNumber"));
	}

	@Test
	public void rowOpensDetailAndIndexRowOpensQuotePage() {
		prefs.edit().putInt("NewReminingNumber", 171)
				.putString("xStock_1", AAPL + "/m/016yss;INDEXSP;.INX;S&P 500;-;-;-;-@@").commit();
		StockMainActivity a = start();
		Intent detail = MainScreen.row(a, R.id.stockListView, 0);
		assertEquals(GooSingleActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("/m/07zmbvf", detail.getStringExtra("stockId"));
		assertEquals("AAPL", detail.getStringExtra("stockNumber"));
		assertEquals("Apple Inc.", detail.getStringExtra("stockName"));
		assertEquals("NASDAQ", detail.getStringExtra("stockType"));
		assertEquals("1", detail.getStringExtra("page"));
		Intent web = MainScreen.row(a, R.id.stockListView, 1);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The quote page puts symbol before exchange, the reverse of the row's field order.
		assertEquals("https://www.google.com/finance/quote/.INX:INDEXSP", web.getDataString());
		// An intent's selector is what the system resolves in its place, so the http scheme makes
		// a web-link handler open the finance URL.
		assertEquals("http", web.getSelector().getData().getScheme());
		// only the edit screen's result 201 reloads the page
		Intent edit = MainScreen.click(a, R.id.editButton);
		assertEquals(StockEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("1", edit.getStringExtra("page"));
		// Page 1 is cut back to Apple alone: a reload shows 1 row, no reload leaves 2.
		prefs.edit().putString("xStock_1", AAPL).commit();
		shadowOf(a).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals(2, rows(a));
		shadowOf(a).receiveResult(edit, FinanceConstants.REQUEST_CODE_SEARCH, null);
		assertEquals(1, rows(a));
		// Lets the reload's fetch finish before the test ends.
		AppHarness.waitUntil(() -> !loading(a));
	}

	@Test
	public void popupMenuEntriesOpenTheirScreens() {
		StockMainActivity a = MainScreen.start();
		// Starts a load so the entries below meet the busy state.
		a.findViewById(R.id.refreshButton).performClick();
		// while quotes load, leaving for these screens, or by the back key, only shows a hint
		for (int id : new int[] {R.id.action_exchange, R.id.action_indexs, R.id.action_yStock, 0}) {
			ShadowToast.reset();
			if (id == 0) {
				a.getOnBackPressedDispatcher().onBackPressed();
			} else {
				assertNull(AppHarness.menu(a, R.id.menuButton, id));
			}
			assertEquals(a.getString(R.string.strReading), ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
		}
		AppHarness.waitUntil(() -> !loading(a));
		// Once the load ends the entries open; the reminding entry leaves NewReminingNumber at
		// 171.
		MainScreen.open(AppHarness.menu(a, R.id.menuButton, R.id.action_reminding), RemindingActivity.class);
		assertEquals(171, prefs.getInt("NewReminingNumber", 0));
		assertEquals(ExchangeRateActivity.class.getName(), AppHarness.menu(a, R.id.menuButton, R.id.action_exchange).getComponent().getClassName());
		assertEquals("https://m.investing.com/holiday-calendar/", AppHarness.menu(a, R.id.menuButton, R.id.action_holiday).getDataString());
		Intent news = AppHarness.menu(a, R.id.menuButton, R.id.action_worldnews);
		assertEquals(StockNewsActivity.class.getName(), news.getComponent().getClassName());
		// World news reuses the news screen with "world" as both number and type, and from 1 marks
		// the menu as its source.
		assertEquals("world", news.getStringExtra("stockNumber"));
		assertEquals("world", news.getStringExtra("stockType"));
		assertEquals(1, news.getIntExtra("from", 0));
		assertEquals(StockIndicesMainActivity.class.getName(), AppHarness.menu(a, R.id.menuButton, R.id.action_indexs).getComponent().getClassName());
		MainScreen.open(AppHarness.menu(a, R.id.menuButton, R.id.action_blog), yBlogActivity.class);
		MainScreen.open(AppHarness.menu(a, R.id.menuButton, R.id.action_web), StockWebSiteActivity.class);
		ShadowToast.reset();
		// The consent entry starts no screen and shows no hint, yet stays visible in the menu.
		assertNull(AppHarness.menu(a, R.id.menuButton, R.id.action_consent));
		assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_consent).isVisible());
		assertNull(ShadowToast.getTextOfLatestToast());
		// the switch to the Y screens is kept for the next start (YStockMainTest takes it from there)
		MainScreen.open(AppHarness.menu(a, R.id.menuButton, R.id.action_yStock), yStockMainActivity.class);
		// Switching to the Y screens finishes the main screen and stores DataSource 2.
		assertTrue(a.isFinishing());
		assertEquals(2, prefs.getInt("DataSource", 0));
	}

	@Test
	public void rateScreenOpensAfterEnoughLoads() {
		// Count 18 sits just below the mark; NewReminingNumber 171 keeps the reminding screen
		// away.
		prefs.edit().putInt("NewReminingNumber", 171).putLong("NbLaunchCount", 18).commit();
		StockMainActivity a = start();
		// The start-up load alone does not open the rating screen; the refresh after it does.
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.refreshButton).performClick();
		AppHarness.waitUntil(() -> !loading(a));
		Intent rate = next(a, RateActivity.class);
		// Later starts the count again towards a higher mark
		Activity r = MainScreen.open(rate, RateActivity.class);
		clickText(r, R.string.ui_later);
		assertTrue(r.isFinishing());
		// Later zeroes NbLaunchCount and raises MaxLaunchCount to 30.
		assertEquals(0L, prefs.getLong("NbLaunchCount", -1));
		assertEquals(30L, prefs.getLong("MaxLaunchCount", 0));
		// Rate opens the store; without a store app, its page in the in-app browser
		r = MainScreen.open(rate, RateActivity.class);
		clickText(r, R.string.ui_rate);
		assertEquals("market://details?id=com.lorrilix.yourstock", shadowOf(r).getNextStartedActivity().getDataString());
		// Rate records NbRate true; it is reset to false before the next round.
		assertTrue(prefs.getBoolean("NbRate", false));
		prefs.edit().putBoolean("NbRate", false).commit();
		r = MainScreen.open(rate, RateActivity.class);
		// With checkActivities(true), startActivity throws when no activity matches, so the
		// market: link fails and the screen falls back to the store's web page; it is switched off
		// right after.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		clickText(r, R.string.ui_rate);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertEquals("https://play.google.com/store/apps/details?id=com.lorrilix.yourstock",
				next(r, WebViewActivity.class).getStringExtra("url"));
		assertTrue(r.isFinishing());
		// Never stops the counting
		prefs.edit().putBoolean("NbRate", false).putLong("NbLaunchCount", 40).commit();
		clickText(MainScreen.open(rate, RateActivity.class), R.string.ui_never);
		a.findViewById(R.id.refreshButton).performClick();
		AppHarness.waitUntil(() -> !loading(a));
		assertNull(shadowOf(a).getNextStartedActivity());
		// Never also leaves the count unchanged at 40.
		assertEquals(40L, prefs.getLong("NbLaunchCount", 0));
	}

	@Test
	public void remindingScreenButtons() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RemindingActivity.class);
		Activity r = MainScreen.open(i, RemindingActivity.class);
		// Under the default locale the US text shows; Later then finishes without opening
		// anything.
		assertEquals(r.getString(R.string.go_store_to_rate_US), ((TextView) r.findViewById(R.id.txtReminding)).getText().toString());
		r.findViewById(R.id.laterButton).performClick();
		assertTrue(r.isFinishing());
		assertNull(shadowOf(r).getNextStartedActivity());
		r = MainScreen.open(i, RemindingActivity.class);
		// Rate opens a market: link and finishes the screen.
		r.findViewById(R.id.rateButton).performClick();
		assertEquals("market://details?id=com.example.yourloancalculator", shadowOf(r).getNextStartedActivity().getDataString());
		assertTrue(r.isFinishing());
		// no store app: the web listing opens instead
		r = MainScreen.open(i, RemindingActivity.class);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		r.findViewById(R.id.rateButton).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		assertEquals("https://play.google.com/store/apps/details?id=com.example.yourloancalculator",
				next(r, WebViewActivity.class).getStringExtra("url"));
		assertTrue(r.isFinishing());
		Locale locale = Locale.getDefault();
		// Under Taiwan's locale the screen shows its other text and, with no store app, opens a
		// different listing; finally restores the locale.
		Locale.setDefault(Locale.TAIWAN);
		try {
			r = MainScreen.open(i, RemindingActivity.class);
			assertEquals(r.getString(R.string.go_store_to_rate), ((TextView) r.findViewById(R.id.txtReminding)).getText().toString());
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			r.findViewById(R.id.rateButton).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
			assertEquals("https://play.google.com/store/apps/details?id=tw.com.taiwanstocks",
					next(r, WebViewActivity.class).getStringExtra("url"));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
