// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier): answers
// a fixed advertising id with ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        Log.d("GmsAdId", "getAdvertisingIdInfo");
        // Fixed answer on any thread; the real call queries Play services and rejects the main
        // thread.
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
