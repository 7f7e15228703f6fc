/*
 * Connects the AppLovin MAX mediation adapter interfaces to the Moloco SDK for banner,
 * leaderboard, interstitial, rewarded and native ads. Initialization calls Moloco.initialize and
 * records success in a shared flag, and every load method checks that flag first. Each load then
 * applies privacy settings and creates the Moloco ad object. In official mode it also fetches a
 * bid token before passing the ad to one of three helper adapters. Listener objects built here
 * turn Moloco load and show callbacks and error types into the matching MAX listener calls and
 * MaxAdapterError values. Fullscreen shows go through the same fullscreen helper field that did
 * the load, and onDestroy releases all three helpers.
 */
package com.applovin.mediation.adapters.moloco

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.VisibleForTesting
import com.applovin.impl.sdk.utils.BundleUtils
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.adapter.MaxAdViewAdapter
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.MaxNativeAdAdapter
import com.applovin.mediation.adapter.MaxRewardedAdapter
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.applovin.mediation.adapter.listeners.MaxAdapterListener
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.moloco.sdk.adapter.AdapterLogger
import com.moloco.sdk.adapter.applovin.ApplovinBannerAdAdapter
import com.moloco.sdk.adapter.applovin.ApplovinFullscreenAdAdapter
import com.moloco.sdk.adapter.applovin.ApplovinNativeAdAdapter
import com.moloco.sdk.adapter.applovin.Version
import com.moloco.sdk.adapter.mediation.MediationType
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdFormatType
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.Initialization
import com.moloco.sdk.publisher.MediationInfo
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.NativeAdForMediation
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener
import com.moloco.sdk.publisher.init.MolocoInitParams
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One instance serves all five MAX ad interfaces. Its own state is the mode values and three
 * helper adapters, while the initialization flag lives in the companion object and is shared by
 * every instance.
 */
