/*
 * Exposes, through one static call, the AdRequestParameters held by a BidMachine fullscreen ad
 * request's unified parameter object.
 */
package bidmachine.params;

import androidx.annotation.NonNull;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedFullscreenAdRequestParams;

public final class FullscreenAdRequestHelper {

    @NonNull
    public static AdRequestParameters getAdRequestParameters(UnifiedFullscreenAdRequestParams params) {
        return params.getAdRequestParameters();
    }
}
