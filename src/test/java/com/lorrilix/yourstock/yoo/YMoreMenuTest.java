/*
 * Tests the y screen's more menu and portfolio button: each entry either opens a dialog, acts in
 * place, or starts a screen that is then built from the started intent. The pick, opens and choose
 * helpers share one y screen per test, created when the test instance is built. The second test
 * follows a blog entry into the in-app browser. It feeds that browser's history through the shadow
 * WebView and checks the back, forward, copy, share and exit controls.
 */
package com.lorrilix.yourstock.yoo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorrilix.yourstock.StockMainActivity;
import com.lorrilix.yourstock.currency.ExchangeRateActivity;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourstock.portfolios.StockPortfoliosActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.yoo.blog.yBlogActivity;
import com.lorrilix.yourstock.yoo.webview.yWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.config.FinanceConstants;
import app.config.StockPreferences;
import common.AppConstants;
import common.AppSettings;
import support.AppHarness;

/** The portfolio button and every entry of the more menu; the blog list and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class YMoreMenuTest {
    /**
     * Built with the test instance, so every test starts from a fresh launch through YStart and
     * all helpers act on this screen.
     */
    private final yStockMainActivity y = YStart.open();

    /**
     * Returns the intent the chosen entry starts, or null when the entry opens a dialog or acts in
     * place, as the settings, me and consent entries do.
     */
    private Intent pick(int itemId) {
        return AppHarness.menu(y, R.id.btnMore, itemId);
    }

    /** The entry (or, with 0, the portfolio button) starts this screen, which opens. */
    private <T extends Activity> T opens(int itemId, Class<T> screen) {
        // The portfolio button is not a menu entry, so 0 selects a direct click and the started
        // intent is read from the shadow's queue.
        if (itemId == 0) {
            y.findViewById(R.id.btnPortfolio).performClick();
        }
        Intent started = itemId == 0 ? shadowOf(y).getNextStartedActivity() : pick(itemId);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Runs the started screen through setup from that exact intent, so a crash while it is
        // created fails the test.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * Acts on the newest dialog, so it must run right after the menu entry that opened it; it
     * checks the radio button and then confirms.
     */
    private static void choose(int radioId) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioButton) d.findViewById(radioId)).setChecked(true);
        d.findViewById(R.id.button_confirm).performClick();
    }

    @Test
    public void everyEntryActs() {
        AppSettings settings = new AppSettings(y);
        assertNull(pick(R.id.menu_setting));
        choose(R.id.radio_use_shares);
        assertEquals(FinanceConstants.MODE_DARK, settings.getDisplayMode());
        ListView list = y.findViewById(R.id.lVStock);
        View row = list.getAdapter().getView(0, null, list);
        // A row may have no background of its own, in which case the layout behind the list
        // supplies the color to compare against the name's text color.
        View behind = row.getBackground() != null ? row : y.findViewById(R.id.layOut);
        // Dark mode must leave the stock name readable, so the text and background colors have to
        // differ.
        assertNotEquals(((ColorDrawable) behind.getBackground()).getColor(),
                ((TextView) row.findViewById(R.id.tvStockName)).getCurrentTextColor());

        assertNull(pick(R.id.menu_me));
        choose(R.id.radio_on);
        assertTrue(settings.isToggleEnabled());
        // A static flag outlives the test, so it is reset here to keep it from leaking into later
        // tests in the same JVM.
        AppConstants.toggleEnabled = false;

        opens(0, StockPortfoliosActivity.class);
        opens(R.id.currency_exchange, ExchangeRateActivity.class);
        Intent news = opens(R.id.stock_news, StockNewsActivity.class).getIntent();
        // Opened from this menu, the news screen gets "world" as its stock and from=1 as its
        // origin; the assert joins both into one string.
        assertEquals("world|1", news.getStringExtra("stockNumber") + "|" + news.getIntExtra("from", 0));
        opens(R.id.global_indices, StockIndicesMainActivity.class);
        Activity sites = opens(R.id.more_app, yStockWebSiteActivity.class);
        // The sites screen opens its pages in the in-app browser, passing the page as a url extra.
        sites.findViewById(R.id.btn_news_cnbc).performClick();
        assertEquals("https://www.cnbc.com/", shadowOf(sites).getNextStartedActivity().getStringExtra("url"));
        // These two entries start an intent carrying the page as its data, rather than a url extra
        // for the in-app browser.
        assertEquals("https://www.cnbc.com/pre-markets/", pick(R.id.pre_markets).getDataString());
        assertEquals("https://m.investing.com/holiday-calendar/", pick(R.id.holiday_calendar).getDataString());
        assertNull(pick(R.id.menu_consent));
        // Consent starts nothing, yet the entry stays visible in the popup.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_consent).isVisible());

        // The remind entry switches back to the main app: the y screen finishes and the stored
        // data source becomes 1.
        opens(R.id.remind, StockMainActivity.class);
        assertTrue(y.isFinishing());
        assertEquals(1, new StockPreferences(y).getDataSource());
    }

    @Test
    public void blogPageInTheBrowser() {
        yBlogActivity blog = opens(R.id.wallstreetcn, yBlogActivity.class);
        ListView list = blog.findViewById(R.id.blog_list);
        // One list row per entry of the blog_site array.
        assertEquals(blog.getResources().getStringArray(R.array.blog_site).length, list.getCount());
        // Tapping position 1 opens the second blog in the browser with its url and name as extras.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(blog).getNextStartedActivity();
        assertEquals("https://abnormalreturns.com/|Abnormal Returns", open.getStringExtra("url") + "|" + open.getStringExtra("company"));

        yWebViewActivity web = Robolectric.buildActivity(yWebViewActivity.class, open).setup().get();
        assertEquals("Page from: Abnormal Returns", YStart.text(web, R.id.webTitle));
        WebView page = web.findViewById(R.id.webView);
        String first = page.getUrl(), next = first + "next";
        assertEquals("https://abnormalreturns.com/", first);
        // Robolectric's WebView keeps no history of its own: record the page and a link followed from it.
        shadowOf(page).pushEntryToHistory(first);
        shadowOf(page).pushEntryToHistory(next);
        // A full progress report makes the screen re-read the history and set its buttons; with
        // the second entry current, only back is possible.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertTrue(web.findViewById(R.id.webBackBtn).isEnabled());
        assertFalse(web.findViewById(R.id.webForwardBtn).isEnabled());
        AppHarness.clickText(web, R.string.ui_back);
        // After stepping back one entry, forward becomes possible, which the next progress report
        // shows.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertTrue(web.findViewById(R.id.webForwardBtn).isEnabled());
        AppHarness.clickText(web, R.string.ui_next);
        assertEquals(next, page.getUrl());
        AppHarness.clickText(web, R.string.ui_copy);
        // Copy puts the current page, not the first one, on the clipboard and confirms this with a
        // toast.
        assertEquals(next, web.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("URL copied: " + next, ShadowToast.getTextOfLatestToast());
        AppHarness.clickText(web, R.string.ui_share);
        // Share starts a chooser whose wrapped intent is a send action carrying the current page
        // as text.
        Intent share = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + "|" + next, share.getAction() + "|" + share.getStringExtra(Intent.EXTRA_TEXT));

        // Back walks the history before it closes; exit closes a second later.
        web.onBackPressed();
        assertEquals(first, page.getUrl());
        AppHarness.clickText(web, R.string.ui_exit);
        assertEquals(View.GONE, page.getVisibility());
        assertFalse(web.isFinishing());
        // Exit hides the page at once but finishes the screen only after a one-second delay on the
        // main looper, so idling for that time completes it with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    }
}
