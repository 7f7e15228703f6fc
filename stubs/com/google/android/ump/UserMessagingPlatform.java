// Stand-in for Google's User Messaging Platform (UMP) consent SDK: the entry point the app calls.
// The app asks for consent only when its server says the user is in the EEA (is_eea "1"), so every
// caller is treated as an EEA user: consent is required, the form "shows" and is dismissed at once
// with the user's consent given.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UserMessagingPlatform {
    static final String TAG = "UMP";
    private static final ConsentInformation INFO = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFO;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Log.i(TAG, "loadAndShowConsentFormIfRequired status=" + INFO.getConsentStatus());
        onMain(() -> {
            if (INFO.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                // This also sets canRequestAds, which in the real SDK depends on what the user
                // picks in the form.
                INFO.answer();
                Log.i(TAG, "consent form shown and dismissed, canRequestAds=" + INFO.canRequestAds());
            }
            listener.onConsentFormDismissed(null);
        });
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