class MolocoMediationAdapter(applovinSdk: AppLovinSdk) : MediationAdapterBase(applovinSdk),
    MaxAdViewAdapter,
    MaxInterstitialAdapter,
    MaxNativeAdAdapter,
    MaxRewardedAdapter {

    /**
     * Its TAG and isDebugBuild values go to every MolocoLogger.adapter call in this class, so all
     * adapter log lines share one tag.
     */
    private val logger: AdapterLogger = AdapterLogger(TAG, false)
    /**
     * Read once per instance from a JVM system property. String.toBoolean is true only for "true"
     * in any letter case, so "TRUE" turns official mode on, while "1", "yes" or a missing property
     * (default "false") leave it off. Official mode changes the privacy source, adds MediationInfo
     * at init and fetches a bid token before each load.
     */
    private val officialMode = System.getProperty("OFFICIAL_ADAPTER", "false").toBoolean()
    /**
     * Official mode gives the helpers "applovin_mediation"; otherwise they get the companion's
     * DISPLAY_MANAGER value.
     */
    private val displayManager = if (officialMode) "applovin_mediation" else DISPLAY_MANAGER
    /**
     * Read once when the instance is built, because it is a val. A user identifier set on the SDK
     * later is not seen by the helpers built below.
     */
    private val applovinUserId = applovinSdk.userIdentifier
    /**
     * All three helpers get the same logger, user id, display manager and SDK version. The banner
     * and native helpers load and show in one loadAndShow call, while the fullscreen helper splits
     * load and show.
     */
    private val bannerAdAdapter = ApplovinBannerAdAdapter(
        logger,
        applovinUserId,
        displayManager,
        SDK_VERSION,
    )
    private val nativeAdAdapter = ApplovinNativeAdAdapter(
        logger,
        applovinUserId,
        displayManager,
        SDK_VERSION,
    )
    private val fullscreenAdAdapter = ApplovinFullscreenAdAdapter(
        logger,
        applovinUserId,
        displayManager,
        SDK_VERSION,
    )

    override fun getSdkVersion(): String = "2.3.0"
    override fun getAdapterVersion(): String = "2.3.0.0"

    /**
     * Reports success at once if an earlier call in this process already succeeded. Otherwise it
     * starts Moloco.initialize with the activity and the server app key, and reports
     * INITIALIZED_SUCCESS or INITIALIZED_FAILURE from its callback. A failure leaves the shared
     * flag false, so a later initialize call tries again, and loads keep failing fast until then.
     */
    override fun initialize(
        parameters: MaxAdapterInitializationParameters,
        activity: Activity,
        onCompletionListener: MaxAdapter.OnCompletionListener
    ) {
        MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "Initializing adapter, isOfficial: $officialMode")
        // Used by both the early-return path and the SUCCESS branch, so both report the same
        // status and message.
        val onInitComplete: () -> Unit = {
            onCompletionListener.onCompletion(
                MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS,
                "Successfully initialized Moloco SDK"
            )
        }
        // The flag is in the companion object, so once any instance has succeeded, another adapter
        // instance skips Moloco.initialize.
        if (isMolocoSdkInitialized.get()) {
            onInitComplete()
            return
        }
        val serverParameters = parameters.serverParameters
        MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "Initialization start, server params: $serverParameters")
        // Null when the server parameters have no "app_id"; it is still passed to MolocoInitParams
        // as it is.
        val appKey = serverParameters.getString("app_id", null)
        // Only official mode names the mediation to Moloco; custom mode passes null.
        val mediationInfo = if (officialMode) {
            MediationInfo("MAX")
        } else {
            null
        }
        Moloco.initialize(MolocoInitParams(activity, appKey, mediationInfo)) { initStatus ->
            val description = initStatus.description
            // Any status other than SUCCESS counts as a failure, and its description is sent to
            // MAX as the error message.
            when (initStatus.initialization) {
                Initialization.SUCCESS -> {
                    MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "Initialization success. $description")
                    // Set before onInitComplete, so a load started from the completion callback
                    // already sees the SDK as initialized.
                    isMolocoSdkInitialized.set(true)
                    onInitComplete()
                }
                else -> {
                    MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "Initialization failed. $description")
                    onCompletionListener.onCompletion(
                        MaxAdapter.InitializationStatus.INITIALIZED_FAILURE,
                        description
                    )
                }
            }
        }
    }

    /**
     * Rejects the request if the SDK is not initialized, then applies privacy. It creates a Moloco
     * banner that matches the MAX format and loads and shows it through bannerAdAdapter, with a
     * bid token in official mode.
     */
    override fun loadAdViewAd(
        parameters: MaxAdapterResponseParameters,
        adFormat: MaxAdFormat,
        activity: Activity,
        listener: MaxAdViewAdapterListener
    ) {
        if (!isMolocoSdkInitialized.get()) {
            listener.onAdViewAdLoadFailed(MolocoAdError.ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT.toMaxErrorCode())
            return
        }
        // Privacy goes to MolocoPrivacy before the ad object is created, so the settings are in
        // place before any load work starts.
        setPrivacy(parameters, activity)

        // One format type covers both banner and leaderboard. It feeds log text such as "Banner
        // successfully loaded" and is passed to the helper.
        val adFormatType = AdFormatType.BANNER
        val adUnitId = parameters.thirdPartyAdPlacementId
        // LEADER uses the tablet banner and BANNER the standard one. Any other format, such as
        // MREC, gives null and fails below with an invalid configuration error, as does a null
        // returned by either Moloco factory.
        val ad = when (adFormat) {
            MaxAdFormat.LEADER -> Moloco.createBannerTablet(adUnitId)
            MaxAdFormat.BANNER -> Moloco.createBanner(adUnitId)
            else -> null
        }
        // The null check is the only error path before loading, so both an unsupported format and
        // a failed factory call reach MAX as SDK_INVALID_CONFIGURATION.
        if (ad == null) {
            listener.onAdViewAdLoadFailed(MolocoAdError.ErrorType.SDK_INVALID_CONFIGURATION.toMaxErrorCode())
        } else {
            // Official mode waits for Moloco.getBidToken and loads only from its callback. Custom
            // mode loads at once without a token.
            if (officialMode) {
                MolocoLogger.adapter(
                    logger.TAG,
                    logger.isDebugBuild,
                    "${adFormatType.toTitlecase()} Official adapter, loading bidToken"
                )
                Moloco.getBidToken { bidToken, errorType ->
                    MolocoLogger.adapter(
                        logger.TAG,
                        logger.isDebugBuild,
                        "${adFormatType.toTitlecase()} Fetched bidToken with error: $errorType"
                    )
                    // A token error ends the request with that error converted through
                    // toMaxErrorCode, and the banner created above is never loaded.
                    if (errorType != null) {
                        listener.onAdViewAdLoadFailed(errorType.toMaxErrorCode())
                        return@getBidToken
                    }
                    // Listeners are built for each request, so every load reports to the MAX
                    // listener passed in this call, and the banner is captured for the load
                    // success callback.
                    bannerAdAdapter.loadAndShow(
                        adUnitId,
                        adFormatType,
                        ad,
                        activity,
                        createAdViewAdLoadListener(adFormatType, listener, ad),
                        createAdViewAdShowListener(adFormatType, listener),
                        MediationType.MAX_OFFICIAL,
                        bidToken,
                    )
                }
            } else {
                // Same call as the official branch, except it uses MediationType.CUSTOM and passes
                // no bid token.
                bannerAdAdapter.loadAndShow(
                    adUnitId,
                    adFormatType,
                    ad,
                    activity,
                    createAdViewAdLoadListener(adFormatType, listener, ad),
                    createAdViewAdShowListener(adFormatType, listener),
                    MediationType.CUSTOM,
                )
            }
        }
    }

    /**
     * Uses the same guard, privacy and bid token steps as banners, but only loads through
     * fullscreenAdAdapter. Display happens later, in showInterstitialAd.
     */
    override fun loadInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxInterstitialAdapterListener
    ) {
        if (!isMolocoSdkInitialized.get()) {
            listener.onInterstitialAdLoadFailed(MolocoAdError.ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT.toMaxErrorCode())
            return
        }
        setPrivacy(parameters, activity)

        val adFormatType = AdFormatType.INTERSTITIAL
        val adUnitId = parameters.thirdPartyAdPlacementId
        // A null result is reported as SDK_INVALID_CONFIGURATION converted to a MAX error, without
        // touching the helper.
        val ad = Moloco.createInterstitial(adUnitId)

        if (ad == null) {
            listener.onInterstitialAdLoadFailed(MolocoAdError.ErrorType.SDK_INVALID_CONFIGURATION.toMaxErrorCode())
        } else {
            // Unlike the banner and rewarded paths, this branch logs the bid token result only
            // through the load listener, not after the fetch.
            if (officialMode) {
                Moloco.getBidToken { bidToken, errorType ->
                    if (errorType != null) {
                        listener.onInterstitialAdLoadFailed(errorType.toMaxErrorCode())
                        return@getBidToken
                    }
                    fullscreenAdAdapter.load(
                        adUnitId,
                        adFormatType,
                        activity,
                        ad,
                        createFullscreenAdLoadListener(adFormatType, listener),
                        MediationType.MAX_OFFICIAL,
                        bidToken,
                    )
                }
            } else {
                fullscreenAdAdapter.load(
                    adUnitId,
                    adFormatType,
                    activity,
                    ad,
                    createFullscreenAdLoadListener(adFormatType, listener),
                    MediationType.CUSTOM,
                )
            }
        }
    }

    /**
     * Checks the server "template" value before anything else. It then applies privacy, maps the
     * template to a native format type, creates the Moloco native ad and loads it through
     * nativeAdAdapter. The MAX native ad itself is built in the load listener.
     */
    override fun loadNativeAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxNativeAdAdapterListener
    ) {
        if (!isMolocoSdkInitialized.get()) {
            listener.onNativeAdLoadFailed(MolocoAdError.ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT.toMaxErrorCode())
            return
        }
        // Defaults to an empty string when "template" is missing. That matches neither keyword, so
        // the load fails.
        val template = BundleUtils.getString(
            "template",
            "",
            parameters.serverParameters
        )
        // Matching is case-insensitive and by substring, with "small" checked first.
        // "Small_Template_1" gives SMALL, "medium_template" gives MEDIUM, and a value containing
        // both words gives SMALL.
        val nativeAdTemplateFormat = when {
            template.contains("small", true) -> NativeAdTemplate.SMALL
            template.contains("medium", true) -> NativeAdTemplate.MEDIUM
            else -> {
                MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "Native ad invalid template $template")
                listener.onNativeAdLoadFailed(MolocoAdError.ErrorType.SDK_INVALID_CONFIGURATION.toMaxErrorCode())
                return
            }
        }

        // Runs only after a valid template is found, so rejected requests never change Moloco
        // privacy settings.
        setPrivacy(parameters, activity)
        // Covers both template values. SMALL maps to the small-image native format and MEDIUM to
        // the medium-image one.
        val adFormatType = when (nativeAdTemplateFormat) {
            NativeAdTemplate.SMALL -> AdFormatType.NATIVE_SMALL_IMAGE
            NativeAdTemplate.MEDIUM -> AdFormatType.NATIVE_MEDIUM_IMAGE
        }

        val adUnitId = parameters.thirdPartyAdPlacementId
        val nativeAd = Moloco.createNativeAd(adUnitId)

        if (nativeAd == null) {
            listener.onNativeAdLoadFailed(MolocoAdError.ErrorType.SDK_INVALID_CONFIGURATION.toMaxErrorCode())
        } else {
            if (officialMode) {
                // The load listener captures the template and the native ad, so the template
                // chosen above also decides which image backs the media view.
                Moloco.getBidToken { bidToken, errorType ->
                    if (errorType != null) {
                        MolocoLogger.adapter(
                            logger.TAG,
                            logger.isDebugBuild,
                            "${adFormatType.toTitlecase()} Fetched bidToken with error: $errorType"
                        )
                        listener.onNativeAdLoadFailed(errorType.toMaxErrorCode())
                        return@getBidToken
                    }
                    nativeAdAdapter.loadAndShow(
                        adUnitId,
                        adFormatType,
                        nativeAd,
                        activity,
                        createNativeAdLoadListener(
                            activity,
                            adFormatType,
                            listener,
                            nativeAdTemplateFormat,
                            nativeAd
                        ),
                        MediationType.MAX_OFFICIAL,
                        bidToken,
                    )
                }
            } else {
                nativeAdAdapter.loadAndShow(
                    adUnitId,
                    adFormatType,
                    nativeAd,
                    activity,
                    createNativeAdLoadListener(
                        activity,
                        adFormatType,
                        listener,
                        nativeAdTemplateFormat,
                        nativeAd
                    ),
                    MediationType.CUSTOM,
                )
            }
        }
    }

    /**
     * Mirrors loadInterstitialAd but uses createRewardedInterstitial. Reward values are not read
     * until showRewardedAd.
     */
    override fun loadRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxRewardedAdapterListener
    ) {
        if (!isMolocoSdkInitialized.get()) {
            listener.onRewardedAdLoadFailed(MolocoAdError.ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT.toMaxErrorCode())
            return
        }
        setPrivacy(parameters, activity)

        val adFormatType = AdFormatType.REWARDED
        val adUnitId = parameters.thirdPartyAdPlacementId
        // A null result is reported as SDK_INVALID_CONFIGURATION, just as for interstitials.
        val ad = Moloco.createRewardedInterstitial(adUnitId)

        if (ad == null) {
            listener.onRewardedAdLoadFailed(MolocoAdError.ErrorType.SDK_INVALID_CONFIGURATION.toMaxErrorCode())
        } else {
            if (officialMode) {
                Moloco.getBidToken { bidToken, errorType ->
                    MolocoLogger.adapter(
                        logger.TAG,
                        logger.isDebugBuild,
                        "${adFormatType.toTitlecase()} Fetched bidToken with error: $errorType"
                    )
                    if (errorType != null) {
                        listener.onRewardedAdLoadFailed(errorType.toMaxErrorCode())
                        return@getBidToken
                    }
                    fullscreenAdAdapter.load(
                        adUnitId,
                        adFormatType,
                        activity,
                        ad,
                        createFullscreenAdLoadListener(adFormatType, listener),
                        MediationType.MAX_OFFICIAL,
                        bidToken,
                    )
                }
            } else {
                fullscreenAdAdapter.load(
                    adUnitId,
                    adFormatType,
                    activity,
                    ad,
                    createFullscreenAdLoadListener(adFormatType, listener),
                    MediationType.CUSTOM,
                )
            }
        }
    }

    /**
     * Destroys all three helpers, whichever formats this instance actually used.
     */
    override fun onDestroy() {
        bannerAdAdapter.destroy()
        nativeAdAdapter.destroy()
        fullscreenAdAdapter.destroy()
    }

    /**
     * Show gets no placement or ad object. fullscreenAdAdapter receives only the format and a
     * listener that sends display, failure, hide and click events to MAX.
     */
    override fun showInterstitialAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxInterstitialAdapterListener
    ) {
        val adFormatType = AdFormatType.INTERSTITIAL
        val adshowListener = createFullscreenAdShowListener(adFormatType, listener)
        fullscreenAdAdapter.show(adFormatType, adshowListener)
    }

    /**
     * Uses the same fullscreen show path as interstitials, with video and reward events going to
     * the rewarded listener.
     */
    override fun showRewardedAd(
        parameters: MaxAdapterResponseParameters,
        activity: Activity,
        listener: MaxRewardedAdapterListener
    ) {
        val adFormatType = AdFormatType.REWARDED
        // configureReward(parameters) runs before reward is read. The value read next is captured
        // by the show listener and later passed to MAX in onUserRewarded.
        configureReward(parameters)
        val adshowListener =
            createFullscreenAdShowListener(adFormatType, listener, reward)
        fullscreenAdAdapter.show(adFormatType, adshowListener)
    }

    /**
     * Sets the privacy settings for the user.
     *
     * In official mode the values come from [AppLovinPrivacySettings], otherwise from [parameters].
     *
     * @param parameters The [MaxAdapterResponseParameters] containing user consent and privacy information.
     * @param context The [Context] used for accessing privacy settings.
     */
    private fun setPrivacy(
        parameters: MaxAdapterResponseParameters,
        context: Context,
    ) {
        // These local functions choose the source for each flag: AppLovinPrivacySettings read
        // through context in official mode, or the values carried by this response's parameters
        // otherwise.
        fun hasUserConsent() = if (officialMode) AppLovinPrivacySettings.hasUserConsent(context)
        else parameters.hasUserConsent()

        fun isAgeRestrictedUser() = if (officialMode) AppLovinPrivacySettings.isAgeRestrictedUser(context)
        else parameters.isAgeRestrictedUser()

        fun isDoNotSell() = if (officialMode) AppLovinPrivacySettings.isDoNotSell(context)
        else parameters.isDoNotSell()

        // Each value is read once, so the values logged and the values sent to Moloco are the
        // same.
        val userConsent = hasUserConsent()
        val ageRestricted = isAgeRestrictedUser()
        val doNotSell = isDoNotSell()

        MolocoLogger.adapter(
            logger.TAG,
            logger.isDebugBuild,
            "[AppLovinAdapter] Setting privacy settings: " +
                    "isUserConsent: $userConsent, " +
                    "isAgeRestrictedUser: $ageRestricted, " +
                    "isDoNotSell: $doNotSell"
        )
        // All three flags are applied together in one PrivacySettings object on each load that
        // reaches this call.
        MolocoPrivacy.setPrivacy(
            MolocoPrivacy.PrivacySettings(
                userConsent,
                ageRestricted,
                doNotSell,
            )
        )
    }

    /**
     * Creates an [AdLoad.Listener] for AdView ads that forwards load results to [listener].
     *
     * @param adFormatType The format used in log messages.
     * @param listener The MAX listener to notify.
     * @param ad The banner reported to MAX once loaded.
     * @return An instance of [AdLoad.Listener].
     */
    private fun createAdViewAdLoadListener(
        adFormatType: AdFormatType,
        listener: MaxAdViewAdapterListener,
        ad: Banner?,
    ): AdLoad.Listener = object : AdLoad.Listener {
        // MAX receives the banner captured when the listener was created, not the MolocoAd passed
        // to this callback.
        override fun onAdLoadSuccess(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} successfully loaded")
            listener.onAdViewAdLoaded(ad)
        }

        override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
            MolocoLogger.adapter(
                logger.TAG,
                logger.isDebugBuild,
                "${adFormatType.toTitlecase()} Failed to load with error: $molocoAdError"
            )
            // Converting the error type gives MAX its own error code plus the Moloco code and
            // description.
            listener.onAdViewAdLoadFailed(molocoAdError.errorType.toMaxErrorCode())
        }
    }

    /**
     * Creates a [BannerAdShowListener] for AdView ads that forwards show events to [listener].
     *
     * @param adFormatType The format used in log messages.
     * @param listener The MAX listener to notify.
     */
    private fun createAdViewAdShowListener(
        adFormatType: AdFormatType,
        listener: MaxAdViewAdapterListener,
    ) = object : BannerAdShowListener {
        // Each Moloco banner show event maps one-to-one to a MAX ad view event. Only show failures
        // carry error details, converted through toMaxErrorCode.
        override fun onAdShowSuccess(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
            listener.onAdViewAdDisplayed()
        }

        override fun onAdShowFailed(molocoAdError: MolocoAdError) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
            listener.onAdViewAdDisplayFailed(molocoAdError.errorType.toMaxErrorCode())
        }

        override fun onAdHidden(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
            listener.onAdViewAdHidden()
        }

        override fun onAdClicked(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
            listener.onAdViewAdClicked()
        }
    }

    /**
     * Creates an [AdLoad.Listener] for fullscreen ads that forwards load results to an
     * interstitial or rewarded [listener].
     *
     * @param adFormatType The format used in log messages.
     * @param listener The MAX listener to notify.
     * @return An instance of [AdLoad.Listener].
     */
    private fun createFullscreenAdLoadListener(
        adFormatType: AdFormatType,
        listener: MaxAdapterListener,
    ): AdLoad.Listener = object : AdLoad.Listener {
        // Dispatch depends on the runtime type of listener. The interstitial check comes first, so
        // an object that implements both interfaces gets interstitial callbacks, and any other
        // type is only logged.
        override fun onAdLoadSuccess(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} successfully loaded")
            when (listener) {
                is MaxInterstitialAdapterListener -> listener.onInterstitialAdLoaded()
                is MaxRewardedAdapterListener -> listener.onRewardedAdLoaded()
                else -> listener.onUnexpectedListenerType()
            }
        }

        override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
            MolocoLogger.adapter(
                logger.TAG,
                logger.isDebugBuild,
                "${adFormatType.toTitlecase()} Failed to load with error: $molocoAdError"
            )
            when (listener) {
                is MaxInterstitialAdapterListener -> listener.onInterstitialAdLoadFailed(
                    molocoAdError.errorType.toMaxErrorCode()
                )

                is MaxRewardedAdapterListener -> listener.onRewardedAdLoadFailed(
                    molocoAdError.errorType.toMaxErrorCode()
                )

                else -> listener.onUnexpectedListenerType()
            }
        }

    }

    /**
     * Creates the RewardedInterstitialAdShowListener instance.
     *
     * The listener forwards show, failure, hide, click, video and reward events to an
     * interstitial or rewarded [listener].
     *
     * @param adFormatType The format used in log messages.
     * @param listener The MAX listener to notify.
     * @param maxReward The reward passed to MAX when the user is rewarded.
     * @return The [RewardedInterstitialAdShowListener] instance.
     */
    private fun createFullscreenAdShowListener(
        adFormatType: AdFormatType,
        listener: MaxAdapterListener,
        maxReward: MaxReward? = null,
    ) = object : RewardedInterstitialAdShowListener {
        // Show, hide and click use the same dispatch order as the load listener: interstitial
        // first, then rewarded, then the unexpected-type log.
        override fun onAdShowSuccess(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
            when (listener) {
                is MaxInterstitialAdapterListener -> listener.onInterstitialAdDisplayed()
                is MaxRewardedAdapterListener -> listener.onRewardedAdDisplayed()
                else -> listener.onUnexpectedListenerType()
            }
        }

        // Show failures always report the fixed AD_DISPLAY_FAILED value, so the Moloco error
        // passed in is not sent to MAX.
        override fun onAdShowFailed(molocoAdError: MolocoAdError) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
            when (listener) {
                is MaxInterstitialAdapterListener -> listener.onInterstitialAdDisplayFailed(
                    MaxAdapterError.AD_DISPLAY_FAILED
                )

                is MaxRewardedAdapterListener -> listener.onRewardedAdDisplayFailed(
                    MaxAdapterError.AD_DISPLAY_FAILED
                )

                else -> listener.onUnexpectedListenerType()
            }
        }

        override fun onAdHidden(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
            when (listener) {
                is MaxInterstitialAdapterListener -> listener.onInterstitialAdHidden()
                is MaxRewardedAdapterListener -> listener.onRewardedAdHidden()
                else -> listener.onUnexpectedListenerType()
            }
        }

        override fun onAdClicked(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
            when (listener) {
                is MaxInterstitialAdapterListener -> listener.onInterstitialAdClicked()
                is MaxRewardedAdapterListener -> listener.onRewardedAdClicked()
                else -> listener.onUnexpectedListenerType()
            }
        }

        // Video start, video completion and reward events have a MAX counterpart only on the
        // rewarded listener. For an interstitial listener they go to onUnexpectedListenerType.
        override fun onRewardedVideoStarted(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
            when (listener) {
                is MaxRewardedAdapterListener -> listener.onRewardedAdVideoStarted()
                else -> listener.onUnexpectedListenerType()
            }
        }

        override fun onRewardedVideoCompleted(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
            when (listener) {
                is MaxRewardedAdapterListener -> listener.onRewardedAdVideoCompleted()
                else -> listener.onUnexpectedListenerType()
            }
        }

        // maxReward is the value captured in showRewardedAd. It stays at its null default for
        // listeners built in showInterstitialAd.
        override fun onUserRewarded(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} ")
            when (listener) {
                is MaxRewardedAdapterListener -> listener.onUserRewarded(maxReward)
                else -> listener.onUnexpectedListenerType()
            }
        }
    }

    /**
     * Creates an [AdLoad.Listener] for Native ads that builds the MAX native ad on success
     * and forwards load results to [listener].
     *
     * @param context The [Context] used for building the media view.
     * @param adFormatType The format used in log messages.
     * @param listener The MAX listener to notify.
     * @param template The native ad template.
     * @param nativeAd The Moloco native ad being loaded.
     * @return An instance of [AdLoad.Listener].
     */
    private fun createNativeAdLoadListener(
        context: Context,
        adFormatType: AdFormatType,
        listener: MaxNativeAdAdapterListener,
        template: NativeAdTemplate,
        nativeAd: NativeAdForMediation,
    ): AdLoad.Listener = object : AdLoad.Listener {
        // The MAX native ad is built only after a successful load, when the title, images and
        // other assets of the Moloco ad are read.
        override fun onAdLoadSuccess(molocoAd: MolocoAd) {
            MolocoLogger.adapter(logger.TAG, logger.isDebugBuild, "${adFormatType.toTitlecase()} successfully loaded")
            val maxNativeAdBuilder = prepareMaxNativeAdBuilder(nativeAd, context, template)
            listener.onNativeAdLoaded(
                MolocoMaxNativeAd(
                    nativeAd,
                    maxNativeAdBuilder,
                    listener
                ), null
            )
            // Called after the wrapper is built, so the interaction listener registered in its
            // init block is already set when the impression is handled.
            nativeAd.handleImpression()
        }

        override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
            MolocoLogger.adapter(
                logger.TAG,
                logger.isDebugBuild,
                "${adFormatType.toTitlecase()} Failed to load with error: $molocoAdError"
            )
            listener.onNativeAdLoadFailed(molocoAdError.errorType.toMaxErrorCode())
        }
    }

    /**
     * Prepares a [MaxNativeAd.Builder] instance for a native ad.
     *
     * This function constructs a [MaxNativeAd.Builder] and populates it with the relevant information
     * such as title, advertiser, body text, call to action, icon, media view, and star rating.
     * If any of these properties are missing from the provided [NativeAdForMediation], they will simply
     * not be set in the builder.
     *
     * @param nativeObject The [NativeAdForMediation] containing the native ad data.
     * @param context The [Context] to be used for loading images.
     * @param template The template that decides which image backs the media view.
     * @return The constructed [MaxNativeAd.Builder] instance.
     */
    private fun prepareMaxNativeAdBuilder(
        nativeObject: NativeAdForMediation,
        context: Context,
        template: NativeAdTemplate
    ): MaxNativeAd.Builder {
        // Each optional asset is set only when it is not null. The media view is built in its own
        // try block, so a failure there still lets the star rating be set.
        return MaxNativeAd.Builder().apply {
            setAdFormat(MaxAdFormat.NATIVE)
            nativeObject.title?.let {
                setTitle(it)
            }
            nativeObject.sponsorText?.let {
                setAdvertiser(it)
            }
            nativeObject.description?.let {
                setBody(it)
            }
            nativeObject.callToActionText?.let {
                setCallToAction(it)
            }
            // Uri.parse and the image wrapper are inside a try, so a failure here only logs and
            // leaves the icon unset.
            nativeObject.iconUri?.let {
                try {
                    setIcon(MaxNativeAd.MaxNativeAdImage(Uri.parse(it)))
                } catch (e: Exception) {
                    MolocoLogger.error(
                        TAG,
                        "PrepareMaxNativeAdBuilder failed to setMediaView on applovin adapter with exception",
                        e
                    )
                }
            }
            try {
                // A video view wins when one exists. Otherwise an ImageView is built from the main
                // image for MEDIUM or from the icon for SMALL, so a SMALL ad without video shows
                // its icon as the media view. Clicks on that image go to handleGeneralAdClick.
                val mediaView = nativeObject.video ?: imageViewFrom(
                    context,
                    if (template == NativeAdTemplate.MEDIUM) nativeObject.mainImageUri else nativeObject.iconUri
                ) {
                    nativeObject.handleGeneralAdClick()
                }
                // The tag marks the media view so it can be found by MEDIA_VIEW_TAG. If no view
                // could be built, mediaView is null and setMediaView receives null.
                mediaView?.tag = MEDIA_VIEW_TAG
                setMediaView(mediaView)
            } catch (e: Exception) {
                MolocoLogger.error(msg = e.toString())
            }

            nativeObject.rating?.let {
                setStarRating(it.toDouble())
            }
        }
    }

    /**
     * Creates an ImageView from a given image URI string.
     *
     * This function attempts to create an ImageView from the provided image URI string.
     * It sets various properties on the ImageView such as adjustViewBounds and scaleType.
     * It also sets an onClickListener on the ImageView to execute the provided onClick lambda
     * when the ImageView is clicked.
     *
     * @param context The context to use for creating the ImageView.
     * @param imageUri The URI string of the image to be loaded into the ImageView.
     * @param onClick lambda to execute when ImageView is clicked.
     * @return The created ImageView, or null if the image URI is null or if an exception occurs.
     */
    private fun imageViewFrom(context: Context, imageUri: String?, onClick: () -> Unit): View? {
        // Returns null both for a null URI and for any exception while building the view, so the
        // caller never gets a half-configured image.
        return try {
            imageUri?.let {
                ImageView(context).apply {
                    setImageURI(Uri.parse(imageUri))
                    adjustViewBounds = true
                    // adjustViewBounds together with FIT_CENTER scales the image to fit the view
                    // while keeping its aspect ratio.
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setOnClickListener {
                        onClick()
                    }
                }
            }
        } catch (e: Exception) {
            MolocoLogger.error(
                TAG,
                "ImageView parsing failed in function imageViewFrom on applovin adapter with exception",
                e
            )
            null
        }
    }

    /**
     * Only two templates exist. loadNativeAd rejects any other template string before this enum is
     * used.
     */
    private enum class NativeAdTemplate {
        SMALL, MEDIUM
    }

    /**
     * Wraps the Moloco native ad as a MaxNativeAd and passes Moloco interaction events to the MAX
     * native listener of the request that loaded it.
     */
    private class MolocoMaxNativeAd(
        private val molocoNativeAd: NativeAdForMediation,
        molocoToMaxNativeAdBuilder: MaxNativeAd.Builder,
        private val maxListener: MaxNativeAdAdapterListener
    ) : MaxNativeAd(molocoToMaxNativeAdBuilder), NativeAdForMediation.InteractionListener {

        /**
         * Registration happens at construction, so the wrapper has to exist before
         * handleImpression is called for impression events to reach MAX.
         */
        init {
            molocoNativeAd.setInteractionListener(this)
        }

        /**
         * MAX receives a null extra-info bundle for both impressions and clicks.
         */
        override fun onImpressionHandled() {
            maxListener.onNativeAdDisplayed(null)
        }

        override fun onGeneralClickHandled() {
            maxListener.onNativeAdClicked(null)
        }

        /**
         * Every non-null clickable view sends its clicks to the Moloco ad's general click handler.
         * Null entries are skipped by the safe cast, container is not used, and true is always
         * returned.
         */
        override fun prepareForInteraction(clickableViews: List<View?>, container: ViewGroup): Boolean {
            clickableViews.forEach { view ->
                (view as? View)?.setOnClickListener {
                    molocoNativeAd.handleGeneralAdClick()
                }
            }
            return true
        }
    }

    companion object {
        /**
         * Read once when the companion is initialized and given to all three helper adapters as
         * the SDK version.
         */
        private val SDK_VERSION = Version.applovinSdkVersion
        /**
         * Atomic and shared across the process, so every adapter instance and thread sees one
         * initialization state.
         */
        private val isMolocoSdkInitialized = AtomicBoolean(false)
        private const val DISPLAY_MANAGER = "MOLOCO_SDK_MAX"
        const val TAG = "ApplovinAdapter"
        /**
         * Visibility is widened for tests only; in production only this class uses it.
         */
        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        const val MEDIA_VIEW_TAG = "native_ad_media_view"
    }
}

