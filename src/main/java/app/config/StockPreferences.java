/*
 * Persists stock lists, portfolios, exchange-rate data, the data-source choice and rating-prompt
 * counters in the private SharedPreferences file "StockInfo". Each list is a single string of
 * entries that each end in "@@", with fields inside an entry separated by ";". The count methods
 * and containsSymbol parse that format, and the getters fall back to built-in lists when nothing
 * is stored. Every setter writes through apply(), which updates the in-memory values at once and
 * saves to disk in the background, so a getter called right after a setter sees the new value.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

public class StockPreferences {
    SharedPreferences prefs;
    private Context context;

    public StockPreferences(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("StockInfo", Context.MODE_PRIVATE);
    }

    public void setNewRemainingNumber(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        // The key is spelled "NewReminingNumber" here and in getNewRemainingNumber, and the two
        // must stay identical.
        editor.putInt("NewReminingNumber", value);
        editor.apply();
    }

    public void setPage(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Page", value);
        editor.apply();
    }

    public void setNbRate(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("NbRate", value);
        editor.apply();
    }

    public void resetLaunchCount() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("NbLaunchCount", 0L);
        editor.putLong("MaxLaunchCount", 30L);
        editor.apply();
    }

    public void setStockData(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Lists are stored under "xStock_" plus the key, the same prefix that getStockData reads.
        editor.putString("xStock_" + key, value);
        editor.apply();
    }

    public void setStockIndex(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("xStockIndicex", value);
        editor.apply();
    }

    public void setSupportedUsStock(boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isSupportedUsStock", value);
        editor.apply();
    }

    /**
     * Counts launches toward a rating prompt. Once NbRate is true it returns false without
     * counting. Otherwise it stores the incremented count and returns whether that count has
     * reached the limit. For example, with no stored limit (20), the 20th call returns true, and
     * later calls keep returning true until resetLaunchCount sets the count to 0 and the limit to
     * 30.
     */
    public boolean incrementLaunchCount() {
        if (isRated()) {
            return false;
        }
        long count = prefs.getLong("NbLaunchCount", 0L) + 1L;
        long maxCount = getMaxLaunchCount();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("NbLaunchCount", count);
        editor.apply();
        return count >= maxCount;
    }

    public String getAllPortfolios() {
        // The default holds two "@@"-ended entries, so countPortfolios returns 2 before anything
        // is saved.
        return prefs.getString("xAllPortfolios", "/g/1q4t94b6p;NASDAQ;GOOG;Alphabet Inc Class C;80;80;100@@/m/07zmbvf;NASDAQ;AAPL;Apple Inc.;112;112;100@@");
    }

    public String getErCurrency() {
        return prefs.getString("ErCurrency", "USD");
    }

    public int countStockEntries(String key) {
        String str = getStockData(key);
        int count = 0;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            int idx = str.indexOf("@@");
            if (idx < 0) {
                break;
            }
            count++;
            str = str.substring(idx + 1);
        }
        return count;
    }

    public int getDataSource() {
        return prefs.getInt("DataSource", 1);
    }

    public String[] getErItems() {
        // An empty stored string splits into a one-element array holding "", not an empty array.
        return prefs.getString("ErItems", "USD,EUR,GBP,CAD,BRL,CHF,CNY,HKD,JPY,TWD,KRW,IDR,INR,MYR,AUD,NZD,RUB,SGD,THB").split(",");
    }

    public String getErErData() {
        return prefs.getString("ErErData", "");
    }

    public String getLanguage() {
        // Reads FinanceConstants.LANGUAGE; nothing is read from or written to the preferences
        // file.
        return FinanceConstants.LANGUAGE;
    }

    public String getErDateTime() {
        return prefs.getString("ErDateTime", "");
    }

    public long getMaxLaunchCount() {
        // Defaults to 20 until resetLaunchCount stores 30.
        return prefs.getLong("MaxLaunchCount", 20L);
    }

    public int getNewRemainingNumber() {
        return prefs.getInt("NewReminingNumber", 0);
    }

    public String getPage() {
        return prefs.getString("Page", "1");
    }

    public int countPortfolios() {
        String str = getAllPortfolios();
        int count = 0;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            int idx = str.indexOf("@@");
            if (idx < 0) {
                break;
            }
            count++;
            str = str.substring(idx + 1);
        }
        return count;
    }

    public String getStockData(String key) {
        // Key "1" defaults to eleven entries, each a leading token followed by the exchange code,
        // ticker and company name. Any other key defaults to the empty string, which counts as
        // zero entries.
        String defaultVal = key.equals("1")
                ? "/g/1q4t94b6p;NASDAQ;GOOG;Alphabet Inc Class C;-;-;-;-@@/m/07zmbvf;NASDAQ;AAPL;Apple Inc.;-;-;-;--@@/m/0cl2hvm;TPE;2330;Taiwan Semiconductor Mfg. Co. Ltd.;-;-;-;-@@/m/0ckwms2;LON;BP;BP plc;-;-;-;-@@/m/0ckqlyh;TSE;RY;Royal Bank of Canada;-;-;-;-@@/m/02xl7_4;ASX;NAB;National Australia Bank Ltd.;-;-;-;-@@/g/1hbvj1yyr;NSE;SBIN;State Bank of India;-;-;-;-@@/m/0cl3bc5;TYO;7203;Toyota Motor Corp;-;-;-;-@@/g/12fgrq2y7;SGX;J36;Jardine Matheson Holdings Limited;-;-;-;-@@/m/0ckg3pn;HKG;0941;China Mobile Ltd.;-;-;-;-@@/g/12fh0ph_l;BKK;TOP;Thai Oil PCL;-;-;-;-@@"
                : "";
        return prefs.getString("xStock_" + key, defaultVal);
    }

    public String getStockIndex(String str) {
        // The caller's str serves as both the default and the reference length. A stored value is
        // used only when its entry count equals that of str; for example, a stored three-entry
        // list is ignored in favour of a four-entry str. Changing how many entries the default
        // list has therefore discards what was saved.
        String result = prefs.getString("xStockIndicex", str);
        if (result != null && result.length() > 0) {
            int count = countEntries(result);
            int expected = countEntries(str);
            if (count != expected) {
                return str;
            }
            return result;
        }
        return str;
    }

    /**
     * Passes key to getStockIndex, so key is the default list itself rather than a preference key.
     */
    public int countIndexedStocks(String key) {
        String str = getStockIndex(key);
        int count = 0;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            int idx = str.indexOf("@@");
            if (idx < 0) {
                break;
            }
            count++;
            str = str.substring(idx + 1);
        }
        return count;
    }

    // Counts the "@@"-separated entries in the string.
    public int countEntries(String str) {
        int count = 0;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            int idx = str.indexOf("@@");
            if (idx < 0) {
                break;
            }
            count++;
            str = str.substring(idx + 1);
        }
        return count;
    }

    public int getDefaultMode() {
        // Like getLanguage, reads a FinanceConstants field rather than a stored preference.
        return FinanceConstants.DEFAULT_MODE;
    }

    public boolean isRated() {
        return prefs.getBoolean("NbRate", false);
    }

    /**
     * Compares searchSymbol with the first ";" field of each entry. In the default lists that
     * field is the leading "/g/" or "/m/" token, not the ticker. Entries with a single field are
     * skipped.
     */
    public boolean containsSymbol(String searchSymbol, String stockKey) {
        String data = getStockData(stockKey);
        if (data.equals("")) {
            return false;
        }
        String[] entries = data.split("@@");
        for (String entry : entries) {
            String[] fields = entry.split(";");
            if (fields.length > 1 && fields[0].equals(searchSymbol)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupportedUsStock() {
        return prefs.getBoolean("isSupportedUsStock", false);
    }

    public void setAllPortfolios(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("xAllPortfolios", value);
        editor.apply();
    }

    public void setErCurrency(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ErCurrency", value);
        editor.apply();
    }

    public void setDataSource(int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("DataSource", value);
        editor.apply();
    }

    public void setErErData(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ErErData", value);
        editor.apply();
    }

    public void setErDateTime(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ErDateTime", value);
        editor.apply();
    }
}
