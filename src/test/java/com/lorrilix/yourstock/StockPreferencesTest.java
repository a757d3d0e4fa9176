/*
 * Checks StockPreferences and AppSettings page records on one app context: which field a lookup
 * matches, that a record without its "@@" end mark is not counted, and that writing one store's
 * page leaves the other's page 1 as it was.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.StockPreferences;
import common.AppSettings;

/** The page records of both main screens: which field a stock is matched by, and keys kept apart. */
@RunWith(RobolectricTestRunner.class)
public class StockPreferencesTest {
	private final StockPreferences prefs = new StockPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void screenARecordsCountByTheirEndMarkAndMatchById() {
		assertFalse(prefs.containsSymbol("AAPL", "1")); // only the id field counts
		prefs.setStockData("3", "no end mark");
		// The text lacks the @@ terminator, so it counts as no entries even though the page is not
		// empty.
		assertEquals(0, prefs.countStockEntries("3"));
	}

	@Test
	public void yRecordsMatchByNumberAndKeepApartFromScreenA() {
		AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
		String screenAPage1 = prefs.getStockData("1");
		assertFalse(settings.containsStock("Apple Inc.", "1")); // only the number field counts
		// Clearing the Y page 1 must leave the main screen's page 1, read before it, unchanged.
		settings.setStockData("1", "");
		assertEquals(screenAPage1, prefs.getStockData("1"));
	}
}
