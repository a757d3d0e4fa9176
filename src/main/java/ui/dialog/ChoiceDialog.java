/*
 * Shows a title-less dialog with two radio options and uses it to switch the stored theme between
 * AppConstants.THEME_LIGHT and THEME_DARK. The constructor records the current theme as mode and
 * builds the dialog at once, so show() can be called right after construction. mode picks both the
 * layout variant and which option starts checked. Confirm compares the checked option against
 * mode, writes the other theme through AppSettings, calls ChoiceListener.onChoiceMade() and then
 * closes; cancel only closes.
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

import com.lorrilix.yourstock.yoo.R;

public class ChoiceDialog
{
    /**
     * Fired only after the new theme has already been saved to settings, so the receiver can read
     * it back from AppSettings.
     */
    public interface ChoiceListener
    {
        void onChoiceMade();
    }

    private Context context;
    private Dialog dialog;
    private Button confirmButton;
    private Button cancelButton;
    private RadioGroup choiceGroup;
    private int mode;
    private ChoiceListener listener;
    private AppSettings settings;

    public ChoiceDialog(Context context, AppSettings settings,
                        ChoiceListener listener, int mode)
    {
        this.context = context;
        this.settings = settings;
        this.listener = listener;
        this.mode = mode;
        build();
    }

    private void build()
    {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(mode == AppConstants.THEME_LIGHT)
            dialog.setContentView(R.layout.dialog_choice);
        else
            dialog.setContentView(R.layout.dialog_choice_dark);

        choiceGroup = dialog.findViewById(R.id.radiogroup_choice);
        confirmButton = dialog.findViewById(R.id.button_confirm);
        cancelButton = dialog.findViewById(R.id.button_cancel);

        // The preselected option matches the current theme: light checks radio_use_invested and
        // any other mode checks radio_use_shares, so confirming without changing the selection
        // leaves settings untouched.
        if(mode == AppConstants.THEME_LIGHT)
            ((RadioButton)dialog.findViewById(R.id.radio_use_invested)).setChecked(true);
        else
            ((RadioButton)dialog.findViewById(R.id.radio_use_shares)).setChecked(true);

        confirmButton.setOnClickListener(view -> onConfirmClicked(view));
        cancelButton.setOnClickListener(view -> onCancelClicked(view));
    }

    // Only notifies the listener when the selection differs from the current theme
    private void onConfirmClicked(View view)
    {
        int checkedId = choiceGroup.getCheckedRadioButtonId();

        if(checkedId == R.id.radio_use_invested && mode == AppConstants.THEME_DARK)
        {
            settings.setTheme(AppConstants.THEME_LIGHT);
            listener.onChoiceMade();
        }
        else if(checkedId == R.id.radio_use_shares && mode == AppConstants.THEME_LIGHT)
        {
            settings.setTheme(AppConstants.THEME_DARK);
            listener.onChoiceMade();
        }
        // Runs on every confirm, whether or not the theme changed.
        dismiss();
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
