/*
 * Shows a title-less yes/no dialog with a caller-supplied message, using a light or dark layout
 * chosen by style. Confirm only calls ConfirmListener.onConfirm() and leaves the dialog open, so
 * the caller has to call dismiss() itself. Cancel closes the dialog without notifying anyone.
 * show() and dismiss() catch and ignore any exception.
 */
package ui.dialog;

import common.AppConstants;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorrilix.yourstock.yoo.R;

public class ConfirmDialog
{
    public interface ConfirmListener
    {
        public void onConfirm();
    }

    private Context context;
    private Dialog dialog;
    private Button confirmButton;
    private Button cancelButton;
    private String message;
    private int style;
    private ConfirmListener listener;

    public ConfirmDialog(Context context, ConfirmListener listener, String message, int style)
    {
        this.context = context;
        this.message = message;
        this.style = style;
        this.listener = listener;
        build();
    }

    private void build()
    {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(style == AppConstants.THEME_LIGHT)
            dialog.setContentView(R.layout.dialog_confirm);
        else
            dialog.setContentView(R.layout.dialog_confirm_dark);

        TextView textView = dialog.findViewById(R.id.textview_message);
        textView.setText(message);

        confirmButton = dialog.findViewById(R.id.button_confirm);
        cancelButton = dialog.findViewById(R.id.button_cancel);

        confirmButton.setOnClickListener(view -> onConfirmClicked(view));
        cancelButton.setOnClickListener(view -> onCancelClicked(view));
    }

    private void onConfirmClicked(View view)
    {
        // No dismiss here: the dialog stays visible until the listener or another caller calls
        // dismiss(), and isShowing() lets them check its state first.
        listener.onConfirm();
    }

    private void onCancelClicked(View view)
    {
        dismiss();
    }

    /**
     * Only dismisses a dialog that is showing, so calling it twice or before show() does nothing.
     */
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

    /**
     * Any exception from Dialog.show() is caught and ignored, so a failed show gives the caller no
     * error.
     */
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
