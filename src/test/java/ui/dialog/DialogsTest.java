/*
 * Shows each dialog on a plain activity and drives it through the latest dialog Robolectric saw:
 * it fills fields, checks radio buttons and clicks buttons. It then reads the toasts, callbacks,
 * AppSettings values and isShowing. The helpers always act on the dialog shown last, so each
 * dialog must be shown before they are called.
 */
package ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lorrilix.yourstock.yoo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import common.AppConstants;
import common.AppSettings;

/** What the dialogs check and store: InputDialog's shares and price, ChoiceDialog's mode, ToggleDialog's switch; LoadingDialog's own window. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A pressId of 0 means no click: the latest dialog is only returned.
     */
    private static Dialog shown(int pressId) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (pressId != 0) {
            d.findViewById(pressId).performClick();
        }
        return d;
    }

    private static void check(int radioId) {
        ((RadioButton) shown(0).findViewById(radioId)).setChecked(true);
    }

    private static void type(String shares, String price) {
        ((EditText) shown(0).findViewById(R.id.edittext_input_shares)).setText(shares);
        ((EditText) shown(0).findViewById(R.id.edittext_input_price)).setText(price);
    }

    @Test
    public void inputDialogChecksSharesThenPrice() {
        List<String> given = new ArrayList<>();
        new InputDialog(activity, (shares, price) -> given.add(shares + "|" + price), AppConstants.THEME_LIGHT,
                "AAPL", "", "", NumberFormat.getInstance(Locale.US)).show();
        // Each row holds shares, price and the expected toast. The first row has a valid price yet
        // fails on shares, and the fourth has valid shares yet fails on price, which shows that
        // shares are checked first.
        String[][] cases = {{"", "1", "Please enter the shares"}, {"1,000", "1", "Shares must be a whole number"},
                {"0", "1", "Shares must not be zero"}, {"10", "", "Please enter the price"},
                {"10", "abc", "The price is not a number"}};
        for (String[] c : cases) {
            type(c[0], c[1]);
            shown(R.id.button_confirm);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // No rejected input reached the callback.
        assertTrue(given.isEmpty());
        // Spaces around the shares are accepted. The price is read with the US NumberFormat, so
        // "1,234.5" gives 1234.5, while "1,000" as shares was refused above.
        type(" 10 ", "1,234.5");
        // The test expects the dialog to remain showing after a valid confirm.
        assertTrue(shown(R.id.button_confirm).isShowing());
        assertEquals("[10|1234.5]", given.toString());
    }

    @Test
    public void choiceAndToggleStoreOnlyAConfirmedChange() {
        AppSettings settings = new AppSettings(activity);
        int[] told = {0};
        settings.setTheme(AppConstants.THEME_DARK);
        new ChoiceDialog(activity, settings, () -> told[0]++, AppConstants.THEME_DARK).show();
        // The dialog opens with the stored mode selected.
        assertTrue(((RadioButton) shown(0).findViewById(R.id.radio_use_shares)).isChecked());
        assertFalse(shown(R.id.button_confirm).isShowing()); // the mode shown
        new ChoiceDialog(activity, settings, () -> told[0]++, AppConstants.THEME_DARK).show();
        check(R.id.radio_use_invested);
        shown(R.id.button_cancel);
        // Neither confirming the unchanged mode nor cancelling a change called the callback.
        assertEquals(0, told[0]);
        assertEquals(AppConstants.THEME_DARK, settings.getDisplayMode());

        settings.setToggleEnabled(true);
        new ToggleDialog(activity, settings, R.string.about_app, AppConstants.THEME_DARK).show();
        assertTrue(((RadioButton) shown(0).findViewById(R.id.radio_on)).isChecked());
        // Choosing off and then cancelling leaves the stored switch on.
        check(R.id.radio_off);
        shown(R.id.button_cancel);
        assertTrue(settings.isToggleEnabled());
    }

    @Test
    public void eachLoadingDialogDismissesItsOwnWindow() {
        LoadingDialog first = new LoadingDialog(activity);
        first.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The second dialog is only built, never shown, and dismissing the first still closes the
        // first one's own window.
        new LoadingDialog(activity);
        first.dismiss();
        assertFalse(shown.isShowing());
    }
}
