/*
 * Pins ExchangeMap's lookup rules: a suffix comes from the first row whose first column equals the
 * code, unknown or null codes give "", and index symbols are mapped only for an exact type and
 * number pair.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExchangeMapTest {
    @Test
    public void suffixComesFromTheFirstRowWithTheCode() {
        assertEquals(".L", ExchangeMap.getYahooSuffix("LON"));
        // Several rows start with XXX; the first of them wins.
        assertEquals(".TWO", ExchangeMap.getYahooSuffix("XXX"));
        // Only the first column is searched: LSE is a second-column code.
        assertEquals("", ExchangeMap.getYahooSuffix("LSE"));
        assertEquals("", ExchangeMap.getYahooSuffix(null));
    }

    @Test
    public void indexSymbolsMapOnlyForTheirExactPair() {
        assertEquals("^GSPC", ExchangeMap.mapIndexSymbol("INDEXSP", ".INX"));
        assertEquals("^SET.BK", ExchangeMap.mapIndexSymbol("INDEXBKK", "SET"));
        // The same number under a type that is not an index comes back unchanged.
        assertEquals("SET", ExchangeMap.mapIndexSymbol("BKK", "SET"));
    }
}
