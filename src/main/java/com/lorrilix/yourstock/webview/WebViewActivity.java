/*
 * Shows one web page in a WebView with back and forward buttons and a progress bar, set up from
 * the intent extras "url", "company", "isJavaScript" and "buttonLayoutVisibility". onCreate reads
 * the extras, fills the title, disables both buttons and calls loadUrl, whose chrome client
 * refreshes the progress bar and both buttons on every progress callback. Every exit path runs
 * through showClosingAndExit: it sets the finishing flag and swaps the page for a closing
 * indicator. One second later the WebView is released and the activity finishes with RESULT_OK.
 * The finishing flag ignores further back presses and keeps the page progress bar hidden during
 * that delay.
 */
package com.lorrilix.yourstock.webview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrilix.yourstock.R;

public class WebViewActivity extends Activity {

	private WebView webView;
	private boolean javaScriptEnabled = false;
	/**
	 * Set only in showClosingAndExit and never cleared, so closing cannot be cancelled once
	 * started.
	 */
	private boolean finishing = false;
	/**
	 * When false, the back key always closes the screen, even if the page has history.
	 */
	private boolean buttonLayoutVisible;
	private ProgressBar progressBar;
	private Button forwardButton;
	private Button backButton;

	private void showClosingAndExit() {

		try {
			// Set before anything else so back presses during the one second delay are ignored and
			// progress callbacks stop showing the page bar.
			this.finishing = true;
			// progressBarLoading is the closing spinner and is separate from the page progress bar
			// held in progressBar.
			findViewById(R.id.progressBarLoading).setVisibility(View.VISIBLE); // show
			findViewById(R.id.textViewQuit).setVisibility(View.VISIBLE); // show
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE); // hide
			}
			if (webView != null) {
				webView.setVisibility(View.GONE); //hide
			}
			findViewById(R.id.linearLayoutControl).setVisibility(View.GONE); //hide
			findViewById(R.id.linearLayoutButton).setVisibility(View.GONE); //hide

			// delay finish
			runOnUiThread(() -> scheduleFinish());
		} catch (Exception e) {
			// do nothing
		}

	}

	private void releaseWebView() {
		try {
			if (webView != null) {
				ConstraintLayout mainLayout = findViewById(R.id.constraintLayoutMain);
				// Detaches the WebView from the layout before it is cleared and destroyed.
				mainLayout.removeView(webView);

				webView.clearFormData();
				webView.clearHistory();
				webView.clearSslPreferences();

				// delete cache

				webView.clearCache(true);

				webView.removeAllViews();
				webView.onPause();
				webView.stopLoading();
				webView.destroyDrawingCache();

				webView.destroy();
				// Nulling the field makes onLast, onNext and onBackPressed skip it, and makes a
				// second release do nothing.
				webView = null;
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	private void finishWithResult() {
		releaseWebView();
		setResult(Activity.RESULT_OK);
		finish();
	}

	private void scheduleFinish() {
		// A Handler built with no looper binds to the current thread's looper. This runs on the UI
		// thread, so finishWithResult also runs there after 1000 ms.
		new Handler().postDelayed(() -> finishWithResult(),
				1000L);
	}

	private void loadUrl(String url) {

		try {
			// load web url
			this.webView = findViewById(R.id.webView);
			WebSettings settings = webView.getSettings();
			settings.setDisplayZoomControls(false);
			// Comes from the "isJavaScript" extra, and getBoolean gives false when the extra is
			// missing.
			settings.setJavaScriptEnabled(this.javaScriptEnabled);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);

			// A plain WebViewClient keeps links that are followed inside this WebView instead of
			// passing them to another app.
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int progress) {
					try {
						progressBar.setProgress(progress);
						// For example, progress 40 shows the bar, but once progress reaches 100 or
						// closing has begun the bar is hidden.
						if (progress < 100 && !finishing) {
							progressBar.setVisibility(View.VISIBLE); // show
						} else {
							progressBar.setVisibility(View.GONE); // hide
						}

						// The buttons are only refreshed here, so their state follows navigation
						// as pages load.
						if (view.canGoForward()) {
							forwardButton.setEnabled(true);
							forwardButton.setTextColor(-14774017);
						} else {
							forwardButton.setEnabled(false);
							forwardButton.setTextColor(Color.GRAY);
						}

						if (view.canGoBack()) {
							backButton.setEnabled(true);
							backButton.setTextColor(-14774017);
						} else {
							backButton.setEnabled(false);
							backButton.setTextColor(Color.GRAY);
						}

					} catch (Exception e) {
						// do nothing
					}
				}
			});

			webView.loadUrl(url);
		} catch (Exception e) {
			// do nothing
		}
	}

	@Override
	public void onBackPressed() {

		if (finishing) {
			return;
		}

		// Without the button layout the user has no forward or back controls, so back closes
		// instead of going back in history.
		if (!buttonLayoutVisible) {
			showClosingAndExit();
		} else if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			showClosingAndExit();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		// retrieve parameters
		Bundle extras = getIntent().getExtras();
		String evalUrl = extras.getString("url");
		String evalCompanyName = extras.getString("company");
		this.javaScriptEnabled = extras.getBoolean("isJavaScript");
		this.buttonLayoutVisible = extras.getBoolean("buttonLayoutVisibility");

		LinearLayout buttonlayout = findViewById(R.id.linearLayoutButton);
		if (!this.buttonLayoutVisible) {
			buttonlayout.setVisibility(View.GONE);
		}

		// prepare webview title

		TextView tv = findViewById(R.id.textViewTitle);
		tv.setText(getString(R.string.web_view_title) + ": " + evalCompanyName + getString(R.string.html_quote));

		// prepare control buttons

		this.forwardButton = findViewById(R.id.buttonForward);
		this.backButton = findViewById(R.id.buttonBack);
		// Both buttons stay disabled until the first progress callback checks the history.
		this.forwardButton.setEnabled(false);
		this.backButton.setEnabled(false);

		// prepare progress bar

		this.progressBar = findViewById(R.id.progressBarWebView);
		this.progressBar.setProgress(0);

		// load page

		loadUrl(evalUrl);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * These take a View, matching the signature of click handlers declared in a layout.
	 */
	public void onExit(View view) {
		showClosingAndExit();
	}

	public void onLast(View view) {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
	}

	public void onNext(View view) {
		if (webView != null && webView.canGoForward()) {
			webView.goForward();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
