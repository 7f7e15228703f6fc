// Stand-in for the Moloco SDK's ad error (com.moloco.sdk.publisher.MolocoAdError) and its error types.
// Only the types this stand-in or its callers raise are listed; the codes are this stand-in's own.
package com.moloco.sdk.publisher

data class MolocoAdError(val adUnitId: String, val errorType: ErrorType) {
    enum class ErrorType(val errorCode: Int, val description: String) {
        SDK_INVALID_CONFIGURATION(1002, "SDK invalid configuration"),
        AD_LOAD_FAILED_SDK_NOT_INIT(2001, "Ad load failed: SDK not initialized"),
        AD_SHOW_ERROR_NOT_LOADED(3001, "Ad show failed: ad not loaded"),
    }
}
