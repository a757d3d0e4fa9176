/*
 * Reads an RSS feed with a pull parser and turns each item's title and pubDate into a news row, in
 * place of the JSON download in NewsLoader. Unlike the other loaders it keeps feed order and
 * appends each field as soon as its tag is read. Descriptions are collected too, and each one adds
 * the source name Yahoo. Dates are moved eight hours ahead and rewritten in a Taiwan-locale
 * pattern. Any exception sets status to 5, and the lists keep whatever was parsed before it.
 */
package app.news;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each field is appended as soon as its tag is read. An item without a pubDate gets an empty date,
 * so dates keeps up with titles; the other lists line up by index only if every item carries its tag.
 */
public class StockNewsLoader extends NewsLoader {
    private final String tag = "StockNewsReader";
    
    public StockNewsLoader(ListView lv, Context c, Handler handler, int mode){
    	super(lv, c, handler, mode);
    }
	
    @Override
    protected List fetchNews(String... ss) 
	{ 
		XmlPullParser parser = null;
		results = new ArrayList();
		HttpURLConnection con = null;
		status = 1;

        try {
			URL url = new URL(ss[0]);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);

			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(false);
			parser = parserFactory.newPullParser();
			parser.setInput(con.getInputStream(), "UTF-8");

			int event = parser.getEventType();

			// The lists are cleared only once the stream is open, so a connection failure leaves
			// their earlier contents.
			titles.clear();
			links.clear();
			dates.clear();
			descriptions.clear();
			sources.clear();  
			
			
			// Tags count only between an item's start and end, so the channel's own title and link
			// are left out.
			boolean bItem = false;
			String title = "";
			String link = "";
			String date = "";
			String description = "";
			count = 0;
			
	        // rssFormat reads the feed date once its zone text is removed. taiwanFormat writes
	        // year, month and day with Chinese markers, then a Taiwan-locale AM/PM marker and a
	        // 12-hour time. cal is reused for every item's shift.
	        SimpleDateFormat rssFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
	        SimpleDateFormat taiwanFormat = new SimpleDateFormat("yyyy年MM月dd日 ahh:mm:ss", Locale.TAIWAN);
	        Calendar cal = Calendar.getInstance();    
	        
			while (event != XmlPullParser.END_DOCUMENT) {

				switch(event){
				
				case XmlPullParser.START_TAG:
	
					if (parser.getName().equalsIgnoreCase("item")) {
						bItem = true;
					}
					else if (parser.getName().equalsIgnoreCase("title") && bItem) {
						title = parser.nextText();
						titles.add(title);
					}
					else if (parser.getName().equalsIgnoreCase("link") && bItem) {
						link = parser.nextText();
						links.add(link);
					}
					else if (parser.getName().equalsIgnoreCase("pubDate") && bItem) {
						date = parser.nextText();
						try {
							// The time is parsed in the device's default zone and moved 8 hours
							// ahead, so 20:00:00 becomes 04:00:00 on the next day, written with
							// the AM marker.
							date = date.replace("CST" ,"").trim();
							Date pubDate = rssFormat.parse(date);
							if(pubDate != null) {
								cal.setTime(pubDate);
								cal.add(Calendar.HOUR, 8);
								pubDate = cal.getTime();
								date = taiwanFormat.format(pubDate);
							}
							
						} catch (ParseException e) {
							// keep the raw date text when it cannot be parsed
						}
						dates.add(date);
					}
					else if (parser.getName().equalsIgnoreCase("description") && bItem) {
						description = parser.nextText();
						descriptions.add(description);
						// One Yahoo source is added per description, so sources lines up with
						// descriptions rather than with titles.
						sources.add("Yahoo");
					}
						
					break;
					    
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("item")) {
						bItem = false;
						while (dates.size() < titles.size()) dates.add("");
					}
					break;
				}
			    event = parser.next(); //next element
			}
			 
		} catch (Exception e) {
			status = 5;
		} finally {
			if (con != null)
				con.disconnect();
		}
		
		count = titles.size();
		String title = null;
		results.clear();
		// Rows are counted by titles; every ended item has a date entry, empty when it had none.
		for(int l = 0; l < count; l++){
			title = "";
			Map<String,String>map=new HashMap();
	    	// Titles are HTML-decoded only for display; links and sources stay raw for getLink and
	    	// getSource.
	    	if (titles.get(l) != null){
	    		title = Html.fromHtml(titles.get(l)).toString();
	    	}			
	    	map.put("tvNewDescription", (l+1)+". "+title);
	    	map.put("tvNewsPubDate", dates.get(l));
	    	
	    	results.add(map);			
		}
		return results;
	}
    
    
    @Override
    protected Object doInBackground(Object[] params) {
		// The first task argument is the feed URL.
		return fetchNews((String[]) params);
	}
}
