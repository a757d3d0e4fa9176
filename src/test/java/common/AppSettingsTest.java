package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.StockPreferences;

/** The y pages' records: the default page, counting and finding records, and keys apart from screen A's. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    @Test
    public void pageRecords() {
        AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
        StockPreferences screenA = new StockPreferences(RuntimeEnvironment.getApplication());
        String screenAPage1 = screenA.getStockData("1");
        assertEquals(5, settings.countStocks("1"));
        assertFalse(settings.containsStock("Apple Inc.", "1")); // only the number field counts
        settings.setStockData("2", "NYSE;IBM;IBM;-;-@@TYO;7203.T;Toyota;-;-@@");
        assertEquals(2, settings.countStocks("2"));
        assertTrue(settings.containsStock("7203.T", "2"));
        settings.setStockData("1", "");
        assertEquals(0, settings.countStocks("1"));
        assertEquals(screenAPage1, screenA.getStockData("1"));
        assertEquals("", screenA.getStockData("2"));
    }
}
