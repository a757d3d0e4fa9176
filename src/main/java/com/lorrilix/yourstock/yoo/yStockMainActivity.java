/*
 * Shows the stock list for one numbered page, from a cache in AppSettings, and refreshes its
 * quotes through a background HistoryFetchTask. The task's results come back on the main thread
 * through MessageHandler, which either merges them into the rows and saves the cache, or retries
 * after a failure. Each row's data sits at the same position in three places: the parallel arrays
 * stockData and stockTypes, and the list of maps in stockRows that the adapter draws. The flags
 * loading, refreshing and leaving gate user input and retries. Menus and buttons open other
 * screens through resultLauncher, and a reset result reloads and refetches the page. The banner ad
 * starts only after consent allows ads and the first layout pass has run, whichever comes last.
 */
package com.lorrilix.yourstock.yoo;

import ui.dialog.ChoiceDialog;
import ui.dialog.ToggleDialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import adapters.StockListAdapter;
import app.ads.BannerManager;
import app.config.EdgeToEdgeHelper;
import app.config.StockPreferences;

import com.lorrilix.yourstock.R;
import com.lorrilix.yourstock.StockMainActivity;
import com.lorrilix.yourstock.yoo.blog.yBlogActivity;
import com.lorrilix.yourstock.currency.ExchangeRateActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;
import com.lorrilix.yourstock.yoo.edit.yStockEditActivity;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourstock.portfolios.StockPortfoliosActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.ump.FormError;

import fetch.HistoryFetchTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import common.AppSettings;
import app.config.ConsentManager;
import app.config.FinanceConstants;
import common.StockFormatter;

import util.NumberParser;

/**
 * Implements View.OnClickListener for the five bottom buttons and ChoiceDialog.ChoiceListener so
 * the settings dialog can call back into onChoiceMade.
 */
public class yStockMainActivity extends AppCompatActivity implements View.OnClickListener, ChoiceDialog.ChoiceListener {

    private Button groupButton; //排序。
    private Button refreshButton; //更新。
    private Button moreButton; //其它。
    private Button editButton;
    private Button portfolioButton;

    private ListView stockListView;

    private AppSettings appSettings;
    private StockPreferences settings;

    /**
     * Holds FinanceConstants.MODE_LIGHT or MODE_DARK. It is read from appSettings in onCreate and
     * onChoiceMade and passed to the adapter and both dialogs.
     */
    private int displayMode; //日夜间。

    /**
     * One Map per visible row, keyed by the adapter field names plus "tvTime" and "uiChange".
     * reloadRows edits this same list in place because the adapter keeps a reference to it.
     */
    private List stockRows;

    private StockListAdapter stockAdapter;

    //当前页。
    private String currentPage;
    /**
     * Read from StockPreferences in onCreate; checkReminder compares it with 171 to choose between
     * the reminder screen and the rating screen.
     */
    private int savedVersion;

    /**
     * Symbol and name per row, in columns COL_NUMBER and COL_NAME. The size MAX_STOCKS caps how
     * many rows the loaders accept, and every slot is reset to "" before each load.
     */
    private String[][] stockData = new String[FinanceConstants.MAX_STOCKS][2];
    private String[] stockTypes = new String[FinanceConstants.MAX_STOCKS];
    /**
     * Number of filled rows; row taps at or beyond this position are ignored.
     */
    private int stockCount = 0;
    /**
     * Set by beginRefresh and cleared by finishRefresh, while loading follows showProgress and
     * hideProgress. Row taps check both flags, but back and some menu items check only loading.
     */
    private boolean refreshing = false;

    private BannerManager adManager;
    private boolean adsEnabled = FinanceConstants.ADS_DEFAULT;

    private Toast toast = null;
    private Toast lastToast = null;
    private long startTime = 0;

    private boolean firstLaunch = true;

    /**
     * Percent changes joined with "_" in row order, for example "1.2%_-0.5%_". saveStocks stores
     * this string as the page index, and the loaders use it only when its piece count equals the
     * record count.
     */
    private String changePercents = "";

    private boolean loading = false;
    /**
     * Set when the user opens another screen or the activity is destroyed, so failed fetches stop
     * retrying. refreshData and onResume clear it.
     */
    private boolean leaving = false;
    private boolean dataLoaded = false;
    /**
     * Counts failed fetches since the last reset. It is reset in onCreate, by the refresh button
     * and after a reset result, and MessageHandler stops retrying once it reaches 9.
     */
    private int connectCount = 0;

    private HistoryFetchTask fetchThread;

    private ConsentManager consentManager;
    private LinearLayout adLayout;
    /**
     * One-shot flags for ad start-up: adsInitStarted makes MobileAds.initialize run once, and
     * layoutReady records the first global layout pass.
     */
    private final AtomicBoolean adsInitStarted = new AtomicBoolean(false);
    private AtomicBoolean layoutReady = new AtomicBoolean(false);

