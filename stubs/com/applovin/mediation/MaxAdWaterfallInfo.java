// Stand-in for the AppLovin MAX waterfall description (com.applovin.mediation.MaxAdWaterfallInfo).
package com.applovin.mediation;

public interface MaxAdWaterfallInfo {
    long getLatencyMillis();
}
