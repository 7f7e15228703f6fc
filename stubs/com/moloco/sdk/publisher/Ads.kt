// Stand-in for the Moloco SDK's ad objects (com.moloco.sdk.publisher.Banner, InterstitialAd,
// RewardedInterstitialAd, NativeAdForMediation), made by Moloco.create*. The ad adapters in
// com.moloco.sdk.adapter.applovin load and show them.
package com.moloco.sdk.publisher

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/** A banner view; it shows one line of text naming its ad unit. */
class Banner internal constructor(context: Context, val adUnitId: String) : FrameLayout(context) {
    init {
        addView(TextView(context).apply { text = "Moloco banner $adUnitId" })
    }
}

/** A full-screen ad, loaded and shown by ApplovinFullscreenAdAdapter. */
interface FullscreenAd {
    val adUnitId: String
}

class InterstitialAd internal constructor(override val adUnitId: String) : FullscreenAd

class RewardedInterstitialAd internal constructor(override val adUnitId: String) : FullscreenAd

/** A native ad whose assets the mediation adapter lays out; its assets are set when it loads. */
class NativeAdForMediation internal constructor(val adUnitId: String) {
    var title: String? = null
        private set
    var sponsorText: String? = null
        private set
    var description: String? = null
        private set
    var callToActionText: String? = null
        private set
    var iconUri: String? = null
        private set
    var mainImageUri: String? = null
        private set
    /** This stand-in has no video ads. */
    val video: View? = null
    var rating: Float? = null
        private set
    private var interactionListener: InteractionListener? = null

    internal fun fill() {
        title = "Moloco test ad"
        sponsorText = "Moloco"
        description = "A native test ad from the Moloco stand-in"
        callToActionText = "Install"
        iconUri = "file:///moloco/icon.png"
        mainImageUri = "file:///moloco/main_image.png"
        rating = 4.5f
    }

    fun setInteractionListener(listener: InteractionListener) {
        interactionListener = listener
    }

    /** Called once the ad is on screen; the impression is reported to the interaction listener. */
    fun handleImpression() {
        interactionListener?.onImpressionHandled()
    }

    /** Called for a click on any of the ad's views; the click is reported to the interaction listener. */
    fun handleGeneralAdClick() {
        interactionListener?.onGeneralClickHandled()
    }

    interface InteractionListener {
        fun onImpressionHandled()

        fun onGeneralClickHandled()
    }
}