    /**
     * While a fetch shows the progress bar, back is refused with a toast instead of closing the
     * screen.
     */
    private OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (loading) {
                showBusyToast();
            } else {
                finish();
            }
        }
    };

    private MessageHandler messageHandler;

    /**
     * Shared by every screen this activity opens; each result goes to onResultReturned, which acts
     * only on RESULT_RESET and RESULT_REFRESH.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) ->  {
        onResultReturned(result);
    });

    public RadioGroup.OnCheckedChangeListener displayModeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Only the two radio ids change displayMode; any other checked id leaves it as it was.
            switch (checkedId) {
                case R.id.radioLight:
                    displayMode = FinanceConstants.MODE_LIGHT;
                    break;
                case R.id.radioDark:
                    displayMode = FinanceConstants.MODE_DARK;
                    break;
            }
        }
    };

    /**
     * Builds stockRows and a new adapter from the cached page data. Records are separated by "@@",
     * and each record holds type;symbol;name;price;change. Rows are filled in order up to
     * MAX_STOCKS, and stockCount is set to the number actually kept.
     */
    private void loadStockList() {
        int stockSize = appSettings.countStocks(currentPage);

        stockRows = new ArrayList();
        for (int i = 0; i < FinanceConstants.MAX_STOCKS; i++) {
            stockData[i][FinanceConstants.COL_NUMBER] = "";
            stockData[i][FinanceConstants.COL_NAME] = "";
            stockTypes[i] = "";
        }

        int count = 0;
        if(stockSize > 0){
            //预先加载之前缓存的数据.
            String stocks = appSettings.getStockData(currentPage);
            // String.split drops trailing empty strings, so the "A;B;C;1;2@@" that saveStocks
            // writes gives exactly one record. An empty cache gives a single empty record, which
            // the five-field check below skips.
            String[] singleStocks = stocks.split("@@");
            int length = singleStocks.length;

            String index = appSettings.getStockIndex(currentPage);
            String[] singleIndex = index.split("_");

            boolean hasIndex = false;

            // Cached percents are shown only when there is one per record and the index is
            // non-empty. An empty index splits into [""], so its length of 1 would otherwise match
            // a single record.
            if(length == singleIndex.length){
                if(!"".equals(index)){
                    hasIndex = true;
                }
            }

            changePercents = index;

            for (int i = 0; i < length; i++) {
                if(count >= FinanceConstants.MAX_STOCKS){
                    break;
                }
                // The limit of -1 keeps trailing empty fields, so "T;S;N;;" still yields five
                // fields, and its empty price and change become "-". Records with fewer than five
                // fields are skipped.
                String[] singleStockData = singleStocks[i].split(";", -1);
                if(singleStockData != null && singleStockData.length >= 5){
                    String type = singleStockData[0];
                    String number = singleStockData[1];
                    String name = singleStockData[2];
                    String price = singleStockData[3];
                    String change = singleStockData[4];

                    //跳过INDEXASX的XTO.
                    if(FinanceConstants.USE_CODE_ONLY){
                        if(type.equals("INDEXASX") && number.equals("XTO")){
                            continue;
                        }
                    }

                    if(price.equals("")){
                        price = "-";
                    }
                    if(change.equals("")){
                        change = "-";
                    }

                    stockData[count][FinanceConstants.COL_NUMBER] = number;
                    stockData[count][FinanceConstants.COL_NAME] = name;
                    stockTypes[count] = type;

                    //填充内容。
                    Map map = new HashMap();
                    String displayNumber = StockFormatter.format(number, type);
                    map.put("tvStockType", type);
                    map.put("tvStockNumber", displayNumber);
                    map.put("tvStockName", name);
                    if(FinanceConstants.SHOW_EMPTY_TIME){
                        map.put("tvTime", "");
                    }else{
                        map.put("tvTime", "-");
                    }
                    map.put("tvStrikePrice", price);
                    map.put("tvChange", change);
                    // "0" is the same uiChange value that finishRefresh writes; beginRefresh sets
                    // "1" and a quote update sets "2".
                    map.put("uiChange", "0");
                    if(hasIndex){
                        // singleIndex is indexed by the record position i, not by count, so each
                        // percent stays with its own record even after a skipped one.
                        map.put("tvChangePercent", singleIndex[i]);
                    }else{
                        map.put("tvChangePercent", "-");
                    }
                    stockRows.add(map);
                    count++;
                }
            }
        }

        stockCount = count;

        // The six keys bind in order to the six view ids; "tvTime" and "uiChange" are stored in
        // the map but are not in this binding list.
        stockAdapter = new StockListAdapter(
                this, stockRows, R.layout.listview,
                new String[] {"tvStockType", "tvStockNumber", "tvStockName", "tvStrikePrice", "tvChange", "tvChangePercent"},
                new int[] { R.id.tvStockType, R.id.tvStockNumber, R.id.tvStockName,
                        R.id.tvStrikePrice, R.id.tvChange, R.id.tvChangePercent },
                displayMode);

        stockListView.setAdapter(stockAdapter);
    }

    /**
     * The page name comes from getPageName(page - 1); for example, currentPage "3" uses
     * getPageName(2). If parsing or the lookup throws, the title falls back to the "page" string
     * followed by "3", and the count is added as "(5/MAX_STOCKS)".
     */
    private void updateTitle(){
        if (appSettings == null) return;
        int stockSize = appSettings.countStocks(currentPage);
        String pageName;
        try{
            int pageId = Integer.parseInt(currentPage)-1;
            pageName = appSettings.getPageName(pageId);
        }catch(Exception e){
            pageName = getString(R.string.page) + currentPage;
        }
        String stockHint = stockSize + "/" + FinanceConstants.MAX_STOCKS;
        TextView topCompany = findViewById(R.id.tvCompany);
        topCompany.setText(pageName + "(" + stockHint + ")");
    }

    // 列表框点击事件。
    private void setItemClickListener() {
        this.stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                if (loading) {
                    showBusyToast();
                } else {
                    // Taps during a refresh, or on positions with no stock behind them, do
                    // nothing.
                    if (!refreshing && which < stockCount) {
                        leaving = true;
                        // The rows are saved first so the cache reflects the latest quotes while
                        // the detail screen is open.
                        saveStocks();
                        openSingleStock(which);
                    }
                }
            }
        });
    }

    private void showBusyToast(){
        Toast.makeText(
                this,
                R.string.loading,
                Toast.LENGTH_LONG).show();
    }

    // 选择分组菜单。
    private void showSortMenu(View view) {
        PopupMenu pop = new PopupMenu(this, view);
        pop.getMenuInflater().inflate(R.menu.sort_menu, pop.getMenu());

        // Reset on every popup so that dismissing it, or choosing the edit item, does not switch
        // pages.
        selectedMenu = "0";
        Menu menu = pop.getMenu();

        //Fill some text for group page.
        for(int i=0;i<8;i++){
            MenuItem item = menu.getItem(i);
            int order = i + 1;
            int stockSize = appSettings.countStocks(String.valueOf(order));
            item.setTitle(order+ ". " + appSettings.getPageName(i) + " (" + stockSize+ "/" + FinanceConstants.MAX_STOCKS + ")");
        }

        for(int i=0;i<8;i++){
            MenuItem item = menu.getItem(i);
            item.setVisible(true);
        }

        // An AtomicBoolean serves as a mutable holder that the lambda can capture, since a
        // captured local must be effectively final. A fresh one is made for each popup.
        AtomicBoolean openEdit = new AtomicBoolean(false);
        pop.setOnMenuItemClickListener((MenuItem item) -> onSortMenuItem(openEdit, item));

        pop.show();
    }

    private void showMoreMenu(View view) {
        PopupMenu pop = new PopupMenu(this, view);
        pop.getMenuInflater().inflate(R.menu.more_menu, pop.getMenu());
        pop.getMenu().findItem(R.id.menu_web_site);
        MenuItem privacyItem = pop.getMenu().findItem(R.id.menu_consent);
        // The privacy item is visible only when the consent manager reports that privacy options
        // are required.
        privacyItem.setVisible(consentManager.isPrivacyOptionsRequired());

        pop.setOnMenuItemClickListener((MenuItem item) -> onMoreMenuItem(item));
        pop.show();
    }

    private void showPrivacyOptions() {
        consentManager.showPrivacyOptions(this, formError -> showConsentError(formError));
    }

    private void openRate(){
        // The rating screen opens only when incrementLaunchCount returns true.
        if (settings != null && settings.incrementLaunchCount()) {
            Intent intent = new Intent();
            intent.setClass(this, yRateActivity.class);
            this.startActivity(intent);
        }
    }

    // 显示提醒页或评分页。
    private void checkReminder() {
        // Runs after every completed quote load. Below 171 it shows the reminder screen.
        // openReminding stores 171, and onCreate reads that value back, so later checks take the
        // rating path.
        if (savedVersion < 171) {
            openReminding();
        } else {
            openRate();
            firstLaunch = false;
        }
    }

    private void openReminding(){
        savedVersion = 171;
        if (settings != null) {
            settings.setNewRemainingNumber(savedVersion);

            Intent intent = new Intent();
            intent.setClass(this, yRemindingActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sets loading, which the back callback, row taps and several menu items check, and shows the
     * indeterminate bar until hideProgress runs.
     */
    private void showProgress(String title, String message) { loading = true; ProgressBar pb = findViewById(R.id.progressBar); pb.setVisibility(View.VISIBLE); pb.setIndeterminate(true); }

    // 打开单个股票。
    private void openSingleStock(int selectedItem) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        // The detail screen receives the symbol, name, type and page, plus the price parsed by
        // NumberParser from the displayed text, which may be "-".
        b.putString("stockNumber", stockData[selectedItem][FinanceConstants.COL_NUMBER]);
        b.putString("stockName", stockData[selectedItem][FinanceConstants.COL_NAME]);
        b.putString("stockType", stockTypes[selectedItem]);
        Map data = (Map) stockRows.get(selectedItem);
        String strPrice = (String) data.get("tvStrikePrice");
        float price = NumberParser.parse(strPrice);
        b.putFloat("tvStrikePrice", price);
        b.putString("page", currentPage);

        intent.putExtras(b);
        intent.setClass(this, ySingleStockActivity.class);
        resultLauncher.launch(intent);
    }

    private void openStockMain(){
        // Stores data source 1 and then finishes this activity, so the other main screen replaces
        // it rather than stacking on top of it.
        settings.setDataSource(1);
        startActivity(new Intent(this, StockMainActivity.class));
        finish();
    }

    private void openEdit() {

        Intent intent = new Intent();
        Bundle b = new Bundle();

        // The edit screen gets the current page number so it edits that page's list. A
        // RESULT_RESET from it makes this screen reload and refetch.
        b.putString("page", currentPage);

        intent.putExtras(b);
        intent.setClass(this, yStockEditActivity.class);
        resultLauncher.launch(intent);
    }

    private void openExchangeRate() {
        Intent intent = new Intent();
        intent.setClass(this, ExchangeRateActivity.class);
        resultLauncher.launch(intent);
    }

    private void openPortfolios() {
        Intent intent = new Intent();
        intent.setClass(this, StockPortfoliosActivity.class);

        resultLauncher.launch(intent);
    }

    private void openBlog() {
        Intent intent = new Intent();
        intent.setClass(this, yBlogActivity.class);
        resultLauncher.launch(intent);
    }

    private void openHolidayCalendar() {
        String focusUrl = "https://m.investing.com/holiday-calendar/";
        openUrl(focusUrl, "Investing.com");
    }

    /**
     * primaryUrl is the primary quote URL and fallbackUrl the fallback. Results arrive on
     * messageHandler as what 1 (data) or 3, 5 or 8 (failure).
     */
    private void startFetch(String primaryUrl, String fallbackUrl){
        fetchThread = new HistoryFetchTask(messageHandler, primaryUrl, FinanceConstants.FETCH_TIMEOUT, FinanceConstants.FETCH_RETRIES, fallbackUrl);
        fetchThread.start();
    }

    private void openEditGroup() {
        Intent intent = new Intent();
        intent.setClass(this, yEditGroupActivity.class);

        resultLauncher.launch(intent);
    }

    private void openNews() {

        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("stockNumber","world");
        b.putString("stockName", getString(R.string.world));
        b.putString("stockType","world");
        b.putInt("from", 1);
        intent.putExtras(b);
        intent.setClass(this, StockNewsActivity.class);
        resultLauncher.launch(intent);
    }

    private void openPreMarkets() {
        String focusUrl = "https://www.cnbc.com/pre-markets/";
        String focusCompany = "CNBC";
        openUrl(focusUrl, focusCompany);
    }

    private void openIndices() {

        Intent intent = new Intent();
        intent.setClass(this, StockIndicesMainActivity.class);
        resultLauncher.launch(intent);
    }

    private void openWebSite(){
        Intent intent = new Intent();
        intent.setClass(this, yStockWebSiteActivity.class);
        resultLauncher.launch(intent);

    }

    private void openSettingsDialog() {
        // Passing this as the listener lets the dialog call onChoiceMade once a choice is made.
        ChoiceDialog dialog = new ChoiceDialog(this, appSettings, this, displayMode);
        dialog.show();
    }

    private void openUrl(String focusUrl, String focusCompany){
        // onCreate sets USE_WEBVIEW to false, so links normally go to an external browser through
        // the else branch.
        if(FinanceConstants.USE_WEBVIEW){
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putString("url", focusUrl);
            b.putString("company", focusCompany);
            b.putBoolean("enableAdmob", false);
            b.putBoolean("isJavaScript", true);
            b.putBoolean("buttonLayoutVisibility", false);
            intent.putExtras(b);
            intent.setClass(yStockMainActivity.this, WebViewActivity.class);
            startActivity(intent);
        }else{
            try {
                Intent selector = new Intent();
                // The selector with a bare "http" URI limits resolution to apps that handle
                // generic browsable web links, while the real URL stays on the main intent.
                selector.setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.fromParts("http", "", null));
                Intent intent = new Intent().setAction(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(focusUrl));
                intent.setSelector(selector);
                startActivity(intent);
            } catch (Exception ex) {

            }
        }
    }

    private void openAboutDialog() {
        ToggleDialog about = new ToggleDialog(this, appSettings, R.string.about_app, displayMode);
        about.show();
    }

    /**
     * The page is stored and the rows and title rebuilt before any fetch. A network refresh starts
     * only when the new page has stocks, judged by the count read before the switch.
     */
    private void switchPage(String page){
        int stockSize = appSettings.countStocks(page);
        appSettings.setCurrentPage(page);
        currentPage = page;

        reloadRows();
        updateTitle();
        if(stockSize > 0){
            refreshData();
        }
    }

    /**
     * "0" means no group was picked; "1" to "8" are page numbers that switchPage stores as the
     * current page.
     */
    private String selectedMenu = "0";

    /**
     * Each button gets a gray drawable while disabled; enableButtons restores the normal drawables
     * in the same order.
     */
    private void disableButtons(){
        refreshButton.setEnabled(false);
        refreshButton.setBackgroundResource(R.drawable.more_retrieve_data_gray_action_bar);

        groupButton.setEnabled(false);
        groupButton.setBackgroundResource(R.drawable.more_sort_gray_button);

        editButton.setEnabled(false);
        editButton.setBackgroundResource(R.drawable.more_edit_gray_click);

        portfolioButton.setEnabled(false);
        portfolioButton.setBackgroundResource(R.drawable.more_portfolio_gray_button);
    }

    private void enableButtons(){
        refreshButton.setEnabled(true);
        refreshButton.setBackgroundResource(R.drawable.more_retrieve_data_actionbar);

        groupButton.setEnabled(true);
        groupButton.setBackgroundResource(R.drawable.more_sort_button);

        editButton.setEnabled(true);
        editButton.setBackgroundResource(R.drawable.more_edit_click);

        portfolioButton.setEnabled(true);
        portfolioButton.setBackgroundResource(R.drawable.more_portfolio_click);
    }

    // 用下载的行情更新列表。
    private void applyQuotes(Bundle data, boolean finish, boolean success) {
        try {

            int keyColumn = FinanceConstants.COL_NUMBER;

            int listSize = stockRows.size();

            String keyPrefix = "";
            // 100 is the value findStockIndex returns when no result carries the row's symbol; it
            // is compared below to detect that case.
            int match = 100;
            Map map;

            changePercents = "";

            String percent = "";

            for (int i = 0; i < listSize; i++) {

                // Rows are looked up by their own symbol, so the result order does not have to
                // match the row order.
                match = findStockIndex(data, stockData[i][FinanceConstants.COL_NUMBER], stockTypes[i]);

                map = (Map) stockRows.get(i);

                String displayNumber = StockFormatter.format(stockData[i][FinanceConstants.COL_NUMBER], stockTypes[i]);
                map.put("tvStockType", stockTypes[i]);
                map.put("tvStockNumber", displayNumber);
                map.put("tvStockName", stockData[i][FinanceConstants.COL_NAME]);

                // A row missing from a successful result gets "-" in every quote field and
                // uiChange "2", so stale prices are not kept.
                if (match == 100) {

                    if(success){
                        map.put("tvTime", "-");
                        map.put("uiChange", "2");
                        map.put("tvChangePercent", "-");
                        map.put("tvStrikePrice", "-");
                        map.put("tvChange", "-");
                        percent = "-";
                    }
                } else {

                    // Bundle keys are the result index, "_" and the field key; for example, match
                    // 2 reads "2_" followed by the time key from BUNDLE_KEYS.
                    keyPrefix = match +"_";
                    map = (Map) stockRows.get(i);

                    //update一旦变化,必然需要更新视图。
                    map.put("uiChange", "2");

                    String timeKey = FinanceConstants.BUNDLE_KEYS[FinanceConstants.ROW_TIME][keyColumn];
                    // An empty value shows as "-"; the price, percent and change fields below
                    // follow the same rule.
                    if(data.getString(keyPrefix + timeKey).equals("")){
                        map.put("tvTime", "-");
                    }else{
                        map.put("tvTime", data.getString(keyPrefix + timeKey ));
                    }

                    String priceKey = FinanceConstants.BUNDLE_KEYS[FinanceConstants.ROW_PRICE][keyColumn];
                    if(data.getString(keyPrefix + priceKey).equals("")){
                        map.put("tvStrikePrice", "-");
                    } else {
                        map.put("tvStrikePrice", data.getString(keyPrefix + priceKey));
                    }


                    String percentKey = FinanceConstants.BUNDLE_KEYS[FinanceConstants.ROW_PERCENT][keyColumn];

                    if(data.getString(keyPrefix + percentKey).equals("")){
                        map.put("tvChangePercent", "-");
                        percent = "-";
                    }else{
                        percent = data.getString(keyPrefix + percentKey);
                        map.put("tvChangePercent", percent );
                    }

                    String changeKey = FinanceConstants.BUNDLE_KEYS[FinanceConstants.ROW_CHANGE][keyColumn];
                    if(data.getString(keyPrefix + changeKey).equals("")){
                        map.put("tvChange", "-");
                    } else {
                        map.put("tvChange", data.getString(keyPrefix + changeKey));
                    }

                }

                // One entry per row, matched or not. This keeps changePercents' "_" count equal to
                // the row count that the loaders check.
                changePercents += percent + "_";

            }

            // The rows are edited in place, so one notify redraws every updated line.
            if(stockAdapter != null){
                stockAdapter.notifyDataSetChanged();
            }

            // Only a finished load is saved; the saved change text and the changePercents string
            // are kept for the next start.
            if(finish) {
                saveStocks();
            }

        } catch (Exception ex) {
        }

        // These steps sit outside the try, so the buttons, progress bar and reminder check still
        // run even when the update above throws.
        if(finish) {
            finishRefresh();
            hideProgress();
            checkReminder();
        }
    }

    /**
     * Rebuilds rows from the cache without replacing the adapter. Existing maps are overwritten,
     * extra records are appended, and leftover maps are removed, so the adapter's list keeps its
     * identity.
     */
    private void reloadRows(){
        int stockSize = appSettings.countStocks(currentPage);
        for (int i = 0; i < FinanceConstants.MAX_STOCKS; i++) {
            stockData[i][FinanceConstants.COL_NUMBER] = "";
            stockData[i][FinanceConstants.COL_NAME] = "";
            stockTypes[i] = "";
        }

        int count = 0;
        if(stockSize > 0){
            //预先加载之前缓存的数据.
            String stocks = appSettings.getStockData(currentPage);
            String[] singleStocks = stocks.split("@@");
            int length = singleStocks.length;

            String index = appSettings.getStockIndex(currentPage);
            String[] singleIndex = index.split("_");

            boolean hasIndex = false;

            if(length == singleIndex.length){
                if(!"".equals(index)){
                    hasIndex = true;
                }
            }

            changePercents = index;

            for (int i = 0; i < length; i++) {
                if(count >= FinanceConstants.MAX_STOCKS){
                    break;
                }
                String[] singleStockData = singleStocks[i].split(";", -1);

                // These records are read without the five-field check that loadStockList applies.
                String type = singleStockData[0];
                String number = singleStockData[1];
                String name = singleStockData[2];
                String price = singleStockData[3];
                String change = singleStockData[4];

                //跳过INDEXASX的XTO.
                if(FinanceConstants.USE_CODE_ONLY){
                    if(type.equals("INDEXASX") && number.equals("XTO")){
                        continue;
                    }
                }

                stockData[count][FinanceConstants.COL_NUMBER] = number;
                stockData[count][FinanceConstants.COL_NAME] = name;
                stockTypes[count] = type;

                if(price.equals("")){
                    price = "-";
                }
                if(change.equals("")){
                    change = "-";
                }

                String displayNumber = StockFormatter.format(number, type);

                //填充内容。
                Map map;
                // A reused map keeps its old "tvTime" and "uiChange" values; only the listed
                // fields change.
                if(count < stockRows.size()){
                    map = (Map) stockRows.get(count);

                    map.put("tvStockType", type);
                    map.put("tvStockNumber", displayNumber);
                    map.put("tvStockName", name);
                    map.put("tvStrikePrice", price);
                    map.put("tvChange", change);


                    if(hasIndex){
                        map.put("tvChangePercent", singleIndex[i]);
                    }else{
                        map.put("tvChangePercent", "-");
                    }

                } else {
                    map = new HashMap();
                    map.put("tvStockType", type);
                    map.put("tvStockNumber", displayNumber);
                    map.put("tvStockName", name);
                    if(FinanceConstants.SHOW_EMPTY_TIME){
                        map.put("tvTime", "");
                    }else{
                        map.put("tvTime", "-");
                    }
                    map.put("tvStrikePrice", price);
                    map.put("tvChange", change);

                    // New rows start with uiChange "1", the value beginRefresh uses, while
                    // loadStockList starts rows at "0".
                    map.put("uiChange", "1");
                    if(hasIndex){
                        map.put("tvChangePercent", singleIndex[i]);
                    }else{
                        map.put("tvChangePercent", "-");
                    }
                    stockRows.add(map);
                }

                count++;
            }
        }

        // Removing at the same index shifts the next row into place, so the loop drops every row
        // past count; it stops early only on a null entry.
        while(count < stockRows.size()){
            Map map = (Map) stockRows.get(count);
            if(map != null){
                stockRows.remove(count);
            }else{
                break;
            }
        }

        stockCount = count;
        // Requires the adapter that loadStockList created in onCreate.
        stockAdapter.notifyDataSetChanged();
    }

    /**
     * Receives the fetch task's messages. What 1 carries quote data, and what 3, 5 or 8 marks a
     * failure that may trigger a retry.
     */
    public class MessageHandler extends Handler {
        /** Allows code running inside messages to refer to the hosting activity. */
        private final WeakReference activityRef;
        public MessageHandler(yStockMainActivity activity) {
            // Bound to the main looper so list and view updates run on the UI thread whatever
            // thread sends the message.
            super(Looper.getMainLooper());
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            yStockMainActivity activity = (yStockMainActivity) activityRef.get();
            // The weak reference lets a destroyed activity be collected; messages that arrive
            // after that are dropped.
            if (activity == null) {
                 return;
            }
            switch (msg.what) {
                case 1:{
                    Bundle b = msg.getData();
                    // A successful load is merged, saved and finished in one call; dataLoaded is
                    // set only here.
                    applyQuotes(b, true, true);
                    dataLoaded = true;
                    return;
                }
                case 3:
                case 5:
                case 8: {
                    // The decision uses the value before the increment. Failures seen at counts 0
                    // to 8 each refetch, so up to nine retries follow the first request; at count
                    // 9, or once the user has left, the refresh stops and the buttons are enabled
                    // again.
                    if(leaving || connectCount >= 9){
                        activity.hideProgress();
                        finishRefresh();
                    }else{
                        Log.d("","jdoe connectCount=" + connectCount);
                        activity.refreshData();
                    }
                    connectCount += 1;
                    return;
                }
            }
        }
    }

    /**
     * Recolours the frame, header, title, divider and selector. Both branches use the same divider
     * height and a white title, and differ in backgrounds, divider colour and header text colour.
     */
    public void applyDisplayMode(int mode){
        LinearLayout layOut = findViewById(R.id.layOut);
        LinearLayout layBottom = findViewById(R.id.layBottom);
        LinearLayout layTop = findViewById(R.id.layTop);

        TextView tvTitle = findViewById(R.id.s_title);
        TextView tvCompany = findViewById(R.id.tvCompany);

        int dividerHeight = getResources().getDimensionPixelSize(R.dimen.listview_divider_height);
        if(mode == FinanceConstants.MODE_DARK){
            layOut.setBackgroundColor(Color.WHITE);
            layBottom.setBackgroundResource(R.color.layout_gradient_ending);
            layTop.setBackgroundResource(R.color.layout_gradient_day);
            tvTitle.setTextColor(Color.WHITE);

            int darkYellow = Color.parseColor("#FFFFCC00");
            stockListView.setDivider(new ColorDrawable(darkYellow));
            stockListView.setDividerHeight(dividerHeight);
            stockListView.setSelector(R.drawable.list_customized_selector_dark);

            tvCompany.setTextColor(0xff138d75);
            tvCompany.setBackgroundResource(R.drawable.header_border_left_day);
        }else{
            layOut.setBackgroundResource(R.color.gradient_actionbar);
            layBottom.setBackgroundResource(R.color.layout_gradient_ending_day);
            tvTitle.setTextColor(Color.WHITE);
            layTop.setBackgroundResource(R.color.layout_gradient_day_black);

            int darkGray = Color.parseColor("#FFBDBDBD");
            stockListView.setDivider(new ColorDrawable(darkGray));
            stockListView.setDividerHeight(dividerHeight);
            stockListView.setSelector(R.drawable.list_customized_selector_day);

            tvCompany.setTextColor(Color.WHITE);
            tvCompany.setBackgroundResource(R.drawable.header_border_left_night);
        }
    }

    // display mode change.
    @Override
    public void onChoiceMade(){
        // Reads the mode back from appSettings rather than from the dialog, then passes it both to
        // the views and to the adapter's rows.
        displayMode = appSettings.getDisplayMode();

        applyDisplayMode(displayMode);

        if(stockAdapter != null){
            stockAdapter.setDisplayMode(displayMode);
            stockAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The order matters here. The handler exists before refreshData can post to it, appSettings is
     * created before updateTitle reads it, and stockListView is found before applyDisplayMode and
     * loadStockList use it. The back callback is registered last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.layOut);

        // Converts 6 dp to pixels, and the int cast truncates the result. At density 2.0 this
        // gives 12.5, which becomes 12; at density 3.0 it gives 18.5, which becomes 18.
        FinanceConstants.EXTRA_BOTTOM_PADDING = (int) (6.0f * getResources().getDisplayMetrics().density + 0.5f);

        // The insets listener is installed only on API levels from VANILLA_ICE_CREAM upward;
        // applyInsets then pads the root view.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
            View root = findViewById(R.id.layOut);
            ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> applyInsets(view, insets));
        }

        // Runs early so the ad container's layout listener is attached before the first layout
        // pass.
        initConsent();

        FinanceConstants.USE_WEBVIEW = false;

        firstLaunch = true;

        messageHandler = new MessageHandler(this);

        groupButton = this.findViewById(R.id.btnGroup);
        groupButton.setOnClickListener(this);

        refreshButton = this.findViewById(R.id.btnRefresh);
        refreshButton.setOnClickListener(this);

        editButton = this.findViewById(R.id.btnEdit);
        editButton.setOnClickListener(this);

        portfolioButton = this.findViewById(R.id.btnPortfolio);
        portfolioButton.setOnClickListener(this);

        moreButton = this.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(this);

        appSettings = new AppSettings(this);
        settings = new StockPreferences(this);

        // savedVersion and displayMode must be set before checkReminder and applyDisplayMode read
        // them.
        savedVersion = settings.getNewRemainingNumber();
        displayMode = appSettings.getDisplayMode();

        currentPage = appSettings.getCurrentPage();
        updateTitle();

        stockListView = this.findViewById(R.id.lVStock);
        TextView tvTitle = findViewById(R.id.s_title);
        tvTitle.setText(R.string.stocks);

        applyDisplayMode(displayMode);
        loadStockList();
        setItemClickListener();
        connectCount = 0;
        // connectCount starts at 0, so the first load gets the full retry budget.
        refreshData();

        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    public void onDestroy() {
        // leaving is set first so a failure message that arrives during teardown does not start
        // another fetch. The rows are saved after the ad manager is destroyed.
        leaving = true;
        if (adsEnabled && adManager != null) {
            adManager.onDestroy();
        }
        super.onDestroy();
        hideProgress();
        saveStocks();
    }

    @Override
    public void onPause() {
        if (adsEnabled && adManager != null) {
            adManager.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        leaving = false;
        super.onResume();
        if (adsEnabled && adManager != null) {
            adManager.onResume();
        }
    }

    @Override
    public void onClick(View v) {
        // The refresh button restores the full retry budget before fetching. refreshData also
        // calls beginRefresh when the page has stocks.
        if (v.getId() == R.id.btnRefresh) {
            // 重新开启自动刷新。
            connectCount = 0;
            beginRefresh();
            refreshData();
        } else if (v.getId() == R.id.btnPortfolio) {
            // Marking the screen as left stops retries while the other screen is shown; onResume
            // clears the flag on return.
            leaving = true;
            openPortfolios();
        } else if(v.getId() == R.id.btnEdit) {
            leaving = true;
            saveStocks();
            openEdit();
        } else if (v.getId() == R.id.btnMore){
            showMoreMenu(v);
        } else if (v.getId() == R.id.btnGroup) {
            showSortMenu(v);
        }
    }

    /**
     * Ends a refresh: the buttons are enabled again and every row's uiChange is set to "0",
     * limited to MAX_STOCKS and the real row count.
     */
    private void finishRefresh(){
        refreshing = false;
        enableButtons();
        for (int i = 0; i < FinanceConstants.MAX_STOCKS && i < stockRows.size(); i++) {
            Map map = (Map) stockRows.get(i);
            map.put("uiChange", "0");
        }
        if(stockAdapter != null){
            stockAdapter.notifyDataSetChanged();
        }
    }

    private void hideProgress() {
        loading = false;
        ProgressBar pb = findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);
    }

    /**
     * An empty page skips the network: rows are rebuilt and the refresh ends at once. Otherwise
     * the symbols of the first stockSize rows are joined and fetched.
     */
    private void refreshData(){
        int stockSize = appSettings.countStocks(currentPage);

        if(stockSize <= 0){
            reloadRows();
            finishRefresh();
            return;
        }

        //标识离开界面
        leaving = false;

        dataLoaded = false;

        beginRefresh();

        // 清单数据。
        String s = "";
        // With USE_CODE_ONLY two rows give "S1,S2"; otherwise they give "T1:S1,T2:S2". A comma
        // follows every entry except the one at stockSize - 1.
        for (int i = 0; i < stockSize && i < FinanceConstants.MAX_STOCKS; i++) {
            String stockNumberString = stockData[i][FinanceConstants.COL_NUMBER];
            String stockType = stockTypes[i];

            if(FinanceConstants.USE_CODE_ONLY){
                s += stockNumberString;
                if (i < stockSize-1) {
                    s += ",";
                }
            }else{
                s += stockType + ":" + stockNumberString;
                if (i < stockSize-1) {
                    s += ",";
                }
            }
        }

        fetchQuotes(s, stockSize);
    }

    /**
     * Disables the buttons and marks every row with uiChange "1" until results or finishRefresh
     * replace it.
     */
    private void beginRefresh(){
        refreshing = true;
        disableButtons();

        for (int i = 0; i < FinanceConstants.MAX_STOCKS && i < stockRows.size(); i++) {
            Map map = (Map) stockRows.get(i);
            map.put("uiChange", "1");
        }
        if(stockAdapter != null){
            stockAdapter.notifyDataSetChanged();
        }
    }

    // 把当前列表保存到设置。
    private void saveStocks(){
        int rowSize = stockRows.size();
        if(rowSize == 0){
            return;
        }

        String stocks = "";
        for(int i=0;i< rowSize;i++) {
            Map map = (Map) stockRows.get(i);
            String symbol = stockData[i][FinanceConstants.COL_NUMBER];

            String name = (String) map.get("tvStockName");
            String price = (String) map.get("tvStrikePrice");
            String change = (String) map.get("tvChange");
            String type = stockTypes[i];
            // Rows with an empty symbol are left out of the string; empty price and change are
            // stored as "-".
            if(!symbol.equals("")){
                if(price.equals("")){
                    price = "-";
                }
                if(change.equals("")){
                    change = "-";
                }
                stocks += type + ";" + symbol + ";" + name + ";" + price + ";" + change + "@@";
            }
        }

        if(appSettings!=null){
            appSettings.setStockData(currentPage, stocks);
            // The percent index is saved together with the rows so that the loaders' count check
            // can match them on the next load.
            appSettings.setStockIndex(currentPage, changePercents);
        }
    }

    /**
     * The same symbol list is appended to both the primary and the fallback base URLs. An empty
     * list starts no fetch and shows no progress bar.
     */
    private void fetchQuotes(String fetchingUrl, int listSize){
        if (fetchingUrl.length() > 0) {
            String fetchingPrimary = FinanceConstants.QUOTE_URL_PRIMARY + fetchingUrl;
            String fetchingBackup = FinanceConstants.QUOTE_URL_FALLBACK + fetchingUrl;
            // 显示进度提示条。
            showProgress(getLocalizedString(R.string.refresh_success), getLocalizedString(R.string.loading));
            startFetch(fetchingPrimary, fetchingBackup);
        }
    }

    /**
     * Scans the result entries 0 to StockSize - 1 and returns the first whose symbol field equals
     * stockNumber, or 100 when none does. It compares the symbol only.
     */
    private int findStockIndex(Bundle data, String stockNumber, String stockType) {
        int index = 100;
        int detailsSize = data.getInt("StockSize");
        String tempNumber;

        for (int i = 0; i < detailsSize; i++) {
            tempNumber = i + "_";
            tempNumber = data.getString(tempNumber
                    + FinanceConstants.BUNDLE_KEYS[FinanceConstants.ROW_SYMBOL][FinanceConstants.COL_NUMBER]);

            if (tempNumber.equals(stockNumber)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public String getLocalizedString(int resId) {
        return getString(resId);
    }

    private void showConsentError(FormError formError) {
        if (formError != null) {
            Toast.makeText(this, formError.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {

    }

    /**
     * Consent is requested asynchronously. If ads can already be requested, initialisation starts
     * at once; otherwise onConsentUpdated tries again when the request completes.
     */
    private void initConsent(){
        adLayout = findViewById(R.id.layAd);
        consentManager = ConsentManager.getInstance(getApplicationContext());
        consentManager.requestConsent(this, formError -> onConsentUpdated(formError));
        if (consentManager.canRequestAds()) {
            initMobileAds();
        }
        // The global layout listener fires on every layout pass, but onLayoutReady acts only on
        // the first one.
        adLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutReady();
            }
        });
    }

    /**
     * getAndSet makes the SDK initialise once even if both consent paths call this. A banner is
     * shown here only when layout has already happened.
     */
    private void initMobileAds() {
        if (adsInitStarted.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this, initializationStatus -> onMobileAdsInitialized(initializationStatus));
        if (layoutReady.get()) {
            showAd();
        }
    }

    private void onConsentUpdated(FormError formError) {
        if (consentManager.canRequestAds()) {
            initMobileAds();
        }
    }

    /**
     * Shows the banner when layout comes after consent. If consent is not ready yet, the flag is
     * still set so that initMobileAds shows the banner later.
     */
    private void onLayoutReady() {
        if (!layoutReady.getAndSet(true) && consentManager.canRequestAds()) {
            showAd();
        }
    }

    /**
     * A second call returns early because adManager already exists, so at most one banner manager
     * is created.
     */
    private void showAd() {
        if (!adsEnabled) {
            return;
        }
        if (adManager != null) {
            return;
        }
        adManager = new BannerManager(this);
        adManager.showBanner();
    }

    /**
     * A reset clears the cached percent index first, so reloadRows shows "-" until new quotes
     * arrive. The retry budget is then restored and the page refetched; a refresh result only
     * renews the title count.
     */
    private void onResultReturned(ActivityResult result){
        if(result.getResultCode() == FinanceConstants.RESULT_RESET) {
            if(appSettings != null){
                appSettings.setStockIndex(currentPage, "");
            }

            updateTitle();
            reloadRows();
            connectCount = 0;
            refreshData();
        } else if(result.getResultCode() == FinanceConstants.RESULT_REFRESH) {
            updateTitle();
        }
    }

    /**
     * Keeps existing content clear of the system bars and adds FinanceConstants.EXTRA_BOTTOM_PADDING
     * extra pixels at the bottom.
     */
    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom + FinanceConstants.EXTRA_BOTTOM_PADDING);
        // The insets are returned as they are, which leaves them available to child views.
        return insets;
    }

    /**
     * The edit-set item opens the group editor without switching pages. A group item saves the
     * current page before switchPage loads the chosen one.
     */
    private boolean onSortMenuItem(AtomicBoolean openEdit, MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case R.id.menu_edit_set:
                openEdit.set(true);
                break;
            case R.id.menu_group1:
                selectedMenu = "1";
                break;
            case R.id.menu_group2:
                selectedMenu = "2";
                break;
            case R.id.menu_group3:
                selectedMenu = "3";
                break;
            case R.id.menu_group4:
                selectedMenu = "4";
                break;
            case R.id.menu_group5:
                selectedMenu = "5";
                break;
            case R.id.menu_group6:
                selectedMenu = "6";
                break;
            case R.id.menu_group7:
                selectedMenu = "7";
                break;
            case R.id.menu_group8:
                selectedMenu = "8";
                break;
        }
        if(openEdit.get()){
            openEditGroup();
        }else if(!"0".equals(selectedMenu)){
            saveStocks();
            switchPage(selectedMenu);
        }
        return true;
    }

    private boolean onMoreMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_setting:
                openSettingsDialog() ;
                break;
            case R.id.remind:
                // Leaving for the other main screen or opening exchange rates or indices is
                // refused during loading. Those last two also set leaving so that retries stop.
                if (!loading) {
                    openStockMain();
                    break;
                }
                showBusyToast();
                break;
            case R.id.currency_exchange:
                if (loading) {
                    showBusyToast();
                    break;
                }
                leaving = true;
                openExchangeRate();
                break;
            case R.id.menu_me:
                openAboutDialog() ;
                break;
            case R.id.stock_news:
                openNews();
                break;
            case R.id.pre_markets:
                openPreMarkets();
                break;
            case R.id.global_indices:
                if (loading) {
                    showBusyToast();
                    break;
                }
                leaving = true;
                openIndices();
                break;
            case R.id.wallstreetcn:
                openBlog();
                break;
            case R.id.holiday_calendar:
                openHolidayCalendar();
                break;
            case R.id.more_app:
                openWebSite() ;
                break;
            case R.id.menu_consent:
                showPrivacyOptions();
                break;
        }
        return true;
    }

}
