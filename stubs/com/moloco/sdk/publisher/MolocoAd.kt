// Stand-in for the Moloco SDK's loaded-ad description (com.moloco.sdk.publisher.MolocoAd), passed to
// the load and show listeners.
package com.moloco.sdk.publisher

data class MolocoAd(val adUnitId: String)
