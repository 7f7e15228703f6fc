// Stand-in for PubMatic OpenWrap SDK's static settings: keeps the application info the app sets
// and logs the call. No bids are requested.
package com.pubmatic.sdk.common;

import android.util.Log;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

public final class OpenWrapSDK {
    private static POBApplicationInfo applicationInfo;

    private OpenWrapSDK() {
    }

    public static void setApplicationInfo(POBApplicationInfo info) {
        Log.i("OpenWrap", "setApplicationInfo storeURL=" + (info == null ? null : info.getStoreURL()));
        applicationInfo = info;
    }
}
