package app.stock;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import app.R;
import app.config.FinanceConstants;

/**
 * Binds each row map of string fields to the stockrow2 layout and colours the change and profit
 * columns by the first character of their text.
 */
public class StockAdapter extends SimpleAdapter {
	private LayoutInflater inflater;
	private List lists;
	private int colorMode;
	
	public StockAdapter(Context c, List lists, int resource, String[] from, int[] to, int mode) {
		super(c, lists, resource, from, to);
		inflater = LayoutInflater.from(c);
		this.lists = lists;
		this.colorMode = mode;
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
		int darkred = Color.GREEN;
    	
		int myposition = position;
		int sz = lists.size();
		
		// A position past the end is clamped to the last row. The list must not be empty, because
		// then sz - 1 is -1.
		if(myposition >= sz)
		    myposition = sz - 1;
		
		// Recycled rows keep their old contents, so each field below is set again on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.stockrow2, null);
		}
		
		LinearLayout row1 = convertView.findViewById(R.id.row1);
		
    	// darkred colours rising values. In DEFAULT_MODE it is 0xFF008000 instead of Color.GREEN.
    	if(this.colorMode == FinanceConstants.DEFAULT_MODE) {
            if(myposition % 2 == 0)
                row1.setBackgroundColor(Color.WHITE);
            else
                row1.setBackgroundColor(Color.WHITE);
            darkred = 0xFF008000;
        }
    	
		Map<String,String> map = (Map<String,String>) lists.get(myposition);
		String needed = map.get("tvStockName");
		TextView tvStockName = convertView.findViewById(R.id.tvStockName);
		tvStockName.setText(needed);
		needed = map.get("tvStockType");
		String needed2 = map.get("tvStockNumber");
		TextView tvStockNumber = convertView.findViewById(R.id.tvStockNumber);
		// Type "X" with number "123" shows "X: 123". With no type, only the number is shown.
		if(needed != null)
		    needed = needed+": "+needed2;
		else
		    needed = needed2;
		tvStockNumber.setText(needed);
		
		needed = map.get("tvStockPrice");
		TextView tvStockPrice = convertView.findViewById(R.id.tvStockPrice);
		tvStockPrice.setText(needed);
		
    	needed = map.get("tvStockChange"); 
		TextView tvStockChange = convertView.findViewById(R.id.tvStockChange);
		char ch = '-'; 
		if(needed != null && needed.length() > 0) {
		    ch = needed.charAt(0);
		    if(ch=='+') {
    	        needed = "\u25b3" + needed.substring(1);
    	        tvStockChange.setTextColor(darkred);
		    } else if(ch=='u') {
		        needed = "\u25b2" + needed.substring(1);
                tvStockChange.setTextColor(darkred);
		    } else if(ch=='w'){ 
		        needed = "\u25bc" + needed.substring(1);
                tvStockChange.setTextColor(Color.RED);
    	    } else if(ch=='\u2212'){ 
    	        needed = "\u25bd" + needed.substring(1);
                tvStockChange.setTextColor(Color.RED);
    	   } else if(ch=='e'){ 
                tvStockChange.setTextColor(0xFF828282);
                needed = "-";
           } else {
                tvStockChange.setTextColor(Color.BLACK);
    	    }
		}
		tvStockChange.setText(needed);			
		
		needed = map.get("tvTotalBuyValue");
		TextView tvTotalBuyValue = convertView.findViewById(R.id.tvTotalBuyValue);
		tvTotalBuyValue.setText(needed);
		needed = map.get("tvTotalCurrentValue");
		TextView tvTotalCurrentValue = convertView.findViewById(R.id.tvTotalCurrentValue);
		tvTotalCurrentValue.setText(needed);
	
		needed = map.get("tvProfitChange");
		TextView tvProfitChange = convertView.findViewById(R.id.tvProfitChange);
		// This colour is also used for tvTotalProfit. Missing text gives grey, and an unknown
		// leading character gives black.
		int color = Color.BLACK;
        if(needed != null && needed.length() > 0) {
		    String newneeded = needed.substring(0,1);
		    if(newneeded.equals("+"))
			    color = darkred;
		    else if(newneeded.equals("-"))
			    color = Color.RED;
            else if(newneeded.equals("e")) {
                color = 0xFF828282;
                needed = "-";
            }
        } else
            color = 0xFF828282;
        
		tvProfitChange.setTextColor(color);
        tvProfitChange.setText(needed);

        needed = map.get("tvTotalProfit");
        TextView tvTotalProfit = convertView.findViewById(R.id.tvTotalProfit);	
        tvTotalProfit.setTextColor(color);
        tvTotalProfit.setText(needed);
		
        String needed8 = map.get("tvBuyQty1");
        // A quantity of "100" shows "(100)" in both quantity views. Without a quantity,
        // tvTotalProfit and both quantity views are blanked.
        if(needed8 != null && needed8.length() > 0) {
        	TextView tvTotalQty0 = convertView.findViewById(R.id.tvTotalQty1);
        	needed8 = "("+needed8+")";
        	tvTotalQty0.setText(needed8);
        	tvTotalQty0 = convertView.findViewById(R.id.tvTotalQty2);
        	tvTotalQty0.setText(needed8);
	    } else {
        	tvTotalProfit.setText("");
        	((TextView) convertView.findViewById(R.id.tvTotalQty1)).setText("");
        	((TextView) convertView.findViewById(R.id.tvTotalQty2)).setText("");
	    }
		
		return convertView;
	}
}
