/*
 * Lists financial news and market sites as buttons. bindSiteButtons routes each button to onClick,
 * which maps the button id to a URL string resource and a display title and passes both to
 * openUrl. openUrl either starts WebViewActivity with them as extras or hands the URL to an
 * external browser. When FinanceConstants.ENABLE_ADS is true, a BannerManager is created in
 * onCreate and receives the pause, resume and destroy callbacks.
 */
package com.lorrilix.yourstock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.webview.WebViewActivity;

import app.ads.BannerManager;
import app.config.EdgeToEdgeHelper;
import app.config.FinanceConstants;
import app.config.StockPreferences;

public class StockWebSiteActivity extends AppCompatActivity implements View.OnClickListener {
    private BannerManager adManager;
    /**
     * Copied from the constant for each instance. Every lifecycle method checks it before touching
     * adManager, which is created only when it is true.
     */
    private boolean adEnabled = FinanceConstants.ENABLE_ADS;
    private int displayMode;
    private StockPreferences preferences;

    /**
     * isJavaScript and company go into the WebViewActivity extras only, and the external-browser
     * path uses just the URL.
     */
    private void openUrl(String url, String company, boolean isJavaScript) {
        if (FinanceConstants.USE_IN_APP_BROWSER) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putString("url", url);
            bundle.putString("company", company);
            // The in-app browser opened from this screen never shows ads.
            bundle.putBoolean("enableAdmob", false);
            bundle.putBoolean("isJavaScript", isJavaScript);
            bundle.putBoolean("buttonLayoutVisibility", true);
            intent.putExtras(bundle);
            intent.setClass(this, WebViewActivity.class);
            startActivity(intent);
        } else {
            // Open the link in an external browser app
            try {
                // The selector makes Android resolve a browser app for a browsable http: link,
                // while shortcutIntent still carries the site's URL.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.fromParts(
                                "http", "", null));
                Intent shortcutIntent = new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(url));
                shortcutIntent.setSelector(intent);
                // Failures such as a missing browser are caught and ignored, so the tap does
                // nothing.
                startActivity(shortcutIntent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * This must run after setContentView, because findViewById returns null before the layout is
     * set and the setOnClickListener call would throw.
     */
    private void bindSiteButtons() {
        findViewById(R.id.btnGoogle).setOnClickListener(this);
        findViewById(R.id.btnBloomberg).setOnClickListener(this);
        findViewById(R.id.btnReuters).setOnClickListener(this);
        findViewById(R.id.btnMoneyControl).setOnClickListener(this);
        findViewById(R.id.btnEconomicTimes).setOnClickListener(this);
        findViewById(R.id.btnWorldStockExchange).setOnClickListener(this);
        findViewById(R.id.btnYahooFinance).setOnClickListener(this);
    }

    /**
     * Thin wrapper over getString, which throws Resources.NotFoundException for an id that is not
     * a string resource.
     */
    public String loadString(int id) {
        return this.getString(id);
    }

    public void onClick(View v) {
        final String link;
        final String title;
        // Never changed below, so every site opens with JavaScript enabled in the in-app browser.
        boolean isJavaScript = true;

        if (v.getId() == R.id.btnGoogle) {
            link = loadString(R.string.googleFinance);
            title = "Google";
        } else if (v.getId() == R.id.btnBloomberg) {
            link = loadString(R.string.bloomberg);
            title = "Bloomberg";
        } else if (v.getId() == R.id.btnReuters) {
            link = loadString(R.string.reuters);
            title = "Reuters";
        } else if (v.getId() == R.id.btnMoneyControl) {
            link = loadString(R.string.moneycontrol);
            title = "Moneycontrol";
        } else if (v.getId() == R.id.btnEconomicTimes) {
            link = loadString(R.string.theEconomicTimes);
            title = "The Economic Time";
        } else if (v.getId() == R.id.btnWorldStockExchange) {
            link = loadString(R.string.worldStockExchanges);
            title = "World-stock-exchanges.net";
        } else if (v.getId() == R.id.btnYahooFinance) {
            link = loadString(R.string.yahooFinance);
            title = "Yahoo";
        } else {
            // Only the seven bound buttons reach this listener, so this branch mainly gives both
            // final locals a definite value for the compiler.
            link = "";
            title = "";
        }

        openUrl(link, title, isJavaScript);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        preferences = new StockPreferences(this);
        displayMode = preferences.getDefaultMode();
		setContentView(R.layout.activity_stock_web_site);

        EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.stock_web_site_root);
		bindSiteButtons();

        // The banner is set up after the layout and buttons, so BannerManager can find its views
        // in the inflated layout.
        if(adEnabled) {
            adManager = new BannerManager(this);
            adManager.showBanner();
        }
	}

    @Override
    public void onDestroy() {
        // adManager stays null unless adEnabled was true in onCreate, hence the same guard in each
        // lifecycle method.
        if(adEnabled) {
            adManager.onDestroy();
        }

        super.onDestroy();
    }

	@Override
	public void onPause() {
        if(adEnabled) {
            adManager.onPause();
        }

		super.onPause();
	}

	@Override
	public void onResume() {
        // super.onResume runs before the banner resumes, the reverse of onPause and onDestroy,
        // where the banner is handled first.
        super.onResume();

        if(adEnabled) {
            adManager.onResume();
        }
	}
}
