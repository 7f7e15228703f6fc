// Stand-in for Amazon APS's DTBAdNetworkInfo: wraps the mediation platform.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork adNetwork;

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
        this.adNetwork = adNetwork;
    }

    public DTBAdNetwork getAdNetwork() {
        return adNetwork;
    }
}
