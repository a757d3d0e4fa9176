// Plain stand-in for the unavailable consent SDK: the consent form, of which only its close is heard.
package com.google.android.ump;

/**
 * There is no show method here; the UMP ConsentForm shows the form and reports its close to this
 * listener.
 */
public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        // error is null when the form closed without one.
        void onConsentFormDismissed(FormError error);
    }
}
