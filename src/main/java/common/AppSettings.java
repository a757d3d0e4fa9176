/*
 * Reads and writes the y screens' per-page stock lists, last change percents, current page, group
 * names, theme and two switches in the "StockInfo" preferences. Each value sits under a
 * "y"-prefixed key, so it doesn't collide with StockPreferences' own entries in the same file.
 * Page values are strings used as key suffixes, so "1" and "01" are separate pages. Many getters
 * and setters are plain aliases that forward to one method, so a key or default only needs
 * changing in the method they forward to. Writes use apply, which updates the in-memory values at
 * once and writes to disk later.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.StockPreferences;

/**
 * Settings of the y screens, kept in the same "StockInfo" file as StockPreferences under keys of
 * their own. A page holds records "type;number;name;price;change", each ended by "@@".
 */
public class AppSettings {
    private final SharedPreferences prefs;
    /**
     * Used here only to count records and to drive the rating prompt's launch count and flag.
     */
    private final StockPreferences stockPreferences;

    public AppSettings(Context context) {
        this.prefs = context.getSharedPreferences("StockInfo", Context.MODE_PRIVATE);
        this.stockPreferences = new StockPreferences(context);
    }

    public String getStockData(String page) {
        // Only page "1" has a starter list, five records whose price and change are "-"; any other
        // page with nothing saved starts as an empty string.
        String defaultVal = page.equals("1")
                ? "NASDAQ;AAPL;Apple Inc.;-;-@@NASDAQ;MSFT;Microsoft Corporation;-;-@@NYSE;IBM;International Business Machines Corporation;-;-@@TPE;2330.TW;Taiwan Semiconductor Manufacturing Company Limited;-;-@@INDEXSP;^GSPC;S&P 500;-;-@@"
                : "";
        // The default applies only while the key is absent, so saving "" keeps a page empty
        // instead of bringing the starter list back.
        return prefs.getString("yStock_" + page, defaultVal);
    }

    public String getStockList(String page) {
        return getStockData(page);
    }

    public String getSavedStock(String page) {
        return getStockData(page);
    }

    public void setStockData(String page, String value) {
        prefs.edit().putString("yStock_" + page, value).apply();
    }

    public void putStockList(String page, String value) {
        setStockData(page, value);
    }

    public void saveStocks(String page, String value) {
        setStockData(page, value);
    }

    /**
     * Counts the records of a page by their "@@" ends.
     */
    public int countStocks(String page) {
        // Counting is left to StockPreferences so that both classes count a record string the same
        // way.
        return stockPreferences.countEntries(getStockData(page));
    }

    public int getStockCount(String page) {
        return countStocks(page);
    }

    /**
     * True when a record of the page has this number (its second field).
     */
    public boolean containsStock(String number, String page) {
        // Splitting drops the trailing empty piece, so "T;N1;name;-;-@@" gives one record, and its
        // fields[1] is "N1".
        for (String record : getStockData(page).split("@@")) {
            String[] fields = record.split(";");
            // The length check skips pieces without a second field, such as the single empty piece
            // an empty page splits into; the comparison is exact and case-sensitive.
            if (fields.length > 1 && fields[1].equals(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The change percents of a page's last quotes, each followed by "_".
     */
    public String getStockIndex(String page) {
        // Stored under its own key, so replacing a page's records leaves these percents as they
        // were.
        return prefs.getString("yStockIndex_" + page, "");
    }

    public void setStockIndex(String page, String value) {
        prefs.edit().putString("yStockIndex_" + page, value).apply();
    }

    public String getCurrentPage() {
        return prefs.getString("yPage", "1");
    }

    public void setCurrentPage(String page) {
        prefs.edit().putString("yPage", page).apply();
    }

    /**
     * The name of group i (0 to 7), as yEditGroupActivity edits it.
     */
    public String getGroupCode(int i) {
        // An unsaved group is named by its one-based position, so group 0 shows "Group 1"; i is
        // not range-checked.
        return prefs.getString("yGroup_" + i, "Group " + (i + 1));
    }

    public void setGroupCode(int i, String name) {
        prefs.edit().putString("yGroup_" + i, name).apply();
    }

    public String getPageName(int i) {
        return getGroupCode(i);
    }

    public int getTheme() {
        // Until setTheme stores a mode this gives the light theme, and the three getters below
        // read the same key.
        return prefs.getInt("yTheme", AppConstants.THEME_LIGHT);
    }

    public int getThemeMode() {
        return getTheme();
    }

    public int getDisplayMode() {
        return getTheme();
    }

    public int getMode() {
        return getTheme();
    }

    public void setTheme(int mode) {
        prefs.edit().putInt("yTheme", mode).apply();
    }

    public int getLayoutType() {
        // Not stored: it always returns the same constant, whatever has been saved.
        return AppConstants.layoutTypeA;
    }

    /**
     * The "disregard USA" box of the search screen.
     */
    public boolean isChecked() {
        return prefs.getBoolean("yDisregardUsa", false);
    }

    public void setChecked(boolean checked) {
        prefs.edit().putBoolean("yDisregardUsa", checked).apply();
    }

    public boolean isToggleEnabled() {
        // Until setToggleEnabled stores a value, the AppConstants default applies.
        return prefs.getBoolean("yToggle", AppConstants.toggleEnabled);
    }

    public void setToggleEnabled(boolean enabled) {
        prefs.edit().putBoolean("yToggle", enabled).apply();
    }

    // The rating prompt shares the launch count and rated flag of StockPreferences.
    public void postponeRating() {
        stockPreferences.resetLaunchCount();
    }

    public void setRateDismissed(boolean dismissed) {
        stockPreferences.setNbRate(dismissed);
    }
}
