/*
 * Shows up to MAX_STOCKS stocks for one of three pages and refreshes their prices on demand. Each
 * page's list is read from StockPreferences as "@@"-separated records of eight ';' fields and
 * turned into row maps that StockListAdapter displays. reloadStocks rebuilds the rows, marks them
 * as loading and joins their ids into a '|' query for PriceFetchThread. That thread reports back
 * through UpdateHandler on the main looper, where message 1 merges prices into the rows and saves
 * them, and the other listed codes only restore the buttons. loadingInProgress is set by
 * showProgress and cleared by hideProgress, and while it is set back press and some menu items
 * show a hint instead of leaving. Ads start only after consent allows them, and the banner appears
 * only once the first global layout has also happened.
 */
package com.lorrilix.yourstock;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import adapters.StockListAdapter;
import app.ads.BannerManager;
import app.config.ConsentManager;
import app.config.EdgeToEdgeHelper;
import app.config.StockPreferences;

import com.lorrilix.yourstock.alphabet.GooSingleActivity;
import com.lorrilix.yourstock.yoo.blog.yBlogActivity;
import com.lorrilix.yourstock.currency.ExchangeRateActivity;
import com.lorrilix.yourstock.edit.StockEditActivity;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourstock.portfolios.StockPortfoliosActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;
import com.lorrilix.yourstock.yoo.yStockMainActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import com.google.android.ump.FormError;

import quotes.PriceFetchThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static app.config.FinanceConstants.DEFAULT_MODE;
import static app.config.FinanceConstants.IN_APP_BROWSER;
import static app.config.FinanceConstants.EXTRA_BOTTOM_PADDING;
import static app.config.FinanceConstants.MAX_STOCKS;
import static app.config.FinanceConstants.REQUEST_CODE_SEARCH;
import static app.config.FinanceConstants.SHOW_BANNER;
import static app.config.FinanceConstants.SPARK_KEY;
import static app.config.FinanceConstants.SPARK_COLUMNS;
import static app.config.FinanceConstants.SPARK_LAST_PRICE;
import static app.config.FinanceConstants.SPARK_DATE_TIME;
import static app.config.FinanceConstants.SPARK_CHANGE;
import static app.config.FinanceConstants.SPARK_CHANGE_PERCENT;

/**
 * Serves as the click listener for every button wired in onCreate, and onClick tells them apart by
 * view id.
 */
public class StockMainActivity extends AppCompatActivity implements View.OnClickListener{
	/**
	 * Number of rows filled by the last rebuildStockList; list clicks at or beyond this position
	 * are ignored.
	 */
	private int visibleCount = 0;

