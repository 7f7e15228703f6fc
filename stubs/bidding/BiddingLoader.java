// Stand-in for the Unity Ads SCAR host's signal collector base: initialize collects the signal of one
// placement, setConsent the signals of every format; the subclass asks GMA for each signal.
package bidding;

import admodel.AdType;

import android.content.Context;

import com.unity3d.scar.adapter.common.a_2;

import java.util.Locale;

import sdkbridge.SdkAdapter;
import sdkbridge.SdkListener;

public abstract class BiddingLoader implements SdkAdapter {

    public abstract void collectSignal(Context context, AdType adType, a_2 dispatcher,
                                       BiddingLoadCallback loadCallback);

    public abstract void collectPlacementSignal(Context context, String placementId, AdType adType,
                                                a_2 dispatcher, BiddingLoadCallback loadCallback);

    @Override
    public void initialize(Context context, String adUnitId, AdType adType, final SdkListener listener) {
        a_2 dispatcher = new a_2();
        final BiddingLoadCallback results = new BiddingLoadCallback();
        dispatcher.enter();
        collectPlacementSignal(context, adUnitId, adType, dispatcher, results);
        dispatcher.whenDone(() -> results.report(listener));
    }

    @Override
    public void setConsent(Context context, boolean canRequestAds, final SdkListener listener) {
        a_2 dispatcher = new a_2();
        final BiddingLoadCallback results = new BiddingLoadCallback();
        if (canRequestAds) {
            for (AdType type : AdType.values()) {
                dispatcher.enter();
                collectSignal(context, type, dispatcher, results);
            }
        }
        dispatcher.whenDone(() -> results.report(listener));
    }

    public String getSignalKey(AdType adType) {
        return adType.name().toLowerCase(Locale.ROOT);
    }

    public void reportSignalError(String message, a_2 dispatcher, BiddingLoadCallback loadCallback) {
        loadCallback.onError(message);
        dispatcher.leave();
    }
}
