/*
 * Shared base of the GMA listener classes. Subclasses call notifyLoaded from their load callback,
 * and showCallback builds one full-screen callback that forwards each show event to the host
 * listener.
 */
package ads;

import admodel.AdLoadListener;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.unity3d.scar.adapter.common.h_2;

/**
 * Base of the loaders' GMA listeners. It keeps the AdLoadListener of the current load, which is told once
 * the ad has loaded.
 */
public abstract class AdListenerWrapper {

    /**
     * Each track call replaces the listener, so notifyLoaded tells only the one set last.
     */
    protected AdLoadListener loadListener;

    public void track(AdLoadListener listener) {
        loadListener = listener;
    }

    protected void notifyLoaded() {
        // With no track call made there is no one to tell, but the subclass still passes the load
        // on to the host listener.
        if (loadListener != null) {
            loadListener.onAdLoaded();
        }
    }

    /** The show events of a full-screen (interstitial or rewarded) ad, passed on to the host's listener. */
    protected static FullScreenContentCallback showCallback(final h_2 listener) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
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
            public void onAdDismissedFullScreenContent() {
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError error) {
                // GMA's AdError is split into its code and message, the two values the host
                // listener takes.
                listener.onAdFailedToShow(error.getCode(), error.getMessage());
            }
        };
    }
}
