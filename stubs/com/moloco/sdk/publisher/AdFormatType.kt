// Stand-in for the Moloco SDK's ad formats (com.moloco.sdk.publisher.AdFormatType).
package com.moloco.sdk.publisher

enum class AdFormatType {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    NATIVE_SMALL_IMAGE,
    NATIVE_MEDIUM_IMAGE,
}
