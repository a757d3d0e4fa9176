// Plain stand-in for the unavailable consent SDK: with no consent service, ads may be requested.
package consent;

import android.app.Activity;

public class ConsentInformation {

    public enum PrivacyOptionsRequirementStatus {
        REQUIRED
    }

    public interface UpdateSuccessListener {
        void onUpdated();
    }

    public interface UpdateFailureListener {
        void onFailed(FormError error);
    }

    /**
     * There is nothing to fetch, so the update always succeeds.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         UpdateSuccessListener success, UpdateFailureListener failure) {
        success.onUpdated();
    }

    // True: ads may be requested.
    public boolean c() {
        return true;
    }

    /**
     * REQUIRED, so the menus show their privacy entry.
     */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
