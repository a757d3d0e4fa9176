/*
 * Holds app-wide settings as static fields. These cover column tables that pair a short data key
 * with a display label, index constants into those tables, URL templates for quote, spark and news
 * requests, request and result codes for screens, and assorted flags. Most scalar fields are not
 * final, so any code can reassign them at runtime. Fields derived from others (ROW_*,
 * QUOTE_URL_PRIMARY, QUOTE_URL_FALLBACK, BUNDLE_KEYS) capture their values once, when the class
 * initializes. EdgeToEdgeHelper and StockPreferences read these fields directly.
 */
package app.config;

public abstract class FinanceConstants {
    /**
     * Read by EdgeToEdgeHelper each time window insets are applied.
     */
    public static int EXTRA_BOTTOM_PADDING = 6;

    /**
     * Values run from 201 to 206 with 204 unassigned. Each must differ from the others so that a
     * result handler can tell the screens apart.
     */
    public static int REQUEST_CODE_SEARCH = 201;
    public static int REQUEST_CODE_PORTFOLIO = 202;
    public static int REQUEST_CODE_DETAIL = 203;
    public static int REQUEST_CODE_SETTINGS = 205;
    public static int REQUEST_CODE_CHART = 206;

    /**
     * Each row is {response key, display label}. Rows 0 through 12 line up with COL_SYMBOL through
     * COL_EPS; for example, QUOTE_COLUMNS[COL_DATE_TIME] is {"lt", "DATE TIME"}. Row 13 here is
     * "shares", whereas COL_MARKET_CAP and COL_BETA (13 and 14) match the marketCap and beat rows
     * of DETAIL_COLUMNS. Reordering rows shifts every COL_ and ROW_ index.
     */
    public static final String[][] QUOTE_COLUMNS = new String[][]{
            new String[]{"t", "SYMBOL"},
            new String[]{"l", "LAST"},
            new String[]{"c", "CHANGE"},
            new String[]{"cp", "CHANGE PERCENT"},
            new String[]{"hi", "HIGH"},
            new String[]{"lo", "LOW"},
            new String[]{"lt", "DATE TIME"},
            new String[]{"vo", "VOLUMN"},
            new String[]{"op", "OPEN"},
            new String[]{"hi52", "52WK HIGH"},
            new String[]{"lo52", "52WK LOW"},
            new String[]{"pe", "PE RATIO"},
            new String[]{"eps", "EARNINGS PER SHARE"},
            new String[]{"shares", "SHARES"},
            new String[]{"name", "COMPANY"}
    };

    /**
     * The extra "e" row at index 1 moves "l" to index 2, so the COL_ indexes do not fit this
     * table; the SPARK_ constants index it instead.
     */
    public static final String[][] SPARK_COLUMNS = new String[][]{
            new String[]{"t", "SYMBOL"},
            new String[]{"e", "TYPE"},
            new String[]{"l", "LAST PRICE"},
            new String[]{"c", "CHANGE"},
            new String[]{"cp", "CHANGE PERCENT"},
            new String[]{"lt", "DATE TIME"},
            new String[]{"vo", "VOLUMN"}
    };

    /**
     * Holds the same key/label pairs as QUOTE_COLUMNS for its first thirteen keys, but in a
     * different order. "lt" sits at 4 and "hi" at 7, so COL_DATE_TIME and COL_HIGH point at
     * different rows here.
     */
    public static final String[][] DETAIL_COLUMNS = new String[][]{
            new String[]{"t", "SYMBOL"},
            new String[]{"l", "LAST PRICE"},
            new String[]{"c", "CHANGE"},
            new String[]{"cp", "CHANGE PERCENT"},
            new String[]{"lt", "DATE TIME"},
            new String[]{"vo", "VOLUMN"},
            new String[]{"op", "OPEN"},
            new String[]{"hi", "HIGH"},
            new String[]{"lo", "LOW"},
            new String[]{"hi52", "52WK HIGH"},
            new String[]{"lo52", "52WK LOW"},
            new String[]{"pe", "PE RATIO"},
            new String[]{"eps", "EARNINGS PER SHARE"},
            new String[]{"marketCap", "Market Cap"},
            new String[]{"beat", "Beta"}
    };

