// Stand-in for Amazon APS's DTBAdNetwork: the mediation platform the app runs on.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    IRON_SOURCE, MAX, ADMOB
}
