/*
 * Lazily created singleton that adds price settings to the shared banner logic. setPriceCorridors
 * stores each positive price as an extra parameter, so it reaches the current view at once and any
 * view built later.
 */
package com.zaldetec.juggle.ad.almax.type.banner;

/**
 * The normal banner. Its price corridor goes onto the MAX view as the same ceiling/floor extra
 * parameters the full-screen ads use.
 */
public class BannerManager extends AbsBannerManager {

    private static class Holder {
        private static final BannerManager INSTANCE = new BannerManager();
    }

    public static BannerManager getInstance() {
        return Holder.INSTANCE;
    }

    private BannerManager() {
    }

    public String getUnitId() {
        return unitId;
    }

    /** Ceiling and floor; a price of 0 or below is left unset. */
    public void setPriceCorridors(double high, double low) {
        // Each bound is checked separately, so setPriceCorridors(2.5, 0) sends only "2.5"; a bound
        // stored earlier stays set, because nothing removes it.
        if (high > 0) {
            putExtraParameter("mCv4b", String.valueOf(high));
        }
        if (low > 0) {
            putExtraParameter("jC7Fp", String.valueOf(low));
        }
    }
}
