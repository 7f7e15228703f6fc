/*
 * Extends k_2 with three loading entry points that share one QueryCallback cache, which is also
 * given to the SignalProvider set in the constructor. Each of d, e and f reads the cached
 * QueryInfo for the placement id and builds an interstitial, rewarded or banner loader with the
 * inherited d and the given listener. It then passes a Runnable that starts the load to l_2.a.
 * Interstitial and rewarded loaders are put into b under their placement id once onAdLoaded fires;
 * banner loaders are not.
 */
package talnenor;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import admodel.AdLoadListener;
import admodel.AdRequestInfo;

import bidding.QueryCallback;

import ads.BannerAdLoader;
import ads.InterstitialAdLoader;
import ads.RewardedAdLoader;

import app.obvinia.SignalProvider;

public class TalneNorAdapter extends k_2 {
    private QueryCallback<QueryInfo> queryInfoCache = new QueryCallback<>();

    /**
     * super runs first, so a is assigned after k_2's constructor; the SignalProvider and every
     * loader read the same cache object.
     */
    public TalneNorAdapter(d_2<m_2> eventListener) {
        super(eventListener);
        a = new SignalProvider(queryInfoCache);
    }

    @Override
    public void d(
            final Context context,
            final AdRequestInfo request,
            final h_2 listener) {
        // The cached QueryInfo for this placement is fetched when d runs, before the load is
        // handed off.
        final InterstitialAdLoader loader =
                new InterstitialAdLoader(
                        context,
                        queryInfoCache.get(request.getPlacementId()),
                        request,
                        d,
                        listener);
        // Loading starts only from inside the Runnable passed to l_2.a.
        l_2.a(
                new Runnable() {
                    @Override
                    public void run() {
                        loader.load(
                                new AdLoadListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        // Stored only after a successful load and keyed by
                                        // placement id, so a failed load adds no entry to b.
                                        TalneNorAdapter.this.b.put(request.getPlacementId(), loader);
                                    }
                                });
                    }
                });
    }

    @Override
    public void e(
            final Context context,
            final AdRequestInfo request,
            final i_2 listener) {
        // Same flow as d, with a rewarded loader and the i_2 listener.
        final RewardedAdLoader loader =
                new RewardedAdLoader(
                        context,
                        queryInfoCache.get(request.getPlacementId()),
                        request,
                        d,
                        listener);
        l_2.a(
                new Runnable() {
                    @Override
                    public void run() {
                        loader.load(
                                new AdLoadListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        TalneNorAdapter.this.b.put(request.getPlacementId(), loader);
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
            final g listener) {
        final BannerAdLoader loader =
                new BannerAdLoader(
                        context,
                        queryInfoCache.get(request.getPlacementId()),
                        bannerView,
                        request,
                        width,
                        height,
                        d,
                        listener);
        l_2.a(
                new Runnable() {
                    @Override
                    public void run() {
                        // The banner load passes no AdLoadListener, so nothing here adds the
                        // loader to b.
                        loader.load(null);
                    }
                });
    }
}
