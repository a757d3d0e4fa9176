/*
 * Holds two R.id view ids as static constants, copied once when the class is first loaded.
 */
package resourceids;

import com.lorrilix.yourstock.yoo.R;

public abstract class ResourceIds {

    public static final int adToCloseTimerId;

    public static final int adToCloseButtonId;

    static {

        adToCloseTimerId = R.id.ad_to_close_timer;

        adToCloseButtonId = R.id.ad_to_close_button;
    }
}
