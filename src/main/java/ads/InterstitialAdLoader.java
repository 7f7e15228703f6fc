/*
 * Loads and shows an interstitial. startLoad hands the context, ad unit id and request to
 * InterstitialAd.load with the load callback of its InterstitialAdEventListener. show displays the
 * ad stored through setAd, and reports the error from b_2.a when none is stored yet.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.query.QueryInfo;

import admodel.AdLoadListener;
import admodel.AdRequestInfo;
import admodel.ShowableAd;

public class InterstitialAdLoader extends AdLoader<InterstitialAd> implements ShowableAd {

    public InterstitialAdLoader(Context context, QueryInfo queryInfo, AdRequestInfo adRequest,
                                com.unity3d.scar.adapter.common.d_2 errorHandler,
                                com.unity3d.scar.adapter.common.h_2 interstitialListener) {
        super(context, adRequest, queryInfo, errorHandler);

        tracker = new InterstitialAdEventListener(interstitialListener, this);
    }

    @Override
    protected void startLoad(AdRequest adRequest, AdLoadListener adLoadListener) {
        // The result arrives later through the callback rather than as a return value, and the
        // tracker assigned in the constructor makes the cast hold.
        InterstitialAd.load(context, this.adConfig.getAdUnitId(), adRequest, ((InterstitialAdEventListener) tracker).getLoadCallback());
    }

    @Override
    public void show(Activity activity) {
        if (ad != null) {
            // An ad is present only after setAd has run with a loaded ad.
            ad.show(activity);
        } else {
            errorHandler.handleError(com.unity3d.scar.adapter.common.b_2.a(adConfig));
        }
    }
}
