// Stand-in for UMP's ConsentForm: only its dismissed callback is used by the app.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
