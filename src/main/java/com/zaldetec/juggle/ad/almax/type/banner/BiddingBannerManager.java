/*
 * Lazily created singleton with no behavior of its own: everything comes from AbsBannerManager,
 * and its view and state are separate from BannerManager's.
 */
package com.zaldetec.juggle.ad.almax.type.banner;

/**
 * The bidding banner: a second banner view, retried after a failed load (setRetryInterval).
 */
public class BiddingBannerManager extends AbsBannerManager {

    private static class Holder {
        private static final BiddingBannerManager INSTANCE = new BiddingBannerManager();
    }

    public static BiddingBannerManager getInstance() {
        return Holder.INSTANCE;
    }

    private BiddingBannerManager() {
    }
}
