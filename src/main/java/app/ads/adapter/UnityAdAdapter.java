package app.ads.adapter;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import plugin.UnityPluginConfig;

import adload.AdLoadListener;
import adload.AdRequest2;

import provider.AdRequestProvider;

import adtypes.BannerAd;
import adtypes.InterstitialAd;
import adtypes.RewardedAd;

import app.privoria.QueryInfoLoader;

/**
 * Builds interstitial, rewarded and banner ads, all on one AdRequestProvider created from the game
 * id.
 */
public class UnityAdAdapter extends k_2 {

    private AdRequestProvider adapter;

    /**
     * The same provider serves every ad made here and the QueryInfoLoader assigned to the
     * inherited a.
     */
    public UnityAdAdapter(d_2<m_2> eventListener, String gameId){
        super(eventListener);
        UnityPluginConfig unityPluginConfig = new UnityPluginConfig(gameId);
        adapter = new AdRequestProvider(unityPluginConfig);
        a = new QueryInfoLoader(adapter);
    }

    @Override
    public void d(
            final Context context, final AdRequest2 request, h_2 loadListener) {
        // The ad is created on the caller's thread. Only load() is handed to l_2.a.
        final InterstitialAd ad =
                new InterstitialAd(
                        context,
                        adapter,
                        request,
                        d,
                        loadListener);

        l_2.a(new Runnable() {
            @Override
            public void run() {
                ad.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // The ad is put in b under its placement id only after a successful load.
                        // An ad that fails to load is never stored.
                        UnityAdAdapter.this.b.put(request.getPlacementId(), ad);
                    }
                });
            }
        });
    }

    @Override
    public void e(
            final Context context, final AdRequest2 request, i_2 loadListener) {
        final RewardedAd ad =
                new RewardedAd(
                        context,
                        adapter,
                        request,
                        d,
                        loadListener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                ad.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // As on the interstitial path, the rewarded ad is stored only after it
                        // loads.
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
            final AdRequest2 request,
            final int width,
            final int height,
            com.unity3d.scar.adapter.common.g loadListener) {
        final BannerAd ad =
                new BannerAd(
                        context,
                        bannerView,
                        adapter,
                        request,
                        width,
                        height,
                        d,
                        loadListener);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                // No AdLoadListener is passed, so nothing here stores the banner in b.
                ad.load(null);
            }
        });
    }
}
