/*
 * Downloads one HTML page on a worker thread and pulls short text values out of it. Requests from
 * every PageFetchThread are spaced by a shared static timestamp. Only lines marked with the mfs7Fc
 * class are kept. From them come the text after each P6K39c class and after each marker, each
 * joined with semicolons. Both strings go to the handler in one Message, whose what is 1 on
 * success or 5 if anything threw.
 */
package quotes;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import java.io.BufferedReader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PageFetchThread extends Thread {

	private final String tag = "GooPage";
	private Handler handler;
	/**
	 * The static timestamp is shared by all instances, so the spacing applies across threads; its
	 * initial 0 means the first request never waits.
	 */
	public static long lastRequestTime = 0;
	private String url;
	private String rtnTitle = "";
	private boolean hasCdp;
	/**
	 * This becomes the message's what value: 1 by default, or 5 when fetchPage catches an
	 * exception.
	 */
	private int resultCode = 1;

	public PageFetchThread(Context context, Handler handler, String url){
		this.handler = handler;
		this.url = url;
	}

	private void throttle(){
		try { /* throttle to 2 requests per second */
			// The wait is 500 ms minus the time since the last request; if the last request was
			// 200 ms ago, the thread sleeps 300 ms, and if it was 800 ms ago the result is
			// negative and there is no sleep.
			long interval=500- (System.currentTimeMillis()-PageFetchThread.lastRequestTime);
			if(interval >=0 && interval <=500 )
				Thread.sleep(interval); /* sleep a few millis */
			PageFetchThread.lastRequestTime = System.currentTimeMillis();
		} catch (Exception ignored) {}
	}

	private void fetchPage() {
		String line, respText="";
		Response response = null;

		try {
		    resultCode = 1;
			/* Create a request */
			throttle();
			Request request = new Request.Builder().url(url).build();
			OkHttpClient client = new OkHttpClient();
			response = client.newCall(request).execute();
			StringBuilder collectedText = new StringBuilder();
			String webResponse = "";
			if (response.isSuccessful()) {
				ResponseBody body = response.body();
				if (body != null) {
					BufferedReader reader = new BufferedReader(body.charStream());
					boolean markerFound = false;
					while ((line = reader.readLine()) != null) {
						// After the first marker line, reading goes on only while each line
						// contains IPIeJ, and only lines holding the marker are kept; for example,
						// a marker line, then an IPIeJ line, then an ordinary line keeps just the
						// first and stops at the third.
						if(markerFound && !line.contains("class=\"IPIeJ\""))
							break;
						if(line.contains("class=\"mfs7Fc\" jscontroller")) {
							collectedText.append(line);
							markerFound = true;
						}
					}
					reader.close();
					if(collectedText.length()>0)
						webResponse = collectedText.toString();
				}
			 }
		    String scanStr = "class=\"P6K39c\"";
            int matchIdx = webResponse.indexOf(scanStr);
			String rtnValue = "";
			// Each pass cuts the text past the class attribute and takes what lies between the
			// next '>' and '<'; for example, ">12.50</span>" adds "12.50;". A missing tag, or a
			// '<' before the '>', ends the scan.
			while(matchIdx>0){
				 webResponse = webResponse.substring(matchIdx+scanStr.length());
				 /* extract values */
				 int p1 = webResponse.indexOf(">");
				 int p2 = webResponse.indexOf("<");
				 if(p1<0 || p2<0 || p1>p2)
				 	break;
				 // Html.fromHtml decodes entities such as &amp; into plain text.
				 rtnValue += Html.fromHtml(webResponse.substring(p1+1,p2).trim()).toString()+";";
				 webResponse = webResponse.substring(p2+1);
				 matchIdx = webResponse.indexOf(scanStr);
			}

			// The value scan used up webResponse, so the title scan starts again from the
			// collected lines.
			if(collectedText.length()>0)
				 webResponse = collectedText.toString();

			scanStr = "class=\"mfs7Fc\" jscontroller";
			matchIdx = webResponse.indexOf(scanStr);
			while(matchIdx>0){
				webResponse = webResponse.substring(matchIdx+scanStr.length());
				/* extract rtnTitles */
				int p1 = webResponse.indexOf(">");
				int p2 = webResponse.indexOf("<");
				if(p1<0 || p2<0 || p1>p2)
					break;
				rtnTitle += Html.fromHtml(webResponse.substring(p1+1,p2).trim()).toString()+";";
				webResponse = webResponse.substring(p2+1);
				matchIdx = webResponse.indexOf(scanStr);
			}
			// Only the values are passed as text; the titles travel in the rtnTitle field.
			respText = rtnValue;
		} catch (Exception ignored) {
			resultCode = 5;
		} finally {
			if (response != null)
				response.close();
		}
		// This runs after the finally block, so the handler gets a message on failure as well,
		// with empty text.
		sendResult(respText);
	}

	protected void sendResult(String rtnText) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("hasCDP", hasCdp);
		bundle.putString("rtnValue", rtnText);
		bundle.putString("rtnTitle", rtnTitle);
		Message msg = new Message();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	@Override
	public void run() {
		fetchPage();
	}
}
