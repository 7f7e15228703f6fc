/*
 * Hosts MolocoMediationAdapter as the AppLovin MAX SDK would, using MolocoExample to build the
 * init and response parameters and the listeners. Each listener appends what it receives to calls:
 * method names that start with "on" and the arguments that go with them. methods() returns just
 * those names and clears the list, and lastArg reads the argument recorded for a method. Name
 * order puts a_initializeFailsWithoutAppIdAndLoadsWaitForSuccess first, the only test that loads
 * before any initialize. The other tests initialize, clear calls, then load and show, idling the
 * main looper so posted callbacks arrive.
 */
package com.applovin.mediation.adapters.moloco;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.examples.MolocoExample.initParameters;
import static standin.examples.MolocoExample.lastArg;
import static standin.examples.MolocoExample.layOut;
import static standin.examples.MolocoExample.listener;
import static standin.examples.MolocoExample.responseParameters;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The adapter hosted as MAX hosts it (through the example's host pieces); the init test runs first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MolocoMediationAdapterTest {
    /**
     * Everything the callbacks report, in arrival order: init statuses, and from the listeners the
     * method names with their arguments.
     */
    private final List<Object> calls = new ArrayList<>();
    private Activity activity;
    private MolocoMediationAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh adapter for each test, built over the SDK instance for this activity.
        adapter = new MolocoMediationAdapter(AppLovinSdk.getInstance(activity));
    }

    private void initialize() {
        // The init callback records only the status and drops the message.
        adapter.initialize(initParameters("app-key"), activity, (status, message) -> calls.add(status));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The method names recorded since the last call, arguments dropped. */
    private List<Object> methods() {
        List<Object> names = new ArrayList<>();
        for (Object o : calls) {
            // Only strings that start with "on" count as method names, so statuses and argument
            // objects are skipped.
            if (o instanceof String && ((String) o).startsWith("on")) {
                names.add(o);
            }
        }
        // Clearing makes each call cover only what happened since the previous one, so a test can
        // check its steps one at a time.
        calls.clear();
        return names;
    }

    /**
     * Compares both the MAX error code and the mediated network code. actual must be a
     * MaxAdapterError, or the cast throws ClassCastException.
     */
    private static void assertError(MaxAdapterError expected, int mediatedCode, Object actual) {
        assertEquals(expected.getErrorCode(), ((MaxAdapterError) actual).getErrorCode());
        assertEquals(mediatedCode, ((MaxAdapterError) actual).getMediatedNetworkErrorCode());
    }

    @Test
    public void a_initializeFailsWithoutAppIdAndLoadsWaitForSuccess() {
        // A null app key makes initialization fail. A load made right after must then fail with
        // NOT_INITIALIZED and mediated code 2001.
        adapter.initialize(initParameters(null), activity, (status, message) -> calls.add(status));
        idle();
        MaxInterstitialAdapterListener early = listener(MaxInterstitialAdapterListener.class, "interstitial", calls);
        adapter.loadInterstitialAd(responseParameters("inter", null), activity, early);
        idle();
        // Index 0 is the init status, recorded before any of the load's callbacks.
        assertEquals(MaxAdapter.InitializationStatus.INITIALIZED_FAILURE, calls.get(0));
        assertError(MaxAdapterError.NOT_INITIALIZED, 2001, lastArg(calls, "onInterstitialAdLoadFailed"));
        calls.clear();

        initialize();
        // calls was cleared just before, so it holds exactly the one success status.
        assertEquals(Arrays.asList(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS), calls);
        // Once initialized, a later initialize answers at once.
        adapter.initialize(initParameters(null), activity, (status, message) -> calls.add(status));
        // No idle is needed: the second status is already at index 1 right after the call, even
        // with a null key.
        assertEquals(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, calls.get(1));
    }

    @Test
    public void bannerAndLeaderLoadShowAndClick() {
        initialize();
        calls.clear();
        adapter.loadAdViewAd(responseParameters("banner", null), MaxAdFormat.BANNER, activity,
                listener(MaxAdViewAdapterListener.class, "banner", calls));
        idle();
        ((View) lastArg(calls, "onAdViewAdLoaded")).performClick();
        assertEquals(Arrays.asList("onAdViewAdLoaded", "onAdViewAdDisplayed", "onAdViewAdClicked"), methods());

        adapter.loadAdViewAd(responseParameters("leader", null), MaxAdFormat.LEADER, activity,
                listener(MaxAdViewAdapterListener.class, "leader", calls));
        idle();
        // onDestroy hides the leader ad, which shows up as onAdViewAdHidden after its load and
        // display.
        adapter.onDestroy();
        assertEquals(Arrays.asList("onAdViewAdLoaded", "onAdViewAdDisplayed", "onAdViewAdHidden"), methods());

        // Only BANNER and LEADER are ad views the adapter offers.
        adapter.loadAdViewAd(responseParameters("mrec", null), MaxAdFormat.MREC, activity,
                listener(MaxAdViewAdapterListener.class, "mrec", calls));
        // No idle here: the MREC failure, with mediated code 1002, is already reported when the
        // load call returns.
        assertError(MaxAdapterError.INVALID_CONFIGURATION, 1002, lastArg(calls, "onAdViewAdLoadFailed"));
    }

    @Test
    public void interstitialLoadsAndShowsOnce() {
        initialize();
        calls.clear();
        MaxInterstitialAdapterListener l = listener(MaxInterstitialAdapterListener.class, "interstitial", calls);
        adapter.loadInterstitialAd(responseParameters("inter", null), activity, l);
        idle();
        adapter.showInterstitialAd(responseParameters("inter", null), activity, l);
        idle();
        // Once idled, a single show produces display, click and hide in that order.
        assertEquals(Arrays.asList("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdClicked",
                "onInterstitialAdHidden"), methods());

        // A second show has no loaded ad: every display failure reaches MAX as AD_DISPLAY_FAILED.
        adapter.showInterstitialAd(responseParameters("inter", null), activity, l);
        idle();
        // Display failures carry mediated code 0.
        assertError(MaxAdapterError.AD_DISPLAY_FAILED, 0, lastArg(calls, "onInterstitialAdDisplayFailed"));
    }

    @Test
    public void rewardedLoadsShowsAndRewards() {
        initialize();
        calls.clear();
        MaxRewardedAdapterListener l = listener(MaxRewardedAdapterListener.class, "rewarded", calls);
        adapter.loadRewardedAd(responseParameters("reward", null), activity, l);
        idle();
        adapter.showRewardedAd(responseParameters("reward", null), activity, l);
        idle();
        // The reward passed to onUserRewarded has an amount of 1.
        assertEquals(1, ((MaxReward) lastArg(calls, "onUserRewarded")).getAmount());
        assertEquals(Arrays.asList("onRewardedAdLoaded", "onRewardedAdDisplayed", "onRewardedAdClicked",
                "onRewardedAdVideoStarted", "onRewardedAdVideoCompleted", "onUserRewarded", "onRewardedAdHidden"), methods());
    }

    @Test
    public void nativeTemplatesLoadShowAndClick() {
        initialize();
        calls.clear();
        // The second argument chooses the native template. Medium_Template and small both load,
        // while null fails at once as INVALID_CONFIGURATION.
        adapter.loadNativeAd(responseParameters("native", "Medium_Template"), activity,
                listener(MaxNativeAdAdapterListener.class, "native", calls));
        idle();
        MaxNativeAd ad = (MaxNativeAd) lastArg(calls, "onNativeAdLoaded");
        assertEquals("Moloco test ad", ad.getTitle());
        assertEquals("file:///moloco/icon.png", ad.getIcon().getUri().toString());
        // The media view is tagged with the adapter's MEDIA_VIEW_TAG constant.
        assertEquals(MolocoMediationAdapter.MEDIA_VIEW_TAG, ad.getMediaView().getTag());
        // The media view's own click goes to Moloco, and so does one on a view MAX hands over.
        ad.getMediaView().performClick();
        layOut(ad, activity).performClick();
        assertEquals(Arrays.asList("onNativeAdLoaded", "onNativeAdDisplayed", "onNativeAdClicked", "onNativeAdClicked"), methods());

        adapter.loadNativeAd(responseParameters("native", "small"), activity,
                listener(MaxNativeAdAdapterListener.class, "native", calls));
        idle();
        // The small template reports its load and display. No click is made, so none is recorded.
        assertEquals(Arrays.asList("onNativeAdLoaded", "onNativeAdDisplayed"), methods());

        adapter.loadNativeAd(responseParameters("native", null), activity,
                listener(MaxNativeAdAdapterListener.class, "native", calls));
        assertError(MaxAdapterError.INVALID_CONFIGURATION, 1002, lastArg(calls, "onNativeAdLoadFailed"));
    }

    @Test
    public void emptyPlacementFailsAsInvalidConfiguration() {
        initialize();
        calls.clear();
        // An empty placement id fails the load with INVALID_CONFIGURATION, and no other callback
        // is reported.
        adapter.loadRewardedAd(responseParameters("", null), activity,
                listener(MaxRewardedAdapterListener.class, "rewarded", calls));
        idle();
        assertError(MaxAdapterError.INVALID_CONFIGURATION, 1002, lastArg(calls, "onRewardedAdLoadFailed"));
        assertEquals(Arrays.asList("onRewardedAdLoadFailed"), methods());
    }

    @Test
    public void officialModeLoadsAfterTheBidToken() {
        initialize();
        calls.clear();
        // The OFFICIAL_ADAPTER property is set before the adapter is built and cleared in finally,
        // so later tests run with the default mode.
        System.setProperty("OFFICIAL_ADAPTER", "true");
        try {
            MolocoMediationAdapter official = new MolocoMediationAdapter(AppLovinSdk.getInstance(activity));
            MaxInterstitialAdapterListener l = listener(MaxInterstitialAdapterListener.class, "interstitial", calls);
            official.loadInterstitialAd(responseParameters("inter", null), activity, l);
            idle();
            official.showInterstitialAd(responseParameters("inter", null), activity, l);
            idle();
        } finally {
            System.clearProperty("OFFICIAL_ADAPTER");
        }
        // Official mode must end with the same callback sequence as the default interstitial test.
        assertEquals(Arrays.asList("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdClicked",
                "onInterstitialAdHidden"), methods());
    }
}
