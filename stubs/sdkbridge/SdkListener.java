// Stand-in for the Unity Ads SCAR host's signal listener: gets the collected signals as a JSON object
// (signal key -> query string), or the error.
package sdkbridge;

public interface SdkListener {
    void onSignalsCollected(String signals);

    void onSignalsCollectionFailed(String errorMessage);
}
