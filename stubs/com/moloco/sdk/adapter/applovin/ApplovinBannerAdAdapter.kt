// Stand-in for the Moloco SDK's banner adapter for AppLovin MAX
// (com.moloco.sdk.adapter.applovin.ApplovinBannerAdAdapter): loadAndShow answers on the main looper
// with a load success and a show success; a click on the banner view is reported as a click, and
// destroy reports the shown banner hidden.
package com.moloco.sdk.adapter.applovin

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.MolocoAd

class ApplovinBannerAdAdapter(
    private val logger: AdapterLogger,
    private val userId: String?,
    private val displayManager: String,
    private val sdkVersion: String,
) {
    private var shown: Pair<MolocoAd, BannerAdShowListener>? = null

    fun loadAndShow(
        adUnitId: String,
        adFormatType: AdFormatType,
        banner: Banner,
        activity: Activity,
        loadListener: AdLoad.Listener,
        showListener: BannerAdShowListener,
        mediationType: MediationType,
        bidToken: String? = null,
    ) {
        Log.i(logger.TAG, "banner loadAndShow $adUnitId $adFormatType $mediationType bidToken=$bidToken userId=$userId displayManager=$displayManager sdkVersion=$sdkVersion")
        val ad = MolocoAd(adUnitId)
        Handler(Looper.getMainLooper()).post {
            loadListener.onAdLoadSuccess(ad)
            banner.setOnClickListener { showListener.onAdClicked(ad) }
            shown = ad to showListener
            showListener.onAdShowSuccess(ad)
        }
    }

    fun destroy() {
        shown?.let { (ad, showListener) -> showListener.onAdHidden(ad) }
        shown = null
    }
}
