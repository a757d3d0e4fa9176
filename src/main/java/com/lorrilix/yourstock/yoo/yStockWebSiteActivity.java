/*
 * Shows a set of buttons, each opening a website address read from a string resource, with an
 * optional banner ad. onCreate picks a layout by theme and registers the activity as the click
 * listener of seven buttons. onClick maps the clicked id to an address and a display name and
 * passes both to openUrl. openUrl opens either the in-app web view or an external browser,
 * depending on a constant. When ads are on, the banner manager follows the pause, resume and
 * destroy events.
 */
package com.lorrilix.yourstock.yoo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.yoo.webview.yWebViewActivity;

import app.ads.BannerManager;
import app.config.EdgeToEdgeHelper;
import common.AppConstants;
import common.AppSettings;

public class yStockWebSiteActivity extends AppCompatActivity implements
		View.OnClickListener {
	private AppSettings settings;
		private int theme;
	   // Ads
	    private BannerManager adManager;
	    private boolean adsEnabled = AppConstants.ADS_ENABLED_DEFAULT;

	/**
	 * isJavaScript and company reach only the in-app web view; the browser path uses just the
	 * address.
	 */
	private void openUrl(String url, String company, boolean isJavaScript) {
		if (AppConstants.USE_INTERNAL_WEBVIEW) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("company", company);
			bundle.putBoolean("enableAdmob", false);
			bundle.putBoolean("isJavaScript", isJavaScript);
			bundle.putBoolean("buttonLayoutVisibility", true);
			intent.putExtras(bundle);
			intent.setClass(this, yWebViewActivity.class);
			startActivity(intent);
		} else {
			try {
				Intent appIntent = new Intent();
				appIntent.setAction(Intent.ACTION_VIEW).addCategory(
						Intent.CATEGORY_BROWSABLE).setData(
						Uri.fromParts("http", "", null));

				Intent finalIntent = new Intent().setAction(Intent.ACTION_VIEW)
						.addCategory(Intent.CATEGORY_BROWSABLE).setData(
								Uri.parse(url));
				// The selector limits the choice to apps that handle browsable http links, while
				// the real address stays on the started intent. Any launch failure is swallowed.
				finalIntent.setSelector(appIntent);
				startActivity(finalIntent); 
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Both theme layouts must contain all seven button ids, because the lookups are used without a
	 * null check.
	 */
	private void bindButtons() {
		Button button = this.findViewById(R.id.btn_news_nyse);
		button.setOnClickListener(this);
		button = this.findViewById(R.id.btn_news_nasdaq);
		button.setOnClickListener(this);
		button = this.findViewById(R.id.btn_news_cnbc);
		button.setOnClickListener(this);
		button = this.findViewById(R.id.btn_news_google);
		button.setOnClickListener(this);
		button = this.findViewById(R.id.btn_news_reuter);
		button.setOnClickListener(this);
		button = this.findViewById(R.id.btn_news_cnn);
		button.setOnClickListener(this);
		button = this.findViewById(R.id.btn_news_yahoo);
		button.setOnClickListener(this);
	}

	public String loadString(int id) {
		return this.getString(id);
	}

	@Override
	public void onBackPressed(){
		setResult(AppConstants.RESULT_CANCELED);
	    super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		// url and company stay empty if no branch matches. This listener is set only on the seven
		// buttons in bindButtons.
		String url = "";
		String company = "";
		if (view.getId() == R.id.btn_news_nyse) {// nyse
			url = loadString(R.string.nyse);
			company = "New York Stock Exchange";
		} else if (view.getId() == R.id.btn_news_nasdaq) {// nasdaq
			url = loadString(R.string.nasdaq);
			company = "Nasdaq";
		} else if (view.getId() == R.id.btn_news_cnbc) {
			url = loadString(R.string.cnbc);
			company = "CNBC";
		} else if (view.getId() == R.id.btn_news_google) {
			url = loadString(R.string.google);
			company = "Google";
		} else if (view.getId() == R.id.btn_news_reuter) {
			url = loadString(R.string.reuters);
			company = "Reuters";
		} else if (view.getId() == R.id.btn_news_cnn) {
			url = loadString(R.string.cnn);
			company = "CNN Money";
		} else if (view.getId() == R.id.btn_news_yahoo) {
			url = loadString(R.string.yahoo);
			company = "Yahoo";
		}

		openUrl(url, company, true);// javascript is allowed
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new AppSettings(this); // retrieve settings
		theme = settings.getTheme();
		// theme is used only to choose the layout; any value other than THEME_LIGHT gets the
		// default layout.
		if (theme == AppConstants.THEME_LIGHT) {
			setContentView(R.layout.stock_web_site_layout_blue);
		} else {
			setContentView(R.layout.stock_web_site_layout);
		}
		EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.root_view);
		bindButtons();
        // Initialize ads if enabled
        if (adsEnabled) {
            adManager = new BannerManager(this);
            adManager.showBanner();
        }
	}
	
    @Override
    public void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes.
        if (adsEnabled && adManager != null) {
            adManager.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsEnabled && adManager != null) {
            adManager.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // Clean up ads
        if (adsEnabled && adManager != null) {
            adManager.onDestroy();
        }
        
        super.onDestroy();
    }
}
