// Stand-in for Amazon Publisher Services (APS) AdRegistration: records the app id and the settings
// the app passes at ad start, and logs each call. No bids are requested.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class AdRegistration {
    private static final String TAG = "AmazonAPS";
    private static AdRegistration instance;
    private static DTBAdNetworkInfo adNetworkInfo;
    private static String[] mraidVersions;
    private static MRAIDPolicy mraidPolicy;
    private final String appId;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    public static synchronized AdRegistration getInstance(String appId, Context context) {
        Log.i(TAG, "getInstance appId=" + appId);
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new AdRegistration(appId);
        }
        return instance;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        Log.i(TAG, "setAdNetworkInfo " + info.getAdNetwork());
        adNetworkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        Log.i(TAG, "setMRAIDSupportedVersions " + Arrays.toString(versions));
        mraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        Log.i(TAG, "setMRAIDPolicy " + policy);
        mraidPolicy = policy;
    }
}
