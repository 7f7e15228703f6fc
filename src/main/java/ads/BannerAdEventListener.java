/*
 * Adapts GMA banner events to the host banner listener g, one method per event; getAdListener
 * returns the single AdListener built with this object, for handing to GMA.
 */
package ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.scar.adapter.common.g;

/**
 * GMA AdListener of one banner loader: every banner event goes to the host's banner listener; a loaded
 * banner also tells the tracked load listener.
 */
public class BannerAdEventListener extends AdListenerWrapper {

    private final g listener;
    private final BannerAdLoader loader;

    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // The tracked load listener hears of the load before the host listener does, and a
            // failed load reaches only the host listener.
            notifyLoaded();
            listener.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            listener.onAdFailedToLoad(error.getCode(), error.getMessage());
        }

        @Override
        public void onAdOpened() {
            listener.onAdOpened();
        }

        @Override
        public void onAdImpression() {
            listener.onAdImpression();
        }

        @Override
        public void onAdClicked() {
            listener.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            listener.onAdClosed();
        }
    };

    public BannerAdEventListener(g listener, BannerAdLoader loader) {
        this.listener = listener;
        this.loader = loader;
    }

    public AdListener getAdListener() {
        return adListener;
    }
}
