// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier): answers
// a fixed advertising id with ad tracking not limited. A test may make the lookup fail.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class AdvertisingIdClient {
    /** Test switch: when set, getAdvertisingIdInfo throws this (as the real one does without Play services). */
    public static IOException failure;

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        Log.d("GmsAdId", "getAdvertisingIdInfo");
        if (failure != null) {
            throw failure;
        }
        return new Info("00000000-0000-0000-0000-000000000000", false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
