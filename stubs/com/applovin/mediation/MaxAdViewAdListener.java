// Stand-in for the AppLovin MAX banner/MREC listener (com.applovin.mediation.MaxAdViewAdListener).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
