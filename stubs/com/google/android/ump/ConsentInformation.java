// Stand-in for UMP's ConsentInformation: the consent state of this device (see UserMessagingPlatform).
package com.google.android.ump;

import android.app.Activity;
import android.util.Log;

public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public enum PrivacyOptionsRequirementStatus {
        UNKNOWN, NOT_REQUIRED, REQUIRED
    }

    private int status = ConsentStatus.UNKNOWN;
    private boolean canRequestAds;

    ConsentInformation() {
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        Log.i(UserMessagingPlatform.TAG, "requestConsentInfoUpdate underAge=" + params.isTagForUnderAgeOfConsent());
        UserMessagingPlatform.onMain(() -> {
            synchronized (this) {
                if (status == ConsentStatus.UNKNOWN) {
                    // The real SDK sets this from its server's answer; here UNKNOWN always becomes
                    // REQUIRED and onFailure is never called.
                    status = ConsentStatus.REQUIRED;
                }
            }
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public synchronized boolean canRequestAds() {
        return canRequestAds;
    }

    public synchronized int getConsentStatus() {
        return status;
    }

    public synchronized PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        // Any known status gives REQUIRED here; the real status comes from the server.
        return status == ConsentStatus.UNKNOWN ? PrivacyOptionsRequirementStatus.UNKNOWN : PrivacyOptionsRequirementStatus.REQUIRED;
    }

    synchronized void answer() {
        status = ConsentStatus.OBTAINED;
        canRequestAds = true;
    }
}
