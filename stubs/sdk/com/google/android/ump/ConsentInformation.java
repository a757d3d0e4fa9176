// Plain stand-in for the unavailable consent SDK: with no consent service, ads may be requested.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    public enum PrivacyOptionsRequirementStatus {
        REQUIRED
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    /**
     * There is nothing to fetch, so the update always succeeds.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        // The call happens at once on the caller's thread, with activity and params ignored and
        // failure never called. The UMP call contacts its service, reports later, and can report
        // failure.
        success.onConsentInfoUpdateSuccess();
    }

    // True: ads may be requested.
    public boolean canRequestAds() {
        // Always true here; UMP answers from the stored consent status, which can be false.
        return true;
    }

    /**
     * REQUIRED, so the menus show their privacy entry.
     */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        // Fixed here. The UMP enum also has NOT_REQUIRED and UNKNOWN, and its value depends on the
        // user's region and consent.
        return PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
