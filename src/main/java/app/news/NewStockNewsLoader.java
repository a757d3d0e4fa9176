/*
 * Downloads an RSS-style XML feed from the URL given as the first task argument and turns it into
 * news rows, newest first. The pull-parser loop fills the inherited titles, links, dates and
 * sources lists. The items are then joined into single date-led strings, reverse-sorted and split
 * back into those lists. Each index becomes one map holding the two keys that NewsAdapter reads: a
 * numbered title and a shortened date. The status field ends as 1, as 5 for an I/O failure or as
 * 15 for malformed XML, and showList in NewsLoader passes it on to the handler.
 */
package app.news;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.widget.ListView;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewStockNewsLoader extends NewsLoader {    
    private final String tag = "NewStockNewsReader";
    
    public NewStockNewsLoader(ListView lv, Context c, Handler handler, int mode){
    	super(lv, c, handler, mode);
    }
	
    @Override
    protected List fetchNews(String... ss) 
	{ 
		XmlPullParser parser = null;
		
		// results and status are reset on each call. The lists are cleared only after the
		// connection yields its stream, so a failure before that leaves their earlier contents in
		// place.
		results = new ArrayList();
		status = 1;

		try {
			URL url = new URL(ss[0]);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);

			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(false);
			parser = parserFactory.newPullParser();
			parser.setInput(connection.getInputStream(), "UTF-8");

			int event = parser.getEventType();

			titles.clear();
			links.clear();
			dates.clear();
			descriptions.clear();
			sources.clear();
			count = 0;

			// bItem is true only between an item's start and end tags, so title, link, pubDate and
			// source tags outside an item, such as the channel's own title, are ignored.
			boolean bItem = false;
			String title = "";
			String link = "";
			String date = "";
			String source = "";
			while (event != XmlPullParser.END_DOCUMENT) {

				switch(event){
				
				case XmlPullParser.START_TAG:
	
					if (parser.getName().equalsIgnoreCase("item")) {
						bItem = true;
					}
					else if (parser.getName().equalsIgnoreCase("title") && bItem) {
						title = parser.nextText();
					}
					else if (parser.getName().equalsIgnoreCase("link") && bItem) {
						link = parser.nextText();
					}
					else if (parser.getName().equalsIgnoreCase("pubDate") && bItem) {
						date = parser.nextText();
					}
					else if (parser.getName().equalsIgnoreCase("source") && bItem) {
						// An item is recorded only when its source tag comes after non-empty
						// title, link and pubDate values. The four values are cleared after every
						// source tag, whether or not the item was kept.
						source = parser.nextText();
																        
						if(!"".equals(title) && !"".equals(link) && !"".equals(date) && !"".equals(source)) {
							titles.add(title);
							links.add(link);
							dates.add(date);
							sources.add(source);
						}
						
						title = "";
						link = "";
						date = "";
						source = "";
					}
					break;
					    
				case XmlPullParser.END_TAG:
					if (parser.getName().equalsIgnoreCase("item")) {
						bItem = false;
					}
					break;
				}
			    event = parser.next();
			}

		}
		catch (IOException e) {
			status = 5;
		} catch (XmlPullParserException e) {
			status = 15;
		}
		
		// count is taken before the sort and rebuild. The rebuilt lists can come out shorter, so
		// the display loop below uses titles.size() instead.
		count = titles.size();
		results.clear();
		
		// newFormat reads the feed's timestamps and oldFormat writes the displayed date.
		SimpleDateFormat oldFormat = new SimpleDateFormat("EEE, MMM dd, yyyy, HH:mm", Locale.ENGLISH);
        SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        
        List items = new ArrayList();
		
		if(count > 0) {
		    int i;
		    
		    // date first so that a reverse sort puts the newest items on top
		    for(i=0; i<count; i++) {
		        try {     
		            String title = "-";
		    		if (titles.get(i) != null) {
		    			title = Html.fromHtml(titles.get(i)).toString();
		    		}
		        
		            String link = links.get(i);
		            String source = sources.get(i);
		            String item = dates.get(i)+"@1@2@3@"+title+"@1@2@3@"+link+"@1@2@3@"+source;
		            items.add(item);
		        }
		        catch(Exception e) {
		        	// Any exception while building an entry, for example from Html.fromHtml, ends
		        	// the loop and keeps only the entries built so far.
		        	break;
		        }
		    }
		    
		    int size = items.size();
		    dates.clear();
		    titles.clear();
		    links.clear();
		    sources.clear();
		    
		    String[] fields;
		    
		    if(size>0) {
		        Collections.sort(items, Collections.reverseOrder());
		        for(i=0; i<size; i++) {
		            fields = ((String)items.get(i)).split("@1@2@3@");
		            // split drops trailing empty strings, and a field that contains the separator
		            // adds extra pieces. Either way this check skips an entry that does not split
		            // back into exactly four parts.
		            if (fields.length == 4) {
			            dates.add(fields[0]);	 
			            titles.add(fields[1]);
			            links.add(fields[2]);
			            sources.add(fields[3]);  
		            }
		        }
		    }
		}
		
		
		int cnt = titles.size();
		String text = null;
		
		for(int l = 0; l < cnt; l++){
			text = "";
			Map<String,String>map=new HashMap();
			
	    	if (titles.get(l) != null){
	    		text = titles.get(l); // decoded when the list was built
	    	}			
	    	map.put("tvNewDescription", (l+1)+". "+text);
	    	text = dates.get(l);
	    	
	    	String format;
			try {
			    // Each Z is replaced with UTC before parsing. The date is then formatted with
			    // oldFormat and cut at its last comma, so the trailing ', HH:mm' time is dropped
			    // and only weekday, month, day and year remain. If anything here throws, the raw
			    // feed date is shown instead.
			    Date date = newFormat.parse(text.replace("Z", "UTC"));
			    format = oldFormat.format(date);
			    int idx = format.lastIndexOf(",");
			    if(idx > 0)
			    	format = format.substring(0, idx);
			} catch(Exception e){
				format = dates.get(l);
			}
	    	
	    	map.put("tvNewsPubDate", format);
	    	results.add(map);			
		}
		
		return results;   			
		
	} 

    @Override
    protected Object doInBackground(Object[] params) {
		// The first task argument is the feed URL, and the returned row list reaches onPostExecute
		// in NewsLoader.
		return fetchNews((String[]) params);
	}
   
}
