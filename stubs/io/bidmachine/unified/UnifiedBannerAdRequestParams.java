// Stand-in for BidMachine's unified banner request params.
package io.bidmachine.unified;

import io.bidmachine.AdRequestParameters;

public interface UnifiedBannerAdRequestParams {
    AdRequestParameters getAdRequestParameters();
}
