/*
 * Shows a rating prompt whose choices update StockPreferences and then close the screen. Back and
 * later reset the launch count, while never and rate call setNbRate(true). Rating first tries the
 * market: scheme for this app's store page. If that launch throws, it falls back to the web store
 * page through openUrl, which picks the in-app WebViewActivity or an external browser by a
 * constant.
 */
package com.lorrilix.yourstock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.webview.WebViewActivity;

import app.config.EdgeToEdgeHelper;
import app.config.FinanceConstants;
import app.config.StockPreferences;

public class RateActivity extends AppCompatActivity {
	/**
	 * Created in onCreate, so the button handlers and onBackPressed rely on onCreate having run
	 * first.
	 */
	private StockPreferences reminder;

	@Override
	public void onBackPressed() {
		reminder.resetLaunchCount();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rating);
		EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.rating_root);
		reminder = new StockPreferences(this);
	}

	public void onLater(View view) {
		reminder.resetLaunchCount();
		finish();
	}

	public void onNever(View view) {
		reminder.setNbRate(true);
		finish();
	}

	public void onRate(View view) {
		try {
			// The flag is stored before the launch, so it stays set even when no store app exists
			// and the fallback runs.
			reminder.setNbRate(true);
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goToMarket);
		} catch (Exception e) {
			// Reached when no activity handles the market: URI, for example on a device without
			// the store app.
			openUrl("https://play.google.com/store/apps/details?id=" + getPackageName(), "Google");
		} finally {
			// Runs on both paths, so the screen closes whether the store, the fallback page or
			// nothing opened.
			finish();
		}
	}

	private void openUrl(String url, String company) {
        if (FinanceConstants.USE_IN_APP_BROWSER) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putString("url", url);
            bundle.putString("company", company);
            bundle.putBoolean("enableAdmob", false);
            bundle.putBoolean("isJavaScript", true);
            bundle.putBoolean("buttonLayoutVisibility", true);
            intent.putExtras(bundle);
            intent.setClass(this, WebViewActivity.class);
            startActivity(intent);
        } else {
            // Open the link in an external browser app
            try {
                // Selector intent: only its browsable http: shape is used to choose a browser app,
                // while the real URL travels in shortcutIntent.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.fromParts(
                                "http", "", null));
                Intent shortcutIntent = new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(url));
                shortcutIntent.setSelector(intent);
                // Any launch failure is caught and ignored, so the link simply does not open.
                startActivity(shortcutIntent);
            } catch (Exception e) {
            }
        }
	}
}