    public static int COL_SYMBOL = 0;
    public static int COL_LAST = 1;
    public static int COL_CHANGE = 2;
    public static int COL_CHANGE_PERCENT = 3;
    public static int COL_HIGH = 4;
    public static int COL_LOW = 5;
    public static int COL_DATE_TIME = 6;
    public static int COL_VOLUME = 7;
    public static int COL_OPEN = 8;
    public static int COL_HIGH_52 = 9;
    public static int COL_LOW_52 = 10;
    public static int COL_PE_RATIO = 11;
    public static int COL_EPS = 12;
    public static int COL_MARKET_CAP = 13;
    public static int COL_BETA = 14;

    public static String YAHOO_BASE_URL = "https://finance.yahoo.com";
    public static String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/100.0.4896.127 Safari/537.36";
    /**
     * %1$d picks the query host number and %2$s fills the crumb parameter, and symbols are
     * appended after the trailing "symbols=". QUOTE_URL_PRIMARY formats this template with 1 and
     * "", which gives the query1 host and an empty crumb.
     */
    public static String QUOTE_URL_V7 = "https://query%1$d.finance.yahoo.com/v7/finance/quote?lang=en-US&formatted=true&crumb=%2$s&fields=symbol,shortName,longName,regularMarketPrice,regularMarketChange,regularMarketChangePercent&symbols=";
    /**
     * Takes only the host number. Formatting it with 2 gives the query2 host that
     * QUOTE_URL_FALLBACK uses.
     */
    public static String QUOTE_URL_V6 = "https://query%1$d.finance.yahoo.com/v6/finance/quote?lang=en-US&formatted=true&fields=symbol,shortName,longName,regularMarketPrice,regularMarketChange,regularMarketChangePercent&symbols=";
    /**
     * Also needs String.format with a host number before symbols are appended. It asks for one day
     * of close values at a one-day interval.
     */
    public static String SPARK_URL = "https://query%1$d.finance.yahoo.com/v7/finance/spark?range=1d&interval=1d&indicators=close&includeTimestamps=false&includePrePost=false&corsDomain=finance.yahoo.com&.tsrc=finance&symbols=";

    public static boolean ENABLE_LOGGING = true;
    public static boolean DEBUG_MODE = false;

    public static final String[][] EXCHANGE_COLUMNS = new String[][]{
            new String[]{"t", "SYMBOL"},
            new String[]{"x", "TYPE"},
            new String[]{"nq", "COMPANY"},
            new String[]{"exchDisp", "EXCHANGE NAME"}
    };

    public static String QUOTE_PAGE_URL = "https://finance.yahoo.com/quote/";

    /**
     * Data source ids. StockPreferences.getDataSource falls back to 1, which is SOURCE_OTHER.
     */
    public static int SOURCE_YAHOO = 0;
    public static int SOURCE_OTHER = 1;
    public static int SOURCE_ALT = 2;
    public static int SOURCE_THIRD = 3;

    /**
     * The state values skip 1, so they are not consecutive indexes into anything.
     */
    public static int STATE_NONE = 0;
    public static int STATE_ACTIVE = 2;
    public static int STATE_PENDING = 3;
    public static int STATE_DONE = 4;
    public static int STATE_FAILED = 5;
    public static int STATE_CLOSED = 6;

    public static final String[] QUOTE_RESPONSE_KEYS = new String[]{"z", "y", "t", "d", "tv"};
    public static final String[] S_KEYS = new String[]{"nf", "n", "ch"};
    public static final String[] ALT_KEYS = new String[]{"name", "code"};

