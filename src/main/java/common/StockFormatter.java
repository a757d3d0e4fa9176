/*
 * Turns a stored symbol into the text shown on a row by stripping either an index prefix or an
 * exchange suffix, which the type chooses.
 */
package common;

import app.config.ExchangeMap;

/**
 * Display form of a stock number given its type (a Google-style exchange name).
 */
public class StockFormatter {

    /**
     * Index types drop a leading '^' or '.' ("^GSPC" shows "GSPC"); other types drop the Yahoo
     * suffix of their exchange ("2330.TW" of TPE shows "2330"). Anything else is returned as is.
     */
    public static String format(String number, String type) {
        // Any type beginning with "INDEX" counts as an index, whatever follows.
        if (type.startsWith("INDEX")) {
            if (number.startsWith("^") || number.startsWith(".")) {
                return number.substring(1);
            }
            return number;
        }
        String suffix = ExchangeMap.getYahooSuffix(type);
        // The length test stops a type with no mapped suffix from matching every number; a number
        // that doesn't end with the suffix is shown unchanged.
        if (suffix.length() > 0 && number.endsWith(suffix)) {
            return number.substring(0, number.length() - suffix.length());
        }
        return number;
    }
}
