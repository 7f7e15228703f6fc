package bidmachine.params;

import androidx.annotation.NonNull;

import io.bidmachine.AdRequestParameters;
import io.bidmachine.unified.UnifiedBannerAdRequestParams;

public final class BannerAdRequestHelper {

    @NonNull
    public static AdRequestParameters getAdRequestParameters(UnifiedBannerAdRequestParams params) {
        // Banner params expose their parameters through getAdRequestParameters_3, unlike the other
        // ad types.
        return params.getAdRequestParameters_3();
    }
}
