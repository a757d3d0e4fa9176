/*
 * Opens the indices screen from the main menu, waits until row 1 has a quote, and checks rows by
 * their AppHarness.screen line, where line n is row n.
 */
package com.lorrilix.yourstock.internationalindices;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.lorrilix.yourstock.MainScreen;
import com.lorrilix.yourstock.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class StockIndicesMainActivityTest {
    /** The menu's indices, each quoted under the Yahoo symbol of its pair; unknown ones show "-". */
    @Test
    public void indicesFromTheMenuAreQuotedUnderTheirYahooSymbols() {
        StockIndicesMainActivity indices = MainScreen.open(
                AppHarness.menu(MainScreen.start(), R.id.menuButton, R.id.action_indexs), StockIndicesMainActivity.class);
        // Rows show "-" until quoted, so row 1 losing it is the sign the fetch has filled the
        // list.
        AppHarness.waitUntil(() -> !AppHarness.screen(indices).get(1).endsWith("-"));
        List<String> rows = AppHarness.screen(indices);
        // Row 4 still shows "-" after the fetch because its symbol gets no quote.
        assertEquals(List.of(
                "  row 1: INDEXDJX:.DJI | 43,717.50   -110.60   -0.25%",
                "  row 2: INDEXSP:.INX | 6,051.25   -22.83   -0.38%",
                "  row 3: INDEXNASDAQ:.IXIC | 19,926.70   +23.90   +0.12%",
                "  row 4: INDEXTSI:OSPTX | -",
                "  row 5: INDEXFTSE:UKX | 8,262.08   -38.25   -0.46%"), rows.subList(1, 6));
        assertEquals("  row 14: INDEXHANGSENG:HSI | 20,047.00   +75.80   +0.38%", rows.get(14));
        assertEquals("  row 18: INDEXNIKKEI:NI225 | 39,457.50   -12.90   -0.03%", rows.get(18));
        // The list holds 27 indices; only the rows above are checked by value.
        assertEquals(27, ((ListView) indices.findViewById(R.id.lvIndices)).getCount());
    }
}
