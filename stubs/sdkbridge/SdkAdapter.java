// Stand-in for the Unity Ads SCAR host's signal collector contract: signals for one placement, or for every
// format once consent is set.
package sdkbridge;

import admodel.AdType;

import android.content.Context;

public interface SdkAdapter {
    void initialize(Context context, String adUnitId, AdType adType, SdkListener listener);

    void setConsent(Context context, boolean canRequestAds, SdkListener listener);
}
