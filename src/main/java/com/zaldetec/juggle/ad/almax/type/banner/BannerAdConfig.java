/*
 * Read by AbsBannerManager.load; a null config or a null listener means the request gets no
 * per-banner callbacks.
 */
package com.zaldetec.juggle.ad.almax.type.banner;

/**
 * One banner request's settings: the listener that hears about that banner.
 */
public class BannerAdConfig {
    public BannerAdListener listener;

    public BannerAdConfig() {
    }

    public BannerAdConfig(BannerAdListener listener) {
        this.listener = listener;
    }
}
