/*
 * Shows a title-less on/off choice under a caller-supplied title resource and saves the result as
 * the app's toggle setting. The radio group starts from settings.isToggleEnabled(). Confirm writes
 * the checked state both to AppSettings and to the static AppConstants.toggleEnabled, keeping the
 * two equal, and then closes. mode only selects the light or dark layout, and no listener is told
 * of the change.
 */
package ui.dialog;

import common.AppConstants;
import common.AppSettings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrilix.yourstock.yoo.R;

public class ToggleDialog
{
    private Context context;
    private Dialog dialog;
    private Button confirmButton;
    private Button cancelButton;
    private RadioGroup choiceGroup;
    private int mode;
    private int titleRes;
    private AppSettings settings;

    public ToggleDialog(Context context, AppSettings settings,
                        int titleRes, int mode)
    {
        this.context = context;
        this.settings = settings;
        this.titleRes = titleRes;
        this.mode = mode;
        build();
    }

    private void build()
    {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(mode == AppConstants.THEME_LIGHT)
            dialog.setContentView(R.layout.dialog_toggle);
        else
            dialog.setContentView(R.layout.dialog_toggle_dark);

        TextView titleView = dialog.findViewById(R.id.text_view);
        titleView.setText(titleRes);

        choiceGroup = dialog.findViewById(R.id.radiogroup_choice);
        confirmButton = dialog.findViewById(R.id.button_confirm);
        cancelButton = dialog.findViewById(R.id.button_cancel);

        // Preselection reflects the stored value, so confirming without touching the options
        // writes the same value back.
        if(settings.isToggleEnabled())
            ((RadioButton)dialog.findViewById(R.id.radio_on)).setChecked(true);
        else
            ((RadioButton)dialog.findViewById(R.id.radio_off)).setChecked(true);

        confirmButton.setOnClickListener(view -> onConfirmClicked(view));
        cancelButton.setOnClickListener(view -> onCancelClicked(view));
    }

    // Stores the choice and mirrors it in the global flag
    private void onConfirmClicked(View view)
    {
        int checkedId = choiceGroup.getCheckedRadioButtonId();

        // Any checked id other than radio_on, including -1 when nothing is checked, is treated as
        // off.
        if(checkedId == R.id.radio_on)
        {
            settings.setToggleEnabled(true);
            AppConstants.toggleEnabled = true;
        }
        else
        {
            settings.setToggleEnabled(false);
            AppConstants.toggleEnabled = false;
        }
        dismiss();
    }

    private void onCancelClicked(View view)
    {
        dismiss();
    }

    /**
     * Does nothing if the dialog was never shown or is already closed; exceptions are ignored.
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
