// Stand-in for the Moloco SDK's entry point (com.moloco.sdk.publisher.Moloco) with its init status
// types: initialize answers on the main looper (success when an app key is given), the create*
// calls make the format's ad object for a non-empty ad unit id once the SDK is initialized.
package com.moloco.sdk.publisher

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.moloco.sdk.publisher.init.MolocoInitParams

enum class Initialization {
    SUCCESS,
    FAILURE,
}

class MolocoInitStatus(val initialization: Initialization, val description: String)

data class MediationInfo(val name: String)

object Moloco {
    private const val TAG = "Moloco"
    private var appContext: Context? = null

    fun initialize(initParams: MolocoInitParams, listener: (MolocoInitStatus) -> Unit) {
        Log.i(TAG, "initialize appKey=${initParams.appKey} mediationInfo=${initParams.mediationInfo}")
        val status = if (initParams.appKey.isNullOrEmpty()) {
            MolocoInitStatus(Initialization.FAILURE, "Initialization failed: no app key")
        } else {
            appContext = initParams.context.applicationContext
            MolocoInitStatus(Initialization.SUCCESS, "Initialization succeeded")
        }
        Handler(Looper.getMainLooper()).post { listener(status) }
    }

    fun createBanner(adUnitId: String): Banner? = appContextFor(adUnitId)?.let { Banner(it, adUnitId) }

    fun createBannerTablet(adUnitId: String): Banner? = appContextFor(adUnitId)?.let { Banner(it, adUnitId) }

    fun createInterstitial(adUnitId: String): InterstitialAd? = appContextFor(adUnitId)?.let { InterstitialAd(adUnitId) }

    fun createRewardedInterstitial(adUnitId: String): RewardedInterstitialAd? =
        appContextFor(adUnitId)?.let { RewardedInterstitialAd(adUnitId) }

    fun createNativeAd(adUnitId: String): NativeAdForMediation? = appContextFor(adUnitId)?.let { NativeAdForMediation(adUnitId) }

    fun getBidToken(listener: (String, MolocoAdError.ErrorType?) -> Unit) {
        Log.i(TAG, "getBidToken")
        Handler(Looper.getMainLooper()).post { listener("standin-bid-token", null) }
    }

    /** No ad object is made before a successful initialize or for an empty ad unit id. */
    private fun appContextFor(adUnitId: String?): Context? {
        val context = appContext
        if (context == null || adUnitId.isNullOrEmpty()) {
            Log.w(TAG, "create ad refused: adUnitId='$adUnitId' initialized=${context != null}")
            return null
        }
        return context
    }
}
