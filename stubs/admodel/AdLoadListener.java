// Stand-in for the Unity Ads SCAR host's load listener: told once an ad has loaded.
package admodel;

public interface AdLoadListener {
    void onAdLoaded();
}
