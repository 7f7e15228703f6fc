// Stand-in for the Unity Ads SCAR host's GMA request factory: a new AdRequest for each signal request.
package adrequest;

import com.google.android.gms.ads.AdRequest;

import plugin.UnityPluginConfig;

public class AdRequestProvider {
    private final UnityPluginConfig config;

    public AdRequestProvider(UnityPluginConfig config) {
        this.config = config;
    }

    public AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }
}
