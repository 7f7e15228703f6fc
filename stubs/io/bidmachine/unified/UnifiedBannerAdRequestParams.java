// Stand-in for BidMachine's unified banner request params, with the accessor name its caller uses.
package io.bidmachine.unified;

import io.bidmachine.AdRequestParameters;

public interface UnifiedBannerAdRequestParams {
    AdRequestParameters getAdRequestParameters_3();
}
