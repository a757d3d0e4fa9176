/*
 * Holds the settings the y screens read: aliases of display modes, result codes, feature flags,
 * Yahoo Finance URLs, and the quote key table with its row indexes. Many of these are non-final
 * statics, so any screen can change them at run time and every reader sees the change.
 */
package common;

import android.app.Activity;

import app.config.FinanceConstants;

/**
 * Constants of the y screens. Result codes are paired so that each caller acts on what the
 * screen it opened returns.
 */
public abstract class AppConstants {

    /**
     * Rows a y page may hold, the same number as FinanceConstants.MAX_STOCKS.
     */
    public static int MAX_ITEMS = FinanceConstants.MAX_STOCKS;

    // The one stored display mode: THEME_LIGHT = LIGHT = MODE_LIGHT, THEME_DARK = NIGHT_THEME.
    public static final int THEME_LIGHT = FinanceConstants.MODE_LIGHT;
    /**
     * These aliases share their values with FinanceConstants, so a mode stored under one name
     * matches a check made with any other.
     */
    public static final int THEME_DARK = FinanceConstants.MODE_DARK;
    public static final int LIGHT = THEME_LIGHT;
    public static final int NIGHT_THEME = THEME_DARK;
    /**
     * yStockEditActivity's mode is the display mode; the light one shows the stock layouts.
     */
    public static final int MODE_STOCK = THEME_LIGHT;
    public static int layoutTypeA = 0;

    public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;
    // yStockSearchActivity returns RESULT_STOCK_SELECTED, on which yStockEditActivity reloads.
    public static final int RESULT_STOCK_SELECTED = 301;
    /**
     * Has the same value as RESULT_STOCK_SELECTED, so checking either name matches the same
     * result.
     */
    public static final int RESULT_UPDATED = RESULT_STOCK_SELECTED;
    // yStockEditActivity returns RESULT_BACK, on which yStockMainActivity reloads its page.
    public static final int RESULT_BACK = FinanceConstants.RESULT_RESET;
    // yEditGroupActivity returns the save code, on which yStockMainActivity retitles its page.
    public static final int GROUP_ACTIVITY_SAVE_CODE = FinanceConstants.RESULT_REFRESH;
    /**
     * Its value, 303, and stockResultCode's 304 both differ from 301.
     */
    public static final int GROUP_ACTIVITY_GET_CODE = 303;
    public static boolean GROUP_LOCKED = false;
    public static int stockResultCode = 304;

    // Banner flags; true, so the screens reach BannerManager.
    public static boolean ADS_ENABLED = true;
    public static boolean ADS_ENABLED_DEFAULT = true;
    public static boolean adsEnabled = true;

    // In-app browser flags; true, so the pages open in yWebViewActivity.
    public static boolean USE_IN_APP_BROWSER = true;
    public static boolean USE_INTERNAL_WEBVIEW = true;
    public static boolean useInAppBrowser = true;

    /**
     * The switch of the about dialog, kept with AppSettings.setToggleEnabled.
     */
    public static boolean toggleEnabled = false;

    public static boolean SHOW_SEARCH_OPTIONS = true;
    /**
     * Takes the host number for %1$d and the query for %2$s.
     */
    public static String SEARCH_URL_FORMAT = "https://query%1$d.finance.yahoo.com/v1/finance/search?quotesCount=10&newsCount=0&q=%2$s";
    /**
     * Rows t SYMBOL, x TYPE, nq COMPANY, exchDisp EXCHANGE NAME of a search result.
     */
    public static final String[][] STOCK_FIELDS = FinanceConstants.EXCHANGE_COLUMNS;
    /**
     * STOCK_FIELDS is the same array object as EXCHANGE_COLUMNS, so a change made through either
     * name shows in both. These positions follow the row order t, x, nq, exchDisp given above.
     */
    public static int NUMBER_INDEX = 0;
    public static int TYPE_INDEX = 1;
    public static int NAME_INDEX = 2;
    public static int EXCHANGE_INDEX = 3;

    /**
     * Pages opened for a symbol, which goes at the end.
     */
    public static String yahooUrlPrefix = FinanceConstants.QUOTE_PAGE_URL;
    public static String yahooAltUrlPrefix = FinanceConstants.YAHOO_BASE_URL + "/chart/";
    /**
     * Monthly price history of a symbol, which goes at the end; the range and interval follow.
     */
    public static String historyUrlPrefix = "https://query1.finance.yahoo.com/v8/finance/chart/";
    /**
     * Given to the history task alongside historyUrlPrefix, each with the symbol appended.
     */
    public static String historyAltUrlPrefix = "https://query2.finance.yahoo.com/v8/finance/chart/";
    /**
     * "5y" with "1mo" asks for five years of monthly bars, about 60 points, which
     * yCombineChartActivity plots one per month.
     */
    public static String historyRange = "5y";
    public static String historyInterval = "1mo";
    /**
     * Host that quote.QuoteFetchTask puts before the path of R.string.yahoo_quote_url.
     */
    public static String quoteHost = "https://query1.finance.yahoo.com";

    /**
     * quoteKeys[field][provider]: the key a quote value is read under, after "1_". Only the
     * Yahoo provider (0) is filled.
     */
    public static int providerIndex = 0;
    /**
     * Each row holds one column, so providerIndex must stay 0; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[][] quoteKeys = {
            {"regularMarketPrice"},
            {"regularMarketChange"},
            {"regularMarketOpen"},
            {"regularMarketChangePercent"},
            {"regularMarketPreviousClose"},
            {"regularMarketVolume"},
            {"regularMarketDayLow"},
            {"regularMarketDayHigh"},
            {"fiftyTwoWeekLow"},
            {"fiftyTwoWeekHigh"},
            {"averageDailyVolume3Month"},
            {"marketCap"},
            {"trailingPE"},
            {"epsTrailingTwelveMonths"},
            {"trailingAnnualDividendYield"}
    };
    /**
     * These are the row positions of quoteKeys. For example,
     * quoteKeys[changePercentIndex][providerIndex] is quoteKeys[3][0],
     * "regularMarketChangePercent".
     */
    public static int priceIndex = 0;
    public static int changeIndex = 1;
    public static int openIndex = 2;
    public static int changePercentIndex = 3;
    public static int previousCloseIndex = 4;
    public static int volumeIndex = 5;
    public static int dayLowIndex = 6;
    public static int dayHighIndex = 7;
    public static int yearLowIndex = 8;
    public static int yearHighIndex = 9;
    public static int avgVolumeIndex = 10;
    public static int marketCapIndex = 11;
    public static int perIndex = 12;
    public static int epsIndex = 13;
    public static int dividendIndex = 14;
}
