/*
 * Loads a banner. The constructor creates the AdView and a BannerAdEventListener as tracker.
 * startLoad attaches the view to the container, sizes it, sets the ad unit id and listener, then
 * loads the request. removeFromContainer detaches the view again, and both methods do nothing
 * without a container.
 */
package ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.query.QueryInfo;

import admodel.AdLoadListener;
import admodel.AdRequestInfo;

public class BannerAdLoader extends AdLoader<AdView> {
    private AdView adView;

    /**
     * These go straight to AdSize, so they are in the density-independent pixels that AdSize
     * takes.
     */
    private int width, height;
    private RelativeLayout container;

    public BannerAdLoader(Context context, QueryInfo queryInfo, RelativeLayout container, AdRequestInfo adRequest, int width, int height,
                          com.unity3d.scar.adapter.common.d_2 errorHandler, com.unity3d.scar.adapter.common.g bannerListener) {
        super(context, adRequest, queryInfo, errorHandler);
        this.container = container;
        this.width = width;
        this.height = height;
        adView = new AdView(context);
        tracker = new BannerAdEventListener(bannerListener, this);
    }

    @Override
    protected void startLoad(AdRequest adRequest, AdLoadListener adLoadListener) {
        if (container != null && adView != null) {
            // The view joins the container before the request starts, so the banner appears in
            // place once it loads.
            container.addView(adView);
            adView.setAdSize(new AdSize(this.width, this.height));
            adView.setAdUnitId(this.adConfig.getAdUnitId());
            // The cast holds because the constructor always assigns a BannerAdEventListener.
            adView.setAdListener(((BannerAdEventListener) tracker).getAdListener());
            // The load starts only after size, unit id and listener are set, so the listener
            // receives the load result.
            adView.loadAd(adRequest);
        }
    }

    public void removeFromContainer() {
        if (container != null && adView != null) {
            container.removeView(adView);
        }
    }
}
