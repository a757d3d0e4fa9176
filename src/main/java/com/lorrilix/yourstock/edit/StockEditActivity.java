/*
 * Edits the stock list of one page, which preferences keep as "@@"-separated records. onCreate
 * splits the page into four parallel lists (exchanges, codes, names, checked flags) that
 * EditStockAdapter shows and reorders together. It also fills a map from "exchange;symbol" to each
 * full record. save rebuilds the page in the lists' current order by looking each key up in that
 * map. Search answers reach results through the handler; tapping one appends a record, deleting
 * removes the checked rows, and every path ends in save.
 */
package com.lorrilix.yourstock.edit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrilix.yourstock.R;
import com.lorrilix.yourstock.yoo.edit.EditStockAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.EdgeToEdgeHelper;
import app.config.FinanceConstants;
import app.config.StockPreferences;
import common.AppConstants;
import quotes.SearchThread;
import ui.dialog.ConfirmDialog;
import ui.reorder.ReorderCallback;

/**
 * Edits one page of StockMainActivity (extra "page"): drag to reorder, delete the checked rows,
 * add a stock found by a search. Each change is saved at once and makes the result
 * REQUEST_CODE_SEARCH, on which the main list reloads.
 */
public class StockEditActivity extends AppCompatActivity {
    /**
     * Index i of each list describes the same row, so every add, remove or move must change all of
     * them together.
     */
    private final ArrayList<String> codes = new ArrayList<>(), names = new ArrayList<>(), exchanges = new ArrayList<>();
    /**
     * A value of 1 marks a row for deletion and 0 leaves it; add starts every row at 0.
     */
    private final ArrayList<Integer> checked = new ArrayList<>();
    /** The stored record of each row under "exchange;symbol", so saving keeps ids and prices. */
    private final Map<String, String> records = new HashMap<>();
    private final List<Map<String, String>> results = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), this::onResult);
    private StockPreferences prefs;
    private String page;
    private EditStockAdapter adapter;
    private ItemTouchHelper touchHelper;
    private SimpleAdapter resultAdapter;
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_edit);
        EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.stock_edit_root);
        prefs = new StockPreferences(this);
        // The "page" extra is required; without extras this line throws.
        page = getIntent().getExtras().getString("page");
        for (String record : prefs.getStockData(page).split("@@")) {
            String[] r = record.split(";");
            // Fields 1 to 3 are exchange, symbol and name. Records with fewer than four fields are
            // skipped and are left out the next time save runs.
            if (r.length > 3) add(r[1], r[2], r[3], record);
        }
        // The drag lambda reads touchHelper only when a drag starts, and by then the field has
        // been set below.
        adapter = new EditStockAdapter(codes, names, checked, exchanges, AppConstants.MODE_STOCK,
                holder -> touchHelper.startDrag(holder));
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A drag moves rows within the adapter's lists, so saving here stores the new
                // order at once.
                save();
            }
        });
        RecyclerView recycler = findViewById(R.id.rvEditStocks);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new ReorderCallback(adapter, AppConstants.THEME_LIGHT));
        touchHelper.attachToRecyclerView(recycler);
        resultAdapter = new SimpleAdapter(this, results, android.R.layout.simple_list_item_2,
                new String[]{"title", "t"}, new int[]{android.R.id.text1, android.R.id.text2});
        ListView list = findViewById(R.id.lvSearchResults);
        list.setAdapter(resultAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> addResult(results.get(position)));
        findViewById(R.id.btnSearchStock).setOnClickListener(v -> new SearchThread(handler,
                ((EditText) findViewById(R.id.etSearchStock)).getText().toString().trim()).start());
        findViewById(R.id.btnDeleteStocks).setOnClickListener(v -> confirmDelete());
    }

    private void add(String exchange, String symbol, String name, String record) {
        exchanges.add(exchange);
        codes.add(symbol);
        names.add(name);
        checked.add(0);
        // Keying by "exchange;symbol" lets save find a record after rows move. For example,
        // "id;TPE;2330;name;..." is stored under "TPE;2330".
        records.put(exchange + ";" + symbol, record);
    }

    private void save() {
        StringBuilder data = new StringBuilder();
        // Rows ordered TPE;2330 then TPE;2317 give their two stored records, each followed by
        // "@@".
        for (int i = 0; i < codes.size(); i++)
            data.append(records.get(exchanges.get(i) + ";" + codes.get(i))).append("@@");
        prefs.setStockData(page, data.toString());
        // The main list reloads on this result, so it is set on every save, not only on exit.
        setResult(FinanceConstants.REQUEST_CODE_SEARCH);
    }

    private boolean onResult(Message msg) {
        // Old results are cleared even when the search fails, so an error leaves the result list
        // empty.
        results.clear();
        Bundle b = msg.getData();
        // Code 8 means nothing was found; every other failure code shows the network error.
        if (msg.what != 1)
            toast(getString(msg.what == 8 ? R.string.notfound : R.string.network_error));
        else
            for (int i = 0; i < b.getInt("StockSize"); i++) {
                Map<String, String> row = new HashMap<>();
                for (String key : new String[]{"t", "x", "nq", "id"}) row.put(key, b.getString(i + "_" + key));
                // The first line shows "x: nq" and the second shows t.
                row.put("title", row.get("x") + ": " + row.get("nq"));
                results.add(row);
            }
        resultAdapter.notifyDataSetChanged();
        return true;
    }

    private void addResult(Map<String, String> r) {
        String id = r.get("id"), exchange = r.get("x"), symbol = r.get("nq"), name = r.get("t");
        // Preferences check the id against this page before the size cap is checked.
        if (prefs.containsSymbol(id, page)) {
            toast(symbol + " " + getString(R.string.exist));
        } else if (codes.size() >= FinanceConstants.MAX_STOCKS) {
            toast(getString(R.string.maximum_20_stocks) + " " + FinanceConstants.MAX_STOCKS);
        } else {
            // The new record is id, exchange, symbol and name followed by four "-" placeholders,
            // so it matches the field positions that onCreate reads.
            add(exchange, symbol, name, id + ";" + exchange + ";" + symbol + ";" + name + ";-;-;-;-");
            adapter.notifyDataSetChanged();
            save();
            toast(symbol + " " + getString(R.string.add));
        }
    }

    private void confirmDelete() {
        // With nothing checked, no dialog opens.
        if (!checked.contains(1)) {
            toast(getString(R.string.edit_none_checked));
            return;
        }
        // The count in the message is taken when the dialog is built. The loop walks from the end
        // so removing index i leaves the indexes still to visit unchanged; checked [0,1,1] removes
        // index 2 and then index 1.
        confirmDialog = new ConfirmDialog(this, () -> {
            for (int i = checked.size() - 1; i >= 0; i--) {
                if (checked.get(i) == 1) {
                    codes.remove(i);
                    names.remove(i);
                    checked.remove(i);
                    exchanges.remove(i);
                }
            }
            adapter.notifyDataSetChanged();
            save();
            confirmDialog.dismiss();
        }, getString(R.string.delete_message) + ": " + Collections.frequency(checked, 1), AppConstants.THEME_LIGHT);
        confirmDialog.show();
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
