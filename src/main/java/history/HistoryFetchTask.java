/*
 * Loads one price history on its own thread. The constructor appends the same range and interval
 * query to both addresses, and run tries the first address and then the fallback, once each. The
 * bars go out through the post helper of fetch.HistoryFetchTask. Bars with gaps are skipped and
 * the kept ones are renumbered from 0, so their keys stay contiguous up to size.
 */
package history;

import android.os.Bundle;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.FinanceConstants;

/**
 * Fetches a Yahoo price history (url, then fallbackUrl, each with the range and interval). It
 * sends 101 with "size" and, for bar i, "ts_i" (seconds), "h_i", "l_i" and "c_i", leaving
 * out bars with a missing value; 102 on any failure.
 */
public class HistoryFetchTask extends Thread {

	private Handler handler;
	private String url;
	private String fallbackUrl;

	public HistoryFetchTask(Handler handler, String url, String range, String interval, String fallbackUrl){
		this.handler = handler;
		// For example, range "1d" with interval "5m" gives "?range=1d&interval=5m"; it begins with
		// "?", so both bases are taken to have no query yet.
		String query = "?range=" + range + "&interval=" + interval;
		this.url = url + query;
		this.fallbackUrl = fallbackUrl + query;
	}

	private int parseHistory(String respText, Bundle bundle) {
		try {
			JSONObject result = new JSONObject(respText).getJSONObject("chart")
					.getJSONArray("result").getJSONObject(0);
			JSONArray ts = result.getJSONArray("timestamp");
			JSONObject quote = result.getJSONObject("indicators").getJSONArray("quote").getJSONObject(0);
			JSONArray high = quote.getJSONArray("high");
			JSONArray low = quote.getJSONArray("low");
			JSONArray close = quote.getJSONArray("close");
			int size = 0;
			for (int i = 0; i < ts.length(); i++) {
				// A null in any of the three arrays drops the whole bar; with nulls at input 2,
				// input 3 becomes bar 2.
				if (high.isNull(i) || low.isNull(i) || close.isNull(i))
					continue;
				// Keys use size rather than i, so they run from 0 to size-1 with no holes.
				bundle.putLong("ts_" + size, ts.getLong(i));
				bundle.putFloat("h_" + size, (float) high.getDouble(i));
				bundle.putFloat("l_" + size, (float) low.getDouble(i));
				bundle.putFloat("c_" + size, (float) close.getDouble(i));
				size++;
			}
			// size can be 0 when every bar has a gap, and the code is still 101.
			bundle.putInt("size", size);
		} catch (Exception e) {
			return 102; /* no history in the response */
		}
		return 101;
	}

	@Override
	public void run() {
		String respText = fetch.HistoryFetchTask.fetchUrl(url, FinanceConstants.FETCH_TIMEOUT);
		if (respText == null)
			respText = fetch.HistoryFetchTask.fetchUrl(fallbackUrl, FinanceConstants.FETCH_TIMEOUT);
		fetch.HistoryFetchTask.post(handler, respText, 102, this::parseHistory);
	}
}
