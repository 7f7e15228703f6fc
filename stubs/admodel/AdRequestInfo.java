// Stand-in for the Unity Ads SCAR host's ad request model: the placement, the GMA ad unit and the ad string
// (the bid response) of one load.
package admodel;

public class AdRequestInfo {
    private final String placementId;
    private final String adUnitId;
    private final String adString;

    public AdRequestInfo(String placementId, String adUnitId, String adString) {
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.adString = adString;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdString() {
        return adString;
    }
}
