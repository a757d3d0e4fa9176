/*
 * Collects a share count and a price in a title-less dialog, prefilled with caller-supplied text,
 * and hands both strings to InputListener.onInput() once they pass validation. On confirm the
 * fields are trimmed and commas are removed from the price. validate() then checks shares through
 * parseInteger() and price through parseDecimal() with the supplied NumberFormat, showing a toast
 * and stopping at the first failure. The listener receives the cleaned strings rather than parsed
 * numbers, and the dialog stays open after a successful confirm until dismiss() is called.
 */
package ui.dialog;

import common.AppConstants;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrilix.yourstock.yoo.R;

import java.text.NumberFormat;

public class InputDialog
{
    public interface InputListener
    {
        public void onInput(String shares, String price);
    }

    private Context context;
    private Dialog dialog;
    private Button confirmButton;
    private Button cancelButton;
    private EditText sharesField;
    private EditText priceField;
    private String title;
    private String sharesText;
    private String priceText;
    private int style;
    private InputListener listener;
    private NumberFormat format;

    public InputDialog(Context context, InputListener listener, int style, String title, String sharesText, String priceText, NumberFormat format)
    {
        this.context = context;
        this.listener = listener;
        this.style = style;
        this.title = title;
        this.sharesText = sharesText;
        this.priceText = priceText;
        this.format = format;
        build();
    }

    /**
     * Checks shares before price, so at most one toast appears per confirm. The sentinel values
     * from the parse helpers select the message, and a share count of 0 is refused while a price
     * of 0 is accepted.
     */
    private boolean validate(String shares, String price)
    {
        long shareCount = parseInteger(shares);
        if(shareCount == -1)
        {
            Toast.makeText(context, R.string.toast_shares_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(shareCount == -2)
        {
            Toast.makeText(context, R.string.toast_shares_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(shareCount == 0)
        {
            Toast.makeText(context, R.string.toast_shares_zero, Toast.LENGTH_SHORT).show();
            return false;
        }

        float priceValue = parseDecimal(price);
        if(priceValue == -1)
        {
            Toast.makeText(context, R.string.toast_price_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        else if(priceValue == -2)
        {
            Toast.makeText(context, R.string.toast_price_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    // Returns -1 for empty input and -2 for unparsable input
    private float parseDecimal(String value)
    {
        try
        {
            if(value == null || value.length() == 0)
                return -1;

            // NumberFormat.parse reads from the start of the string and may stop before its end,
            // so trailing characters after a valid number do not make it fail.
            return format.parse(value).floatValue();
        }
        catch(Exception ex)
        {
            return -2;
        }
    }

    // Returns -1 for empty input and -2 for unparsable input
    private long parseInteger(String value)
    {
        try
        {
            if(value == null || value.length() == 0)
                return -1;

            // Integer.parseInt rejects decimals such as "2.5" and values beyond the int range such
            // as "3000000000"; both throw and come back as -2, even though the return type is
            // long.
            return Integer.parseInt(value);
        }
        catch(Exception ex)
        {
            return -2;
        }
    }

    private void build()
    {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(style == AppConstants.THEME_LIGHT)
            dialog.setContentView(R.layout.dialog_input);
        else
            dialog.setContentView(R.layout.dialog_input_dark);

        TextView titleView = dialog.findViewById(R.id.textview_input_title);
        titleView.setText(title);

        sharesField = dialog.findViewById(R.id.edittext_input_shares);
        priceField = dialog.findViewById(R.id.edittext_input_price);

        sharesField.setText(sharesText);
        priceField.setText(priceText);

        confirmButton = dialog.findViewById(R.id.button_confirm);
        cancelButton = dialog.findViewById(R.id.button_cancel);

        confirmButton.setOnClickListener(view -> onConfirmClicked(view));
        cancelButton.setOnClickListener(view -> onCancelClicked(view));
    }

    private void onConfirmClicked(View view)
    {
        String shares = sharesField.getText().toString().trim();
        String price = priceField.getText().toString().trim();

        // Strip grouping separators before parsing
        if(price.length() > 0)
            price = price.replace(",", "");

        // Example: shares " 10 " and price "1,250.5" reach validate() as "10" and "1250.5"; if
        // both pass, the listener gets exactly those strings and the dialog is left open.
        if(validate(shares, price))
            listener.onInput(shares, price);
    }

    private void onCancelClicked(View view)
    {
        dismiss();
    }

    public void dismiss()
    {
        try
        {
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
        catch(Exception ex)
        {

        }
    }

    public boolean isShowing()
    {
        return dialog != null && dialog.isShowing();
    }

    public void show()
    {
        try
        {
            if(dialog != null)
                dialog.show();
        }
        catch(Exception ex)
        {

        }
    }
}
