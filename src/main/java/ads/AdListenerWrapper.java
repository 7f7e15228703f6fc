package ads;

import admodel.AdLoadListener;

/**
 * Base of the loaders' GMA listeners. It keeps the AdLoadListener of the current load, which is told once
 * the ad has loaded.
 */
public abstract class AdListenerWrapper {

    protected AdLoadListener loadListener;

    public void track(AdLoadListener listener) {
        loadListener = listener;
    }

    protected void notifyLoaded() {
        if (loadListener != null) {
            loadListener.onAdLoaded();
        }
    }
}