    public static int ZERO_A = 0;
    public static int ZERO_B = 0;
    public static int ONE_A = 1;
    public static int SIX_A = 6;
    public static int LIMIT_A = 50;
    public static int LIMIT_B = 50;

    /**
     * SUFFIX_LIST_B shares C0, D1, D2, DC and DB with SUFFIX_LIST_A, but starts with B0 instead of
     * A0.
     */
    public static String[] SUFFIX_LIST_A = new String[]{
            "A0", "C0", "D1", "D2", "DC", "DB", "DX", "DY", "H0",
            "I0", "J0", "E0", "O0", "P0", "Q0"
    };

    public static String[] SUFFIX_LIST_B = new String[]{
            "B0", "C0", "D1", "D2", "DC", "DB"
    };

    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
    public static int MODE_THREE = 3;
    public static int MODE_FOUR = 4;
    public static int MODE_FIVE = 5;
    public static int MODE_SIX = 6;

    /**
     * StockPreferences.getDefaultMode returns this unchanged. Its value 0 equals MODE_LIGHT.
     */
    public static int DEFAULT_MODE = 0;
    public static int MODE_ONE_ALT = 1;
    public static int MODE_ONE_B = 1;
    public static int MODE_TWO_B = 2;

    public static boolean FLAG_A = true;
    public static boolean TRACK_ALL_EXCHANGES = true;
    public static boolean FLAG_C = false;
    public static int LEVEL_THREE = 3;
    public static boolean FLAG_D = false;
    public static boolean FLAG_E = true;
    public static boolean FLAG_F = false;

    /**
     * StockPreferences.getLanguage returns this. The quote URLs carry their own lang=en-US, so
     * changing this field does not change them.
     */
    public static String LANGUAGE = "en-US";
    public static int RETRY_COUNT = 3;

    public static boolean FLAG_G = true;
    public static String ANALYTICS_ID = "YOUR_ANALYTICS_ID";
    public static String AD_UNIT_ID_A = "YOUR_AD_UNIT_ID_A";
    public static String AD_UNIT_ID_B = "YOUR_AD_UNIT_ID_B";
    public static String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

    /**
     * Contains every INDEX_EXCHANGES entry besides the trading venues, so a membership test here
     * is also true for US index codes.
     */
    public static final String[] US_EXCHANGES = {
            "NASDAQ", "NYSE", "NYSEARCA", "NYSEAMERICAN", "OPRA", "OTCBB", "OTCMKTS",
            "INDEXNASDAQ", "INDEXDJX", "INDEXSP", "INDEXRUSSELL", "INDEXNYSEGIS",
            "INDEXCBOE", "INDEXCME"
    };

    public static final String[] INDEX_EXCHANGES = {
            "INDEXNASDAQ", "INDEXDJX", "INDEXSP", "INDEXRUSSELL", "INDEXNYSEGIS",
            "INDEXCBOE", "INDEXCME"
    };

    /**
     * Each key maps to itself. BSE and NSI are the second-column codes of the BOM and NSE rows in
     * ExchangeMap.EXCHANGE_SUFFIXES, whose suffixes are the ".BO" and ".NS" listed in
     * YAHOO_SUFFIXES.
     */
    public static final String[][] EXCHANGE_CODE_MAP = {
            {"BSE", "BSE"},
            {"NSI", "NSI"}
    };

    public static final String[] YAHOO_SUFFIXES = {".NS", ".BO"};

    /**
     * Folds alternative NASDAQ codes into one name. NIM maps to the index exchange INDEXNASDAQ
     * rather than to NASDAQ.
     */
    public static final String[][] NASDAQ_ALIASES = {
            {"NAS", "NASDAQ"},
            {"NGM", "NASDAQ"},
            {"NMS", "NASDAQ"},
            {"NIM", "INDEXNASDAQ"}
    };

    /**
     * Rows a quote list shows; common.AppConstants.MAX_ITEMS, the rows a y page may hold, is the
     * same number.
     */
    public static int MAX_STOCKS = 20;

