/*
 * Base class for ad loaders. load builds an AdRequest from the query info and the configured ad
 * string, passes any non-null listener to tracker.track, then calls the subclass's startLoad. The
 * loaded ad is stored later through setAd. Subclasses must assign tracker in their constructor,
 * because load uses it whenever a listener is given.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.AdInfo;
import com.google.android.gms.ads.query.QueryInfo;

import admodel.AdLoadListener;
import admodel.AdRequestInfo;

public abstract class AdLoader<T> {

    protected com.unity3d.scar.adapter.common.d_2 errorHandler;

    protected Context context;

    protected AdRequestInfo adConfig;
    protected AdListenerWrapper tracker;

    protected QueryInfo queryInfo;

    protected T ad;

    public AdLoader(Context context, AdRequestInfo adRequest, QueryInfo queryInfo, com.unity3d.scar.adapter.common.d_2 errorHandler) {
        this.context = context;
        this.adConfig = adRequest;
        this.queryInfo = queryInfo;
        this.errorHandler = errorHandler;
    }

    public void load(AdLoadListener listener) {
        // Without query info no request is built: the error from b_2.g for this config goes to
        // errorHandler, and startLoad is not called.
        if (queryInfo != null) {
            AdInfo adInfo = new AdInfo(queryInfo, adConfig.getAdString());
            AdRequest adRequest = new AdRequest.Builder().setAdInfo(adInfo).build();
            if (null != listener) {
                tracker.track(listener);
            }
            startLoad(adRequest, listener);
        } else {
            errorHandler.handleError(com.unity3d.scar.adapter.common.b_2.g(adConfig));
        }
    }

    protected abstract void startLoad(AdRequest adRequest, AdLoadListener listener);

    /**
     * InterstitialAdLoader and RewardedAdLoader show nothing until this has stored a non-null ad.
     */
    public void setAd(T t) {
        ad = t;
    }
}
