/*
 * Asks the user to rate the app. Later postpones the prompt through AppSettings, and Never marks
 * it dismissed. Rate marks it dismissed and opens the store page through a market URI. If no app
 * handles that URI, it falls back to the web listing through openUrl, which uses either the in-app
 * web view or an external browser depending on USE_IN_APP_BROWSER. Back is ignored, so the screen
 * closes only through its buttons.
 */
package com.lorrilix.yourstock.yoo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.R;
import com.lorrilix.yourstock.yoo.webview.yWebViewActivity;

import common.AppConstants;
import common.AppSettings;
import app.config.EdgeToEdgeHelper;

public class yRateActivity extends AppCompatActivity {

	private AppSettings settings;

	private void cancelRate(View unusedView) {
		finish();
	}

	// open website
	private void openUrl(String url, String company) {

		// The extras carry the URL and title, turn on JavaScript and the navigation buttons, and
		// set "enableAdmob" to false.
		if (AppConstants.USE_IN_APP_BROWSER) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("company", company);
			bundle.putBoolean("enableAdmob", false);
			bundle.putBoolean("isJavaScript", true);
			bundle.putBoolean("buttonLayoutVisibility", true);
			intent.putExtras(bundle);
			intent.setClass(this, yWebViewActivity.class);
			startActivity(intent);
		} else {
			try {

				// Used only as a selector: an http URI with an empty host makes only browser apps
				// eligible, while the main intent carries the real URL.
				Intent browserIntent = new Intent()
						.setAction(Intent.ACTION_VIEW)
						.addCategory(Intent.CATEGORY_BROWSABLE)
						.setData(Uri.fromParts("http", "", null));

				Intent intent = new Intent()
						.setAction(Intent.ACTION_VIEW)
						.addCategory(Intent.CATEGORY_BROWSABLE)
						.setData(Uri.parse(url));
				intent.setSelector(browserIntent);

				startActivity(intent);
			} catch (Exception e) {
				// do nothing
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get preferences
		this.settings = new AppSettings(this);

		if (this.settings.getThemeMode() == AppConstants.NIGHT_THEME) {
			setContentView(R.layout.activity_ynight_rate);
		} else {
			setContentView(R.layout.activity_yrate);
		}

		// edge to edge
		EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.linearLayoutMaster);

		// 'Cancel' button
		Button cancel = findViewById(R.id.buttonClose);
		cancel.setOnClickListener(view -> cancelRate(view));

	}

	public void onLater(View view) {
		this.settings.postponeRating();
		finish();
	}

	public void onNever(View view) {
		this.settings.setRateDismissed(true);
		finish();
	}

	public void onRate(View view) {

		try {
			// Dismissed is recorded before launching, so the prompt stays dismissed even when the
			// fallback path is taken.
			this.settings.setRateDismissed(true);
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// startActivity throws when no app handles market: URIs, which sends control to the
			// web fallback.
			startActivity(goToMarket);
		} catch (Exception e) {
			// google play isn't installed on your device
			// open through browser

			openUrl("https://play.google.com/store/apps/details?id=" + getPackageName(), "Google");
		} finally {
			// Runs on both paths, so the screen closes after either the store or the fallback has
			// been launched.
			finish();
		}
	}

	/**
	 * An empty override, so the back key leaves the prompt open.
	 */
	@Override
	public void onBackPressed() {
	}

}
