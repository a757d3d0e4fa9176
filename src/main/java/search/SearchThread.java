/*
 * Runs one symbol search on its own thread through the shared fetch and post of
 * fetch.HistoryFetchTask, with no retries. Each result's Yahoo exchange code is turned into the
 * app's exchange type, which both decides the US filter and is stored for the caller. Kept rows
 * are renumbered from 0, so their indices stay contiguous up to StockSize.
 */
package search;

import android.os.Bundle;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.ExchangeMap;
import app.config.FinanceConstants;

/**
 * Fetches Yahoo symbol search results and messages the handler. It sends 1 with "StockSize" and,
 * for row i, i_t (symbol), i_x (exchange type), i_nq (name) and i_exchDisp; with excludeUsa, rows
 * of US exchanges are left out. It sends 5 when the request fails and 8 for an unparsable reply.
 */
public class SearchThread extends Thread {

	private Handler handler;
	private String url;
	private boolean excludeUsa;

	public SearchThread(Handler handler, String url, boolean excludeUsa){
		this.handler = handler;
		this.url = url;
		this.excludeUsa = excludeUsa;
	}

	/* The app's exchange type for a Yahoo exchange code, or the exchange's display name */
	private static String exchangeType(String code, String exchDisp) {
		// The tables are tried in order and the first match wins, so an alias row overrides the
		// code map, which in turn overrides the suffix table.
		for (String[] row : FinanceConstants.NASDAQ_ALIASES)
			if (row[0].equals(code))
				return row[1];
		for (String[] row : FinanceConstants.EXCHANGE_CODE_MAP)
			if (row[0].equals(code))
				return row[1];
		// Here the code is matched against the second column, and rows typed "XXX" are passed
		// over.
		for (String[] row : ExchangeMap.EXCHANGE_SUFFIXES)
			if (row[1].equals(code) && !row[0].equals("XXX"))
				return row[0];
		return exchDisp;
	}

	private static boolean isUsa(String type) {
		for (String item : FinanceConstants.US_EXCHANGES)
			if (item.equals(type))
				return true;
		return false;
	}

	private int parseResults(String respText, Bundle bundle) {
		try {
			JSONArray quotes = new JSONObject(respText).getJSONArray("quotes");
			int pos = 0;
			for (int i = 0; i < quotes.length(); i++) {
				JSONObject quote = quotes.getJSONObject(i);
				// exchDisp falls back to the raw exchange code; when both are absent, optString
				// gives "".
				String exchDisp = quote.optString("exchDisp", quote.optString("exchange"));
				String type = exchangeType(quote.optString("exchange"), exchDisp);
				// The check uses the mapped type, so a display name used as the fallback counts as
				// US only if it equals a listed exchange.
				if (excludeUsa && isUsa(type))
					continue;
				// A result without a symbol throws and fails the whole search with 8.
				bundle.putString(pos + "_t", quote.getString("symbol"));
				bundle.putString(pos + "_x", type);
				// longname is preferred, then shortname, and "" when neither is present.
				bundle.putString(pos + "_nq", quote.optString("longname", quote.optString("shortname")));
				bundle.putString(pos + "_exchDisp", exchDisp);
				pos++;
			}
			bundle.putInt("StockSize", pos);
		} catch (Exception e) {
			return 8; /* invalid results */
		}
		return 1;
	}

	@Override
	public void run() {
		String respText = fetch.HistoryFetchTask.fetchUrl(url, FinanceConstants.FETCH_TIMEOUT);
		fetch.HistoryFetchTask.post(handler, respText, 5, this::parseResults);
	}
}
