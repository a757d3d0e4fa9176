/*
 * Loads the first quote of a Yahoo reply on its own thread and posts it through the shared helpers
 * of fetch.HistoryFetchTask, with one attempt and no fallback address. The keys come from
 * AppConstants.quoteKeys, whose groups are flattened into one bundle.
 */
package quote;

import android.os.Bundle;
import android.os.Handler;

import org.json.JSONObject;

import app.config.FinanceConstants;
import common.AppConstants;

/**
 * Fetches one Yahoo quote from AppConstants.quoteHost plus the given path. It sends 1 with
 * "1_" + key holding the formatted value ("" when missing) of every key of AppConstants.quoteKeys,
 * 5 when the request fails, and 8 when the reply can't be parsed or holds no quote.
 */
public class QuoteFetchTask extends Thread {

	private Handler handler;
	private String url;

	public QuoteFetchTask(Handler handler, String url){
		this.handler = handler;
		// The caller passes only the part after the host; the host is prefixed here.
		this.url = AppConstants.quoteHost + url;
	}

	private int parseQuote(String respText, Bundle bundle) {
		try {
			JSONObject quote = new JSONObject(respText).getJSONObject("quoteResponse")
					.getJSONArray("result").getJSONObject(0);
			for (String[] keys : AppConstants.quoteKeys) {
				for (String key : keys) {
					JSONObject value = quote.optJSONObject(key);
					// Unlike the quote list fetcher, this uses a plain value that is not an object
					// nowhere: it gives "".
					bundle.putString("1_" + key, value != null ? value.optString("fmt") : "");
				}
			}
		} catch (Exception e) {
			return 8; /* no quote in the response */
		}
		return 1;
	}

	@Override
	public void run() {
		String respText = fetch.HistoryFetchTask.fetchUrl(url, FinanceConstants.FETCH_TIMEOUT);
		fetch.HistoryFetchTask.post(handler, respText, 5, this::parseQuote);
	}
}