    // Banner flags of the screens; true, so each screen reaches BannerManager.
    public static boolean SHOW_BANNER = true;
    public static boolean ADS_DEFAULT = true;
    public static boolean ENABLE_ADS = true;

    // In-app browser flags; the main screens set theirs to false in onCreate.
    public static boolean IN_APP_BROWSER = true;
    public static boolean USE_IN_APP_BROWSER = true;
    public static boolean USE_WEBVIEW = true;

    /**
     * Display modes of the y screens, the same values as AppConstants.THEME_LIGHT and THEME_DARK.
     */
    public static final int MODE_LIGHT = 0;
    public static final int MODE_DARK = 1;

    /**
     * The y list asks for Yahoo symbols alone ("AAPL,2330.TW"), not "type:symbol".
     */
    public static boolean USE_CODE_ONLY = true;
    public static boolean SHOW_EMPTY_TIME = false;

    // Columns of a y page's stockData rows, and of the key column of BUNDLE_KEYS.
    public static int COL_NUMBER = 0;
    public static int COL_NAME = 1;

    /**
     * Keys of the quotes that fetch.HistoryFetchTask returns: the rows of QUOTE_COLUMNS.
     */
    public static final String[][] BUNDLE_KEYS = QUOTE_COLUMNS;
    /**
     * ROW_ fields copy the COL_ values once, at class initialization, so reassigning a COL_ field
     * later leaves them unchanged. BUNDLE_KEYS is the same array object as QUOTE_COLUMNS, not a
     * copy, so BUNDLE_KEYS[ROW_TIME] (row 6) holds "lt".
     */
    public static int ROW_SYMBOL = COL_SYMBOL;
    public static int ROW_PRICE = COL_LAST;
    public static int ROW_CHANGE = COL_CHANGE;
    public static int ROW_PERCENT = COL_CHANGE_PERCENT;
    public static int ROW_TIME = COL_DATE_TIME;

    /**
     * Quote URLs of the y screens; the symbol list goes after the trailing "symbols=".
     */
    public static String QUOTE_URL_PRIMARY = String.format(QUOTE_URL_V7, 1, "");
    /**
     * Both URLs are built once during class initialization, after the templates declared above
     * them already hold their values. Reassigning QUOTE_URL_V7 or QUOTE_URL_V6 later does not
     * update them.
     */
    public static String QUOTE_URL_FALLBACK = String.format(QUOTE_URL_V6, 2);
    /**
     * Seconds a quote request may take, and tries of the primary URL before the fallback.
     */
    public static int FETCH_TIMEOUT = 30;
    public static int FETCH_RETRIES = 1;

    /**
     * Result codes yStockMainActivity acts on: RESET reloads the page, REFRESH retitles it.
     */
    public static int RESULT_RESET = 401;
    public static int RESULT_REFRESH = 402;

    /**
     * SPARK_COLUMNS[SPARK_x][SPARK_KEY] are the keys PriceFetchThread writes: l, c, cp, lt.
     */
    public static int SPARK_KEY = 0;
    public static int SPARK_LAST_PRICE = 2;
    public static int SPARK_CHANGE = 3;
    public static int SPARK_CHANGE_PERCENT = 4;
    public static int SPARK_DATE_TIME = 5;

    /**
     * Host of the price updates, quote pages and symbol suggestions.
     */
    public static String GOOGLE_BASE_URL = "https://www.google.com";
    /**
     * News feeds: world news (RSS with <source>), a Taiwan stock's news (RSS, CST dates) and any
     * other stock's news (JSON); the symbol goes at the end.
     */
    public static String WORLD_NEWS_URL = "https://news.google.com/rss/search?hl=en-US&gl=US&ceid=US:en&q=stock+market";
    public static String TW_NEWS_URL = "https://tw.stock.yahoo.com/rss?s=";
    public static String STOCK_NEWS_URL = "https://query1.finance.yahoo.com/v2/finance/news?symbols=";
}
