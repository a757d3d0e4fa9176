/*
 * Binds each map in the given list to one row of the stockrow2 layout. A row shows name, type and
 * number, price, change, bought and current totals, profit and quantities. The first character of
 * the change and profit texts picks an arrow and a colour: rises use riseColor and falls use red.
 * colorMode decides the row background and which green riseColor holds. The map keys read here
 * must match the ones the caller puts into each row map.
 */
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
		int riseColor = Color.GREEN;
    	
		// A position at or past the end is clamped to the last row, so position 5 in a 3-row list
		// shows row 2.
		int myposition = position;
		int sz = lists.size();
		
		if(myposition >= sz)
		    myposition = sz - 1;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.stockrow2, null);
		}
		
		LinearLayout row1 = convertView.findViewById(R.id.row1);
		
    	// riseColor colours rising values. In DEFAULT_MODE it is 0xFF008000 instead of Color.GREEN.
    	if(this.colorMode == FinanceConstants.DEFAULT_MODE) {
            if(myposition % 2 == 0)
                row1.setBackgroundColor(Color.WHITE);
            else
                row1.setBackgroundColor(Color.WHITE);
            riseColor = 0xFF008000;
        }
    	
		Map<String,String> map = (Map<String,String>) lists.get(myposition);
		String text = map.get("tvStockName");
		TextView tvStockName = convertView.findViewById(R.id.tvStockName);
		tvStockName.setText(text);
		text = map.get("tvStockType");
		String number = map.get("tvStockNumber");
		TextView tvStockNumber = convertView.findViewById(R.id.tvStockNumber);
		// With a type, the number view shows 'type: number', so A and 123 give 'A: 123'; without a
		// type it shows the number alone.
		if(text != null)
		    text = text+": "+number;
		else
		    text = number;
		tvStockNumber.setText(text);
		
		text = map.get("tvStockPrice");
		TextView tvStockPrice = convertView.findViewById(R.id.tvStockPrice);
		tvStockPrice.setText(text);
		
    	text = map.get("tvStockChange"); 
		TextView tvStockChange = convertView.findViewById(R.id.tvStockChange);
		char ch = '-'; 
		// The change text's first character picks its display. '+' becomes a hollow up triangle
		// and 'u' a solid one, both in riseColor. 'w' becomes a solid down triangle and U+2212 a
		// hollow one, both red. 'e' shows a grey dash, and any other first character keeps the
		// text in black. A null or empty text is set unchanged.
		if(text != null && text.length() > 0) {
		    ch = text.charAt(0);
		    if(ch=='+') {
    	        text = "\u25b3" + text.substring(1);
    	        tvStockChange.setTextColor(riseColor);
		    } else if(ch=='u') {
		        text = "\u25b2" + text.substring(1);
                tvStockChange.setTextColor(riseColor);
		    } else if(ch=='w'){ 
		        text = "\u25bc" + text.substring(1);
                tvStockChange.setTextColor(Color.RED);
    	    } else if(ch=='\u2212'){ 
    	        text = "\u25bd" + text.substring(1);
                tvStockChange.setTextColor(Color.RED);
    	   } else if(ch=='e'){ 
                tvStockChange.setTextColor(0xFF828282);
                text = "-";
           } else {
                tvStockChange.setTextColor(Color.BLACK);
    	    }
		}
		tvStockChange.setText(text);			
		
		text = map.get("tvTotalBuyValue");
		TextView tvTotalBuyValue = convertView.findViewById(R.id.tvTotalBuyValue);
		tvTotalBuyValue.setText(text);
		text = map.get("tvTotalCurrentValue");
		TextView tvTotalCurrentValue = convertView.findViewById(R.id.tvTotalCurrentValue);
		tvTotalCurrentValue.setText(text);
	
		text = map.get("tvProfitChange");
		TextView tvProfitChange = convertView.findViewById(R.id.tvProfitChange);
		// Profit colour comes from a leading ASCII '+' or '-'. 'e', empty or null text shows grey,
		// and 'e' is also replaced by a dash. Text starting with anything else stays black.
		int color = Color.BLACK;
        if(text != null && text.length() > 0) {
		    String firstChar = text.substring(0,1);
		    if(firstChar.equals("+"))
			    color = riseColor;
		    else if(firstChar.equals("-"))
			    color = Color.RED;
            else if(firstChar.equals("e")) {
                color = 0xFF828282;
                text = "-";
            }
        } else
            color = 0xFF828282;
        
		tvProfitChange.setTextColor(color);
        tvProfitChange.setText(text);

        text = map.get("tvTotalProfit");
        TextView tvTotalProfit = convertView.findViewById(R.id.tvTotalProfit);	
        // tvTotalProfit takes the profit-change colour, so both views show the same gain or loss.
        tvTotalProfit.setTextColor(color);
        tvTotalProfit.setText(text);
		
        String quantity = map.get("tvBuyQty1");
        // A quantity of "100" shows "(100)" in both quantity views. Without a quantity,
        // tvTotalProfit and both quantity views are blanked.
        if(quantity != null && quantity.length() > 0) {
        	TextView tvTotalQty = convertView.findViewById(R.id.tvTotalQty1);
        	quantity = "("+quantity+")";
        	tvTotalQty.setText(quantity);
        	tvTotalQty = convertView.findViewById(R.id.tvTotalQty2);
        	tvTotalQty.setText(quantity);
	    } else {
        	tvTotalProfit.setText("");
        	((TextView) convertView.findViewById(R.id.tvTotalQty1)).setText("");
        	((TextView) convertView.findViewById(R.id.tvTotalQty2)).setText("");
	    }
		
		return convertView;
	}
}