	private boolean refreshing = false;
	/**
	 * Starts from SHOW_BANNER and gates both banner creation and forwarding of pause, resume and
	 * destroy to the banner.
	 */
	private boolean adsEnabled = SHOW_BANNER;
	private long lastTime = 0;
	private Toast toast = null;
	/**
	 * Kept and reused by showToast, so a new message replaces the text of the current toast
	 * instead of queueing another.
	 */
	private Toast messageToast = null;
	/**
	 * True between showProgress and hideProgress; while set, back press and the exchange, indices
	 * and yStock menu items only show a hint.
	 */
	private boolean loadingInProgress = false;
	private boolean navigating = false;
	private int retryCount = 0;
	/**
	 * getAndSet in initAds lets MobileAds initialize at most once, although both setupConsent and
	 * the consent callback may call it.
	 */
	private final AtomicBoolean adsStarted = new AtomicBoolean(false);
	/**
	 * Set by the first global layout; showBanner runs from whichever of initAds or onLayoutReady
	 * finds the other condition already met.
	 */
	private AtomicBoolean layoutReady = new AtomicBoolean(false);
	/**
	 * False when onCreate redirects at once, so onDestroy skips hideProgress and saveStockList for
	 * views and rows that were never set up.
	 */
	private boolean mainScreenActive = true;
	/**
	 * Enabled from the start; while a fetch is running the back press stays on this screen and
	 * shows a hint.
	 */
	private OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
		@Override
		public void handleOnBackPressed() {
			if (loadingInProgress) {
				showExitHint();
			} else {
				finish();
			}
		}
	};
	private void showToast(String msg) {
		if(messageToast == null) {
			messageToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}
		messageToast.setText(msg);
		messageToast.show();
	}
	/**
	 * The consent item is visible only when the consent manager says privacy options are required.
	 */
	private void showPopupMenu(View anchor) {
		PopupMenu popup = new PopupMenu(this, anchor);
		popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
		popup.getMenu().findItem(R.id.action_consent)
				.setVisible(consentManager.isPrivacyOptionsRequired());
		popup.setOnMenuItemClickListener(this::onPopupItemClick);
		popup.show();
	}

	/**
	 * Always returns true to mark the click as handled, including for ids matched by no branch.
	 */
	private boolean onPopupItemClick(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_reminding) {
			openReminder();
		} else if (id == R.id.action_exchange) {
			if (loadingInProgress) {
				showExitHint();
			} else {
				navigating = true;
				openExchangeRate();
			}
		} else if (id == R.id.action_holiday) {
			openHolidayCalendar();
		} else if (id == R.id.action_worldnews) {
			openWorldNews();
		} else if (id == R.id.action_indexs) {
			if (loadingInProgress) {
				showExitHint();
			} else {
				navigating = true;
				openIndices();
			}
		} else if (id == R.id.action_blog) {
			openBlog();
		} else if (id == R.id.action_web) {
			openWebsite();
		} else if (id == R.id.action_consent) {
			showConsentForm();
		} else if (id == R.id.action_yStock) {
			if (!loadingInProgress) {
				openYStockMain();
			} else {
				showExitHint();
			}
		}
		return true;
	}

	private void showConsentForm() {
		consentManager.showPrivacyOptions(this, this::showConsentError);
	}

	private void showConsentError(FormError error) {
		if (error != null) {
			Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * The title and message parameters do not reach the view; only the indeterminate bar is shown,
	 * and the flag is set first.
	 */
	private void showProgress(String title,String message) {
		loadingInProgress = true;

		ProgressBar pb=findViewById(R.id.progressBar);
		pb.setVisibility(View.VISIBLE);
		pb.setIndeterminate(true);
	};

	/**
	 * Stores data source 2 so the next onCreate goes straight to that screen, then finishes so
	 * this activity leaves the back stack.
	 */
	private void openYStockMain() {
		storage.setDataSource(2);
		Intent i=new Intent();
		i.setClass(StockMainActivity.this, yStockMainActivity.class);
		startActivity(i);
		finish();
	}

	private void openExchangeRate() {
		Intent intent=new Intent();
		intent.setClass(StockMainActivity.this, ExchangeRateActivity.class);
		startActivity(intent);
	}

	private void openBlog() {
		Intent intent=new Intent();
		intent.setClass(StockMainActivity.this, yBlogActivity.class);
		startActivity(intent);
	}

	/**
	 * Launched through resultLauncher so that a result coming back from the detail screen can
	 * trigger a reload in handleActivityResult; an empty list returns before indexing.
	 */
	private void openStockDetail(int position) {
        	int stockN = 0;
        	if(stockItems!=null) stockN = stockItems.size();
        	if (stockN == 0) return;

		// stockItems is a raw List, so each row needs this unchecked cast to a string map.
		Map<String,String> o = (Map<String, String>) stockItems.get(position);

		Intent intent=new Intent();
		Bundle b = new Bundle();
		b.putString("stockId", o.get("tvStockId"));
		b.putString("stockNumber", o.get("tvStockNumber"));
		b.putString("stockName", o.get("tvStockName"));
		b.putString("stockType", o.get("tvStockType"));
		b.putString("page", currentPage);
		intent.putExtras(b);
		intent.setClass(StockMainActivity.this, GooSingleActivity.class);
		resultLauncher.launch(intent);
	}

	private void openHolidayCalendar() {
		String url = "https://m.investing.com/holiday-calendar/";
		openWebPage(url, "Investing.com", false);
	}

	/**
	 * Reuses the per-stock news screen, with "world" as both the number and the type and from set
	 * to 1.
	 */
	private void openWorldNews() {
		Intent i=new Intent();
		Bundle b = new Bundle();
		b.putString("stockNumber", "world");
		b.putString("stockName", getString(R.string.strWorldNews));
		b.putString("stockType", "world");
		b.putInt("from", 1);

		i.putExtras(b);
		i.setClass(StockMainActivity.this, StockNewsActivity.class);

		startActivity(i);
	}

	/**
	 * Started for a result so that edits made there can reload this page when they return
	 * REQUEST_CODE_SEARCH.
	 */
	private void openStockEdit() {
		Intent i=new Intent();
		Bundle b=new Bundle();
		b.putString("page", currentPage);
		i.putExtras(b);
		i.setClass(StockMainActivity.this, StockEditActivity.class);
		resultLauncher.launch(i);
	}

	/**
	 * Only REQUEST_CODE_SEARCH triggers a reload; any other result, including a cancel, leaves the
	 * rows as they are.
	 */
	private void handleActivityResult (ActivityResult result) {
		if(result.getResultCode() == REQUEST_CODE_SEARCH) {
			retryCount = 0;
			reloadStocks();
		}
	}

	private void openGoogleFinance(String stockType, String stockNumber) {
		// Builds the path as number, colon, type; for example number "ABC" with type "XYZ" gives
		// ".../quote/ABC:XYZ".
		String url = "https://www.google.com/finance/quote/" + stockNumber + ":" + stockType;

		if(IN_APP_BROWSER) {
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("url", url);
			b.putString("company", "Google");
			b.putBoolean("enableAdmob", false);
			b.putBoolean("isJavaScript", true);
			b.putBoolean("buttonLayoutVisibility", true);

			i.putExtras(b);
			i.setClass(StockMainActivity.this, WebViewActivity.class);
			startActivity(i);
		} else {
			try {
				Intent selectorI = new Intent();
				// The selector with an empty http URI limits resolution to browsing apps, while
				// launchI still carries the real URL.
				selectorI.setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null));

				Intent launchI = new Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.parse(url));
				launchI.setSelector(selectorI);

				// Any failure to start, such as no matching app, is swallowed, so the click
				// silently does nothing.
				startActivity(launchI);
			} catch (Exception ex) {}
		}
	}

	/**
	 * Started for a result so that changes returning REQUEST_CODE_SEARCH reload the list.
	 */
	private void openPortfolios() {
		Intent i=new Intent();
		i.setClass(StockMainActivity.this, StockPortfoliosActivity.class);
		resultLauncher.launch(i);
	}

	private void openIndices() {
		Intent intent=new Intent();
		intent.setClass(StockMainActivity.this, StockIndicesMainActivity.class);
		startActivity(intent);
	}

	private void openWebsite() {
		Intent intent=new Intent();
		intent.setClass(StockMainActivity.this, StockWebSiteActivity.class);
		startActivity(intent);
	}

	/**
	 * Works like openGoogleFinance but takes the company and JavaScript flags from the caller and
	 * hides the web view's button row.
	 */
	private void openWebPage(String url, String company, boolean isJavaScript) {
		if(IN_APP_BROWSER) {
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putString("url", url);
			b.putString("company", company);
			b.putBoolean("enableAdmob", false);
			b.putBoolean("isJavaScript", isJavaScript);
			b.putBoolean("buttonLayoutVisibility", false);
			i.putExtras(b);
			i.setClass(StockMainActivity.this, WebViewActivity.class);
			startActivity(i);
		} else {
			try {
				Intent selectorI = new Intent();
				selectorI.setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null));
				Intent launchI = new Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.parse(url));
				launchI.setSelector(selectorI);
				startActivity(launchI);
			} catch(Exception ex) {}
		}
	}
	/**
	 * Both branches persist the page first; an empty page only rebuilds, which clears the rows,
	 * and restores the tab states, while a page with entries goes through refreshPage and fetches
	 * prices.
	 */
	private void selectPage(String page) {
		int stockN = storage.countStockEntries(page);

		if(stockN <= 0) {
			storage.setPage(page);
			currentPage = page;

			rebuildStockList();
			updateTabButtons();
		} else {
			storage.setPage(page);
			currentPage = page;

			refreshPage();
		}
	}

	/**
	 * setLoading disables the buttons before the rebuild and fetch, and they stay disabled until a
	 * handler message calls resetListState.
	 */
	private void refreshPage() {
		setLoading();
		rebuildStockList();
		reloadStocks();
	}

	/**
	 * Rows get uiChange "1", which resetListState later replaces with "0" and applyUpdate with "2"
	 * for rows that received a quote.
	 */
	private void setLoading() {
		refreshing = true;
		disableButtons();
		for (int i = 0; i < MAX_STOCKS && i < stockItems.size(); i++) {
			Map<String,String> o = (Map<String,String>) stockItems.get(i);
			o.put("uiChange", "1");
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * enableButtons turns every tab on, so updateTabButtons must run after it to disable the
	 * current page's tab again.
	 */
	private void resetListState() {
		refreshing = false;
		enableButtons();
		updateTabButtons();
		for (int i = 0; i < MAX_STOCKS && i < stockItems.size(); i++) {
			Map<String,String> o = (Map<String,String>) stockItems.get(i);
			o.put("uiChange", "0");
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * An empty page resets the screen without starting a thread; otherwise dataLoaded stays false
	 * until handler message 1 arrives.
	 */
	private void reloadStocks() {
		int stockN = storage.countStockEntries(currentPage);
		if(stockN <= 0) {
			rebuildStockList();
			resetListState();
			return;
		}

		navigating = false;
		dataLoaded = false;
		rebuildStockList();

		stockN = 0;
		if(stockItems != null) stockN = stockItems.size();
		if(stockN == 0) return;
		setLoading();

		// Example: rows with ids "A", "B" and "C" give the query "A|B|C", with no separator after
		// the last id.
		String query = "";
		for(int i = 0; i < stockN; i++) {
			Map<String,String> o = (Map<String,String>)stockItems.get(i);
			query += o.get("tvStockId");
			if(i < stockN - 1) {
				query += "|";
			}
		}
		fetchQuotes(query, stockN);
	}

	/**
	 * Each control is disabled and given a drawable different from the one enableButtons sets.
	 */
	private void disableButtons() {
  		refreshButton.setEnabled(false); refreshButton.setBackgroundResource(R.drawable.button4);
  		editButton.setEnabled(false); editButton.setBackgroundResource(R.drawable.button1);
  		portfolioButton.setEnabled(false); portfolioButton.setBackgroundResource(R.drawable.button2);

 		tab1Button.setEnabled(false);
  		tab1Button.setBackgroundResource(R.drawable.button_tab1);
  		tab2Button.setEnabled(false);
  		tab2Button.setBackgroundResource(R.drawable.button_tab3);
  		tab3Button.setEnabled(false);
  		tab3Button.setBackgroundResource(R.drawable.button_tab5);
	}

	private void hideProgress() {
		loadingInProgress = false;

		findViewById(R.id.progressBar).setVisibility(View.GONE);
	}

	private void enableButtons() {
  		refreshButton.setEnabled(true); refreshButton.setBackgroundResource(R.drawable.button3);
  		editButton.setEnabled(true); editButton.setBackgroundResource(R.drawable.button_selector1);
  		portfolioButton.setEnabled(true); portfolioButton.setBackgroundResource(R.drawable.button_selector2);

 		tab1Button.setEnabled(true);
  		tab1Button.setBackgroundResource(R.drawable.button_tab2);
  		tab2Button.setEnabled(true);
  		tab2Button.setBackgroundResource(R.drawable.button_tab4);
  		tab3Button.setEnabled(true);
  		tab3Button.setBackgroundResource(R.drawable.button_tab6);
	}

	// Returns 100 when the id is not among the fetched quotes.
	private int findStockIndex(Bundle b, String stockId) {
		// Quotes are keyed by position prefix, so with StockSize 3 the ids are read from "0_id",
		// "1_id" and "2_id"; a missing StockSize reads as 0 and yields 100.
		int size = b.getInt("StockSize");
		for(int i = 0; i < size; i++) {
			String index = "" + i + "_";
			if(stockId.equals(b.getString(index + "id"))) {
				return i;
			}
		}

		return 100;
	}

	/**
	 * Reuses existing row maps by position, appends new ones and drops extras; for example 5 rows
	 * with 3 stored records overwrite rows 0 to 2, remove rows 3 and 4, and set visibleCount to 3.
	 */
	private void rebuildStockList() {
		int stockN = storage.countStockEntries(currentPage);
		int index = 0;

		if(stockN > 0) {
			String all = storage.getStockData(currentPage);
			String[] dStock = all.split("@@");
			for(String s:dStock) {
				// Records past MAX_STOCKS are ignored, so the list never holds more rows than
				// that.
				if(index >= MAX_STOCKS) break;
				// Reads fields[0]..fields[7] with no length check, so every stored record must hold
				// at least eight ';'-separated fields.
				String[] fields = s.split(";");
				String stockId = fields[0];
				String stockType = fields[1];
				String stockNumber = fields[2];
				String name = fields[3];
				String price = fields[4];
				String changeValue = fields[5];
				String changePercent = fields[6];
				String time = fields[7];

				if("".equals(price)) price = "-";
				if("".equals(changeValue)) changeValue = "-";
				if("".equals(changePercent)) changePercent = "-";
				if("".equals(time)) time = "-";

				if (index>=stockItems.size()){
					Map<String, String> item=new HashMap<>();
					item.put("tvStockId",stockId);
					item.put("tvStockType",stockType);
					item.put("tvStockNumber",stockNumber);
					item.put("tvStockName",name);
					item.put("tvTime",time);
					item.put("tvStrikePrice", price);
					item.put("tvChange", changeValue);
					item.put("uiChange", "1");
					item.put("tvChangePercent", changePercent);

					stockItems.add(item);

				} else {
					Map<String,String> o = (Map<String,String>)stockItems.get(index);

					o.put("tvStockId", stockId);
					o.put("tvStockType", stockType);
					o.put("tvStockNumber", stockNumber);
					o.put("tvStockName", name);
					o.put("tvTime", time);
					o.put("tvStrikePrice", price);
					o.put("tvChange", changeValue);
					o.put("uiChange", "1");
					o.put("tvChangePercent", changePercent);
				}
				index++;
			}
		}
		// Removing at the same index shrinks the list under the loop; the null check ends trimming
		// at the first null entry.
		while(index < stockItems.size()) {
			Map<String,String> o = (Map<String,String>)stockItems.get(index);
			if (o!=null){
				stockItems.remove(index);
			} else break;
		}
		visibleCount = index;

		// adapter must already exist, which is why onCreate calls setupAdapter before
		// reloadStocks.
		adapter.notifyDataSetChanged();
	}
	/**
	 * Ads start here only if consent already allows them; otherwise the consent callback
	 * logAdError may start them later.
	 */
	private void setupConsent() {
		rootLayout = findViewById(R.id.root);
		consentManager = ConsentManager.getInstance(getApplicationContext());
		consentManager.requestConsent(this, this::logAdError);
		if (consentManager.canRequestAds()) {
			initAds();
		}
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this::onLayoutReady);
	}

	/**
	 * When the layout has already happened, the banner is shown at once; otherwise onLayoutReady
	 * shows it.
	 */
	private void initAds() {
		if (adsStarted.getAndSet(true)) return;
		MobileAds.initialize(this,StockMainActivity::onAdsInitialized);
		if (layoutReady.get()) {
			showBanner();
		}
	}

	/**
	 * The adManager null check keeps a second call from creating another banner.
	 */
	private void showBanner() {
		if (adsEnabled && adManager == null) {
			adManager = new BannerManager(this);
			adManager.showBanner();
		}
	}

	private static void onAdsInitialized(InitializationStatus status) {
	}

	/**
	 * Runs when the consent flow ends, with or without an error, and starts ads if they are now
	 * allowed; adsStarted keeps this from initializing twice.
	 */
	private void logAdError(FormError error) {
		if (error != null) Log.w("", String.format("admob %s: %s", error.getErrorCode(), error.getMessage()));
		if (consentManager.canRequestAds()) initAds();
	}

	/**
	 * The listener stays registered and fires on every layout pass, but getAndSet lets only the
	 * first pass act.
	 */
	private void onLayoutReady() {
		if (!layoutReady.getAndSet(true)) {
			if (consentManager.canRequestAds()) {
				showBanner();
			}
		}
	}
	/**
	 * Types starting with "INDEX" open a web quote page instead of the detail screen.
	 */
	private boolean isIndexType(String type) {
        	if(type.startsWith("INDEX")) return true;
        	return false;
    	}
	/**
	 * Built on the main looper, so handleMessage runs on the UI thread even though the fetch
	 * thread sends from its own thread.
	 */
	public class UpdateHandler extends Handler{

		public UpdateHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// A result that arrives after the screen is destroyed is dropped.
			if (isDestroyed()) return;
			switch (msg.what) {
				case 1: {
					Bundle b = msg.getData();
					applyUpdate(b, true, true);
					dataLoaded = true;
					break;
				}
				// These codes carry no quotes; they only re-enable the controls and hide the bar.
				case 3:
				case 5:
				case 8: {
					resetListState();
					hideProgress();
					break;
				}
				// Same cleanup as the codes above, plus a short toast; here the bar is hidden
				// before the list state is reset.
				case 101:
				case 103: {
					hideProgress();
					resetListState();
					showToast(getStr(R.string.strIgnored));
					break;
				}
				default:
					break;
			}
		}
	}

	private static final String tag=StockMainActivity.class.getSimpleName();
	Button tab1Button = null;
	Button tab2Button = null;
	Button tab3Button = null;
	Button refreshButton = null;
	Button portfolioButton = null;
	Button editButton = null;
	Button menuButton = null;
	ActivityResultLauncher<Intent> resultLauncher;
	LinearLayout rootLayout;
	/**
	 * savedVersion is compared with 171 after each successful merge, and openReminder sets it to
	 * 171, so later merges go to openRate instead.
	 */
	int savedVersion, theme;
	
  	private StockListAdapter adapter;

 	private ListView stockListView;

	/**
	 * Raw list of row maps keyed by the tv* names plus uiChange, shared by the adapter, the merge
	 * and the save.
	 */
	List stockItems;
	/**
	 * One of "1", "2" or "3", read from storage and used as the key for stored stock data.
	 */
	private String currentPage;
	private StockPreferences storage;
	private boolean dataLoaded = false;
 	private BannerManager adManager;
	private ConsentManager consentManager;
	private UpdateHandler messageHandler;

	private int pendingRequests = 0;
	
	private boolean initialized = true;

	/**
	 * Registering here, during construction, meets the activity result rule that launchers be
	 * registered before the activity is started.
	 */
	public StockMainActivity() {

    		resultLauncher = registerForActivityResult((new ActivityResultContracts.StartActivityForResult()), this::handleActivityResult);
	}

	@Override
	public void onClick(View v) {
  		// Refresh marks the rows as loading before reloadStocks so the buttons are disabled at
  		// once.
  		if(v.getId() == R.id.refreshButton) {
  			retryCount = 0;
  			setLoading();
  			reloadStocks();
  		} else if(v.getId() == R.id.portfolioButton) {
  			openPortfolios();
  		} else if(v.getId() == R.id.editButton) {
  			// Edit and tab switches save the current rows first, so prices already fetched are
  			// kept under the page being left.
  			saveStockList();
  			openStockEdit();
  		} else if(v.getId() == R.id.btnTab1) {
			saveStockList();
  			selectPage("1");
  		} else if(v.getId() == R.id.btnTab2) {
			saveStockList();
  			selectPage("2");
  		} else if(v.getId() == R.id.btnTab3) {
			saveStockList();
  			selectPage("3");
  		} else if (v.getId() == R.id.menuButton) {
			showPopupMenu(v);
  		}
	}
	/**
	 * The rating screen opens only when incrementLaunchCount returns true.
	 */
	public void openRate() {
		if (storage != null) {
			if (storage.incrementLaunchCount()) {
				Intent i = new Intent();
				i.setClass(StockMainActivity.this, RateActivity.class);
				this.startActivity(i);
			}
		}
	};

	/**
	 * Sets the field to 171 even when storage is null, but stores it and launches the screen only
	 * when storage exists.
	 */
	public void openReminder() {
		savedVersion = 171;
		if (storage != null) {
			storage.setNewRemainingNumber(savedVersion);
			Intent i = new Intent();
			i.setClass(StockMainActivity.this, RemindingActivity.class);
			this.startActivity(i);
		}
	};

	/**
	 * The current page's tab is disabled so it cannot be selected again, and the other two tabs
	 * are enabled.
	 */
	private void updateTabButtons() {
 		if(currentPage.equals("1")) {
  			tab1Button.setBackgroundResource(R.drawable.button_tab1);
  			tab1Button.setEnabled(false);
 		} else {
  			tab1Button.setBackgroundResource(R.drawable.button_tab2);
  			tab1Button.setEnabled(true);
 		}
 		if(currentPage.equals("2")) {
  			tab2Button.setBackgroundResource(R.drawable.button_tab3);
  			tab2Button.setEnabled(false);
 		} else {
  			tab2Button.setBackgroundResource(R.drawable.button_tab4);
  			tab2Button.setEnabled(true);
 		}
 		if(currentPage.equals("3")) {
  			tab3Button.setBackgroundResource(R.drawable.button_tab5);
  			tab3Button.setEnabled(false);
 		} else {
  			tab3Button.setBackgroundResource(R.drawable.button_tab6);
  			tab3Button.setEnabled(true);
 		}
	}

    	private void showExitHint() {
		Toast.makeText(this, R.string.strReading, Toast.LENGTH_LONG).show();
    	}

    	/**
    	 * For each row, finds its quote by id; rows missing from the bundle keep their old values
    	 * and uiChange, and empty fetched strings become "-".
    	 */
    	private void applyUpdate(Bundle b, boolean includeData, boolean continueFlow) {
		int quoteIndex = 0;
		String index = "";
		String valueTime = "";
		String valueStrike = "";
		String valueChange = "";
		String valueChangePercent = "";
		int stockN = 0;
		String stockId = "";

		// Any exception inside this block stops the merge for the remaining rows and skips the
		// save, but the includeData step below still runs.
		try {
			stockN = stockItems.size();
			for(int i = 0; i < stockN; i++) {
				Map<String, String> o = (Map<String, String>) stockItems.get(i);
				stockId = o.get("tvStockId");

				quoteIndex = findStockIndex(b, stockId);
				if(quoteIndex == 100) continue;

				index = "" + quoteIndex + "_";
				o.put("uiChange", "2");

				valueTime = b.getString(index + SPARK_COLUMNS[SPARK_DATE_TIME][SPARK_KEY]);
				valueStrike = b.getString(index + SPARK_COLUMNS[SPARK_LAST_PRICE][SPARK_KEY]);
				valueChangePercent = b.getString(index + SPARK_COLUMNS[SPARK_CHANGE_PERCENT][SPARK_KEY]);
				valueChange = b.getString(index + SPARK_COLUMNS[SPARK_CHANGE][SPARK_KEY]);

				if(valueTime.equals("")) o.put("tvTime", "-");
				else o.put("tvTime", b.getString(index + SPARK_COLUMNS[SPARK_DATE_TIME][SPARK_KEY]));

				if(valueStrike.equals("")) o.put("tvStrikePrice", "-");
				else o.put("tvStrikePrice", b.getString(index + SPARK_COLUMNS[SPARK_LAST_PRICE][SPARK_KEY]));

				if(valueChangePercent.equals("")) o.put("tvChangePercent", "-");
				else o.put("tvChangePercent", b.getString(index + SPARK_COLUMNS[SPARK_CHANGE_PERCENT][SPARK_KEY]));

				if(valueChange.equals("")) o.put("tvChange", "-");
				else o.put("tvChange", b.getString(index + SPARK_COLUMNS[SPARK_CHANGE][SPARK_KEY]));
			}

			if(adapter != null) adapter.notifyDataSetChanged();
			if(includeData) saveStockList();
		} catch(Exception ex) {}

		// Runs after a full or partial merge: it restores the controls and the bar, then opens the
		// reminder or the rating screen.
		if(includeData) {
			resetListState();
			hideProgress();
			if(savedVersion < 171) {
				openReminder();
			} else {
				openRate();
			}
		}
    	}

    	/**
    	 * An empty query starts no thread and shows no progress; reloadStocks calls this only when
    	 * there is at least one row.
    	 */
    	private void fetchQuotes(String query, int stockN) {
		if(query.length() > 0) {
			showProgress(getStr(R.string.strWaiting), getStr(R.string.strReading));
			PriceFetchThread th = new PriceFetchThread(messageHandler, query);
			th.start();
		}
    	}

    	/**
    	 * Unlike rebuildStockList, this skips records that do not have exactly eight fields and
    	 * starts rows with uiChange "0".
    	 */
    	private void setupAdapter() {
		String all = "";
		String[] dStock;
		int index = 0;

		stockItems = new ArrayList<>();
		if(storage.countStockEntries(currentPage) > 0) {
			all = storage.getStockData(currentPage);
			dStock = all.split("@@");
			for(String s:dStock) {
				if(index >= MAX_STOCKS) break;
				String[] fields = s.split(";");
				if(fields.length == 8) {
					String stockId = fields[0];
					String stockType = fields[1];
					String stockNumber = fields[2];
					String name = fields[3];
					String price = fields[4];
					String changeValue = fields[5];
					String changePercent = fields[6];
					String time = fields[7];

					if ("".equals(price)) price = "-";
					if ("".equals(changeValue)) changeValue = "-";
					if ("".equals(changePercent)) changePercent = "-";
					if ("".equals(time)) time = "-";

					Map<String, String> item = new HashMap();
					item.put("tvStockId", stockId);
					item.put("tvStockType", stockType);
					item.put("tvStockNumber", stockNumber);
					item.put("tvStockName", name);
					item.put("tvStrikePrice", price);
					item.put("tvChange", changeValue);
					item.put("uiChange", "0");
					item.put("tvChangePercent", changePercent);
					item.put("tvTime", time);
					stockItems.add(item);

					index++;
				}
			}
		}
		// theme is passed to the adapter, so applyTheme and storage reads must come before this
		// call in onCreate.
		adapter = new StockListAdapter(this,stockItems,R.layout.listview_items,new String[] {"tvStockId","tvStockType","tvStockNumber","tvStockName","tvStrikePrice","tvChange","tvPricePercentage","tvTime","tvChangePercent","tvPricePercentage","tvTime"},new int[] {R.id.AtvStockId,R.id.tvStockType,R.id.tvStockNumber,R.id.tvStockName,R.id.tvStrikePrice, R.id.tvChange},theme);
		stockListView.setAdapter(adapter);
    	}

    	/**
    	 * Saves before leaving so fetched prices survive; rows whose type starts with "INDEX" open
    	 * a web quote page, and all others open the detail screen.
    	 */
    	private void setupListClick() {
		stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            		public void onItemClick(AdapterView parent, View view, int position, long id) {
    				if(position >= visibleCount) return;

				saveStockList();

				String stockNumber = "";
				String type = "";

				Map<String, String> o = (Map<String, String>) stockItems.get(position);
				type = o.get("tvStockType");
				stockNumber = o.get("tvStockNumber");

				if(isIndexType(type)) {
					openGoogleFinance(type, stockNumber);
				} else {
					openStockDetail(position);
				}
  			}
  		});
    	}

    	// Stored as fields joined by ';' and records ended by "@@".
    	private void saveStockList() {
		String stockId = "";
		String stockType = "";
		String stockNumber = "";
		String name = "";
		String price = "";
		String changeValue = "";
		String changePercent = "";
		String time = "";
		int stockN = 0;

		// An empty list returns without writing, so the stored data for the page is kept as it
		// was.
		if (stockItems!=null) stockN = stockItems.size();
		if (stockN==0) return;
		String all = "";
		for (int i=0; i<stockN; i++){
			Map<String,String> o = (Map<String, String>)stockItems.get(i);
                	stockId = o.get("tvStockId");
                	stockNumber = o.get("tvStockNumber");
                	name = o.get("tvStockName");
                	price = o.get("tvStrikePrice");
                	changeValue = o.get("tvChange");
                	stockType=o.get("tvStockType");
                	changePercent=o.get("tvChangePercent");
                	time = o.get("tvTime");

                	// Rows with an empty id are left out of the stored string.
                	if(stockId.equals("")) continue;

                	if("".equals(price)) price = "-";
                	if("".equals(changeValue)) changeValue = "-";
                	if("".equals(changePercent)) changePercent = "-";
                	if("".equals(time)) time = "-";

                	// Example: id "7", type "T", number "N", name "Nm" with empty price, change,
                	// percent and time gives "7;T;N;Nm;-;-;-;-@@".
                	String item = stockId + ";" + stockType + ";" + stockNumber + ";" + name + ";" + price + ";" + changeValue + ";" + changePercent + ";" + time + "@@";
                	all = all + item;
		}
		if(storage != null) {
			storage.setStockData(currentPage, all);
		}

 	}

	public String getStr(int resId) {
		return super.getString(resId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_stockmain);
		// Rounds 6 dp to pixels; for example density 2.75 gives 16.5 + 0.5 = 17.
		EXTRA_BOTTOM_PADDING = (int)(getResources().getDisplayMetrics().density * 6 + 0.5f);
		EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.layoutContent);

		storage = new StockPreferences(this);

		// Data source 2 redirects before any view, handler or consent setup, which is why
		// mainScreenActive is set to false here.
		int dataSource = storage.getDataSource();
		if(dataSource == 2) {
			mainScreenActive = false;
			openYStockMain();
			return;
		}
		mainScreenActive = true;

		setupConsent();

		initialized = true;
		// Created before reloadStocks, because the fetch thread is given this handler.
		messageHandler = new UpdateHandler();

		refreshButton = findViewById(R.id.refreshButton);
		refreshButton.setOnClickListener(this);

		editButton = findViewById(R.id.editButton);
		editButton.setOnClickListener(this);

  		portfolioButton = findViewById(R.id.portfolioButton);
  		portfolioButton.setOnClickListener(this);

		menuButton = findViewById(R.id.menuButton);
		menuButton.setOnClickListener(this);

		tab1Button = findViewById(R.id.btnTab1);
		tab1Button.setOnClickListener(this);

		tab2Button = findViewById(R.id.btnTab2);
		tab2Button.setOnClickListener(this);

		tab3Button = findViewById(R.id.btnTab3);
		tab3Button.setOnClickListener(this);

  		// savedVersion, theme and currentPage must be read before setupAdapter and reloadStocks,
  		// which use them.
  		savedVersion = storage.getNewRemainingNumber();
 		theme = storage.getDefaultMode();
  		currentPage = storage.getPage();

 		stockListView = findViewById(R.id.stockListView);

 		((TextView)findViewById(R.id.textTitle)).setText(R.string.strStockTitle);

 		applyTheme(theme);
 		setupAdapter();
    		setupListClick();
 		// Forces web pages to open in an external browser rather than the in-app WebViewActivity.
 		IN_APP_BROWSER = false;
 		retryCount = 0;
		// Must follow setupAdapter, because rebuildStockList notifies the adapter.
		reloadStocks();
  		getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
	}

	@Override
	public void onDestroy () {
		navigating = true;

		if(adsEnabled) {
			if(adManager != null) adManager.onDestroy();
		}

		super.onDestroy();
		// When the main screen was set up, saves the current rows so fetched prices persist for
		// the next start.
		if (mainScreenActive) {
			hideProgress();
			saveStockList();
		}
	}

	@Override
	public void onPause() {
		if(adsEnabled) {
			if(adManager != null) adManager.onPause();
		}
  		super.onPause();
 	}

	@Override
	public void onResume() {
		navigating = false;

		super.onResume();
		if(adsEnabled) {
			if(adManager != null) adManager.onResume();
		}
	}

	/**
	 * The non-default mode also gives the list a grey 2 px divider and a click selector; the
	 * default mode leaves the list's own styling.
	 */
	public void applyTheme(int mode) {
		LinearLayout layoutContent = findViewById(R.id.layoutContent);
		LinearLayout layoutLogo = findViewById(R.id.layoutLogo);
		LinearLayout layoutMenu = findViewById(R.id.layoutMenu);
		TextView textHeader = findViewById(R.id.textTitle);

		if(mode == DEFAULT_MODE) {
			layoutContent.setBackgroundColor(Color.WHITE);
			layoutLogo.setBackgroundResource(R.color.layoutlogo);
			layoutMenu.setBackgroundResource(R.color.layoutmenu);
		
			textHeader.setTextColor(Color.WHITE);
		} else {
			layoutContent.setBackgroundColor(Color.BLACK);
			layoutLogo.setBackgroundResource(R.color.layoutlogo_dark);
			textHeader.setTextColor(Color.WHITE);
			layoutMenu.setBackgroundResource(R.color.layoutmenu_dark);

			stockListView.setDivider(new ColorDrawable(Color.parseColor("#FFBDBDBD")));
			stockListView.setDividerHeight(2);
			stockListView.setSelector(R.drawable.background_list_on_click);
		}
	}
}
