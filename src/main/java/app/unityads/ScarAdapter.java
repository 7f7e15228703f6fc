/*
 * Builds interstitial, rewarded and banner loaders for one placement, each given the QueryInfo
 * that queryInfoCache holds under the request's placement id, and starts each load inside a
 * Runnable passed to l_2.a. The constructor wires the plugin config, the request provider and the
 * signals object around the one queryInfoCache the loaders read from. Interstitial and rewarded
 * loaders are handed to b.put under the placement id once they report loaded. Banner loaders get
 * no listener and are never stored that way.
 */
package app.unityads;

import android.content.Context;
import android.widget.RelativeLayout;

import ads.query.PrivoRiaInfoSignals;

import com.google.android.gms.ads.query.QueryInfo;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import plugin.UnityPluginConfig;

import admodel.AdLoadListener;
import admodel.AdRequestInfo;

import adrequest.AdRequestProvider;

import bidding.QueryCallback;

import ads.BannerAdLoader;
import ads.InterstitialAdLoader;
import ads.RewardedAdLoader;

/**
 * Each adapter builds one AdRequestProvider from its placement id for the query signals; every loader
 * it creates takes the QueryInfo the signals left in the cache for its placement.
 */
public class ScarAdapter extends k_2 {

    /**
     * Built once per adapter from the placement id and passed to the signals object; the loader
     * methods do not read it.
     */
    private AdRequestProvider requestProvider;
    /**
     * One per adapter, shared by the signals object and all three loader methods.
     */
    private QueryCallback<QueryInfo> queryInfoCache = new QueryCallback<>();

    public ScarAdapter(d_2<m_2> handler, String placementId){
        super(handler);

        UnityPluginConfig pluginConfig = new UnityPluginConfig(placementId);
        requestProvider = new AdRequestProvider(pluginConfig);
        // The signals object is built on requestProvider, so it must come after requestProvider is
        // set.
        a = new PrivoRiaInfoSignals(requestProvider, queryInfoCache);
    }

    @Override
    public void d(Context context, final AdRequestInfo request, h_2 eventsHandler) {
        // The QueryInfo is read here, when the loader is built, not later when the Runnable runs
        // load.
        final InterstitialAdLoader adLoader = new InterstitialAdLoader(context, queryInfoCache.get(request.getPlacementId()), request, d, eventsHandler);
        l_2.a(new Runnable(){
            @Override
            public void run() {
                adLoader.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // Only a loader that reports loaded reaches b.put, keyed by placement id;
                        // one that never loads is not stored.
                        ScarAdapter.this.b.put(request.getPlacementId(), adLoader);
                    }
                });
            }
        });
    }

    @Override
    public void e(Context context, final AdRequestInfo request, i_2 eventsHandler) {
        // Same flow as the interstitial path, with a rewarded loader and an i_2 events handler.
        final RewardedAdLoader adLoader = new RewardedAdLoader(context, queryInfoCache.get(request.getPlacementId()), request, d, eventsHandler);
        l_2.a(new Runnable(){
            @Override
            public void run() {
                adLoader.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        ScarAdapter.this.b.put(request.getPlacementId(), adLoader);
                    }
                });
            }
        });
    }

    @Override
    public void f(Context context, RelativeLayout layout, AdRequestInfo request, int width, int height, g callback) {
        final BannerAdLoader adLoader = new BannerAdLoader(context, queryInfoCache.get(request.getPlacementId()), layout, request, width, height, d, callback);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                // Passing null gives the banner no onAdLoaded hook, so banner loaders are never
                // passed to b.put.
                adLoader.load(null);
            }
        });
    }
}
