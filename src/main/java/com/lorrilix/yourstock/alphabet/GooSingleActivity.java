/*
 * Shows one stock's quote in nine label/value rows. onCreate reads stockNumber, stockName and
 * stockType from the intent extras. Unless stockType is one of INDEX_EXCHANGES, it starts a
 * PageFetchThread on the Google Finance quote URL, and the thread reports back to ResultHandler on
 * the main looper. A success message with data fills the rows through showQuote, while an empty
 * result or a failure opens the Google Finance page in a browser and finishes this activity.
 * showProgress and hideProgress keep the loading flag and the refresh button in step, and back is
 * refused with a toast while loading.
 */
package com.lorrilix.yourstock.alphabet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;

import java.lang.ref.WeakReference;
import java.util.Locale;

import quotes.PageFetchThread;

import app.ads.BannerManager;
import app.config.EdgeToEdgeHelper;
import app.config.FinanceConstants;

public class GooSingleActivity extends AppCompatActivity implements View.OnClickListener{
    private BannerManager adManager;
    private boolean adEnabled = FinanceConstants.ENABLE_ADS;
    /**
     * When prefetch is false nothing is fetched, even on refresh. loading blocks the back key, and
     * destroyed is set in onDestroy and cleared in onResume.
     */
    private boolean prefetch=true, loading=false,destroyed=false;
	private ResultHandler resultHandler;
	private int retryCount=0;
	private String stockName,stockNumber,stockType,stockId;
	private Button searchButton,newsButton, refreshButton;
	
	/**
	 * Screen row i pairs valueIds[i] with labelIds[i], and both arrays hold nine ids, which caps
	 * showQuote at nine rows.
	 */
	private int valueIds[]={R.id.txtGooStockDataValue1,R.id.txtGooStockDataValue2,R.id.txtGooStockDataValue3,
			R.id.txtGooStockDataValue4,R.id.txtGooStockDataValue5,R.id.txtGooStockDataValue6,R.id.txtGooStockDataValue7,
			R.id.txtGooStockDataValue8,R.id.txtGooStockDataValue9};
	private int labelIds[] = {R.id.txtGooStockDataLabel1,R.id.txtGooStockDataLabel2,R.id.txtGooStockDataLabel3,
			R.id.txtGooStockDataLabel4,R.id.txtGooStockDataLabel5,R.id.txtGooStockDataLabel6,R.id.txtGooStockDataLabel7,
			R.id.txtGooStockDataLabel8,R.id.txtGooStockDataLabel9};
	
	/**
	 * Parallel to CHINESE_LABELS, because translateLabel maps by index, so an English entry and
	 * its Chinese entry must stay at the same position.
	 */
	private String ENGLISH_LABELS[]= {
			"Previous close",
			"Day range",
			"Year range",
			"Market cap",
			"Avg Volume",
			"Volume",
			"P/E ratio",
			"Dividend yield",
			"Primary exchange",
            "CDP Climate Change Score"};

	private String CHINESE_LABELS[] = {
			"前次收盤價",
			"當日股價範圍",
			"一年股價範圍",
			"總市值",
			"平均交易量",
			"成交量",
			"本益比",
			"殖利率",
			"證券交易所",
            "CDP氣候變遷分數"};
	
	/**
	 * Bound to the main looper so handleMessage runs on the UI thread and may update views. Only
	 * the what codes marked SUCCESS_PAGE and FAILED are acted on.
	 */
	public class ResultHandler extends Handler {
		private final WeakReference activityRef;

		public ResultHandler(GooSingleActivity activity){
			super(Looper.getMainLooper());
			activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been garbage-collected are dropped.
			if(activityRef.get() != null){
				switch(msg.what){
					case 1://SUCCESS_PAGE
						Bundle bundle=msg.getData();

						// Both strings are semicolon-joined lists that showQuote splits in
						// parallel. A null rtnValue does not equal "", so it goes to showQuote,
						// whose caught exception leaves the rows blank before hideProgress runs.
						String rtnValue=bundle.getString("rtnValue");
						String rtnTitle=bundle.getString("rtnTitle");
						
						if(!"".equals(rtnValue)) {
							showQuote(rtnValue,rtnTitle);
							hideProgress();
						} else {
							openGoogleFinance();
						}
						
						break;
					case 5://FAILED

						// If the activity is already destroyed, only the progress state is reset
						// and no browser is opened.
						if(destroyed) {
							hideProgress();
							return ;
						}
						
						hideProgress();
						openGoogleFinance();

						break;

					default:
						break;
				}
			}
		}
	}
	
