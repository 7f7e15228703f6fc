// Stand-in for the Moloco SDK's ad-show callbacks (com.moloco.sdk.publisher.BannerAdShowListener and
// com.moloco.sdk.publisher.RewardedInterstitialAdShowListener).
package com.moloco.sdk.publisher

interface BannerAdShowListener {
    fun onAdShowSuccess(molocoAd: MolocoAd)

    fun onAdShowFailed(molocoAdError: MolocoAdError)

    fun onAdHidden(molocoAd: MolocoAd)

    fun onAdClicked(molocoAd: MolocoAd)
}

interface RewardedInterstitialAdShowListener : BannerAdShowListener {
    fun onRewardedVideoStarted(molocoAd: MolocoAd)

    fun onRewardedVideoCompleted(molocoAd: MolocoAd)

    fun onUserRewarded(molocoAd: MolocoAd)
}
