/*
 * Exposes, through one static call, the AdRequestParameters held by a BidMachine native ad
 * request's unified parameter object.
 */
package bidmachine.params;

import androidx.annotation.NonNull;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedNativeAdRequestParams;

public final class NativeAdRequestHelper {

    @NonNull
    public static AdRequestParameters getAdRequestParameters(UnifiedNativeAdRequestParams params) {
        return params.getAdRequestParameters();
    }
}
