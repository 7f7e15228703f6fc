/*
 * Subclasses k_2 to build interstitial, rewarded and banner loaders. Each builder reads the
 * QueryInfo for the request's placement id from queryInfoCache, creates the loader at once, and
 * hands only the load call to l_2.a as a Runnable. Interstitial and rewarded loaders are put into
 * the inherited b under the placement id, but only from their onAdLoaded callback. The banner
 * loader is loaded with a null listener and is not stored anywhere here.
 */
package app.ads.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import com.google.android.gms.ads.query.QueryInfo;

import plugin.UnityPluginConfig;

import admodel.AdLoadListener;
import admodel.AdRequestInfo;

import adrequest.AdRequestProvider;

import bidding.QueryCallback;

import ads.BannerAdLoader;
import ads.InterstitialAdLoader;
import ads.RewardedAdLoader;

import app.privoria.QueryInfoLoader;

/**
 * Builds interstitial, rewarded and banner ads, each on the QueryInfo that the signals made on one
 * AdRequestProvider (created from the game id) left in the cache for its placement.
 */
public class UnityAdAdapter extends k_2 {

    private AdRequestProvider requestProvider;
    private QueryCallback<QueryInfo> queryInfoCache = new QueryCallback<>();

    /**
     * The provider and the cache serve the QueryInfoLoader assigned to the inherited a; the ads made
     * here read the cache.
     */
    public UnityAdAdapter(d_2<m_2> eventListener, String gameId){
        super(eventListener);
        UnityPluginConfig unityPluginConfig = new UnityPluginConfig(gameId);
        requestProvider = new AdRequestProvider(unityPluginConfig);
        a = new QueryInfoLoader(requestProvider, queryInfoCache);
    }

    @Override
    public void d(
            final Context context, final AdRequestInfo request, h_2 loadListener) {
        // The cache is read when this method is called, not when the Runnable runs, so the
        // QueryInfo for this placement must already be in the cache by then.
        final InterstitialAdLoader ad =
                new InterstitialAdLoader(
                        context,
                        queryInfoCache.get(request.getPlacementId()),
                        request,
                        d,
                        loadListener);

        // Only the load call is deferred; the loader was built synchronously above with the
        // caller's loadListener.
        l_2.a(new Runnable() {
            @Override
            public void run() {
                ad.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // A failed load never reaches this line, so b gets no entry for this
                        // placement from that attempt.
                        UnityAdAdapter.this.b.put(request.getPlacementId(), ad);
                    }
                });
            }
        });
    }

    @Override
    public void e(
            final Context context, final AdRequestInfo request, i_2 loadListener) {
        final RewardedAdLoader ad =
                new RewardedAdLoader(
                        context,
                        queryInfoCache.get(request.getPlacementId()),
                        request,
                        d,
                        loadListener);
        // Same sequence as the interstitial builder: the cache is read at call time, the load is
        // deferred, and the entry is added to b only on success.
        l_2.a(new Runnable() {
            @Override
            public void run() {
                ad.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        UnityAdAdapter.this.b.put(request.getPlacementId(), ad);
                    }
                });
            }
        });
    }

    @Override
    public void f(
            final Context context,
            final RelativeLayout bannerView,
            final AdRequestInfo request,
            final int width,
            final int height,
            com.unity3d.scar.adapter.common.g loadListener) {
        final BannerAdLoader ad =
                new BannerAdLoader(
                        context,
                        queryInfoCache.get(request.getPlacementId()),
                        bannerView,
                        request,
                        width,
                        height,
                        d,
                        loadListener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                // No AdLoadListener is passed, so nothing is stored in b for banners; the caller's
                // listener reaches the loader only through its constructor.
                ad.load(null);
            }
        });
    }
}
