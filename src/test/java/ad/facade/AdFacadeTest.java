package ad.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.applovin.mediation.ads.StandInAds;
import com.applovin.sdk.AppLovinSdk;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ad.price.PriceCorridor;
import adcallback.AdCallback;
import adcallback.AdStateListener;
import adlistener.AdLifecycleListener;
import adlistener.MaxInterstitialAdManager;
import app.ads.config.AdConfig;

/**
 * The ad layer's jobs driven through AdFacade on the MAX stand-in, as the hub drives them. Each
 * test uses its own unit ids ("i0,i1,i2" = normal, floor, bidding interstitial; "r0,r1,r2" the
 * same for rewarded), because the managers are process-wide singletons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdFacadeTest {
    /**
     * Static so it keeps counting across test instances; each test's unit ids get a new suffix,
     * which keeps earlier tests' singleton state from matching them.
     */
    private static int seq;
    /**
     * Every listener below appends here in call order, so a test can assert the exact sequence of
     * callbacks.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private String i0, i1, i2, r0, r1, r2;

    /**
     * Records init results, ready notices and paid revenue. The revenue entry carries unit,
     * network and amount so the show assertions can check all three.
     */
    private final app.ads.listener.AdEventListener sdk = new app.ads.listener.AdEventListener() {
        @Override public void onInitComplete(Boolean ok, String country) { events.add("init " + ok + " " + country); }
        @Override public void onAdReady(AdConfig c) { events.add("ready " + c.adType + " " + c.adUnitId); }
        @Override public void onAdRevenuePaid(AdConfig c) { events.add("revenue " + c.adUnitId + " " + c.networkName + " " + c.revenue); }
    };
    private final adlistener.AdEventListener interLoad = new adlistener.AdEventListener() {
        @Override public void onAdLoaded(AdConfig c) { events.add("loaded " + c.adUnitId); }
        @Override public void onAdError(String unit, String msg) { events.add("error " + unit + " " + msg); }
    };
    private final AdLifecycleListener interShow = new AdLifecycleListener() {
        @Override public void onAdShown(AdConfig c) { events.add("shown " + c.adUnitId); }
        @Override public void onAdClicked(AdConfig c) { events.add("clicked " + c.adUnitId); }
        @Override public void onAdClosed(AdConfig c) { events.add("closed " + c.adUnitId); }
        @Override public void onAdFailed(AdConfig c, String err) { events.add("failed " + err); }
    };
    private final AdCallback rewardLoad = new AdCallback() {
        @Override public void onAdReady(AdConfig c) { events.add("loaded " + c.adUnitId); }
        @Override public void onAdError(String unit, String msg) { events.add("error " + unit + " " + msg); }
    };
    private final AdStateListener rewardShow = new AdStateListener() {
        @Override public void onAdShown(AdConfig c) { events.add("shown " + c.adUnitId); }
        @Override public void onAdShowFailed(AdConfig c, String err) { events.add("failed " + err); }
        @Override public void onAdClicked(AdConfig c) { events.add("clicked " + c.adUnitId); }
        @Override public void onAdClosed(AdConfig c, Boolean rewarded) { events.add("closed " + c.adUnitId + " " + rewarded); }
    };

    @Before
    public void setUp() {
        StandInAds.reset();
        // The A/B group is set before init so AdFacade.init sees it.
        SharedPrefsHelper.getInstance().setAbTest("bx2302");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        seq++;
        i0 = "i0_" + seq; i1 = "i1_" + seq; i2 = "i2_" + seq;
        r0 = "r0_" + seq; r1 = "r1_" + seq; r2 = "r2_" + seq;
        AdConfig config = new AdConfig();
        config.bannerConfig.adUnitId = "banner_" + seq;
        // Unit lists are comma-separated in slot order: normal, floor, bidding. The rewarded units
        // travel in mrecConfig.
        config.interstitialConfig.options.text = i0 + "," + i1 + "," + i2;
        config.mrecConfig.options.text = r0 + "," + r1 + "," + r2;
        AdFacade.init(activity, config, sdk);
        // idle(0) still advances 200 ms, which lets the queued init finish before any test starts.
        idle(0);
    }

    @After
    public void tearDown() {
        // The corridor is a process-wide singleton, so switching it off and zeroing its rates
        // keeps priceCorridorAppliesWhenSwitchedOn from leaking into later tests.
        PriceCorridor.getInstance().setInterstitialCorridorEnabled(false);
        PriceCorridor.getInstance().setInterstitialHighRate(0);
        PriceCorridor.getInstance().resetLowRate();
        PriceCorridor.getInstance().setInterstitialLowRateEnabled(false);
        StandInAds.reset();
    }

    private void idle(long ms) {
        // The 200 ms margin is added to every wait: idle(100) advances 300 ms and idle(2000)
        // advances 2200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 200));
    }

    private void assertEvents(String... expected) {
        // Clearing after the comparison means the next assertion starts from an empty list.
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    // Lets the loads run; each unit must have loaded and been reported ready as adType, in order.
    private void assertLoadedAndReady(String adType, String... units) {
        idle(100);
        List<String> expected = new ArrayList<>();
        for (String unit : units) {
            expected.add("loaded " + unit);
            expected.add("ready " + adType + " " + unit);
        }
        assertEquals(expected, events);
        events.clear();
    }

    // Lets the show run; the unit must have been shown, paid revenue on AppLovin and closed (closed
    // is what follows the unit in the closed event: "" or the reward flag).
    private void assertShownPaidClosed(String unit, String revenue, String closed) {
        idle(0);
        // The revenue entry sits between shown and closed, so revenue must be reported before the
        // close callback.
        assertEvents("shown " + unit, "revenue " + unit + " AppLovin " + revenue, "closed " + unit + closed);
    }

    // Job: SDK init through AdFacade.init completes, reports success and country, and hands the
    // configured unit ids to the SDK's selective init.
    @Test
    public void initCompletesWithCountryAndUnitIds() {
        // Init must have produced exactly one event, with success and the country "US".
        assertEvents("init true US");
        List<String> ids = AppLovinSdk.getInstance(activity).getSettings().getInitializationAdUnitIds();
        // The order is the banner first, then the interstitial slots, then the rewarded slots, as
        // listed in setUp.
        assertEquals(Arrays.asList("banner_" + seq, i0, i1, i2, r0, r1, r2), ids);
    }

    // Job: interstitial load, normal / floor / bidding, each on its own slot of the unit list.
    @Test
    public void interstitialLoadsReachTheHubListenersPerSlot() {
        // Drops the init event so only the load events are compared.
        events.clear();
        assertFalse(AdFacade.isAdReady("inter"));
        AdFacade.InterstitialAds.loadInterstitialAd(activity, interLoad);
        AdFacade.InterstitialAds.loadFloorInterstitialAd(activity, interLoad);
        AdFacade.InterstitialAds.loadBiddingInterstitialAd(activity, interLoad);
        // Each slot loads its own unit, i0, i1 and i2, and reports ready in call order.
        assertLoadedAndReady("interstitialAd", i0, i1, i2);
        assertTrue(AdFacade.isAdReady("inter"));
    }

    // Job: interstitial plain show: shown, revenue paid (unit, network, revenue), closed.
    @Test
    public void interstitialShowPaysRevenueAndCloses() {
        AdFacade.InterstitialAds.loadInterstitialAd(activity, interLoad);
        idle(100);
        events.clear();
        AdFacade.InterstitialAds.showInterstitialAd(activity, interShow);
        assertShownPaidClosed(i0, "0.002", "");
        assertFalse(AdFacade.isAdReady("inter"));
    }

    // Job: interstitial eCPM show picks the ready ad with the highest revenue.
    @Test
    public void interstitialByPlacementShowsHighestEcpm() {
        // Gives the floor unit i1 revenue of 0.01, above the 0.002 of the others, so it must be
        // the pick.
        StandInAds.revenueByUnit.put(i1, 0.01);
        AdFacade.InterstitialAds.loadInterstitialAd(activity, interLoad);
        AdFacade.InterstitialAds.loadFloorInterstitialAd(activity, interLoad);
        AdFacade.InterstitialAds.loadBiddingInterstitialAd(activity, interLoad);
        idle(100);
        events.clear();
        AdFacade.InterstitialAds.showInterstitialByPlacement("", activity, interShow);
        assertShownPaidClosed(i1, "0.01", "");
    }

    // Job: interstitial fixed-order show takes the bidding ad first, whatever its revenue.
    @Test
    public void interstitialInOrderShowsBiddingFirst() {
        // i0 pays 0.05, far above the bidding ad's 0.002, and is still not chosen, which proves
        // order beats revenue here.
        StandInAds.revenueByUnit.put(i0, 0.05);
        AdFacade.InterstitialAds.loadInterstitialAd(activity, interLoad);
        // preloadInterstitialAd fills the bidding slot i2, as the assertion below shows.
        AdFacade.InterstitialAds.preloadInterstitialAd(activity, interLoad);
        idle(100);
        events.clear();
        AdFacade.InterstitialAds.showInterstitialInOrder("", activity, interShow);
        assertShownPaidClosed(i2, "0.002", "");
    }

    // Job: rewarded load, normal / floor / bidding.
    @Test
    public void rewardedLoadsReachTheHubListenersPerSlot() {
        events.clear();
        assertFalse(AdFacade.isAdReady("reward"));
        AdFacade.RewardedAds.loadRewardedAd(activity, rewardLoad);
        AdFacade.RewardedAds.loadFloorRewardedAd(activity, rewardLoad);
        AdFacade.RewardedAds.loadBiddingRewardedAd(activity, rewardLoad);
        assertLoadedAndReady("rewardAd", r0, r1, r2);
        assertTrue(AdFacade.isAdReady("reward"));
    }

    // Job: rewarded plain show ends closed with the reward, after the revenue.
    @Test
    public void rewardedShowRewardsAndPays() {
        AdFacade.RewardedAds.loadRewardedAd(activity, rewardLoad);
        idle(100);
        events.clear();
        AdFacade.RewardedAds.showRewardedAd(activity, rewardShow);
        assertShownPaidClosed(r0, "0.002", " true");
        assertFalse(AdFacade.isAdReady("reward"));
    }

    // Job: rewarded eCPM show and fixed-order show pick their ad.
    @Test
    public void rewardedByPlacementAndInOrderPickTheirAd() {
        StandInAds.revenueByUnit.put(r1, 0.01);
        AdFacade.RewardedAds.loadRewardedAd(activity, rewardLoad);
        // showRewardedAd given the load callback loads the floor unit r1, since the by-placement
        // show below picks r1.
        AdFacade.RewardedAds.showRewardedAd(activity, rewardLoad);
        AdFacade.RewardedAds.preloadRewardedAd(activity, rewardLoad);
        idle(100);
        events.clear();
        AdFacade.RewardedAds.showRewardedByPlacement("", activity, rewardShow);
        // r1 wins on its 0.01 revenue. The fixed-order show then takes bidding r2 ahead of the
        // still-loaded r0.
        assertShownPaidClosed(r1, "0.01", " true");
        AdFacade.RewardedAds.showRewardedInOrder("", activity, rewardShow);
        assertShownPaidClosed(r2, "0.002", " true");
    }

    // Showing before anything loaded takes the managers' not-ready path.
    @Test
    public void showBeforeLoadFails() {
        events.clear();
        AdFacade.InterstitialAds.showInterstitialAd(activity, interShow);
        AdFacade.RewardedAds.showRewardedAd(activity, rewardShow);
        idle(0);
        // Both managers report their own not-ready message through the show listener's failure
        // callback.
        assertEvents("failed max interstitial ad not ready!", "failed max reward ad not ready!");
    }

    // On the floor (Controller) and bidding (Manager) interstitials the hide closes the ad and a
    // click reaches onAdClicked.
    @Test
    public void clickAndCloseReachTheirOwnCallbacks() {
        AdFacade.InterstitialAds.loadFloorInterstitialAd(activity, interLoad);
        AdFacade.InterstitialAds.loadBiddingInterstitialAd(activity, interLoad);
        idle(100);
        events.clear();
        AdFacade.InterstitialAds.showInterstitialByPlacement("", activity, interShow);
        // With both at 0.002, the by-placement show takes the bidding unit i2 and the fixed-order
        // show takes the remaining floor unit i1.
        assertShownPaidClosed(i2, "0.002", "");
        AdFacade.InterstitialAds.showInterstitialInOrder("", activity, interShow);
        assertShownPaidClosed(i1, "0.002", "");
        // The clicks come after both ads closed and must still reach onAdClicked, in click order.
        StandInAds.click(i1);
        StandInAds.click(i2);
        assertEvents("clicked " + i1, "clicked " + i2);
    }

    // The price corridor, once switched on, saves the paid price and puts the ceiling (and, with
    // the low rate on, the floor) on the next ad object.
    @Test
    public void priceCorridorAppliesWhenSwitchedOn() {
        PriceCorridor.getInstance().setInterstitialCorridorEnabled(true);
        // With a high rate of 2, the i0 show at 0.002 (eCPM 2.0) leads to a ceiling of 4.0 on the
        // next ad object.
        PriceCorridor.getInstance().setInterstitialHighRate(2);
        PriceCorridor.getInstance().setLowRate(0.5);
        AdFacade.InterstitialAds.loadInterstitialAd(activity, interLoad);
        idle(100);
        AdFacade.InterstitialAds.showInterstitialAd(activity, interShow);
        idle(0);
        String next = "next_" + seq;
        // A new unit id forces a new ad object, which is where the corridor values land.
        AdFacade.resetInterstitialAdUnit(next + "," + i1 + "," + i2);
        AdFacade.InterstitialAds.loadInterstitialAd(activity, interLoad);
        idle(100);
        assertEquals("4.0", StandInAds.extraParameters(next).get("mCv4b"));
        // The low rate is set but not enabled, so no floor value appears yet.
        assertNull(StandInAds.extraParameters(next).get("jC7Fp"));

        // From now on, the next show also records a floor: eCPM 2.0 times the low rate 0.5 gives
        // the 1.0 asserted below.
        PriceCorridor.getInstance().setInterstitialLowRateEnabled(true);
        AdFacade.InterstitialAds.showInterstitialAd(activity, interShow);
        idle(0);
        AdFacade.resetInterstitialAdUnit(i0 + "," + i1 + "," + i2);
        AdFacade.InterstitialAds.loadInterstitialAd(activity, interLoad);
        idle(100);
        assertEquals("1.0", StandInAds.extraParameters(i0).get("jC7Fp"));
    }

    // A failed load is retried after a wait; three no-fills in a row stop loading (10021).
    @Test
    public void failedLoadIsRetriedAndThreeNoFillsBlock() throws Exception {
        StandInAds.noFillUnits.add(i0);
        events.clear();
        // Each failure below is one retry; with the 200 ms margin, the retries fall inside the 2 s
        // and 4 s waits.
        AdFacade.InterstitialAds.loadInterstitialAd(activity, interLoad);
        idle(100);
        assertEvents("error " + i0 + " No Fill");
        idle(2000);
        assertEvents("error " + i0 + " No Fill");
        idle(4000);
        assertEvents("error " + i0 + " No Fill");
        // After three no-fills, a minute passes with no further attempt.
        idle(60000);
        assertEvents();
        AdFacade.InterstitialAds.loadInterstitialAd(activity, interLoad);
        // While blocked, a manual load fails at once with 10021 and without waiting on the looper.
        assertTrue(events.get(0).startsWith("error " + i0 + " jsdk=10021"));
        // Lifts the block so the rest of the test can check that a retry succeeds once fill
        // returns.
        clearNoFillBlock();

        events.clear();
        AdFacade.InterstitialAds.loadInterstitialAd(activity, interLoad);
        idle(100);
        // Fill comes back between the failure and the retry, so the retry loads.
        StandInAds.noFillUnits.clear();
        idle(2000);
        assertEvents("error " + i0 + " No Fill", "loaded " + i0, "ready interstitialAd " + i0);
    }

    private static void clearNoFillBlock() throws Exception {
        // Reads the private field by name, so renaming lastNoFillTime breaks this test at run time
        // rather than at compile time.
        Field f = MaxInterstitialAdManager.class.getDeclaredField("lastNoFillTime");
        f.setAccessible(true);
        // Writing 0 makes the last no-fill look long past, which ends the block.
        f.setLong(MaxInterstitialAdManager.getInstance(), 0L);
    }
}
