// Stand-in for BidMachine's unified native request params.
package io.bidmachine.unified;

import io.bidmachine.AdRequestParameters;

public interface UnifiedNativeAdRequestParams {
    AdRequestParameters getAdRequestParameters();
}
