// Stand-in for BidMachine's unified fullscreen request params.
package io.bidmachine.unified;

import io.bidmachine.AdRequestParameters;

public interface UnifiedFullscreenAdRequestParams {
    AdRequestParameters getAdRequestParameters();
}
