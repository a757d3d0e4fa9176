/*
 * Lists a fixed table of indices with their last quotes. onCreate first shows an empty answer so
 * every row reads "-", then fetch sends one request for all mapped symbols. onResult passes a good
 * answer to show, which matches each entry back to its table row through the same ExchangeMap
 * mapping. Rows therefore follow the order of INDICES, not the order of the answer.
 */
package com.lorrilix.yourstock.internationalindices;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.EdgeToEdgeHelper;
import app.config.ExchangeMap;
import app.config.FinanceConstants;
import fetch.HistoryFetchTask;

/**
 * Quotes of the world's main indices, each (exchange, symbol) pair asked for under the Yahoo
 * symbol that ExchangeMap.mapIndexSymbol gives it.
 */
public class StockIndicesMainActivity extends AppCompatActivity {
    /**
     * Each entry is {exchange, symbol}, and the row label is "exchange:symbol". Order here is
     * display order.
     */
    static final String[][] INDICES = {
            {"INDEXDJX", ".DJI"}, {"INDEXSP", ".INX"}, {"INDEXNASDAQ", ".IXIC"},
            {"INDEXTSI", "OSPTX"}, {"INDEXFTSE", "UKX"}, {"INDEXFTSE", "MCX"},
            {"INDEXFTSE", "NMX"}, {"KRX", "KOSPI"}, {"KRX", "KOSPI200"}, {"INDEXASX", "XAO"},
            {"INDEXASX", "XJO"}, {"INDEXBKK", "SET"}, {"INDEXBKK", "SET50"},
            {"INDEXHANGSENG", "HSI"}, {"INDEXDB", "DAX"}, {"INDEXDB", "MDAX"},
            {"INDEXDB", "TDXP"}, {"INDEXNIKKEI", "NI225"}, {"SGXINDEX", "STI"},
            {"INDEXEURO", "PX1"}, {"KOSDAQ", "KOSDAQ"}, {"INDEXBVMF", "IBOV"},
            {"INDEXSWX", "SMI"}, {"INDEXBME", "IB"}, {"NZE", "NZ50G"}, {"NZE", "T10G"},
            {"NZE", "ZXVG"}};
    private final List<Map<String, String>> rows = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), this::onResult);
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_indices);
        EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.stock_indices_root);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "quote"}, new int[]{android.R.id.text1, android.R.id.text2});
        ((ListView) findViewById(R.id.lvIndices)).setAdapter(adapter);
        // getInt on an empty Bundle returns 0, so show matches nothing and every row reads "-"
        // until an answer arrives.
        show(new Bundle());
        fetch();
    }

    private void fetch() {
        StringBuilder symbols = new StringBuilder();
        // Symbols are comma-separated and built with the same mapping show uses, so answer entries
        // can be matched back to rows.
        for (String[] index : INDICES)
            symbols.append(symbols.length() > 0 ? "," : "").append(ExchangeMap.mapIndexSymbol(index[0], index[1]));
        new HistoryFetchTask(handler, FinanceConstants.QUOTE_URL_PRIMARY + symbols,
                FinanceConstants.FETCH_TIMEOUT, FinanceConstants.FETCH_RETRIES,
                FinanceConstants.QUOTE_URL_FALLBACK + symbols).start();
    }

    private boolean onResult(Message msg) {
        // On failure the rows keep whatever they last showed.
        if (msg.what == 1)
            show(msg.getData());
        else
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
        return true;
    }

    /** Fills the rows from a quote answer; an index the answer lacks shows "-". */
    private void show(Bundle b) {
        Map<String, Integer> found = new HashMap<>();
        // Maps each answered symbol to its position; if a symbol appears twice, the later position
        // wins.
        for (int i = 0; i < b.getInt("StockSize"); i++) found.put(b.getString(i + "_t"), i);
        rows.clear();
        for (String[] index : INDICES) {
            Integer i = found.get(ExchangeMap.mapIndexSymbol(index[0], index[1]));
            Map<String, String> row = new HashMap<>();
            row.put("name", index[0] + ":" + index[1]);
            // For example, "last   change   changePercent", with three spaces between the values.
            row.put("quote", i == null ? "-" : b.getString(i + "_l") + "   "
                    + b.getString(i + "_c") + "   " + b.getString(i + "_cp"));
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
    }
}