	private void bindButtons() {
		searchButton=findViewById(R.id.btnSearchGooSingle);
		searchButton.setOnClickListener(this);
		newsButton=findViewById(R.id.btnNewsGooSingle);
		newsButton.setOnClickListener(this);
		refreshButton=findViewById(R.id.btnRefreshGooSingle);
		refreshButton.setOnClickListener(this);
	}
	
	/**
	 * Called once in onCreate to blank every row before any quote arrives.
	 */
	private void clearValues() {
		try {
			// The loop assumes labelIds is at least as long as valueIds. Any exception leaves the
			// remaining rows as they are.
			for(int i=0;i<valueIds.length;i++) {
				((TextView)findViewById(valueIds[i])).setText("");
				((TextView)findViewById(labelIds[i])).setText("");
			}
		} catch(Exception e) {
			
		}
	}
	
	private void disableRefresh() {
		refreshButton.setEnabled(false);
		refreshButton.setBackgroundResource(R.drawable.refresh_dis);
	}
	
	private void enableRefresh() {
		refreshButton.setEnabled(true);
		refreshButton.setBackgroundResource(R.drawable.refresh);
	}
	
	private void fetchQuote() {
		// For index exchanges nothing is fetched, so the progress bar never appears and the rows
		// stay blank.
		if(!prefetch) {
			return ;
		}
		
		showProgress(getString(R.string.txt_loading));
		
		// Example: stockNumber AAPL and stockType NASDAQ give GOOGLE_BASE_URL +
		// "/finance/quote/AAPL:NASDAQ".
		String url=FinanceConstants.GOOGLE_BASE_URL+"/finance/quote/"+stockNumber+":"+stockType;
		PageFetchThread fetchThread=new PageFetchThread(this,resultHandler,url);
			
		fetchThread.start();
	}
	
	/**
	 * Linear search for an exact, case-sensitive match, where the match's index selects the
	 * Chinese entry. For example, "P/E ratio" at index 6 returns CHINESE_LABELS[6], and an
	 * unmatched label comes back unchanged.
	 */
	private String translateLabel(String label) {
		int i=0;
		
		for(String s: GooSingleActivity.this.ENGLISH_LABELS) {
			if(s.equals(label)) {
                return GooSingleActivity.this.CHINESE_LABELS[i];
            }

			i++;
		}
		
		return label;
	}
	
	private void showQuote(String rtnValue, String rtnTitle) {
		try {
			String items[]=rtnValue.split(";");
			String titles[]=rtnTitle.split(";");
			
			// Rows follow the title count, capped at nine, so 12 titles fill only the first 9
			// rows. If items is shorter than titles, items[i] throws, the catch ends the loop, and
			// later rows keep their old text.
			int count=titles.length;
			
			if(count >GooSingleActivity.this.labelIds.length) {
                count = GooSingleActivity.this.labelIds.length;
            }

			String locale= Locale.getDefault().toString();
			
			for(int i=0;i<count&&i<GooSingleActivity.this.labelIds.length;i++) {
				((TextView)findViewById(GooSingleActivity.this.valueIds[i])).setText(items[i]);
				
				String label=titles[i];
				
				// Any zh locale, zh_CN included, gets translated labels, while the reminder screen
				// tests for zh_TW only.
				if(locale.startsWith("zh")) {
					label=translateLabel(label);
				}
				((TextView)findViewById(GooSingleActivity.this.labelIds[i])).setText(label);
			}
		} catch(Exception e) {
			
		}
	}
	
