package resourceids;

import com.lorrilix.yourstock.yoo.R;

/**
 * Exposes two view ids from R under fixed names for other code.
 */
public abstract class ResourceIds {

    public static final int firstId;

    public static final int secondId;

    static {

        firstId = R.id.ad_to_close_timer;

        secondId = R.id.ad_to_close_button;
    }
}
