/*
 * Lets the user edit the list of one page, stocks or memos depending on the stored mode:
 * reordering by drag, checking rows for deletion and adding through the search screen. The page's
 * list is read from AppSettings as "@@"-separated records of "key;code;name;amount;rate" into four
 * parallel lists that the adapter shares by reference, so every change here is shown once the
 * adapter is notified. Prices are not shown but are kept in stockTable by code so that saveItems
 * can write them back after rows move. The list is saved on pause and after each deletion.
 */
package com.lorrilix.yourstock.yoo.edit;

import common.AppConstants;
import common.AppSettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.BannerManager;
import app.config.EdgeToEdgeHelper;
import com.lorrilix.yourstock.yoo.R;
import com.lorrilix.yourstock.yoo.yStockSearchActivity;
import ui.dialog.ConfirmDialog;
import ui.reorder.ReorderCallback;

import java.util.ArrayList;

/**
 * Receives the confirm callback from ConfirmDialog as well as the clicks of both buttons.
 */
public class yStockEditActivity extends AppCompatActivity implements View.OnClickListener, ConfirmDialog.ConfirmListener {

    /**
     * One-based page number passed in the "page" extra; it is the storage key for the list and is
     * also handed on to the search screen.
     */
    private String pageNumber;
    private AppSettings stockDatabase;
    private int mode;
    private Button addButton;
    private Button deleteButton;
    /**
     * codes, names, checked and keys are parallel: index i of each belongs to the same row, so
     * every add, remove or move must touch all four together.
     */
    private ArrayList codes;            //종목코드 or memo text
    private ArrayList names;            //종목명 or memo text

