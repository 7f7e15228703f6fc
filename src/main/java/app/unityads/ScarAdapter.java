package app.unityads;

import android.content.Context;
import android.widget.RelativeLayout;

import ads.query.PrivoRiaInfoSignals;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import config.AdConfig;

import request.AdLoadListener;
import request.AdRequest2;

import core.AdCore;

import loaders.BannerAdLoader;
import loaders.InterstitialAdLoader;
import loaders.RewardedAdLoader;

/**
 * Each adapter builds one AdCore from its placement id, and the query signals and every loader it
 * creates share that AdCore.
 */
public class ScarAdapter extends k_2 {

    private AdCore adCore;

    public ScarAdapter(d_2<m_2> handler, String placementId){
        super(handler);

        AdConfig conv = new AdConfig(placementId);
        adCore = new AdCore(conv);
        // The signals object is built on the same AdCore the loaders use, so it must come after
        // adCore is set.
        a = new PrivoRiaInfoSignals(adCore);
    }

    @Override
    public void d(Context context, final AdRequest2 request, h_2 eventsHandler) {
        // The loader is created before the Runnable and kept final so the anonymous listener can
        // capture it.
        final RewardedAdLoader adLoader = new RewardedAdLoader(context, adCore, request, d, eventsHandler);
        l_2.a(new Runnable(){
            @Override
            public void run() {
                adLoader.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // The loader is stored under the request's placement id only from
                        // onAdLoaded, so a load that never reports success is never stored.
                        ScarAdapter.this.b.put(request.getPlacementId(), adLoader);
                    }
                });
            }
        });
    }

    @Override
    public void e(Context context, final AdRequest2 request, i_2 eventsHandler) {
        final InterstitialAdLoader adLoader = new InterstitialAdLoader(context, adCore, request, d, eventsHandler);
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
    public void f(Context context, RelativeLayout layout, AdRequest2 request, int type, int width, g callback) {
        final BannerAdLoader adLoader = new BannerAdLoader(context, layout, adCore, request, type, width, d, callback);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                // Banner loads pass no listener, and the banner loader is never stored under the
                // placement id.
                adLoader.load(null);
            }
        });
    }
}
