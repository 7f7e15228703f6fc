// Stand-in for the AppLovin SDK's privacy settings (com.applovin.sdk.AppLovinPrivacySettings), read by the
// Moloco mediation adapter in official mode. Nothing in the app sets them, so no consent is recorded, the
// user is not age restricted and do-not-sell is off.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static boolean hasUserConsent(Context context) {
        // Fixed here; AppLovin's SDK returns what setHasUserConsent stored.
        return false;
    }

    public static boolean isAgeRestrictedUser(Context context) {
        return false;
    }

    public static boolean isDoNotSell(Context context) {
        return false;
    }
}
