/*
 * Recolours every row that SimpleAdapter has bound. getView lets the superclass fill the views
 * from the row's map, then sets the row background and the text colour of each bound TextView from
 * the current mode, and last recolours the two change views by their sign. setDisplayMode only
 * changes the field that later getView calls read, so rows already on screen keep their colours
 * until the list draws them again.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yourstock.R;

import java.util.List;
import java.util.Map;

import app.config.FinanceConstants;

/**
 * SimpleAdapter of the quote, search and blog lists. The display mode gives the colours of a row
 * (light text on a dark row in dark mode, whatever the screen behind), and the change views show a
 * rise green and a fall red.
 */
public class StockListAdapter extends SimpleAdapter {
    /**
     * The target view ids given to the superclass, kept here so getView can reach every bound view
     * of a row.
     */
    private final int[] to;
    private int theme;

    public StockListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                            String[] from, int[] to, int theme) {
        super(context, data, resource, from, to);
        this.to = to;
        this.theme = theme;
    }

    public void setDisplayMode(int mode) {
        this.theme = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Dark mode gives white text on the 0xFF263238 row background; any other mode value gives
        // black text on a transparent row.
        int textColor = theme == FinanceConstants.MODE_DARK ? Color.WHITE : Color.BLACK;
        row.setBackgroundColor(theme == FinanceConstants.MODE_DARK ? 0xFF263238 : Color.TRANSPARENT);
        for (int id : to) {
            View view = row.findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
        }
        // These calls run after the loop so the sign colour replaces the plain text colour set
        // there. A layout without these ids gives null, which colorChange ignores.
        colorChange(row.findViewById(R.id.tvChange), textColor);
        colorChange(row.findViewById(R.id.tvChangePercent), textColor);
        return row;
    }

    // A lone "-" means no quote yet and keeps the row's text colour.
    private static void colorChange(View view, int textColor) {
        if (!(view instanceof TextView)) {
            return;
        }
        TextView tv = (TextView) view;
        String text = tv.getText().toString();
        int color = textColor;
        // For example, "+1.25" turns green, and "-0.40" or the same with the U+2212 minus sign
        // turns red. "0.00" and a lone "-" keep textColor.
        if (text.length() > 1 && text.charAt(0) == '+') {
            color = Color.parseColor("#008000"); // green
        } else if (text.length() > 1 && (text.charAt(0) == '-' || text.charAt(0) == '\u2212')) {
            color = Color.RED;
        }
        tv.setTextColor(color);
    }
}
