/*
 * Displays one stock's quote and a price-band chart, and links out to chart, news and external
 * finance pages. onCreate picks a layout, reads the symbol, name, type and strike price from the
 * launching intent, creates a QuoteHandler on the main looper, then calls refreshQuote.
 * refreshQuote starts a QuoteFetchTask and a HistoryFetchTask, and both report back through that
 * shared handler. Message 1 fills the quote fields, message 101 draws the price bands, and codes
 * 102, 3, 5 and 8 trigger a bounded retry of both loads. The loading flag and the retryCount
 * counter are shared between the button handlers, the lifecycle callbacks and the handler.
 */
package com.lorrilix.yourstock.yoo;

import app.ads.BannerManager;
import common.AppConstants;
import common.AppSettings;
import history.HistoryFetchTask;
import util.NumberParser;
import quote.QuoteFetchTask;
import app.config.EdgeToEdgeHelper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.yoo.combinechart.yCombineChartActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.yoo.webview.yWebViewActivity;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ySingleStockActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onDestroy; while true, the handler stops retrying after a failed load. onResume and
     * refreshQuote clear it.
     */
    private boolean destroyed = false;
    private AppSettings preferences;
    ActivityResultLauncher<Intent> chartLauncher;
    private BannerManager adManager;
    private QuoteHandler handler;
    /**
     * Price compared against the averaged yearly bands; it comes from the "tvStrikePrice" extra,
     * which reads as 0 when that extra is absent.
     */
    private float strikePrice;
    private Button externalLinksButton;
    private Button refreshButton;
    private Button newsButton;
    private Button yahooMenuButton;
    private int layoutVariant;
    /**
     * Counts failure messages since the last user refresh; the handler retries only while it is
     * below 9.
     */
    private int retryCount = 0;
    private String stockNumber;
    private String stockName;
    private String stockType;
    /**
     * Set to true once showQuoteData reaches the market-cap field.
     */
    private boolean priceLoaded;
    private HistoryFetchTask historyTask;
    /**
     * Copied from AppConstants when the activity is constructed, so it gates the banner manager
     * calls for this instance's whole lifetime.
     */
    private boolean adsEnabled = AppConstants.adsEnabled;
    /**
     * True between showProgress and hideProgress; onBackPressed refuses to leave while it is set.
     */
    private boolean loading = false;

    /**
     * The result launcher is registered in the constructor because registerForActivityResult must
     * be called before the activity reaches the started state. The same launcher opens both the
     * chart and news screens.
     */
    public ySingleStockActivity() {
        this.chartLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onChartResult(result));
    }

    /**
     * Results from the chart and news screens are accepted and ignored.
     */
    private static void onChartResult(ActivityResult result) {
    }

    /**
     * With the in-app browser setting on, the URL goes to yWebViewActivity with JavaScript on and
     * ads and the button bar off. Otherwise it is sent to an external browser.
     */
    private void openUrl(String url, String company) {
        if (AppConstants.useInAppBrowser) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("company", company);
            bundle.putBoolean("enableAdmob", false);
            bundle.putBoolean("isJavaScript", true);
            bundle.putBoolean("buttonLayoutVisibility", false);
            intent.putExtras(bundle);
            intent.setClass(this, yWebViewActivity.class);
            startActivity(intent);
        } else {
            // The selector intent, a bare http VIEW/BROWSABLE intent, limits resolution to apps
            // that handle ordinary web links. The real intent still carries the target URL. Any
            // failure, such as no matching app, is swallowed silently.
            try {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.fromParts("http", "", null));

                Intent intent = new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(url));
                intent.setSelector(browserIntent);
                startActivity(intent);
            } catch (Exception e) {
                // NO-OP
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void showPriceBands(@NonNull Bundle bundle) {
        try {
            int size = bundle.getInt("size");
            if (size <= 0 || strikePrice <= -100000f) {
                showError(R.string.err_band);
                return;
            }
            float h;
            float l;
            long t;
            int year;
            float h0 = bundle.getFloat("h_" + 0);
            float l0 = bundle.getFloat("l_" + 0);
            // SimpleDateFormat is built without an explicit locale or zone, so the year boundaries
            // follow the device's default time zone.
            Format formatter = new SimpleDateFormat("yyyy");
            // Timestamps are read as seconds and multiplied by 1000 to get the milliseconds the
            // formatter expects.
            long ts = bundle.getLong("ts_" + 0);
            String year0 = formatter.format(ts * 1000);
            ArrayList<Float> yearHighs = new ArrayList<>();
            ArrayList<Float> yearLows = new ArrayList<>();
            // Groups runs of consecutive entries that share a year and keeps the maximum high and
            // minimum low of each run. Example: 2021 highs 10 and 12 followed by a 2022 high of 15
            // give yearHighs [12, 15]. Entries are never re-sorted, so a year that reappears after
            // a different one starts a new run.
            for (int i = 1; i < size; i++) {
                t = bundle.getLong("ts_" + i);
                h = bundle.getFloat("h_" + i);
                l = bundle.getFloat("l_" + i);

                year = Integer.parseInt(year0);
                ts = t * 1000;
                if (Integer.parseInt(formatter.format(ts)) == year) {
                    if (h > h0) {
                        h0 = h;
                    }
                    if (l < l0) {
                        l0 = l;
                    }
                } else {
                    yearHighs.add(h0);
                    yearLows.add(l0);
                    year0 = formatter.format(ts);
                    h0 = h;
                    l0 = l;
                }
            }
            // The last open run is flushed here, so both lists always have at least one element
            // and the averages below never divide by zero.
            yearHighs.add(h0);
            yearLows.add(l0);

            // h0 and l0 are reused here as the average of the yearly highs and the average of the
            // yearly lows.
            size = yearHighs.size();
            h0 = 0;
            for (int i = 0; i < size; i++) {
                h0 += yearHighs.get(i);
            }
            h0 = h0 / size;

            l0 = 0;
            for (int i = 0; i < size; i++) {
                l0 += yearLows.get(i);
            }
            l0 = l0 / size;

            yearHighs.clear();
            yearLows.clear();

            // Five boundary values split the averaged low-to-high span into six equal steps.
            // Example: average high 120 and average low 60 give step = 10, so tv_01..tv_05 show
            // 70.00, 80.00, 90.00, 100.00 and 110.00.
            double step = (h0 - l0) / 6;
            ((TextView) findViewById(R.id.tv_01)).setText(String.format("%.2f", l0 + step * 1));
            ((TextView) findViewById(R.id.tv_02)).setText(String.format("%.2f", l0 + step * 2));
            ((TextView) findViewById(R.id.tv_03)).setText(String.format("%.2f", l0 + step * 3));
            ((TextView) findViewById(R.id.tv_04)).setText(String.format("%.2f", l0 + step * 4));
            ((TextView) findViewById(R.id.tv_05)).setText(String.format("%.2f", l0 + step * 5));

            // Finds which of six equal slices holds the strike price. A price below the average
            // low counts as slice 0, and one above the average high counts as slice 5. On an exact
            // boundary the lower slice wins because the loop breaks at the first match. Example:
            // low 60, step 10, strike 95 gives slice 3.
            int slice = -1;
            if (strikePrice < l0) {
                slice = 0;
            } else if (strikePrice > h0) {
                slice = 5;
            } else {
                for (int i = 0; i < 6; i++) {
                    if (strikePrice >= l0 + step * i && strikePrice <= l0 + step * (i + 1)) {
                        slice = i;
                        break;
                    }
                }
            }

            // Six slices map onto five highlight views, and the two middle slices (2 and 3) share
            // tv_pb3. The other highlights are assumed already cleared by resetBands.
            if (slice == 0) {
                findViewById(R.id.tv_pb1).setBackgroundResource(R.drawable.shape_gray);
            } else if (slice == 1) {
                findViewById(R.id.tv_pb2).setBackgroundResource(R.drawable.shape_gray);
            } else if (slice == 2 || slice == 3) {
                findViewById(R.id.tv_pb3).setBackgroundResource(R.drawable.shape_gray);
            } else if (slice == 4) {
                findViewById(R.id.tv_pb4).setBackgroundResource(R.drawable.shape_gray);
            } else if (slice == 5) {
                findViewById(R.id.tv_pb5).setBackgroundResource(R.drawable.shape_gray);
            }

            ((TextView) findViewById(R.id.bandStatusText)).setText("");
            findViewById(R.id.errorText).setVisibility(View.GONE);
            findViewById(R.id.priceBandLayout).setVisibility(View.VISIBLE);

        } catch (Exception e) {
            showError(R.string.err_band);
        }
    }

    /**
     * Returns all five band cells to the default shape, so that only the new slice is grey after a
     * reload.
     */
    private void resetBands() {
        findViewById(R.id.tv_pb1).setBackgroundResource(R.drawable.shape_default);
        findViewById(R.id.tv_pb2).setBackgroundResource(R.drawable.shape_default);
        findViewById(R.id.tv_pb3).setBackgroundResource(R.drawable.shape_default);
        findViewById(R.id.tv_pb4).setBackgroundResource(R.drawable.shape_default);
        findViewById(R.id.tv_pb5).setBackgroundResource(R.drawable.shape_default);
    }

    /**
     * The error text and the band layout are shown one at a time; showPriceBands makes the reverse
     * switch on success.
     */
    private void showError(int messageId) {
        TextView tv = findViewById(R.id.errorText);
        tv.setText(messageId);
        tv.setVisibility(View.VISIBLE);
        findViewById(R.id.priceBandLayout).setVisibility(View.GONE);
    }

    /**
     * Each field's bundle key comes from AppConstants.quoteKeys indexed by field, then by the
     * current provider, prefixed with "1_". Empty strings are shown as "-". An exception at any
     * field ends the method silently, so views after that field keep their previous text.
     */
    private void showQuoteData(@NonNull Bundle data) {
        int provider = AppConstants.providerIndex;

        try { // Data(Bundle) 에서 문자열을 얻어서 화면에 출력...
            String key = AppConstants.quoteKeys[AppConstants.priceIndex][provider];
            String value = data.getString("1_" + key);
            ((TextView) findViewById(R.id.price)).setText("".equals(value) ? "-" : value);

            // The change value's sign picks the colour: a leading "+" gives green, a leading "-"
            // gives red, anything else stays black. That colour is reused for the percentage view
            // below, so "+1.25" turns both views green.
            int color = Color.BLACK;
            key = AppConstants.quoteKeys[AppConstants.changeIndex][provider];
            value = data.getString("1_" + key);
            if (value.equals("")) {
                value = "-";
            } else {
                if (value.startsWith("+")) {
                    color = Color.parseColor("#008000"); // green
                } else if (value.startsWith("-")) {
                    color = Color.RED;
                }
            }
            TextView tv = findViewById(R.id.amount);
            tv.setTextColor(color);
            tv.setText(value);

            key = AppConstants.quoteKeys[AppConstants.openIndex][provider];
            value = data.getString("1_" + key);
            value = value.equals("") ? "-" : value;
            ((TextView) findViewById(R.id.openPrice)).setText(value);

            tv = findViewById(R.id.ratio);
            tv.setTextColor(color);
            key = AppConstants.quoteKeys[AppConstants.changePercentIndex][provider];
            value = data.getString("1_" + key);
            if (value.equals("")) {
                tv.setText("-");
            } else {
                tv.setText(value + "%");
            }

            key = AppConstants.quoteKeys[AppConstants.previousCloseIndex][provider];
            value = data.getString("1_" + key);
            value = value.equals("") ? "-" : value;
            ((TextView) findViewById(R.id.basePrice)).setText(value);

            key = AppConstants.quoteKeys[AppConstants.volumeIndex][provider];
            value = data.getString("1_" + key);
            if (value != null && value.length() == 0) {
                value = "-";
            }
            ((TextView) findViewById(R.id.volume)).setText(value);

            key = AppConstants.quoteKeys[AppConstants.dayLowIndex][provider];
            value = data.getString("1_" + key);
            if (value != null && value.length() == 0) {
                value = "-";
            }
            String highValue;
            highValue = data.getString("1_" + AppConstants.quoteKeys[AppConstants.dayHighIndex][provider]);
            if (highValue != null && highValue.length() == 0) {
                highValue = "-";
            }
            // Day and 52-week ranges are shown as "low~high", for example "98.1~101.5". They
            // collapse to a single "-" only when both ends are missing, so a one-sided gap shows
            // as "-~101.5".
            if ("-".equals(value) && "-".equals(highValue)) {
                ((TextView) findViewById(R.id.range)).setText("-");
            } else {
                ((TextView) findViewById(R.id.range)).setText(value + "~" + highValue);
            }

            key = AppConstants.quoteKeys[AppConstants.yearLowIndex][provider];
            value = data.getString("1_" + key);
            if (value != null && value.length() == 0) {
                value = "-";
            }
            key = AppConstants.quoteKeys[AppConstants.yearHighIndex][provider];
            highValue = data.getString("1_" + key);
            if (highValue != null && highValue.length() == 0) {
                highValue = "-";
            }
            if ("-".equals(value) && "-".equals(highValue)) {
                ((TextView) findViewById(R.id.range52)).setText("-");
            } else {
                ((TextView) findViewById(R.id.range52)).setText(value + "~" + highValue);
            }

            key = AppConstants.quoteKeys[AppConstants.avgVolumeIndex][provider];
            value = data.getString("1_" + key);
            if (value != null && value.length() == 0) {
                value = "-";
            }
            ((TextView) findViewById(R.id.avgVolume)).setText(value);

            key = AppConstants.quoteKeys[AppConstants.marketCapIndex][provider];
            value = data.getString("1_" + key);
            if (value != null && value.length() == 0) {
                value = "-";
            }
            ((TextView) findViewById(R.id.marketCap)).setText(value);
            priceLoaded = true;

            key = AppConstants.quoteKeys[AppConstants.perIndex][provider];
            value = data.getString("1_" + key);
            if (value != null && value.length() == 0) {
                value = "-";
            }
            ((TextView) findViewById(R.id.perValue)).setText(value);

            // EPS
            key = AppConstants.quoteKeys[AppConstants.epsIndex][provider];
            value = data.getString("1_" + key);
            if (value != null && value.length() == 0) {
                value = "-";
            }
            ((TextView) findViewById(R.id.eps)).setText(value);

            key = AppConstants.quoteKeys[AppConstants.dividendIndex][provider];
            value = data.getString("1_" + key);
            if (value != null && value.length() == 0) {
                value = "-";
            }
            ((TextView) findViewById(R.id.dividentVaue)).setText(value);

        } catch (Exception ignored) {
        }
    }

    private void showStockName(String stockNumber, String stockName) {
        TextView tv = findViewById(R.id.tvName);
        tv.setText(stockName);
    }

    private void openYahooQuote() {
        // The Yahoo page templates take the symbol twice.
        openUrl(String.format(getString(R.string.url_yahoo_quote), stockNumber, stockNumber), "Yahoo Finance");
    }

    private void openYahooProfile() {
        openUrl(String.format(getString(R.string.url_yahoo_profile), stockNumber, stockNumber), "Yahoo Finance");
    }

    private void openYahooStatistics() {
        openUrl(String.format(getString(R.string.url_yahoo_statistics), stockNumber, stockNumber), "Yahoo Finance");
    }

    private void openYahooAnalysis() {
        openUrl(String.format(getString(R.string.url_yahoo_analysis), stockNumber, stockNumber), "Yahoo Finance");
    }

    private void openYahooDividends() {
        openUrl(String.format(getString(R.string.url_yahoo_dividends), stockNumber, stockNumber), "Yahoo Finance");
    }

    /**
     * The symbol is upper-cased, hyphens become slashes and ":US" is appended, so "brk-b" becomes
     * "BRK/B:US".
     */
    private void openBloomberg() {
        String bloombergStockNumber = stockNumber.toUpperCase();
        bloombergStockNumber = bloombergStockNumber.replace("-", "/") + ":US";
        openUrl("https://www.bloomberg.com/quote/" + bloombergStockNumber, "Bloomberg");
    }

    private void openYahooHome() {
        openUrl(AppConstants.yahooUrlPrefix + stockNumber, "Yahoo");
    }

    private void openYahooSecondary() {
        openUrl(AppConstants.yahooAltUrlPrefix + stockNumber, "Yahoo");
    }

    private void openCnnBusiness() {
        // Hyphens are dropped from the symbol, so "BRK-B" becomes "BRKB".
        String cnnStockNumber = stockNumber.replace("-", "");
        openUrl("https://money.cnn.com/quote/quote.html?symb=" + cnnStockNumber, "CNN Business");
    }

    /**
     * Raises the loading flag and shows an indeterminate progress bar; both loads call this, and
     * the handler clears it.
     */
    private void showProgress(String message) {
        loading = true;
        ProgressBar pb = findViewById(R.id.progressbar);
        pb.setVisibility(View.VISIBLE);
        pb.setIndeterminate(true);
    }

    private void hideProgress() {
        ProgressBar pb = findViewById(R.id.progressbar);
        pb.setVisibility(View.GONE);
        loading = false;
    }

    /**
     * Shown when back is pressed while a load is still running.
     */
    private void showBackWarning() {
        Toast.makeText(this, R.string.loading_data, Toast.LENGTH_LONG).show();
    }

    private void showYahooMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.y01_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener((MenuItem item) -> onYahooMenuItem(item));
        popup.show();
    }

    private void showExternalMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.y03_external_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener((MenuItem item) -> onExternalMenuItem(item));
        popup.show();
    }

    private boolean onYahooMenuItem(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_quote) {
            openYahooQuote();
        } else if (id == R.id.action_profile) {
            openYahooProfile();
        } else if (id == R.id.action_statistics) {
            openYahooStatistics();
        } else if (id == R.id.action_analysis) {
            openYahooAnalysis();
        } else if (id == R.id.action_dividends) {
            openYahooDividends();
        }

        // Returning true marks the menu click as consumed, even for ids that match no branch.
        return true;
    }

    private boolean onExternalMenuItem(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_chart) {
            openCombinedChart();
        } else if (id == R.id.action_home) {
            openYahooHome();
        } else if (id == R.id.action_secondary) {
            openYahooSecondary();
        } else if (id == R.id.action_bloomberg) {
            openBloomberg();
        } else if (id == R.id.action_cnn) {
            openCnnBusiness();
        }

        return true;
    }

    /**
     * While disabled the refresh button turns orange; enableRefresh restores the blue background
     * after a load finishes or the retries run out.
     */
    private void disableRefresh() {
        refreshButton.setEnabled(false);
        refreshButton.setBackgroundResource(R.drawable.button_orange);
    }

    private void enableRefresh() {
        refreshButton.setEnabled(true);
        refreshButton.setBackgroundResource(R.drawable.button_blue);
    }

    public String getResourceString(int stringRes) {
        return getString(stringRes);
    }

    /**
     * The quote task posts its results to handler, which must already exist. onCreate creates it
     * before the first refreshQuote.
     */
    private void loadStock() {
        showProgress(getString(R.string.loading_data));
        String url = buildQuoteUrl(stockNumber);
        new QuoteFetchTask(handler, url).start();
    }

    private String buildQuoteUrl(String symbol) {
        // Fills the quote URL template with the symbol, a 5-year range and a 1-month interval.
        return String.format(getString(R.string.yahoo_quote_url), symbol, "5y", "1mo");
    }

    /**
     * Nothing is started for an empty symbol. Otherwise two URLs are built from the history
     * prefixes in AppConstants and handed to one HistoryFetchTask.
     */
    private void loadHistory(String symbol, String type) {
        if (symbol.length() > 0) {
            String url1 = AppConstants.historyUrlPrefix + symbol;
            String url2 = AppConstants.historyAltUrlPrefix + symbol;

            showProgress(getResourceString(R.string.loading_data));
            startHistoryTask(url1, url2);
        }
    }

    private void startHistoryTask(String url1, String url2) {
        historyTask = new HistoryFetchTask(handler, url1, AppConstants.historyRange, AppConstants.historyInterval, url2);
        historyTask.start();
    }

    /**
     * Open price and previous close are parsed back from the on-screen text and passed as
     * "tvStrikePrice" and "mYesterdayPrice". A field still showing "-" is passed as whatever
     * NumberParser.parse returns for it.
     */
    public void openCombinedChart() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("stockNumber", stockNumber);
        bundle.putString("stockName", stockName);
        bundle.putString("stockType", stockType);
        bundle.putString("page", "0");
        TextView tv = findViewById(R.id.openPrice);
        float openPrice = NumberParser.parse(tv.getText().toString());
        tv = findViewById(R.id.basePrice);
        float yesterdayPrice = NumberParser.parse(tv.getText().toString());
        bundle.putFloat("tvStrikePrice", openPrice);
        bundle.putFloat("mYesterdayPrice", yesterdayPrice);
        intent.putExtras(bundle);
        intent.setClass(this, yCombineChartActivity.class);
        chartLauncher.launch(intent);
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked while any load is in progress. Otherwise the activity returns the
        // stock result code to its caller.
        if (loading) {
            showBackWarning();
            return;
        }
        setResult(AppConstants.stockResultCode);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.externalLinkButton) {
            showExternalMenu(view);
        } else if (view.getId() == R.id.refreshButton) {
            // A manual refresh resets the retry budget so the handler can retry 9 more times.
            retryCount = 0;
            refreshQuote();
        } else if (view.getId() == R.id.newsButton) {
            // The news symbol is cut at the first "~" only when that character is not at the very
            // start, and slashes become dots. For example, "BRK/B~X" becomes "BRK.B".
            String s = stockNumber;
            int pos = s.indexOf("~");
            if (pos > 0) {
                s = s.substring(0, pos);
            }
            s = s.replace("/", ".");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("stockNumber", s);
            bundle.putString("stockName", stockName);
            bundle.putString("stockType", stockType);
            bundle.putInt("from", 0);
            intent.putExtras(bundle);
            intent.setClass(this, StockNewsActivity.class);
            chartLauncher.launch(intent);
        } else if (view.getId() == R.id.yahooMenuButton) {
            showYahooMenu(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new AppSettings(this);
        // The saved layout preference chooses between two layouts. Every view id used later must
        // exist in both of them.
        layoutVariant = preferences.getLayoutType();
        if (layoutVariant == AppConstants.layoutTypeA) {
            setContentView(R.layout.y02a_single_stock);
        } else {
            setContentView(R.layout.y02b_single_stock);
        }
        EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.RlOne);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Buttons are bound only after setContentView, because findViewById needs the inflated
        // layout. The launching intent must supply extras with a non-null "stockNumber", which is
        // trimmed.
        bindButtons();
        stockNumber = bundle.getString("stockNumber").trim();
        stockName = bundle.getString("stockName");
        stockType = bundle.getString("stockType");
        strikePrice = bundle.getFloat("tvStrikePrice");
        // The handler is created before refreshQuote, whose background tasks post to it.
        handler = new QuoteHandler();
        showStockName(stockNumber, stockName);
        priceLoaded = false;
        retryCount = 0;
        refreshQuote();
        if (adsEnabled) {
            adManager = new BannerManager(this);
            adManager.showBanner();
        }
    }

    @Override
    public void onDestroy() {
        // Setting destroyed first means any failure message that arrives afterwards ends the retry
        // loop instead of starting new loads.
        destroyed = true;
        if (adsEnabled) {
            if (adManager != null) {
                adManager.onDestroy();
            }
        }
        super.onDestroy();
        hideProgress();
    }

    @Override
    public void onPause() {
        if (adsEnabled) {
            if (adManager != null) {
                adManager.onPause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resuming clears the destroyed flag so retries can work again. The banner container is
        // hidden whenever ads are switched off globally.
        destroyed = false;
        super.onResume();
        if (AppConstants.adsEnabled == false) {
            findViewById(R.id.layout_banner_ad).setVisibility(View.GONE);
        }
        if (adsEnabled) {
            if (adManager != null) {
                adManager.onResume();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public class QuoteHandler extends Handler {
        public QuoteHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            Bundle bundle;
            switch (msg.what) {
                // A quote result fills the fields, re-enables refresh and hides the progress bar.
                // Message 101 only draws the bands and leaves the progress bar as it is.
                case 1:
                    bundle = msg.getData();
                    showQuoteData(bundle);
                    enableRefresh();
                    hideProgress();
                    break;
                case 101:
                    bundle = msg.getData();
                    showPriceBands(bundle);
                    break;
                case 102:
                case 3:
                case 5:
                case 8:
                    // Each failure code restarts both loads through refreshQuote while the
                    // activity is alive and fewer than 9 retries have been used. After that, the
                    // refresh button and progress bar are restored. The counter is incremented on
                    // either path.
                    if (!destroyed && retryCount < 9) { // retry up to 9 times
                        refreshQuote();
                    } else {
                        enableRefresh();
                        hideProgress();
                    }
                    retryCount++;
                    break;
                default:
                    break;
            }
        }
    }

    private void bindButtons() {
        externalLinksButton = findViewById(R.id.externalLinkButton);
        externalLinksButton.setOnClickListener(this);
        refreshButton = findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(this);
        newsButton = findViewById(R.id.newsButton);
        newsButton.setOnClickListener(this);
        yahooMenuButton = findViewById(R.id.yahooMenuButton);
        yahooMenuButton.setOnClickListener(this);
    }

    /**
     * Clearing destroyed lets a fresh refresh retry again. The band status shows "not loaded" and
     * the bands are reset until new band data arrives. Then the quote and history loads both
     * start.
     */
    private void refreshQuote() {
        destroyed = false;
        disableRefresh();
        TextView tv = findViewById(R.id.bandStatusText);
        tv.setText(R.string.data_not_loaded);
        resetBands();
        loadStock();
        loadHistory(stockNumber, stockType);
    }
}
