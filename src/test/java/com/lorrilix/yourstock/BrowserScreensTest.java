/*
 * Drives the web sites screen and the in-app browser under Robolectric. The first test clicks
 * every site button and checks that each one starts the browser with an https address, its button
 * row on and a page of its own. It then opens the browser with the last intent and checks the
 * title and loaded page. The second test builds the browser from its own intent and walks the
 * history with the buttons and the back key. It also presses Exit, whose closing note stays up
 * until a delayed finish runs on the main looper.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorrilix.yourstock.webview.WebViewActivity;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import support.AppHarness;

/** The web sites screen's buttons and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserScreensTest {

	@Test
	public void siteButtonsOpenTheirPagesInTheInAppBrowser() {
		StockWebSiteActivity s = Robolectric.buildActivity(StockWebSiteActivity.class).setup().get();
		Set<String> urls = new HashSet<>();
		Intent page = null;
		// The Yahoo button comes last because its intent is reused below to open the browser.
		for (int id : new int[] {R.id.btnGoogle, R.id.btnBloomberg, R.id.btnReuters, R.id.btnMoneyControl,
				R.id.btnEconomicTimes, R.id.btnWorldStockExchange, R.id.btnYahooFinance}) {
			s.findViewById(id).performClick();
			page = StockMainJobsTest.next(s, WebViewActivity.class);
			assertTrue(page.getStringExtra("url").startsWith("https://"));
			assertTrue(page.getBooleanExtra("buttonLayoutVisibility", false));
			urls.add(page.getStringExtra("url"));
		}
		// Seven distinct addresses show that no two buttons share a page.
		assertEquals(7, urls.size());
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		// The title and first loaded page come from the reused intent alone.
		assertEquals("Page from: Yahoo", ((TextView) w.findViewById(R.id.textViewTitle)).getText().toString());
		assertEquals("https://finance.yahoo.com/", shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void browserGoesBackAndNextAndExits() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", "https://example.org/a").putExtra("company", "Google")
				.putExtra("isJavaScript", true).putExtra("buttonLayoutVisibility", true);
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		WebView web = w.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("https://example.org/a", shadow.getLastLoadedUrl());
		// An isJavaScript extra of true turns JavaScript on in the web view's settings.
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// the user has followed a link and the page has loaded
		shadow.pushEntryToHistory("https://example.org/a");
		shadow.pushEntryToHistory("https://example.org/b");
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		View back = w.findViewById(R.id.buttonBack);
		View next = w.findViewById(R.id.buttonForward);
		// With the second page current and nothing ahead of it, back is enabled and forward is
		// disabled.
		assertTrue(back.isEnabled());
		assertFalse(next.isEnabled());
		back.performClick();
		assertEquals("https://example.org/a", web.getUrl());
		// Reporting a finished load again after going back is what enables forward.
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		assertTrue(next.isEnabled());
		next.performClick();
		assertEquals("https://example.org/b", web.getUrl());
		// the back key steps through the history; Exit shows the closing note, then closes
		w.onBackPressed();
		// With the button row shown, the back key moves back one entry instead of closing.
		assertEquals("https://example.org/a", web.getUrl());
		AppHarness.clickText(w, R.string.ui_exit);
		// Exit hides the web view and shows the quit note but doesn't finish yet.
		assertEquals(View.VISIBLE, w.findViewById(R.id.textViewQuit).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		assertFalse(w.isFinishing());
		// Advancing the main looper by one second runs the delayed finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(w.isFinishing());
		// without the button row the back key closes at once, whatever the history
		i.putExtra("buttonLayoutVisibility", false);
		w = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		assertEquals(View.GONE, w.findViewById(R.id.linearLayoutButton).getVisibility());
		shadowOf((WebView) w.findViewById(R.id.webView)).pushEntryToHistory("https://example.org/a");
		shadowOf((WebView) w.findViewById(R.id.webView)).pushEntryToHistory("https://example.org/b");
		// The quit note is checked right after the key press, with two history entries still
		// available.
		w.onBackPressed();
		assertEquals(View.VISIBLE, w.findViewById(R.id.textViewQuit).getVisibility());
	}
}
