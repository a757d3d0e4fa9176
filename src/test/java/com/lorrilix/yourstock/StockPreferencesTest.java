package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.StockPreferences;

/** The rules of StockPreferences that the quote pages and the rating prompt rest on. */
@RunWith(RobolectricTestRunner.class)
public class StockPreferencesTest {
	private final StockPreferences prefs = new StockPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void pagesCountTheirRecordsAndMatchStocksById() {
		assertEquals(11, prefs.countStockEntries("1"));
		assertEquals(0, prefs.countStockEntries("2"));
		assertTrue(prefs.containsSymbol("/m/07zmbvf", "1"));
		assertFalse(prefs.containsSymbol("AAPL", "1"));
		assertFalse(prefs.containsSymbol("/m/07zmbvf", "2"));
		prefs.setStockData("2", "/m/04sv4b;NASDAQ;MSFT;Microsoft Corporation;-;-;-;-@@/m/03sc8b;NYSE;IBM;IBM;-;-;-;-@@");
		assertEquals(2, prefs.countStockEntries("2"));
		assertTrue(prefs.containsSymbol("/m/03sc8b", "2"));
		prefs.setStockData("3", "no end mark");
		assertEquals(0, prefs.countStockEntries("3"));
	}

	@Test
	public void launchCountReachesTwentyThenThirtyAfterAResetAndStopsOnceRated() {
		for (int i = 1; i < 20; i++) {
			assertFalse(prefs.incrementLaunchCount());
		}
		assertTrue(prefs.incrementLaunchCount());
		assertTrue(prefs.incrementLaunchCount());
		prefs.resetLaunchCount();
		for (int i = 1; i < 30; i++) {
			assertFalse(prefs.incrementLaunchCount());
		}
		assertTrue(prefs.incrementLaunchCount());
		prefs.setNbRate(true);
		assertFalse(prefs.incrementLaunchCount());
		assertEquals(30L, RuntimeEnvironment.getApplication().getSharedPreferences("StockInfo", 0)
				.getLong("NbLaunchCount", 0));
	}
}
