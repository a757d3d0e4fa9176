/*
 * Shows a reminder screen with a later button and a rate button, both handled by one onClick. The
 * message text and the store target depend on the default locale. A zh_TW locale gets the
 * go_store_to_rate text and the yourstock store page, and any other locale gets the US text and
 * the loan calculator page. Each store opener tries a market: URI first and, if that throws, falls
 * back to a web URL through openUrl. openUrl uses WebViewActivity or an external browser depending
 * on FinanceConstants.USE_IN_APP_BROWSER.
 */
package com.lorrilix.yourstock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.webview.WebViewActivity;

import java.util.Locale;

import app.config.EdgeToEdgeHelper;
import app.config.FinanceConstants;

public class RemindingActivity extends AppCompatActivity implements
		View.OnClickListener {
	private Button laterButton, rateButton;

	/**
	 * Launching throws when no app handles market: URIs, and the catch then opens the web store
	 * page instead.
	 */
	private void openLoanCalculatorStore() {
		try {
			Uri uri = Uri.parse("market://details?id=com.example.yourloancalculator");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goToMarket);
		} catch (Exception e) {
			openUrl("https://play.google.com/store/apps/details?id=com.example.yourloancalculator", "Google");
		}
	}

	private void openStockAppStore() {
		try {
			Uri uri = Uri.parse("market://details?id=com.example.yourstock");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(goToMarket);
		} catch (Exception e) {
			openUrl("https://play.google.com/store/apps/details?id=tw.com.taiwanstocks", "Google");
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
                // The selector limits resolution to apps that accept browsable http: links, so a
                // browser opens the actual URL set on shortcutIntent.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.fromParts(
                                "http", "", null));
                Intent shortcutIntent = new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(url));
                shortcutIntent.setSelector(intent);
                // Start failures are ignored, so onClick still finishes this screen even though no
                // page was shown.
                startActivity(shortcutIntent);
            } catch (Exception e) {
            }
        }
	}

	public void onClick(View v) {
		// Any view other than laterButton counts as the rate button, because only these two
		// buttons register this listener.
		if (v.getId() == R.id.laterButton) {
			finish();
		} else {
			// Locale.toString gives forms such as zh_TW or en_US, so only the Taiwan Chinese
			// locale matches, and zh_CN goes to the loan calculator page.
			if (Locale.getDefault().toString().startsWith("zh_TW")) {
				openStockAppStore();
			} else {
				openLoanCalculatorStore();
			}

            // Finishes right after starting the store or browser activity, so coming back from it
            // skips this screen.
            finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminding);
		EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.reminding_root);

        laterButton = this.findViewById(R.id.laterButton);
		laterButton.setOnClickListener(this);

		rateButton = this.findViewById(R.id.rateButton);
		rateButton.setOnClickListener(this);

		TextView tv = this.findViewById(R.id.txtReminding);

		// Uses the same locale test as onClick, so the text shown and the store opened always
		// agree.
		if (Locale.getDefault().toString().startsWith("zh_TW")) {
			tv.setText(R.string.go_store_to_rate);
		} else {
			tv.setText(R.string.go_store_to_rate_US);
		}
	}
}
