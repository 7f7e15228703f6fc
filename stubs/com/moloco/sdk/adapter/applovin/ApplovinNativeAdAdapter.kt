// Stand-in for the Moloco SDK's native-ad adapter for AppLovin MAX
// (com.moloco.sdk.adapter.applovin.ApplovinNativeAdAdapter): loadAndShow fills the native ad's
// assets and answers with a load success on the main looper. Impressions and clicks go through the
// native ad's own handleImpression and handleGeneralAdClick.
package com.moloco.sdk.adapter.applovin

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.NativeAdForMediation

class ApplovinNativeAdAdapter(
    private val logger: AdapterLogger,
    private val userId: String?,
    private val displayManager: String,
    private val sdkVersion: String,
) {
    fun loadAndShow(
        adUnitId: String,
        adFormatType: AdFormatType,
        nativeAd: NativeAdForMediation,
        activity: Activity,
        loadListener: AdLoad.Listener,
        mediationType: MediationType,
        bidToken: String? = null,
    ) {
        Log.i(logger.TAG, "native loadAndShow $adUnitId $adFormatType $mediationType bidToken=$bidToken userId=$userId displayManager=$displayManager sdkVersion=$sdkVersion")
        Handler(Looper.getMainLooper()).post {
            nativeAd.fill()
            loadListener.onAdLoadSuccess(MolocoAd(adUnitId))
        }
    }

    fun destroy() {
        Log.i(logger.TAG, "native destroy")
    }
}
