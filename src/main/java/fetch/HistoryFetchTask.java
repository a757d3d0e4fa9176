/*
 * Holds the fetch-and-post path that every Yahoo fetcher here shares: fetchUrl turns a request
 * into response text or null. post then turns that text into one handler message through a parse
 * function, which fills the bundle and picks the message code. This class's own thread retries the
 * quote URL, falls back once, and posts through parseQuotes. Results reach the caller only as that
 * handler message, so callers start the thread and read the bundle in the handler.
 */
package fetch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.config.FinanceConstants;

/**
 * Fetches Yahoo quotes for the symbols at the end of url, trying url up to tries times and then
 * fallbackUrl. It sends 1 with "StockSize" and, for row i, i_t (symbol), i_l, i_c, i_cp and i_lt
 * ("" when missing); 5 when both URLs fail, 8 when the reply can't be parsed.
 */
public class HistoryFetchTask extends Thread {

	private Handler handler;
	private String url;
	private String fallbackUrl;
	private int timeoutSeconds;
	private int tries;

	public HistoryFetchTask(Handler handler, String url, int timeoutSeconds, int tries, String fallbackUrl){
		this.handler = handler;
		this.url = url;
		this.timeoutSeconds = timeoutSeconds;
		this.tries = tries;
		this.fallbackUrl = fallbackUrl;
	}

	/**
	 * Requests the address and returns the response text, or null when the request fails. The
	 * other Yahoo fetchers share it.
	 */
	public static String fetchUrl(String address, int timeoutSeconds) {
		try {
			Request request = new Request.Builder().url(address)
					.header("User-Agent", FinanceConstants.USER_AGENT).build();
			// A new client is built on every call so that the caller's timeout covers both
			// connecting and reading.
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
					.readTimeout(timeoutSeconds, TimeUnit.SECONDS).build();
			// try-with-resources closes the response on every path; a non-2xx reply or a missing
			// body falls through to null.
			try (Response response = client.newCall(request).execute()) {
				ResponseBody body = response.body();
				if (response.isSuccessful() && body != null)
					return body.string();
			}
		} catch (Exception ignored) {}
		// Any exception, such as a timeout, a malformed address or an unreadable body, also ends
		// here, so callers only ever see text or null.
		return null;
	}

	/** Posts what parse makes of the response text and its bundle, or failCode when there is none. */
	public static void post(Handler handler, String respText, int failCode, BiFunction<String, Bundle, Integer> parse) {
		// The bundle is attached even on failure, when it stays empty, so a handler can always
		// read it.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// parse runs on this thread before sending, so the bundle is complete when the handler
		// gets it; for example, null text with failCode 5 gives what 5 and no keys.
		msg.what = respText == null ? failCode : parse.apply(respText, bundle);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/* The "fmt" text of a formatted value, the plain value otherwise, or "" */
	private static String text(JSONObject quote, String key) {
		// A value that is an object yields its "fmt" field; a missing key gives "" through
		// optString.
		JSONObject value = quote.optJSONObject(key);
		return value != null ? value.optString("fmt") : quote.optString(key);
	}

	/* The formatted value with a "+" before a rise and the suffix, or "" */
	private static String signed(JSONObject quote, String key, String suffix) {
		// For example, a change of "1.20" becomes "+1.20", a percent of "0.64" becomes "+0.64%",
		// and "-0.64%" stays as it is; an empty suffix always matches endsWith, so nothing is
		// added.
		String s = text(quote, key);
		if (s.length() == 0)
			return s;
		if (!s.startsWith("-") && !s.startsWith("+"))
			s = "+" + s;
		return s.endsWith(suffix) ? s : s + suffix;
	}

	private int parseQuotes(String respText, Bundle bundle) {
		try {
			JSONArray result = new JSONObject(respText).getJSONObject("quoteResponse").getJSONArray("result");
			// StockSize is set before the loop, so if parsing fails partway the bundle holds it
			// with fewer rows and the message carries 8.
			bundle.putInt("StockSize", result.length());
			for (int i = 0; i < result.length(); i++) {
				JSONObject quote = result.getJSONObject(i);
				// getString makes a quote without a symbol fail the whole reply with 8, while the
				// other fields fall back to "".
				bundle.putString(i + "_t", quote.getString("symbol"));
				bundle.putString(i + "_l", text(quote, "regularMarketPrice"));
				bundle.putString(i + "_c", signed(quote, "regularMarketChange", ""));
				bundle.putString(i + "_cp", signed(quote, "regularMarketChangePercent", "%"));
				bundle.putString(i + "_lt", text(quote, "regularMarketTime"));
			}
		} catch (Exception e) {
			return 8; /* response text is empty or error */
		}
		return 1;
	}

	@Override
	public void run() {
		String respText = null;
		// Makes up to tries attempts at url and stops at the first text; a tries of 0 or less goes
		// straight to fallbackUrl.
		for (int i = 0; i < tries && respText == null; i++)
			respText = fetchUrl(url, timeoutSeconds);
		if (respText == null)
			respText = fetchUrl(fallbackUrl, timeoutSeconds);
		post(handler, respText, 5, this::parseQuotes);
	}
}
