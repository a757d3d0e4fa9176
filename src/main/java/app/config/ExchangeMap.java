/*
 * Translates exchange and index codes into the symbols that Yahoo Finance quote URLs expect.
 * getYahooSuffix looks up an exchange code in the first column of EXCHANGE_SUFFIXES and returns
 * the suffix to append to a ticker. mapIndexSymbol rewrites a fixed set of index codes into
 * caret-prefixed Yahoo index symbols. Both are stateless static lookups that match strings
 * exactly, case included.
 */
package app.config;

public abstract class ExchangeMap {
    /**
     * Each row is {exchange code, second code, Yahoo suffix}. getYahooSuffix reads only columns 0
     * and 2, and no shown code reads column 1. Rows whose first column is "XXX" are reached only
     * by the literal code "XXX", and because lookup stops at the first match, that call returns
     * ".TWO". The ".TA" suffix appears on two rows.
     */
    public static final String[][] EXCHANGE_SUFFIXES = new String[][] {
            new String[] {"AMS", "AEX", ".AS"},
            new String[] {"ASX", "ASX", ".AX"},
            new String[] {"BCBA", "BUE", ".BA"},
            new String[] {"BIT", "MIL", ".MI"},
            new String[] {"BKK", "SET", ".BK"},
            new String[] {"BME", "MAD", ".MA"},
            new String[] {"BMV", "MEX", ".MX"},
            new String[] {"BOM", "BSE", ".BO"},
            new String[] {"BVMF", "SAO", ".SA"},
            new String[] {"CPH", "CPH", ".CO"},
            new String[] {"CVE", "VAN", ".V"},
            new String[] {"TSE", "TOR", ".TO"},
            new String[] {"CNSX", "XXX", ".CN"},
            new String[] {"EPA", "PAR", ".PA"},
            new String[] {"ETR", "GER", ".DE"},
            new String[] {"HKG", "HKG", ".HK"},
            new String[] {"FRA", "FRA", ".F"},
            new String[] {"IDX", "JKT", ".JK"},
            new String[] {"KLSE", "KLS", ".KL"},
            new String[] {"KRX", "KSC", ".KS"},
            new String[] {"LON", "LSE", ".L"},
            new String[] {"NZE", "NZE", ".NZ"},
            new String[] {"NSE", "NSI", ".NS"},
            new String[] {"SGX", "SES", ".SI"},
            new String[] {"SHA", "SHH", ".SS"},
            new String[] {"SHE", "SHZ", ".SZ"},
            new String[] {"STO", "STO", ".ST"},
            new String[] {"SWX", "SWX", ".SW"},
            new String[] {"TLV", "TLV", ".TA"},
            new String[] {"TPE", "TAI", ".TW"},
            new String[] {"VIE", "VIE", ".VA"},
            new String[] {"VTX", "SWX", ".VX"},
            new String[] {"XXX", "TWO", ".TWO"},
            new String[] {"TYO", "TYO", ".T"},
            new String[] {"XXX", "BER", ".BE"},
            new String[] {"XXX", "HAM", ".H"},
            new String[] {"XXX", "STU", ".SG"},
            new String[] {"XXX", "OSL", ".OL"},
            new String[] {"XXX", "TLV", ".TA"},
            new String[] {"XXX", "LMA", ".LM"},
            new String[] {"XXX", "BAR", ".BC"},
            new String[] {"XXX", "MUN", ".MU"}
    };