/**
 * Converts the [MolocoAdError.ErrorType] to a [MaxAdapterError].
 *
 * @return The corresponding [MaxAdapterError].
 */
private fun MolocoAdError.ErrorType.toMaxErrorCode(): MaxAdapterError = when (errorCode) {
    // Mapping uses the Moloco numeric errorCode. Some codes share one MAX error, and any code not
    // listed becomes UNSPECIFIED. The result copies the MAX code and message and adds the Moloco
    // code and description, so code 2003 gives a TIMEOUT error that still carries 2003 and its
    // description.
    1002, 4000 -> MaxAdapterError.INVALID_CONFIGURATION
    2000 -> MaxAdapterError.NO_FILL
    2003 -> MaxAdapterError.TIMEOUT
    2001 -> MaxAdapterError.NOT_INITIALIZED
    2004 -> MaxAdapterError.INVALID_LOAD_STATE
    2005 -> MaxAdapterError.SERVER_ERROR
    3001 -> MaxAdapterError.AD_NOT_READY
    3002 -> MaxAdapterError.BAD_REQUEST
    3000, 3003 -> MaxAdapterError.AD_DISPLAY_FAILED
    3004 -> MaxAdapterError.WEBVIEW_ERROR
    else -> MaxAdapterError.UNSPECIFIED
}.let { adapterError ->
    MaxAdapterError(
        adapterError.errorCode,
        adapterError.errorMessage,
        errorCode,
        description
    )
}

/**
 * Logs through MolocoLogger under the adapter TAG, with a fixed message. It is used only for
 * listener type mismatches.
 */
private fun logError(e: Throwable) {
    MolocoLogger.error(
        MolocoMediationAdapter.TAG,
        "Unknown Fullscreen ad listener type.",
        e,
        true,
    )
}

/**
 * Builds the Throwable but never throws it. Its message includes the listener's toString, and its
 * stack trace records where the mismatch was found.
 */
private fun UnexpectedListenerThrowable(listener: Any?) =
    Throwable("Unexpected listener type: $listener")

/**
 * Fallback for the when branches in the fullscreen listeners, so an unexpected listener type
 * produces a log entry instead of an exception.
 */
private fun MaxAdapterListener.onUnexpectedListenerType() {
    logError(UnexpectedListenerThrowable(this))
}

/**
 * Splits the enum name on underscores, lowercases each word and capitalizes its first letter. For
 * example, NATIVE_MEDIUM_IMAGE becomes "Native Medium Image" and BANNER becomes "Banner".
 */
private fun AdFormatType.toTitlecase(): String = name.split('_').joinToString(" ") { it.lowercase().replaceFirstChar(Char::titlecase) }
