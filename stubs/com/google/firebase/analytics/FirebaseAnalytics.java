// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): every call is
// logged (tag "FirebaseAnalytics") instead of being sent. Only the members the project calls.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public final class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public enum ConsentType {
        ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED, DENIED
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Any name and bundle is only logged as given, while real Firebase Analytics checks event
     * names and parameters and drops invalid events.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        Log.i(TAG, "setConsent " + consentSettings);
    }

    public void setDefaultEventParameters(Bundle parameters) {
        Log.i(TAG, "setDefaultEventParameters " + parameters);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }
}
