/*
 * Tests the y main screen reached through YStart or a stored data source. It covers the quote list
 * and its stored page record, the rating request counted across good loads, retries of a failed
 * load, group switching and renaming, and the one-time reminder. Static constants and shared
 * preferences are changed directly to reach each case, and the constants are restored in finally
 * blocks so they do not leak into other tests.
 */
package com.lorrilix.yourstock.yoo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrilix.yourstock.StockMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.config.FinanceConstants;
import app.config.StockPreferences;
import common.AppConstants;
import common.AppSettings;
import support.AppHarness;
import support.FetchProbe;

/** The y main screen's quote list, groups and reminder, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class YStockMainTest {

    /**
     * Builds the rating screen from the captured intent, taps one button by its label and checks
     * that the screen closes; the same intent is reused for every button.
     */
    private static yRateActivity rate(Intent intent, int button) {
        yRateActivity r = Robolectric.buildActivity(yRateActivity.class, intent).setup().get();
        AppHarness.clickText(r, button);
        assertTrue(r.isFinishing());
        return r;
    }

    @Test
    public void quoteListRefreshesAndAsksForRating() {
        yStockMainActivity y = YStart.open();
        assertEquals("Group 1(5/20)", YStart.text(y, R.id.tvCompany));
        assertTrue(AppHarness.screen(y).contains("  row 1: AAPL | NASDAQ | Apple Inc. | 246.75 | +2.65 | +1.09%"));
        assertTrue(AppHarness.screen(y).contains("  row 5: GSPC | INDEXSP | S&P 500 | 6,051.25 | -22.83 | -0.38%"));
        assertTrue(new AppSettings(y).getStockData("1").startsWith("NASDAQ;AAPL;Apple Inc.;246.75;+2.65@@"));

        // The twentieth good load opens yRateActivity; its buttons act on the launch count and rated flag.
        StockPreferences prefs = new StockPreferences(y);
        // Starting at 19 means the refresh below is the twentieth good load, which starts the
        // rating screen.
        y.getSharedPreferences("StockInfo", 0).edit().putLong("NbLaunchCount", 19).apply();
        y.findViewById(R.id.btnRefresh).performClick();
        AppHarness.waitUntil(() -> !AppHarness.loading(y));
        Intent asked = shadowOf(y).getNextStartedActivity();
        assertEquals(yRateActivity.class.getName(), asked.getComponent().getClassName());
        rate(asked, R.string.ui_later);
        assertFalse(prefs.incrementLaunchCount()); // counting starts again, up to 30
        assertEquals(30, prefs.getMaxLaunchCount());
        rate(asked, R.string.ui_never);
        assertTrue(prefs.isRated());
        // The rated flag is cleared so that the rate button's own effect can be seen.
        prefs.setNbRate(false);
        yRateActivity r = rate(asked, R.string.ui_rate);
        assertTrue(prefs.isRated());
        // Rate opens the store page for this package.
        assertEquals("market://details?id=" + y.getPackageName(), shadowOf(r).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedLoadRetriesNineTimes() throws Exception {
        yStockMainActivity y = YStart.open();
        // Saved so the finally block can restore it, since the static value is shared by every
        // test in the JVM.
        int tries = FinanceConstants.FETCH_RETRIES;
        try (FetchProbe down = new FetchProbe(404, "")) {
            FinanceConstants.QUOTE_URL_PRIMARY = down.url() + "/q?symbols=";
            FinanceConstants.QUOTE_URL_FALLBACK = FinanceConstants.QUOTE_URL_PRIMARY;
            FinanceConstants.FETCH_RETRIES = 0; // one request a round: the fallback
            y.findViewById(R.id.btnRefresh).performClick();
            // Edit is disabled while a load runs and enabled again once it ends.
            assertFalse(y.findViewById(R.id.btnEdit).isEnabled());
            AppHarness.waitUntil(() -> !AppHarness.loading(y));
            // Ten hits: one first round plus nine retries, each a single request to the fallback,
            // since both URLs point at the probe.
            assertEquals(10, down.hits.get());
            assertTrue(y.findViewById(R.id.btnEdit).isEnabled());
            // When every round fails, the list keeps the rows of the last good load.
            assertTrue(AppHarness.screen(y).contains("  row 1: AAPL | NASDAQ | Apple Inc. | 246.75 | +2.65 | +1.09%"));
        } finally {
            FinanceConstants.FETCH_RETRIES = tries;
            AppHarness.server();
        }
    }

    @Test
    public void groupsSwitchAndAreRenamed() {
        yStockMainActivity y = YStart.open();
        AppHarness.menu(y, R.id.btnGroup, R.id.menu_group2);
        // Group 2 starts empty, so its count is 0, the list has no rows, and the current page
        // becomes "2".
        assertEquals("Group 2(0/20)", YStart.text(y, R.id.tvCompany));
        assertEquals(0, ((ListView) y.findViewById(R.id.lVStock)).getCount());
        assertEquals("2", new AppSettings(y).getCurrentPage());

        Intent edit = AppHarness.menu(y, R.id.btnGroup, R.id.menu_edit_set);
        yEditGroupActivity groups = Robolectric.buildActivity(yEditGroupActivity.class, edit).setup().get();
        EditText second = groups.findViewById(R.id.editTextCode2), third = groups.findViewById(R.id.editTextCode3);
        assertEquals("Group 2", second.getText().toString());
        second.setText("Tech");
        // A blank name is refused with a toast that names its field, and the screen stays open.
        third.setText(" ");
        groups.findViewById(R.id.buttonSave).performClick();
        assertEquals("Please fill in group name 3", ShadowToast.getTextOfLatestToast());
        assertFalse(groups.isFinishing());
        third.setText("Asia");
        groups.findViewById(R.id.buttonSave).performClick();
        assertEquals(AppConstants.GROUP_ACTIVITY_SAVE_CODE, shadowOf(groups).getResultCode());
        shadowOf(y).receiveResult(edit, AppConstants.GROUP_ACTIVITY_SAVE_CODE, null);
        assertEquals("Tech(0/20)", YStart.text(y, R.id.tvCompany));
        // Names are stored by zero-based index, so getPageName(2) returns the third field's value.
        assertEquals("Asia", new AppSettings(y).getPageName(2));

        // A stored record without price and change keeps its row when its page is switched to or opened.
        AppSettings settings = new AppSettings(y);
        // The price and change fields are empty, so the row shows dashes instead of being dropped.
        settings.setStockData("3", "NASDAQ;AAPL;Apple Inc.;;@@");
        AppHarness.menu(y, R.id.btnGroup, R.id.menu_group3);
        assertTrue(AppHarness.screen(y).contains("  row 1: AAPL | NASDAQ | Apple Inc. | - | - | -"));
        AppHarness.waitUntil(() -> !AppHarness.loading(y));
        // Written again after the page's load, so a freshly built screen starts from the same
        // record without price and change.
        settings.setStockData("3", "NASDAQ;AAPL;Apple Inc.;;@@");
        yStockMainActivity again = Robolectric.buildActivity(yStockMainActivity.class).setup().get();
        assertTrue(AppHarness.screen(again).get(3).startsWith("  row 1: AAPL | NASDAQ | Apple Inc. | "));
    }

    @Test
    public void reminderFollowsTheFirstGoodLoad() {
        AppHarness.server();
        // Data source 2, as action_yStock stored it in an earlier run: the start goes straight to y.
        new StockPreferences(org.robolectric.RuntimeEnvironment.getApplication()).setDataSource(2);
        StockMainActivity start = Robolectric.buildActivity(StockMainActivity.class).setup().get();
        // With data source 2 the start screen finishes and starts the y screen.
        assertTrue(start.isFinishing());
        yStockMainActivity y = Robolectric.buildActivity(yStockMainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        AppHarness.waitUntil(() -> !AppHarness.loading(y));
        Intent remind = shadowOf(y).getNextStartedActivity();
        assertEquals(yRemindingActivity.class.getName(), remind.getComponent().getClassName());
        yRemindingActivity r = Robolectric.buildActivity(yRemindingActivity.class, remind).setup().get();
        r.findViewById(R.id.buttonLater).performClick();
        assertTrue(r.isFinishing());
        y.findViewById(R.id.btnRefresh).performClick();
        AppHarness.waitUntil(() -> !AppHarness.loading(y));
        // The reminder follows only the first good load, so a later refresh starts nothing.
        assertNull(shadowOf(y).getNextStartedActivity());
    }
}
