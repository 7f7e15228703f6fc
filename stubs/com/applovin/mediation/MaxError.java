// Stand-in for the AppLovin MAX error (com.applovin.mediation.MaxError). 204 means no fill.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    long getRequestLatencyMillis();

    /** May be null. */
    MaxAdWaterfallInfo getWaterfall();
}
