/*
 * The load callback stores the interstitial on its loader and attaches the show callback, which
 * the constructor builds once. Only then are the tracked load listener and the host listener told;
 * load failures go to the host listener alone.
 */
package ads;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.scar.adapter.common.h_2;

/**
 * GMA callbacks of one interstitial loader: a loaded ad is handed to the loader, then the tracked load
 * listener and the host's listener are told; the show events go to the host's listener.
 */
public class InterstitialAdEventListener extends AdListenerWrapper {

    private final h_2 listener;
    private final InterstitialAdLoader loader;

    private final FullScreenContentCallback contentCallback;

    private final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            // The ad is stored and its show callback is set before anyone is told, so a listener
            // that shows the ad at once finds it ready with its events wired.
            loader.setAd(interstitialAd);
            interstitialAd.setFullScreenContentCallback(contentCallback);
            notifyLoaded();
            listener.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // A failed load stores no ad and does not tell the tracked load listener.
            listener.onAdFailedToLoad(error.getCode(), error.getMessage());
        }
    };

    public InterstitialAdEventListener(h_2 listener, InterstitialAdLoader loader) {
        this.listener = listener;
        this.loader = loader;
        this.contentCallback = showCallback(listener);
    }

    public InterstitialAdLoadCallback getLoadCallback() {
        return loadCallback;
    }
}
