// Stand-in for the Moloco SDK's full-screen ad adapter for AppLovin MAX
// (com.moloco.sdk.adapter.applovin.ApplovinFullscreenAdAdapter): load keeps the ad for its format and
// answers with a load success on the main looper; show plays the loaded ad of that format on the
// main looper (shown, clicked, for REWARDED video started/completed and the reward, then hidden) or,
// with none loaded, answers a show failure.
package com.moloco.sdk.adapter.applovin

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.FullscreenAd
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

class ApplovinFullscreenAdAdapter(
    private val logger: AdapterLogger,
    private val userId: String?,
    private val displayManager: String,
    private val sdkVersion: String,
) {
    private val loaded = HashMap<AdFormatType, FullscreenAd>()

    fun load(
        adUnitId: String,
        adFormatType: AdFormatType,
        activity: Activity,
        ad: FullscreenAd,
        loadListener: AdLoad.Listener,
        mediationType: MediationType,
        bidToken: String? = null,
    ) {
        Log.i(logger.TAG, "fullscreen load $adUnitId $adFormatType $mediationType bidToken=$bidToken userId=$userId displayManager=$displayManager sdkVersion=$sdkVersion")
        Handler(Looper.getMainLooper()).post {
            loaded[adFormatType] = ad
            loadListener.onAdLoadSuccess(MolocoAd(adUnitId))
        }
    }

    fun show(adFormatType: AdFormatType, showListener: RewardedInterstitialAdShowListener) {
        val ad = loaded.remove(adFormatType)
        Log.i(logger.TAG, "fullscreen show $adFormatType loaded=${ad?.adUnitId}")
        Handler(Looper.getMainLooper()).post {
            if (ad == null) {
                showListener.onAdShowFailed(MolocoAdError("", MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED))
                return@post
            }
            val molocoAd = MolocoAd(ad.adUnitId)
            showListener.onAdShowSuccess(molocoAd)
            showListener.onAdClicked(molocoAd)
            if (adFormatType == AdFormatType.REWARDED) {
                showListener.onRewardedVideoStarted(molocoAd)
                showListener.onRewardedVideoCompleted(molocoAd)
                showListener.onUserRewarded(molocoAd)
            }
            showListener.onAdHidden(molocoAd)
        }
    }

    fun destroy() {
        loaded.clear()
    }
}
