/*
 * Loads news on a background thread and shows it in a ListView; subclasses override fetchNews to
 * read other feeds. doInBackground calls fetchNews with the task's first argument as the URL.
 * onPostExecute then runs showList, which installs a NewsAdapter over the returned row maps and
 * sends status to the handler. The lists titles, links, dates and sources are shared with
 * subclasses and kept after the task, so getLink and getSource can look up a shown row by index.
 * This class itself downloads JSON and parses it in parseJson.
 */
package app.news;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.R;
import app.config.FinanceConstants;

public class NewsLoader extends AsyncTask {
    private final String tag = "StockNewsReader";
	protected ListView listView;
	protected Context context;
	protected int count;
	protected ArrayList<String> titles = new ArrayList<String>();
	protected ArrayList<String> links = new ArrayList<String>();
	protected ArrayList<String> descriptions = new ArrayList<String>();
	protected ArrayList<String> dates = new ArrayList<String>();
	protected ArrayList<String> sources = new ArrayList<String>();
	/**
	 * 1 means success. This class sets 5 on any failure, and one subclass also uses 15.
	 */
	protected int status = 1;
	protected Handler handler;
	protected NewsAdapter adapter;
    protected List results;
    protected int colorMode;

	public NewsLoader(ListView lv, Context c, Handler h, int mode) {
		listView = lv;
		context = c;
		count = 0;
		handler = h;
		colorMode = mode;
	}
	
	protected List fetchNews(String... ss) 
	{ 
		results = new ArrayList();
		HttpURLConnection con = null;
		status = 1;

		try {
			URL url = new URL(ss[0]);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			con.setRequestProperty("User-Agent", FinanceConstants.USER_AGENT);
			
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;
			
			// readLine drops the line breaks, so all the lines are joined into one string for
			// parseJson.
			while((line=br.readLine()) != null) {
				sb.append(line);
			}
			
			br.close();

			status = parseJson(sb.toString());			
		} catch (Exception e) {
			// a failed download leaves the lists as they were
			status = 5;
		} finally { 
		    if(con != null)
		        con.disconnect();
		}
		
		// parseJson fills titles and dates in step, so every row index has a date. Titles are
		// HTML-decoded here, so an entity such as &amp; shows as &. Rows are numbered from 1, and
		// the map keys match those NewsAdapter reads.
		count = titles.size();
		String title = null;
		results.clear();
		for(int l = 0; l < count; l++){
			title = "";
			Map<String,String>map=new HashMap();
	    	if (titles.get(l) != null){
	    		title = Html.fromHtml(titles.get(l)).toString();
	    	}			
	    	
	    	map.put("tvNewDescription", (l+1)+". "+title);
	    	map.put("tvNewsPubDate", dates.get(l));
	    	results.add(map);			
		}
		
		return results;
	}
	
	/**
	 * Returns the link for a row index, or an empty string when the index is past the end, as
	 * after a load that found nothing.
	 */
	public String getLink(int i)
	{
		if(i >= links.size()) {
			return "";
		}
		
		return links.get(i);
	}
	
	public String getSource(int i)
	{
		if(i >= sources.size()) {
			return "";
		}
		
		return sources.get(i);
	}
	
	
	/**
	 * Expects an object whose items member holds a result array of entries with link, title,
	 * published_at and publisher. Returns 1, or 5 on any exception. A missing key in the first
	 * loop leaves all four lists empty, because they are cleared before that loop and filled only
	 * after it.
	 */
	public int parseJson(String s)
	{
		try {
			JSONObject jsonObj = new JSONObject(s);
			
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy, HH:mm", Locale.ENGLISH);
			JSONObject itemObj = (JSONObject)jsonObj.get("items");
			JSONArray resultJson = (JSONArray)itemObj.get("result");
			int count = resultJson.length();
						
			JSONObject entry;
			String link;
			String title;
			String pubdate;
			
			titles.clear();
			links.clear();
			dates.clear();
			sources.clear();
			
			List items = new ArrayList();
			int j = 0, i = 0;
			// date first so that a reverse sort puts the newest items on top
			for(i=0; i<count; i++){
				entry = (JSONObject) resultJson.get(i);
				
				link = entry.getString("link");
				title = entry.getString("title");
				pubdate = entry.getString("published_at");
				String item = pubdate+"@1@2@3@"+title+"@1@2@3@"+link+"@1@2@3@"+entry.getString("publisher");
				items.add(item);
				++j;
			}
			
			// The sort compares whole strings, so published_at values order by time only while
			// they have the same number of digits.
			if(j>0) {
			    Collections.sort(items, Collections.reverseOrder());
			    String[] fields;
			    for(i=0; i<items.size(); i++) {
			        fields = ((String)items.get(i)).split("@1@2@3@");

                    // split drops trailing empty strings, so an entry with an empty publisher
                    // fails this check and is skipped. So does any entry with a field holding the
                    // separator.
                    if (fields.length == 4) {
   			            // published_at is read as seconds and multiplied by 1000 to give Date its
   			            // milliseconds, so 1000 becomes 1000000. The result is formatted in the
   			            // device's default time zone.
   			            pubdate = sdf.format(new java.util.Date(Long.parseLong(fields[0])*1000));
   			            dates.add(pubdate);	 
			            titles.add(fields[1]);
			            links.add(fields[2]);
			            sources.add(fields[3]);
                    }
			    }
			}
			
			items.clear();			

			return 1;
		} catch (Exception e){
			return 5;
		}
	}
	
	@Override	
	protected Object doInBackground(Object[] params) {
		return fetchNews((String[]) params);
	}
	
	protected void showList(List list)
	{		
		adapter = new NewsAdapter(context, list, R.layout.newsrow, new String[]{"tvNewDescription", "tvNewsPubDate"}, new int[]{R.id.tvNewsDescription, R.id.tvNewsPubDate}, colorMode);
		listView.setAdapter(adapter);
		
		// msg.what carries status, so the handler gets the success or failure code even when the
		// list is empty.
		Message msg = new Message();
		msg.what = status;
		handler.sendMessage(msg);
	}
		
    @Override
	protected void onPostExecute(Object newsItems) {
		showList((List)newsItems);
	}
    
}