    // Maps an exchange/index pair to its Yahoo index symbol; other symbols pass through unchanged.
    public static String mapIndexSymbol(String exchange, String symbol) {
        // Starts as the input, so any pair not listed below comes back as is; for example,
        // ("NASDAQ", "AAPL") stays "AAPL".
        String result = symbol;

        // Both parts must match exactly. For example, ("INDEXSP", ".INX") gives "^GSPC", but
        // ("INDEXSP", ".DJI") passes through unchanged. A null exchange throws
        // NullPointerException here.
        if (exchange.equals("INDEXDJX") && symbol.equals(".DJI")) {
            result = "^DJI";
        } else if (exchange.equals("INDEXSP") && symbol.equals(".INX")) {
            result = "^GSPC";
        } else if (exchange.equals("INDEXNASDAQ") && symbol.equals(".IXIC")) {
            result = "^IXIC";
        } else if (exchange.equals("INDEXTSI") && symbol.equals("OSPTX")) {
            result = "^GSPTSE";
        } else if (exchange.equals("INDEXFTSE") && symbol.equals("UKX")) {
            // Several exchanges own more than one branch: INDEXFTSE, INDEXDB, KRX, INDEXASX,
            // INDEXBKK and NZE. Their symbols differ, so the order of those branches does not
            // change any result.
            result = "^FTSE";
        } else if (exchange.equals("INDEXFTSE") && symbol.equals("MCX")) {
            result = "^FTMC";
        } else if (exchange.equals("INDEXFTSE") && symbol.equals("NMX")) {
            result = "^FTLC";
        } else if (exchange.equals("KRX") && symbol.equals("KOSPI")) {
            result = "^KOSPI";
        } else if (exchange.equals("KRX") && symbol.equals("KOSPI200")) {
            result = "^KOSPI200";
        } else if (exchange.equals("INDEXASX") && symbol.equals("XAO")) {
            result = "^AORD";
        } else if (exchange.equals("INDEXASX") && symbol.equals("XJO")) {
            result = "^AXJO";
        } else if (exchange.equals("INDEXBKK") && symbol.equals("SET")) {
            // Thai index results keep a ".BK" suffix after the caret symbol, unlike the other
            // mappings.
            result = "^SET.BK";
        } else if (exchange.equals("INDEXBKK") && symbol.equals("SET50")) {
            result = "^SET50.BK";
        } else if (exchange.equals("INDEXHANGSENG") && symbol.equals("HSI")) {
            result = "^HSI";
        } else if (exchange.equals("INDEXDB") && symbol.equals("DAX")) {
            result = "^GDAXI";
        } else if (exchange.equals("INDEXDB") && symbol.equals("MDAX")) {
            result = "^MDAXI";
        } else if (exchange.equals("INDEXDB") && symbol.equals("TDXP")) {
            result = "^TECDAX";
        } else if (exchange.equals("INDEXNIKKEI") && symbol.equals("NI225")) {
            result = "^N225";
        } else if (exchange.equals("SGXINDEX") && symbol.equals("STI")) {
            result = "^STI";
        } else if (exchange.equals("INDEXEURO") && symbol.equals("PX1")) {
            result = "^FCHI";
        } else if (exchange.equals("KOSDAQ") && symbol.equals("KOSDAQ")) {
            result = "^KOSDAQ";
        } else if (exchange.equals("INDEXBVMF") && symbol.equals("IBOV")) {
            result = "^BVSP";
        } else if (exchange.equals("INDEXSWX") && symbol.equals("SMI")) {
            result = "^SSMI";
        } else if (exchange.equals("INDEXBME") && symbol.equals("IB")) {
            result = "^IBEX";
        } else if (exchange.equals("NZE") && symbol.equals("NZ50G")) {
            result = "^NZ50";
        } else if (exchange.equals("NZE") && symbol.equals("T10G")) {
            result = "^NZ10G";
        } else if (exchange.equals("NZE") && symbol.equals("ZXVG")) {
            result = "^NZ15";
        }

        return result;
    }

    // Returns the Yahoo ticker suffix for the exchange code, or "" if unknown.
    public static String getYahooSuffix(String exchangeCode) {
        // Linear scan in table order, where the first row whose column 0 equals exchangeCode wins.
        // For example, "LON" hits {"LON", "LSE", ".L"} and returns ".L".
        int i = 0;

        while (i < EXCHANGE_SUFFIXES.length) {
            String[] row = EXCHANGE_SUFFIXES[i];
            // row[0] is the receiver of equals, so a null exchangeCode never throws; it just
            // matches no row.
            if (!row[0].equals(exchangeCode)) {
                i++;
            } else {
                return row[2];
            }
        }

        // Unknown codes such as "NYSE" or "NASDAQ" give the empty string, so appending the result
        // to a ticker leaves the ticker unchanged.
        return "";
    }
}
