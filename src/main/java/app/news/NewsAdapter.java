/*
 * Shows each row map built by the news loaders, putting its numbered title and its date into the
 * two text views of the newsrow layout. getCount, getItem and getView all read the list passed to
 * the constructor, so that list's size sets the number of rows.
 */
package app.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import app.R;

public class NewsAdapter extends SimpleAdapter{
	private LayoutInflater inflater;
	private List lists;
	private int mode;
	
	public NewsAdapter(Context c, List lists, int resource, String[] from, int[] to, int mode) {
		super(c, lists, resource, from, to);
		inflater = LayoutInflater.from(c);
		this.lists = lists;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return lists.size(); 
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. Both text views are overwritten below, so no text
		// carries over from the row it showed before.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.newsrow, null);
		}
	
    	String text;
		Map<String,String> map = (Map<String,String>) lists.get(position);
		text = map.get("tvNewDescription");
		TextView tvNewDescription = convertView.findViewById(R.id.tvNewsDescription);
		tvNewDescription.setText(text);
		text = map.get("tvNewsPubDate");
		TextView tvNewsPubDate = convertView.findViewById(R.id.tvNewsPubDate);
		tvNewsPubDate.setText(text);
		
		return convertView;
	}
}