    private ArrayList checked;
    private ArrayList keys;
    private ConfirmDialog confirmDialog;
    private ItemTouchHelper itemTouchHelper;
    private EditStockAdapter adapter;
    /**
     * One row per slot of [code, price amount, price rate], filled by loadItems and read by
     * findStockIndex; unused slots hold "".
     */
    private String[][] stockTable = new String[AppConstants.MAX_ITEMS][3];
    private BannerManager adHelper;
    private boolean adsEnabled = AppConstants.ADS_ENABLED;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        stockDatabase = new AppSettings(this); //get database
        // Database
        mode = stockDatabase.getMode(); //yStock load ? Memo load ?
        if (mode == AppConstants.MODE_STOCK) {
            setContentView(R.layout.ystockedit);
        } else {
            setContentView(R.layout.ystockedit_memo);
        }
        EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.editview);
        pageNumber = getIntent().getExtras().getString("page");
        // Head title
        TextView headtitle = findViewById(R.id.editstockname);
        // The page number is one-based while getPageName takes a zero-based index, so page "1"
        // reads name 0.
        int position = Integer.parseInt(pageNumber) - 1;
        String pageName = stockDatabase.getPageName(position);
        String fullTitle = getString(R.string.edit_current_stock) + "(" + pageName + ")";
        headtitle.setText(fullTitle);
        //Code, Name
        codes = new ArrayList();
        names = new ArrayList();
        checked = new ArrayList();
        keys = new ArrayList();
        // 각 버튼 객체 생성
        addButton = findViewById(R.id.addstock); //add
        addButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.deletestock); //delete
        deleteButton.setOnClickListener(this);
        // The adapter and touch helper must exist before loadItems, which only notifies an adapter
        // that is already set.
        setupRecyclerView();
        loadItems();
        updateCountLabel();
        if (adsEnabled) {
            adHelper = new BannerManager(this);
            adHelper.showBanner();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsEnabled && adHelper != null) {
            adHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        if (adsEnabled && adHelper != null) {
            adHelper.onPause();
        }
        super.onPause();
        // Saving on every pause keeps drag reorders, which change only the in-memory lists, even
        // when the user leaves without deleting.
        saveItems();

    }

    @Override
    public void onDestroy() {
        if (adsEnabled && adHelper != null) {
            adHelper.onDestroy();
        }
        super.onDestroy();
        codes.clear();
        names.clear();
        checked.clear();
        keys.clear();
    }

    @Override
    public void onBackPressed() {
        // Set before super so the result is in place when the activity finishes.
        setResult(AppConstants.RESULT_BACK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.addstock) {
            // At MAX_ITEMS rows the search screen is not opened and a toast shows the limit
            // instead.
            if (codes.size() >= AppConstants.MAX_ITEMS) {
                Toast.makeText(getApplicationContext(), getString(R.string.maximum_20_stocks) + " " + AppConstants.MAX_ITEMS, Toast.LENGTH_SHORT).show();
            } else {
                openSearch();
            }
        } else if (id == R.id.deletestock) {
            if (!hasCheckedItems()) {
                Toast.makeText(getApplicationContext(), "Please check the deleted stock items", Toast.LENGTH_SHORT).show();
            } else {
                showDeleteConfirm();
            }
        }
    }

    // ---- Add Stock -----
    private void openSearch() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("page", pageNumber);
        intent.putExtras(bundle);
        intent.setClass(this, yStockSearchActivity.class);
        resultLauncher.launch(intent);
    }

    /**
     * Registered in a field initializer so registration happens before the activity is started, as
     * the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onSearchResult(result));

    // --- Add Stock Result ---
    private void onSearchResult(ActivityResult result) {
        // Only RESULT_UPDATED reloads; any other result leaves the current lists, including
        // unsaved order, as they are.
        if (result.getResultCode() == AppConstants.RESULT_UPDATED) {
            loadItems();
            updateCountLabel();
        }
    }

    // ==== images Drag / Drop ====
    private void startDrag(EditStockAdapter.EditViewHolder holder) {
        if (itemTouchHelper != null) {
            itemTouchHelper.startDrag(holder);
        }
    }

    //  load from stockDatabase ----
    private void loadItems() {
        // Clears and refills the lists in place instead of replacing them, because the adapter
        // holds these same list objects.
        int count = stockDatabase.getStockCount(pageNumber);
        codes.clear();
        names.clear();
        checked.clear();
        keys.clear();

        // 텍스트데이터 초기화
        for (int i = 0; i < AppConstants.MAX_ITEMS; i++) {
            stockTable[i][0] = "";
            stockTable[i][1] = "";
            stockTable[i][2] = "";
        }

        if (count > 0) {
            //split data by '@@'
            String stocklists = stockDatabase.getStockList(pageNumber);
            String[] tempstocklist = stocklists.split("@@");

            //set ArrayList
            int i = 0;
            for (String stockitem : tempstocklist) {
                if (i >= AppConstants.MAX_ITEMS) {
                    break;
                }
                // key;code or text;name or text;price amount;price rate

                String[] onestock = stockitem.split(";");
                // Each record must have at least five ";"-separated fields, since index 4 is read.
                String memoKey = onestock[0];
                //종목코드 or 메모텍스트
                String stockCodeOrText = onestock[1];
                //종목명 or 메모텍스트
                String stockNameOrText = onestock[2];
                // 종목가격
                String priceAmount = onestock[3];
                String priceRate = onestock[4];

                codes.add(stockCodeOrText);
                names.add(stockNameOrText);
                checked.add(0);
                keys.add(memoKey);
                // Row i of stockTable matches row i of the lists at load time; later moves change
                // the lists but not the table.
                stockTable[i][0] = stockCodeOrText;
                stockTable[i][1] = priceAmount;
                stockTable[i][2] = priceRate;

                i++;
            }

        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // @@ Save data WORK!!! @@

    private void saveItems() {

        String putText = "";

        // Rebuilds the whole stored string from the lists in their current order, e.g. two rows
        // give "k1;c1;n1;a1;r1@@k2;c2;n2;a2;r2@@".
        for (int i = 0; i < codes.size(); i++) {
            String code = ((String) codes.get(i)).trim();
            String name = ((String) names.get(i)).trim();
            String key = (String) keys.get(i);

            // Prices are found by code rather than by position, so a row keeps its price after
            // being dragged elsewhere; with no match the sentinel 1000 leaves both prices as "-".
            int row = findStockIndex(code);

            //get price-amount and price-rate from
            //this activity's stock table
            String priceAmount = "-";
            String priceRate = "-";

            if (row != 1000) {
                priceAmount = stockTable[row][1];
                priceRate = stockTable[row][2];
            }

            String mergeString =
                    key + ";" +
                            code + ";" +
                            name + ";" +
                            priceAmount + ";" +
                            priceRate + "@@";
            putText = putText + mergeString;

        }

        //write stocklist to database
        stockDatabase.putStockList(pageNumber, putText);

    }

    //--- RecyclerView Setup ---- Important !!! ---
    private void setupRecyclerView() {

        // --- Load current ListItems ---
        int count = stockDatabase.getStockCount(pageNumber);

        // Reads only key, code and name; prices are filled in by the loadItems call that follows.
        if (count > 0) {
            String stocklists = stockDatabase.getStockList(pageNumber);

            //split data by '@@'
            String[] tempstocklist = stocklists.split("@@");

            //set ArrayList
            int i = 0;
            for (String stockitem : tempstocklist) {

                if (i >= AppConstants.MAX_ITEMS) {
                    break;
                }

                // key;code or text;name or text
                String[] onestock = stockitem.split(";");
                String memoKey = onestock[0];        // Memo  Key
                String stockCodeOrText = onestock[1]; // 종목코드 or 메모데이터
                String stockNameOrText = onestock[2]; //종목명 or 메모데이터

                codes.add(stockCodeOrText);
                names.add(stockNameOrText);
                checked.add(0);
                keys.add(memoKey);
                i++;

            }

        }

        // The drag handle's touch in the adapter calls back here, which starts the drag through
        // itemTouchHelper.
        adapter = new EditStockAdapter(codes, names, checked, keys, mode,
                holder -> startDrag(holder));

        RecyclerView recyclerView = findViewById(R.id.ystockeditView);
        recyclerView.setAdapter(adapter);

        // --- 드래그로 이동 핸들러 붙히기 ---
        ReorderCallback itemTouchHelperCallback = new ReorderCallback(adapter, mode);
        itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    // ==== STOCK Table Search ====
    private int findStockIndex(String code) {

        // Returns the first slot whose code matches, so if two rows share a code both get that
        // slot's prices; empty slots never match, even for an empty code.
        for (int j = 0; j < AppConstants.MAX_ITEMS; j++) {
            if (code.equals(stockTable[j][0]) && !stockTable[j][0].equals("")) {
                return j;
            }
        }
        return 1000;
    }

    private int countChecked() {
        int count = 0;
        int size = checked.size();

        for (int i = 0; i < size; i++) {
            if (((Integer) checked.get(i)).intValue() == 1) {
                count++;
            }

        }
        return count;
    }

    public boolean hasCheckedItems() {

        int size = checked.size();

        for (int i = 0; i < size; i++) {
            if (((Integer) checked.get(i)).intValue() == 1) {
                return true;
            }
        }
        return false;
    }

    //Delete Confirm
    public void showDeleteConfirm() {
        // Prevents a second dialog from being stacked while one is showing.
        if (confirmDialog != null && confirmDialog.isShowing()) return;

        int checkCount = countChecked();
        String countText;
        // Chooses the plural word only above one, e.g. 1 gives "item" and 3 gives "items"; zero
        // does not reach here from onClick because hasCheckedItems is checked first.
        if (checkCount > 1) {
            countText = getString(R.string.items);
        } else {
            countText = getString(R.string.item);
        }

        String message = getString(R.string.delete_message) + ": " + checkCount + " " + countText;

        confirmDialog = new ConfirmDialog(this, this, message, mode);
        confirmDialog.show();
    }

    @Override
    public void onConfirm() {
        // deleteChecked saves before updateCountLabel runs, and the label reads the count from
        // stockDatabase, so it shows the count after deletion.
        deleteChecked();
        updateCountLabel();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = null;
    }

    private void deleteChecked() {

        int size = checked.size();

        // After a removal, i is stepped back so the row that slid into slot i is checked next;
        // e.g. checked [1,1,0] removes index 0, then the new index 0, leaving [0].
        for (int i = 0; i < size; i++) {
            if (((Integer) checked.get(i)).intValue() == 1) {
                codes.remove(i);
                names.remove(i);
                checked.remove(i);
                keys.remove(i);
                i--;
                size = checked.size();
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        saveItems();
    }

    private void updateCountLabel() {
        if (stockDatabase != null) {
            // Shows stored rows against the limit, e.g. "7/" followed by MAX_ITEMS; it reflects
            // only what has been saved, not unsaved reorders.
            int count = stockDatabase.getStockCount(pageNumber);
            TextView stocknumber = findViewById(R.id.stockno);
            String countText = count + "/" + AppConstants.MAX_ITEMS;
            stocknumber.setText(countText);
        }
    }

}
