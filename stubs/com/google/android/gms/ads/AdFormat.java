// Stand-in for Google Mobile Ads' ad format enum.
package com.google.android.gms.ads;

public enum AdFormat {
    /**
     * Fewer formats than GMA, which also has native and app-open.
     */
    BANNER, INTERSTITIAL, REWARDED, UNKNOWN
}
