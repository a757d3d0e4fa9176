// Plain stand-in for the unavailable consent SDK: there is no form to show, so each closes at once.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public static ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    // Loads and shows the consent form when one is needed: none is, so it is dismissed at once.
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // The activity is never used, whereas the real SDK shows its form over that activity.
        listener.onConsentFormDismissed(null);
    }

    // Shows the privacy options form: there is none, so it is dismissed at once.
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
