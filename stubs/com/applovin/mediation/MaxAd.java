// Stand-in for the AppLovin MAX ad description (com.applovin.mediation.MaxAd).
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getCreativeId();

    String getAdReviewCreativeId();

    /** Revenue of this impression in USD; -1 when unknown. */
    double getRevenue();

    MaxAdFormat getFormat();

    long getRequestLatencyMillis();

    /** May be null. */
    MaxAdWaterfallInfo getWaterfall();
}
