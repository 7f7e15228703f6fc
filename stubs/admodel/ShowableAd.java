// Stand-in for the Unity Ads SCAR host's showable-ad contract.
package admodel;

import android.app.Activity;

public interface ShowableAd {
    void show(Activity activity);
}
