/*
 * Builds a title-less dialog with a fixed loading message that the user cannot close by tapping
 * outside or pressing back, so it goes away only through dismiss(). It uses the same layout
 * whatever the theme, and show() and dismiss() ignore any exception.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lorrilix.yourstock.yoo.R;

public class LoadingDialog
{
    private Dialog dialog;
    private Context context;
    private TextView messageView;

    public LoadingDialog(Context context)
    {
        this.context = context;
        buildDialog();
    }

    private void buildDialog()
    {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        messageView = dialog.findViewById(R.id.text_view);
        messageView.setText(R.string.alert_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    public void dismiss()
    {
        try
        {
            // Calls Dialog.dismiss() without checking isShowing() first; any exception it throws
            // is ignored.
            if(dialog != null)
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
