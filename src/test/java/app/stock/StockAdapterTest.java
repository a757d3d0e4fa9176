/*
 * Builds StockAdapter rows under Robolectric from maps keyed by view names, then reads back each
 * TextView's text and text colour as hex. Modes 0 and 1 use different colour sets, as the rise
 * colour shows. The cases cover the change column's arrows, the profit percent that colours both
 * profit columns, type and number joined, quantities in brackets, a position past the end, and a
 * recycled view being cleared.
 */
package app.stock;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lorrilix.yourstock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a portfolio row shows its change, profit, quantity and symbol. */
@RunWith(RobolectricTestRunner.class)
public class StockAdapterTest {
    /** Row views of one adapter over rows given as "key", "value" pairs. */
    private static StockAdapter adapter(int mode, String[]... rows) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String[] row : rows) {
            Map<String, String> m = new HashMap<>();
            // Pairs are read two at a time, so each row array needs an even length.
            for (int i = 0; i < row.length; i += 2) m.put(row[i], row[i + 1]);
            list.add(m);
        }
        return new StockAdapter(RuntimeEnvironment.getApplication(), list, R.layout.stockrow2, new String[0], new int[0], mode);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String shown(View row, int id) {
        TextView v = row.findViewById(id);
        // The colour is written as ARGB hex with the alpha first, so an opaque colour starts with
        // "ff".
        return v.getText() + " " + Integer.toHexString(v.getCurrentTextColor());
    }

    private static String shown(int mode, int id, String... row) {
        // Each call builds a fresh one-row adapter and a new view.
        return shown(adapter(mode, row).getView(0, null, null), id);
    }

    @Test
    public void changeArrowsAndColoursFollowTheFirstCharacter() {
        List<String> shown = new ArrayList<>();
        // The inputs are "+", the Unicode minus U+2212, the markers "u" and "w", the error text
        // "e", and a number with no marker.
        for (String change : new String[]{"+1.20", "\u22121.20", "u1.20", "w1.20", "e", "1.20"})
            shown.add(shown(0, R.id.tvStockChange, "tvStockChange", change));
        // The marker character is replaced by an arrow: "+" and "u" rise, the minus and "w" fall,
        // "e" shows "-" in grey, and text with no marker keeps its digits in the default colour.
        assertEquals(List.of("△1.20 ff008000", "▽1.20 ffff0000", "▲1.20 ff008000", "▼1.20 ffff0000",
                "- ff828282", "1.20 ff000000"), shown);
        // Mode 1 keeps the arrow but uses a different rise colour.
        assertEquals("△1.20 ff00ff00", shown(1, R.id.tvStockChange, "tvStockChange", "+1.20"));
    }

    @Test
    public void theProfitPercentColoursBothProfitColumns() {
        List<String> shown = new ArrayList<>();
        // The total profit text is the same in every case while its colour follows the percent,
        // null included.
        for (String percent : new String[]{"+5.00%", "-5.00%", "e", null}) {
            View row = adapter(0, new String[]{"tvProfitChange", percent, "tvTotalProfit", "+50.00", "tvBuyQty1", "10"})
                    .getView(0, null, null);
            shown.add(shown(row, R.id.tvProfitChange) + " | " + shown(row, R.id.tvTotalProfit));
        }
        // "e" shows "-" and null shows empty text, and both leave both columns grey.
        assertEquals(List.of("+5.00% ff008000 | +50.00 ff008000", "-5.00% ffff0000 | +50.00 ffff0000",
                "- ff828282 | +50.00 ff828282", " ff828282 | +50.00 ff828282"), shown);
    }

    @Test
    public void quantitiesSymbolsAndRowsPastTheEnd() {
        StockAdapter adapter = adapter(0,
                new String[]{"tvStockType", "NASDAQ", "tvStockNumber", "AAPL", "tvBuyQty1", "100", "tvTotalProfit", "+5"},
                new String[]{"tvStockNumber", "GOOG", "tvTotalProfit", "+7"});
        // Position 5 lies past the two rows, yet it still gets a view, showing the last row's
        // symbol and no profit.
        View first = adapter.getView(0, null, null), last = adapter.getView(5, null, null);
        // A type is joined to the number as "type: number", a row without a type shows the number
        // alone, and the quantity fills both quantity views in brackets.
        assertEquals(List.of("NASDAQ: AAPL", "(100)", "(100)", "+5", "GOOG", ""),
                List.of(text(first, R.id.tvStockNumber), text(first, R.id.tvTotalQty1), text(first, R.id.tvTotalQty2),
                        text(first, R.id.tvTotalProfit), text(last, R.id.tvStockNumber), text(last, R.id.tvTotalProfit)));
        // Passing the first view as convertView checks that quantities left over from another row
        // are cleared.
        View reused = adapter.getView(1, first, null); // GOOG, without a quantity, in AAPL's row view
        assertEquals(List.of("", ""), List.of(text(reused, R.id.tvTotalQty1), text(reused, R.id.tvTotalQty2)));
    }
}
