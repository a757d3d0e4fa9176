/*
 * Loads portfolio records from preferences, shows them with computed totals and refreshes their
 * prices. onCreate parses the records into arrays and starts one price request for all ids.
 * onResult writes new last prices into those arrays, and edit writes shares and buy price into
 * them. Both end in save, which stores every array back and rebuilds the rows from it, so position
 * i in records is always row i.
 */
package com.lorrilix.yourstock.portfolios;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.config.EdgeToEdgeHelper;
import app.config.FinanceConstants;
import app.config.StockPreferences;
import app.stock.StockAdapter;
import common.AppConstants;
import quotes.PriceFetchThread;
import ui.dialog.InputDialog;
import util.NumberParser;

/**
 * The portfolio: records "id;exchange;symbol;name;buyPrice;lastPrice;shares", with current prices
 * fetched by id. A tap on a row edits its shares and buy price.
 */
public class StockPortfoliosActivity extends AppCompatActivity {
    /**
     * Each array is one parsed record that edit and onResult change in place.
     */
    private final List<String[]> records = new ArrayList<>();
    private final List<Map<String, String>> rows = new ArrayList<>();
    /**
     * Record id to the latest change from a fetch. This is kept in memory only, so the change
     * column is empty until an answer arrives.
     */
    private final Map<String, String> changes = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), this::onResult);
    private StockPreferences prefs;
    private StockAdapter adapter;
    private InputDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_portfolios);
        EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.stock_portfolios_root);
        prefs = new StockPreferences(this);
        StringBuilder ids = new StringBuilder();
        for (String record : prefs.getAllPortfolios().split("@@")) {
            String[] r = record.split(";");
            // Index 6 is read below, so records need seven fields; shorter ones are dropped and
            // are not written back by save.
            if (r.length < 7) continue;
            records.add(r);
            // Ids are joined with "|", for example "a|b".
            ids.append(ids.length() > 0 ? "|" : "").append(r[0]);
        }
        adapter = new StockAdapter(this, rows, R.layout.stockrow2, new String[0], new int[0],
                FinanceConstants.DEFAULT_MODE);
        ListView list = findViewById(R.id.lvPortfolios);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> edit(records.get(position)));
        // This first save rewrites storage from the parsed records and builds the rows before any
        // price arrives.
        save();
        if (ids.length() > 0) new PriceFetchThread(handler, ids.toString()).start();
    }

    private void edit(String[] r) {
        dialog = new InputDialog(this, (shares, price) -> {
            // r is the same array held in records, so these writes are what save stores.
            r[6] = shares;
            r[4] = price;
            save();
            dialog.dismiss();
        }, AppConstants.THEME_LIGHT, r[3], r[6], r[4], NumberFormat.getInstance());
        dialog.show();
    }

    private boolean onResult(Message msg) {
        if (msg.what != 1) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            return true;
        }
        Bundle b = msg.getData();
        // Each answer entry is checked against every record, so all records sharing an id are
        // updated. A last price that parses to -100000 or below is skipped, and the stored price
        // stays.
        for (int i = 0; i < b.getInt("StockSize"); i++)
            for (String[] r : records)
                if (r[0].equals(b.getString(i + "_id")) && NumberParser.parse(b.getString(i + "_l")) > -100000) {
                    r[5] = b.getString(i + "_l");
                    changes.put(r[0], b.getString(i + "_c"));
                }
        save();
        return true;
    }

    /** Stores the records and shows them again. */
    private void save() {
        StringBuilder all = new StringBuilder();
        for (String[] r : records) all.append(TextUtils.join(";", r)).append("@@");
        prefs.setAllPortfolios(all.toString());
        rows.clear();
        for (String[] r : records) {
            float shares = NumberParser.parse(r[6]);
            // For example, 10 shares bought at 50 with a last price of 55 give buy 500.00, value
            // 550.00, profit +50.00 and +10.00%.
            float buy = NumberParser.parse(r[4]) * shares, value = NumberParser.parse(r[5]) * shares;
            Map<String, String> row = new HashMap<>();
            row.put("tvStockName", r[3]);
            row.put("tvStockType", r[1]);
            row.put("tvStockNumber", r[2]);
            row.put("tvStockPrice", r[5]);
            row.put("tvStockChange", changes.get(r[0]));
            row.put("tvTotalBuyValue", format("%,.2f", buy));
            row.put("tvTotalCurrentValue", format("%,.2f", value));
            // A zero buy cost shows +0.00% instead of dividing by zero.
            row.put("tvProfitChange", format("%+.2f%%", buy == 0 ? 0 : (value - buy) * 100 / buy));
            row.put("tvTotalProfit", format("%+,.2f", value - buy));
            row.put("tvBuyQty1", r[6]);
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
    }

    private static String format(String pattern, float value) {
        // Locale.US fixes "." as the decimal mark and "," for grouping whatever the device locale,
        // so 1234.5 with "%,.2f" gives "1,234.50".
        return String.format(Locale.US, pattern, value);
    }
}
