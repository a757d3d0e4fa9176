/*
 * Shows and refreshes currency rates against a stored base currency. show rebuilds the list only
 * from preferences: the cached rate string, the item list and the time of the last fetch. fetch
 * asks for every item but the base in one quote request. onResult turns the answer into a new
 * cached string and then calls show again, so the screen always shows what storage holds.
 */
package com.lorrilix.yourstock.currency;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.EdgeToEdgeHelper;
import app.config.FinanceConstants;
import app.config.StockPreferences;
import fetch.HistoryFetchTask;

/**
 * Rates of the stored currencies against the base currency, cached as "EUR:0.92;GBP:0.79;" with
 * the time of the last good fetch. A tap on a row makes that currency the base.
 */
public class ExchangeRateActivity extends AppCompatActivity {
    /**
     * The adapter's backing list; show clears and refills it in place so the adapter keeps the
     * same object.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();
    /**
     * Bound to the main looper so onResult can update views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this::onResult);
    private StockPreferences prefs;
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_rate);
        EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.exchange_rate_root);
        prefs = new StockPreferences(this);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"code", "rate"}, new int[]{android.R.id.text1, android.R.id.text2});
        ListView list = findViewById(R.id.lvRates);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            prefs.setErCurrency(rows.get(position).get("code"));
            // Clearing the cache first means rates fetched for the old base never appear against
            // the new one; rows show "-" until the new answer arrives.
            prefs.setErErData("");
            show();
            fetch();
        });
        show();
        fetch();
    }

    private void show() {
        String base = prefs.getErCurrency();
        Map<String, String> rates = new HashMap<>();
        // "EUR:0.92;GBP:0.79;" splits into "EUR:0.92" and "GBP:0.79", and split drops the trailing
        // empty piece. An empty cache gives one empty piece, which fails the length check below.
        for (String pair : prefs.getErErData().split(";")) {
            String[] kv = pair.split(":");
            if (kv.length == 2) rates.put(kv[0], kv[1]);
        }
        rows.clear();
        for (String item : prefs.getErItems()) {
            // The base is never listed against itself, and a currency with no cached rate shows
            // "-".
            if (item.equals(base)) continue;
            Map<String, String> row = new HashMap<>();
            row.put("code", item);
            row.put("rate", rates.containsKey(item) ? rates.get(item) : "-");
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
        ((TextView) findViewById(R.id.txtErHeader))
                .setText(getString(R.string.er_header, base, prefs.getErDateTime()));
    }

    private void fetch() {
        String base = prefs.getErCurrency();
        StringBuilder symbols = new StringBuilder();
        // With base USD and items USD, EUR and GBP, this builds "USDEUR=X,USDGBP=X".
        for (String item : prefs.getErItems())
            if (!item.equals(base))
                symbols.append(symbols.length() > 0 ? "," : "").append(base).append(item).append("=X");
        new HistoryFetchTask(handler, FinanceConstants.QUOTE_URL_PRIMARY + symbols,
                FinanceConstants.FETCH_TIMEOUT, FinanceConstants.FETCH_RETRIES,
                FinanceConstants.QUOTE_URL_FALLBACK + symbols).start();
    }

    private boolean onResult(Message msg) {
        // Any code other than 1 counts as a failure, and the cache and its time stay as they were.
        if (msg.what != 1) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            return true;
        }
        Bundle b = msg.getData();
        String base = prefs.getErCurrency();
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < b.getInt("StockSize"); i++) {
            // For base USD an entry reads "USDEUR=X". The text between the base and "=X" is the
            // currency, so this entry is stored as "EUR:" plus its last price, for example
            // "EUR:0.92;".
            String t = b.getString(i + "_t", "");
            // A late answer for an earlier base currency is dropped.
            if (t.startsWith(base) && t.endsWith("=X"))
                data.append(t, base.length(), t.length() - 2).append(':').append(b.getString(i + "_l")).append(';');
        }
        // This replaces the whole cache, so a currency missing from the answer loses its old rate
        // and shows "-".
        prefs.setErErData(data.toString());
        // The time of this answer, formatted for the device locale, for the header that show
        // writes.
        prefs.setErDateTime(DateFormat.getDateTimeInstance().format(new Date()));
        show();
        return true;
    }
}
