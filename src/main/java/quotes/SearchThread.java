/*
 * Looks up stock suggestions for a query on a worker thread. Requests are spaced through this
 * class's own static timestamp. search fetches the JSON, and parseSuggestions keeps the entries on
 * tracked exchanges. Those entries are stored in a Bundle under keys numbered from 0, with
 * StockSize giving the count. The handler receives what 1 on success, 8 for an empty or unreadable
 * response, or 5 if the fetch threw.
 */
package quotes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.config.FinanceConstants;

public class SearchThread extends Thread {

    private final String tag = "GooSearch";
    private Handler handler;
    /**
     * The encoded query is appended last, so it becomes the value of q.
     */
    private String baseUrl = FinanceConstants.GOOGLE_BASE_URL + "/complete/search?client=finance-immersive&hl=en&gs_rn=64&gs_ri=finance-immersive&pq=finance&cp=8&gs_id=4&xhr=t&q=";
    private String queryUrl;
    public static long lastRequestTime = 0;

    public SearchThread(Handler handler, String query){
        this.handler = handler;
        try {
            // This encodes the query for use in a URL, so "S&P 500" becomes "S%26P+500"; if
            // encoding fails, the raw query is used.
            query = URLEncoder.encode(query, "UTF-8");
        }catch(Exception ignored){}
        this.queryUrl = baseUrl+query;
    }

    private void throttle(){
        try { /* throttle to 2 requests per second */
            // The wait is 500 ms minus the time since the last search, and SearchThread requests
            // are spaced apart from the other fetch threads.
            long interval=500 - (System.currentTimeMillis()-SearchThread.lastRequestTime);
            if(interval >=0 && interval <=500 )
                Thread.sleep(interval); /* sleep a few millis */
            SearchThread.lastRequestTime = System.currentTimeMillis();
        } catch (Exception ignored) {}
    }

    /* Requests the suggestions and returns the trimmed response text, or "" when the response has no body */
    private String fetchUrl() throws Exception {
        // A non-success status returns "", which the JSONArray constructor in parseSuggestions
        // rejects, giving 8; network exceptions propagate to search instead.
        Response response;
        String respText= "";
        throttle();
        /* Create a request */
        Request request = new Request.Builder().url(queryUrl).build();
        /* Making and Execute a request */
        OkHttpClient client = new OkHttpClient();
        response = client.newCall(request).execute();
        /* Checking response */
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                respText = body.string().trim();
            }
        }
        response.close();
        return respText;
    }

    public int parseSuggestions(String respText, Bundle bundle) {
        try {
            JSONArray jArray = new JSONArray(respText);
            // An empty array "[]" gives 8 with a StockSize of 0.
            if (jArray.length()==0) {
                bundle.putInt("StockSize", 0);
                return 8; /* no suggestions */
            }

            JSONArray suggestions, entry;
            // A response with fewer than two elements throws here and is reported as 8.
            suggestions = (JSONArray) jArray.get(1);

            JSONObject jObject = null;
            String exchDisp, exchange, exchCode, symbol, id, fullCompanyName;
            int rowSize = suggestions.length();
            int itemCount = 0, pos = 0;
            // pos and itemCount rise together, so the keys stay dense: if entries 0 and 2 are
            // tracked and entry 1 is not, they are stored as 0_ and 1_ with StockSize 2.
            for (int i = 0; i < rowSize; i++) {
                entry = (JSONArray) suggestions.get(i);
                if (entry.length() == 4) {
                    jObject = (JSONObject) entry.get(3);
                    // The m key and at least seven keys are required; if x, t or c is missing,
                    // getString throws and the whole parse returns 8 with StockSize 0, even after
                    // earlier rows were stored.
                    if (jObject.has("m") && jObject.length()>=7) {
                        // exchange, exchDisp and exchCode all hold the same x value.
                        exchDisp = exchange = jObject.getString("x");
                        fullCompanyName = jObject.getString("t");
                        exchCode = jObject.getString("x");
                        symbol = jObject.getString("c");
                        id = jObject.getString("m");
                        if (isTracked(exchCode)) {
                            bundle.putString(pos + "_t", fullCompanyName);
                            bundle.putString(pos + "_x", exchange);
                            bundle.putString(pos + "_nq", symbol);
                            bundle.putString(pos + "_exchDisp", exchDisp);
                            bundle.putString(pos + "_id", id);
                            pos++;
                            itemCount++;
                        }
                    }
                }
            }
            bundle.putInt("StockSize", itemCount);
        } catch (Exception e) {
            bundle.putInt("StockSize", 0);
            return 8; /* Invalid suggestions */
        }
        // This returns 1 even when no entry passed the exchange filter; StockSize is then 0.
        return 1;
    }

    /* Fetches the suggestions and sends the parsed result to the handler */
    public void search() {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // The value stays 5 when fetchUrl throws, and the bundle is then sent empty.
        int result =5;
        try {
            String respText = fetchUrl();  /* fetch suggestions */
            result = parseSuggestions(respText,bundle);
        } catch (Exception ignored) {}
        msg.what = result;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * When TRACK_ALL_EXCHANGES is set, every exchange passes. Otherwise the match against
     * US_EXCHANGES is exact and case-sensitive.
     */
    public boolean isTracked(String exchange){
        if(FinanceConstants.TRACK_ALL_EXCHANGES)
            return true;
        for(String item: FinanceConstants.US_EXCHANGES) {
            if (item.equals(exchange))
                return true;
        }
        return false;
    }

    @Override
    public void run() {
        search();
    }
}