	private void openGoogleSearch() {

        // Example: stockType NASDAQ and stockNumber AAPL give search?q=NASDAQ:+AAPL, where the
        // plus becomes a space in the query.
        String url="https://www.google.com/search?q="+stockType+":+"+stockNumber;

        if(FinanceConstants.USE_IN_APP_BROWSER) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putString("url", url);
            bundle.putString("company", "Google");
            bundle.putBoolean("enableAdmob", false);
            bundle.putBoolean("isJavaScript", true);
            // Unlike openGoogleFinance, this in-app browser hides its button layout.
            bundle.putBoolean("buttonLayoutVisibility", false);
            intent.putExtras(bundle);
            intent.setClass(this, WebViewActivity.class);
            startActivity(intent);
        } else {
            // Open the link in an external browser app
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.fromParts("http", "", null));
                Intent shortcutIntent = new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(url));
                shortcutIntent.setSelector(intent);
                startActivity(shortcutIntent);
            } catch (Exception e) {
            }
        }
	}
	
	private void openGoogleFinance() {

        String url="https://www.google.com/finance/quote/"+stockNumber+":"+stockType;

        // Clears the progress state first, since this method is also the fetch-failure path.
        hideProgress();

        if(FinanceConstants.USE_IN_APP_BROWSER) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putString("url", url);
            bundle.putString("company", "Google");
            bundle.putBoolean("enableAdmob", false);
            bundle.putBoolean("isJavaScript", true);
            bundle.putBoolean("buttonLayoutVisibility", true);
            intent.putExtras(bundle);
            intent.setClass(this, WebViewActivity.class);
            startActivity(intent);
        } else {
            // Open the link in an external browser app
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.fromParts("http",  "", null));
                Intent shortcutIntent = new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(url));
                shortcutIntent.setSelector(intent);
                startActivity(shortcutIntent);
            } catch (Exception e) {
            }
        }
		// Runs after either browser path, including an ignored external launch failure, so
		// reaching this method always ends this screen.
		finish();
	}
	
	private void showLoadingToast() {
		Toast.makeText(this,R.string.txt_loading,Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Sets loading, which onBackPressed reads to block leaving mid-fetch. The refresh button stays
	 * disabled until hideProgress.
	 */
	private void showProgress(String msg) {
		disableRefresh();
		loading=true;
		ProgressBar progressBar=findViewById(R.id.pbrLoadingGoogle);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setIndeterminate(true);
	}
	
	private void hideProgress() {
		findViewById(R.id.pbrLoadingGoogle).setVisibility(View.GONE);
		loading=false;
		enableRefresh();
	}
	
	@Override  
	public void onBackPressed()   
	{  
	    //called when the back key is clicked  
		if(loading) {
			showLoadingToast();
		} else {
			// The caller receives REQUEST_CODE_PORTFOLIO as this activity's result code.
			this.setResult(FinanceConstants.REQUEST_CODE_PORTFOLIO);
			super.onBackPressed();
		}
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.btnRefreshGooSingle) {
			// Refresh fetches again only when prefetch is true and otherwise does nothing.
			retryCount = 0;
			fetchQuote();
		} else if (v.getId() == R.id.btnNewsGooSingle) {

            // startActivity returns at once, so the refresh button is disabled only for the length
            // of this call.
            disableRefresh();

            //Load news from RSS
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            bundle.putString("stockNumber", GooSingleActivity.this.stockNumber);
            bundle.putString("stockName", GooSingleActivity.this.stockName);
            bundle.putString("stockType", GooSingleActivity.this.stockType);
            bundle.putInt("from", 0);
            intent.putExtras(bundle);
            intent.setClass(this, StockNewsActivity.class);
            startActivity(intent);

            enableRefresh();
		} else if (v.getId() == R.id.btnSearchGooSingle) {
            disableRefresh();

            openGoogleSearch();

            enableRefresh();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goo_single);

        EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.goo_single_root);

		Bundle bundle=this.getIntent().getExtras();
		
		// getExtras returns null for an intent without extras, so this activity needs them, and a
		// missing key yields null.
		stockNumber=bundle.getString("stockNumber");
		stockName=bundle.getString("stockName");
		stockType=bundle.getString("stockType");
		stockId=bundle.getString("stockId");
		
		// Index exchanges are not prefetched
		prefetch=true;
		// prefetch is set to true first, then cleared when stockType exactly matches an index
		// exchange.
		for(String exchange:FinanceConstants.INDEX_EXCHANGES) {
			if(exchange.equals(stockType)) {
				prefetch=false;
				break;
			}
		}

		((TextView)findViewById(R.id.txtStockNameGooSingle)).setText(stockName);
		
		bindButtons();
		clearValues();

		// Must exist before fetchQuote, which hands it to the fetch thread.
		resultHandler=new ResultHandler(this);
		retryCount=0;

        fetchQuote();

        if(adEnabled) {
            adManager = new BannerManager(this);
            adManager.showBanner();
        }
	}
	
	@Override  
	public void onDestroy()   
	{  
	    //called when this activity destroys  
		destroyed=true;

        if(adEnabled) {
            adManager.onDestroy();
        }

		super.onDestroy();
		hideProgress();
	}
	
	@Override  
	public void onPause()   
	{  
	    //called when this activity disappears from view  
        if (adEnabled) {
            adManager.onPause();
        }

		super.onPause();
	}

	@Override
	public void onResume() {
		// Reset so that a FAILED message arriving after a resume opens the browser again.
		destroyed = false;

		super.onResume();

		if (adEnabled) {
			adManager.onResume();
		}
	}
}
