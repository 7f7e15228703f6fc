/*
 * Exposes, through one static call, the AdRequestParameters held by a BidMachine banner request's
 * unified parameter object.
 */
package bidmachine.params;

import androidx.annotation.NonNull;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedBannerAdRequestParams;

public final class BannerAdRequestHelper {

    @NonNull
    public static AdRequestParameters getAdRequestParameters(UnifiedBannerAdRequestParams params) {
        return params.getAdRequestParameters();
    }
}
