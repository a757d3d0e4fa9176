/*
 * Lets the user search stocks by keyword and add one to a saved page of stocks. onCreate reads the
 * page number from the intent, picks a layout by theme, restores the exclude checkbox and binds
 * the result list to an adapter over the shared items list. A search click encodes the keywords,
 * formats a search URL and starts a SearchThread that is given the main-thread handler. That
 * handler turns message 1 into result rows and messages 5 and 8 into error toasts. A tapped row is
 * saved in front of the page's stored stock string, and the activity finishes with
 * RESULT_STOCK_SELECTED.
 */
package com.lorrilix.yourstock.yoo;

import search.SearchThread;
import common.AppConstants;
import common.AppSettings;
import common.StockFormatter;
import adapters.StockListAdapter;
import ui.dialog.LoadingDialog;
import app.config.EdgeToEdgeHelper;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class yStockSearchActivity extends AppCompatActivity implements View.OnClickListener {
	private EditText searchBox;
	private Button searchButton;
	private ListView resultList;
	private List items;
	/**
	 * Four parallel lists indexed by result position, holding the raw values that the rows show
	 * only in formatted form.
	 */
	private ArrayList stockNumbers, stockNames, stockTypes, stockExchanges;
	private String page;
	private StockListAdapter adapter;
	private AppSettings settings;
	private LoadingDialog progressDialog;
	private SearchHandler searchHandler;
	/**
	 * Set by showProgress and cleared by dismissProgress; onClick ignores clicks while it is true,
	 * so only one search runs at a time.
	 */
	private boolean searching = false;
	private int theme;

	public class SearchHandler extends Handler {

		public SearchHandler() {
			// Bound to the main looper, so handleMessage runs on the UI thread even when a message
			// comes from the search thread, which lets it update views and the adapter.
			super(Looper.getMainLooper());
		}

		// 1 delivers the results, 5 and 8 report a failed search
		@Override
		public void handleMessage(Message msg) {
			Bundle data;
			switch (msg.what) {
			case 1:
				data = msg.getData();
				showResults(data);
				break;
			case 5:
				showSearchError(5);
				break;
			case 8:
				showSearchError(8);
				break;
			}
		}
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		searching = false;
	}

	/**
	 * All results arrive in one flat bundle. StockSize is the count, and field f of result i is
	 * stored under "i_" plus f's name from STOCK_FIELDS; for example, result 0's number sits under
	 * "0_" plus the number field name. Every list is cleared first, so a new search replaces the
	 * old rows.
	 */
	private void showResults(Bundle data) {
	    int size = data.getInt("StockSize");
		stockNumbers.clear();
		stockNames.clear();
		stockTypes.clear();
		stockExchanges.clear();
		// items is cleared and refilled rather than replaced because the adapter holds this same
		// list object, and notifyDataSetChanged redraws from it.
		items.clear();
		String number, name, type, exchange, html;
		for (int i = 0; i < size; i++) {
			HashMap map = new HashMap();
			String prefix = i + "_";
			number = data.getString(prefix + AppConstants.STOCK_FIELDS[AppConstants.NUMBER_INDEX][0]);
			html = data.getString(prefix + AppConstants.STOCK_FIELDS[AppConstants.NAME_INDEX][0]);
			// The name arrives as HTML and is reduced to plain text; a missing name becomes an
			// empty string.
			name = html != null ? Html.fromHtml(html).toString() : "";
			type = data.getString(prefix + AppConstants.STOCK_FIELDS[AppConstants.TYPE_INDEX][0]);
			exchange = data.getString(prefix + AppConstants.STOCK_FIELDS[AppConstants.EXCHANGE_INDEX][0]);
			stockNumbers.add(number);
			stockNames.add(name);
			stockTypes.add(type);
			stockExchanges.add(exchange);
			map.put("stock_number", StockFormatter.format(number, type));
			map.put("stock_name", name);
			map.put("stock_type", type);
			map.put("stock_exch_disp", exchange);
			items.add(map);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		dismissProgress();
		// An empty result still clears the list and shows the not-found toast.
		if (size == 0) {
			Toast
					.makeText(
							getApplicationContext(),
							loadString(R.string.notfound),
							Toast.LENGTH_SHORT).show();
		}
	}

	private void showProgress(String message) {
		searching = true;
		// A dialog that is still showing is closed first, so the old one does not stay behind the
		// new one.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = new LoadingDialog(this);
		progressDialog.show();

	}

	private void saveSelection(int position) {
		String stockString = settings.getSavedStock(page);
		String stockNumber = (String) stockNumbers.get(position);
		String stockName = (String) stockNames.get(position);
		String stockType = (String) stockTypes.get(position);
		// Entries are fields joined by ";" with "@@" after each entry, and the new one goes in
		// front. For example, type X, number 123 and name Foo give "X;123;Foo;-;-@@" followed by
		// the old string.
		String addStockString = stockType  + ";" + stockNumber + ";" + stockName + ";-;-@@"
				+ stockString;
		settings.saveStocks(page, addStockString);
	}

	private void finishWithResult() {
		setResult(AppConstants.RESULT_STOCK_SELECTED);
		finish();
	}

	public void selectStock(int position) {
		int size = stockNumbers.size();
		// Positions outside the current result lists are ignored.
		if (position >= 0 && position < size) {
			String originalSymbol = (String) stockNumbers.get(position);
			String stockType = (String) stockTypes.get(position);
			String stockNumber = StockFormatter.format(originalSymbol,
					stockType);
			// check if the stocks has been added already
			if (settings.containsStock(originalSymbol,page)) {
				// The duplicate check uses the raw symbol, while the toast shows the formatted
				// one.
				Toast.makeText(this, stockNumber + " " + loadString(R.string.exist),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// add to default array
			saveSelection(position);
			Toast.makeText(this,
					stockNumber + " " + loadString(R.string.add),
					Toast.LENGTH_SHORT).show();
			// RESULT_STOCK_SELECTED tells the caller a stock was added, unlike the RESULT_OK sent
			// on back.
			finishWithResult();
		}
	}

	public String loadString(int id) {
		return this.getString(id);
	}

	/**
	 * Code 5 shows the network-unavailable toast and 8 the network-error toast. Any other code
	 * only clears the results. dismissProgress runs first, so the searching flag is reset either
	 * way.
	 */
	public void showSearchError(int errorType) {
		dismissProgress();
		stockNumbers.clear();
		stockNames.clear();
		stockTypes.clear();
		stockExchanges.clear();
		items.clear();
		if (errorType == 5) {
			Toast.makeText(getApplicationContext(),
					loadString(R.string.network_unavailable_error),
					Toast.LENGTH_SHORT).show();
		} else if (errorType == 8) {
			Toast
					.makeText(getApplicationContext(),
							loadString(R.string.network_error),
							Toast.LENGTH_SHORT).show();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void bindSearchBox() {
		searchBox = findViewById(R.id.search_box);

	}

	/**
	 * Must run after onCreate has created the four lists it clears. The adapter maps the four row
	 * keys to the four row views in the same order.
	 */
	private void setupAdapter() {
		items = new ArrayList();
		stockNumbers.clear();
		stockNames.clear();
		stockTypes.clear();
		stockExchanges.clear();
		adapter = new StockListAdapter(this, items,R.layout.list_row_search_result,
				new String[] { "stock_number", "stock_name","stock_type","stock_exch_disp" }, new int[] {
						R.id.stock_number, R.id.stock_name, R.id.stock_type, R.id.stock_exch_disp },theme);
		resultList.setAdapter(adapter);
	}

	private void setupItemClick() {
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
				long id) {
				selectStock(position);
			}
			
		});
	}

	@Override
	public void onBackPressed(){
		setResult(RESULT_OK);
	    super.onBackPressed();
	}
	  
	@Override
	public void onClick(View v) {
		if (searching) {
			return;
		}
		if (v.getId() == R.id.search_button) {
			String keywords = searchBox.getText().toString().trim();
			if (keywords.length() <= 0) {
				Toast
						.makeText(
								getApplicationContext(),
								loadString(R.string.nothing_to_do_error),
								Toast.LENGTH_SHORT).show();
				return;
			}
			showProgress(loadString(R.string.progress_dialog_message)); // show progress
			// Every reserved character is escaped; a space becomes %20.
			String query = Uri.encode(keywords);
			boolean excludeUsa = false;
			if (AppConstants.SHOW_SEARCH_OPTIONS) {
				CheckBox cb = findViewById(R.id.ck_search_disregard_usa);
				excludeUsa = cb.isChecked();
			}
			// Math.random() is in [0, 1), so the expression lies in [1, 3) and the cast gives 1 or
			// 2; for example, 0.73 gives 2.46 and host 2.
			int hostNumber = (int) (Math.random() * 2 + 1); // random 1-2
			String url = String
					.format(AppConstants.SEARCH_URL_FORMAT, hostNumber, query);
			// The thread gets the handler, the formatted URL and the exclusion flag. handleMessage
			// reads the message codes that come back.
			SearchThread searchThread = new SearchThread(searchHandler, url, excludeUsa);
			searchThread.start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new AppSettings(this); // retrieve settings
		theme = settings.getTheme();
		if (theme == AppConstants.THEME_LIGHT) {
			setContentView(R.layout.stock_search_layout_blue);
		} else {
			setContentView(R.layout.stock_search_layout);
		}
		EdgeToEdgeHelper.applyEdgeToEdge(this, R.id.root_view);

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry a "page" string that parses as a number; page "1" maps
		// to page-name index 0.
		page = extras.getString("page");
		settings = new AppSettings(this); // retrieve settings
		TextView titleText = findViewById(R.id.titleText);
		int pos = Integer.parseInt(page) - 1;
		String title = settings.getPageName(pos);
		titleText.setText(getString(R.string.searchtitle) + "(" + title + ")");
		CheckBox cb = findViewById(R.id.ck_search_disregard_usa);
		// The checkbox state is restored even when the option row below is hidden.
		cb.setChecked(settings.isChecked());
		LinearLayout optionLayout = findViewById(R.id.option_layout);
		if (AppConstants.SHOW_SEARCH_OPTIONS) {
			optionLayout.setVisibility(View.VISIBLE);
		} else {
			optionLayout.setVisibility(View.GONE);
		}
		resultList = findViewById(R.id.result_list);
		stockNumbers = new ArrayList();
		stockNames = new ArrayList();
		stockTypes = new ArrayList();
		stockExchanges = new ArrayList();
		searchHandler = new SearchHandler();
		searchButton = findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);
		bindSearchBox();
		setupAdapter();
		setupItemClick();
		// Each tap stores the new checkbox state so the next launch restores it.
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				settings.setChecked(cb.isChecked()); // set remember checked
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
        //clear data
		dismissProgress();
        if(null!=items) items.clear();
        if(null!=stockNumbers) stockNumbers.clear();
        if(null!=stockNames) stockNames.clear();
        if(null!=stockTypes) stockTypes.clear();
        if(null!=stockExchanges) stockExchanges.clear();
	}
}
