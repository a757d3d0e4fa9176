/*
 * Wraps the UMP consent SDK in one instance shared across the process. requestConsent refreshes
 * the consent status and, if that succeeds, loads and shows the consent form when the SDK says one
 * is required, then reports the outcome to a ConsentCallback. canRequestAds and
 * isPrivacyOptionsRequired read the status that the refresh leaves behind, so they reflect the
 * current session only after requestConsent has run. showPrivacyOptions opens the form a user
 * reopens to change a choice.
 */
package app.config;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import android.app.Activity;
import android.content.Context;

public class ConsentManager {
    private final ConsentInformation consentInformation;

    /**
     * Created on the first getInstance call. The Context passed then supplies the
     * ConsentInformation that every later caller shares, and contexts passed after that are
     * ignored.
     */
    private static ConsentManager instance;

    public interface ConsentCallback {
        void onConsentResult(FormError formError);
    }

    private ConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    /**
     * Uses default request parameters, with no debug or age settings. The callback ends either
     * path: it gets the form step's error after a successful update, or the update's own error if
     * the update fails.
     */
    public void requestConsent(Activity activity, ConsentCallback callback) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> ConsentManager.showConsentForm(activity, callback),
                error -> ConsentManager.notifyDismissed(callback, error)
        );
    }

    private static void showConsentForm(Activity activity, ConsentCallback callback) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> ConsentManager.notifyCallback(callback, error));
    }

    private static void notifyCallback(ConsentCallback callback, FormError error) {
        callback.onConsentResult(error);
    }

    private static void notifyDismissed(ConsentCallback callback, FormError error) {
        callback.onConsentResult(error);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public void showPrivacyOptions(Activity activity, ConsentForm.OnConsentFormDismissedListener callback) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, callback);
    }
}
