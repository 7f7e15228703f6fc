// Stand-in for the Moloco SDK's ad-load callback (com.moloco.sdk.publisher.AdLoad.Listener).
package com.moloco.sdk.publisher

interface AdLoad {
    interface Listener {
        fun onAdLoadSuccess(molocoAd: MolocoAd)

        fun onAdLoadFailed(molocoAdError: MolocoAdError)
    }
}
