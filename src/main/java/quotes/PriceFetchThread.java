package quotes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.config.FinanceConstants;

/**
 * Fetches price updates for the given ids and messages the handler. It sends 1 with data on
 * success, 8 when parsing fails, and 5 when the request fails.
 */
public class PriceFetchThread extends Thread {
	
	private final String tag = "GooConnetion";
	private Handler handler;
	private String baseUrl = FinanceConstants.GOOGLE_BASE_URL + "/async/finance_wholepage_price_updates?dcr=0&yv=2&dfsl=1&async=mids:";
	private String urlSuffix = ",currencies:,_fmt:jspb";
	private String requestUrl;
	private int queryType;
	/**
	 * All instances share this value, and throttle reads and writes it without locking.
	 */
	public static long lastRequestTime = 0;

	public PriceFetchThread(Handler handler, String ids){
		this.handler = handler;
		this.requestUrl = baseUrl + ids + urlSuffix;
	}

	private void throttle(){
		try { /* throttle to 2 requests per second */
			// Waits until 500 ms have passed since the last request; a request 120 ms after the
			// previous one sleeps 380 ms. When more than 500 ms have passed, the interval is
			// negative and there is no sleep.
			long interval=500 - (System.currentTimeMillis()-PriceFetchThread.lastRequestTime);
			if(interval >=0 && interval <=500 )
				Thread.sleep(interval); /* sleep a few millis */
			PriceFetchThread.lastRequestTime = System.currentTimeMillis();
		} catch (Exception ignored) {}
	}

	/* Requests the price updates and returns the trimmed response text, or null when the request fails */
	private String fetchUrl() {
		Response response;
		String respText = null;
		try {
			throttle();
			/* Create a request */
			Request request = new Request.Builder().url(requestUrl).build();
			/* Making and Execute a request */
			OkHttpClient client = new OkHttpClient();
			response = client.newCall(request).execute();
			if (response.isSuccessful()) {
				ResponseBody body = response.body();
				if (body != null) {
					respText = body.string().trim();
				}
			}
			response.close();
		} catch (Exception ignored) {}
		return respText;
	}

	/* parses a fetch price response and populates a bundle with the
	   response data*/
	private int parseResponse(String respText, Bundle bundle) {
		try {
			JSONObject jObject = new JSONObject(respText);
			if (!jObject.has("PriceUpdate")) {
				// This returns the same code as success, so the caller sends 1 with a bundle
				// holding only QueryType.
				return 4; // no prices
			}
			JSONArray prices = jObject.getJSONArray("PriceUpdate");
			// Only the first inner array is read.
			prices = prices.getJSONArray(0);

			int columns = FinanceConstants.SPARK_COLUMNS.length;
			int rows = prices.length();
			JSONArray priceArray, priceJson, idArray, dataArray;
			String rowKey, code, title, last, change, changePercent, id, lastTime;
			// StockSize counts every row, including rows skipped for not having 3 entries or for
			// failing to parse. Keys for some indexes can therefore be missing.
			bundle.putInt("StockSize", rows);
			for (int i = 0; i < rows; i++) {
				try{
					priceJson = prices.getJSONArray(i);
					if(priceJson.length()==3) {
						priceArray = priceJson.getJSONArray(0);
						idArray = priceJson.getJSONArray(2);
						dataArray = priceArray.getJSONArray(17);
						// Keys use the row index; for example, row 2 writes "2_id", "2_l" and
						// "2_lt".
						rowKey = String.valueOf(i);
						id = (String) idArray.get(0);
						code = (String) dataArray.get(1);
						title = (String) dataArray.get(2);
						last = (String) dataArray.get(3);
						change = (String) dataArray.get(5);
						changePercent = (String) dataArray.get(6);
						lastTime = ((String) dataArray.get(10)).replace("[", "").replace("]", "");
						bundle.putString(rowKey + "_id", id);
						bundle.putString(rowKey + "_t", title );
						bundle.putString(rowKey + "_l", last);
						bundle.putString(rowKey + "_c", change);
						bundle.putString(rowKey + "_cp", changePercent);
						bundle.putString(rowKey + "_lt", lastTime);
				    }
			    }catch (Exception ignored){}	
	        }
		} catch (Exception ignored) {
			return 8; /* response text is empty or error */
		}
		return 4; /*success*/
	}

	/* Fetches the prices on the worker thread and sends the result to the handler */
	private void fetchPrices() {
		String respText = fetchUrl();  /* get price */
		Message msg = new Message();
		Bundle bundle = new Bundle();
		if (respText != null) {
			bundle.putInt("QueryType", queryType);
			// Every occurrence of ")]}'" is removed, not only a leading one, before the text is
			// parsed.
			int result = parseResponse(respText.replace(")]}'", ""),bundle);
			if(result==3) {
				msg.what = 3;
			}else if(result==8) { /* no data in response */
				msg.what = 8;
			}else { /*success*/
				msg.what = 1;
				msg.setData(bundle);
			}
		} else { /* request failed */
			msg.what = 5;
		}
		/*send data back to main activity*/
		handler.sendMessage(msg);
	}

	@Override
	public void run() {
		fetchPrices();
	}
}
