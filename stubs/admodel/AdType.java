// Stand-in for the Unity Ads SCAR host's ad format enum.
package admodel;

public enum AdType {
    BANNER, INTERSTITIAL, REWARDED
}
