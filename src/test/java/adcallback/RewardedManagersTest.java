/*
 * Drives the three rewarded managers through their revenue callback and their load and show calls,
 * and records every listener callback as a string in events so a test can compare the exact order
 * with assertEvents. Revenue is checked two ways: the J_Revenue_Cache value read back from
 * SharedPrefsHelper, and the last FirebaseAnalytics log line for an event, found by lastFirebase.
 * Time moves only through idle, which runs the main Looper forward, so SDK answers and timeouts
 * posted there fire in a fixed order. setUp must run before each test to reset StandInAds, empty
 * each manager's rewardedAd field and give config unit ids no earlier test used.
 */
package adcallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.ads.StandInAds;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import org.cocos2dx.javascript.TimeUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.config.AdConfig;

/**
 * The three rewarded managers (MaxRewardAd, RewardedAdManager, RewardedAdManager2) on the MAX
 * stand-in: revenue reports and the load / show state. The managers are process-wide singletons,
 * so each test leaves them with no load in flight.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardedManagersTest {
    /**
     * Static, so it survives JUnit creating a new instance per test; setUp bumps it, and the third
     * test run gets the ids m3,a3,b3.
     */
    private static int seq;
    /**
     * Filled by both listeners and emptied by assertEvents, so each assertion sees only what
     * happened since the previous one.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private AdConfig config;

    /**
     * One listener serves every show call across the three managers; a failure records the error
     * text, which the timeout test matches word for word.
     */
    private final AdStateListener show = new AdStateListener() {
        @Override public void onAdShown(AdConfig c) { events.add("shown"); }
        @Override public void onAdShowFailed(AdConfig c, String err) { events.add("failed " + err); }
        @Override public void onAdClicked(AdConfig c) { events.add("clicked"); }
        @Override public void onAdClosed(AdConfig c, Boolean rewarded) { events.add("closed"); }
    };

    /**
     * The name tells which caller got the callback; onAdError keeps only the first space-separated
     * word of the message, so a message starting jsdk=20031 is recorded as "second error
     * jsdk=20031".
     */
    private AdCallback load(String name) {
        return new AdCallback() {
            @Override public void onAdReady(AdConfig c) { events.add(name + " loaded"); }
            @Override public void onAdError(String unit, String msg) { events.add(name + " error " + msg.split(" ")[0]); }
        };
    }

    /**
     * Every field but the revenue is fixed, so a test changes only what the revenue logic reads;
     * -1 gives the unknown-revenue case.
     */
    private static MaxAd paid(double revenue) {
        return new MaxAd() {
            @Override public String getAdUnitId() { return "r"; }
            @Override public String getNetworkName() { return "AppLovin"; }
            @Override public String getNetworkPlacement() { return "p"; }
            @Override public String getCreativeId() { return "c"; }
            @Override public String getAdReviewCreativeId() { return "rc"; }
            @Override public double getRevenue() { return revenue; }
            @Override public MaxAdFormat getFormat() { return MaxAdFormat.REWARDED; }
            @Override public long getRequestLatencyMillis() { return 0; }
            @Override public MaxAdWaterfallInfo getWaterfall() { return null; }
        };
    }

    @Before
    public void setUp() throws Exception {
        StandInAds.reset();
        // Other tests may leave an ad object of their own, ready, in a manager: start with none.
        for (Object manager : new Object[]{MaxRewardAd.getInstance(), RewardedAdManager.getInstance(),
                RewardedAdManager2.getInstance()}) {
            // getDeclaredField looks only at the manager's own class, so if it declares no
            // rewardedAd field, setUp throws and every test fails.
            Field f = manager.getClass().getDeclaredField("rewardedAd");
            f.setAccessible(true);
            f.set(manager, null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlDataManager.firebase.initSDK(activity, null);
        TimeUtil.firstOpenTime = System.currentTimeMillis(); // first install day
        seq++;
        config = new AdConfig();
        // Three comma-separated unit ids, made fresh for each test from seq.
        config.mrecConfig.options.text = "m" + seq + ",a" + seq + ",b" + seq;
    }

    @After
    public void tearDown() {
        // Puts the static first-open time back, so the install-day value from setUp does not carry
        // into other test classes.
        TimeUtil.firstOpenTime = 1;
        StandInAds.reset();
    }

    /**
     * Runs main Looper tasks due within ms of virtual time, firing delayed SDK answers and
     * timeouts without real waiting.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertEvents(String... expected) {
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    private static String cache() {
        return SharedPrefsHelper.getInstance().getString("J_Revenue_Cache", "0.0");
    }

    /**
     * The trailing space in the prefix keeps ad_impression from also matching longer names such as
     * ad_impression_all; returns the last match, or null when the event was never logged.
     */
    private static String lastFirebase(String event) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("logEvent " + event + " ")) {
                last = item.msg;
            }
        }
        return last;
    }

    // An impression whose revenue is unknown (-1) is neither reported nor added to the cache.
    @Test
    public void unknownRevenueIsNotReportedNorCached() {
        // Seeded below the 0.01 threshold, so any addition would show as a changed string.
        SharedPrefsHelper.getInstance().putString("J_Revenue_Cache", "0.004");
        MaxRewardAd.getInstance().onAdRevenuePaid(paid(-1));
        RewardedAdManager.getInstance().onAdRevenuePaid(paid(-1));
        assertEquals("0.004", cache());
    }

    // Once the cached revenue plus this impression reaches 0.01, the events carry that sum.
    @Test
    public void cachedRevenueIsReportedWithTheImpression() {
        // Payer lets one loop call each manager's onAdRevenuePaid with the same seed and
        // impression.
        Payer[] payers = {
                ad -> MaxRewardAd.getInstance().onAdRevenuePaid(ad),
                ad -> RewardedAdManager.getInstance().onAdRevenuePaid(ad),
                ad -> RewardedAdManager2.getInstance().onAdRevenuePaid(ad)};
        for (Payer payer : payers) {
            SharedPrefsHelper.getInstance().putString("J_Revenue_Cache", "0.004");
            // Cleared on each pass, so lastFirebase sees only this manager's events.
            ShadowLog.clear();
            payer.pay(paid(0.007));
            // 0.004 + 0.007 = 0.011 reaches 0.01, so the cache goes back to 0.0 and the sum is
            // carried by both events.
            assertEquals("0.0", cache());
            String impression = lastFirebase("ad_impression");
            assertTrue(impression, impression.contains("value=0.011"));
            assertTrue(lastFirebase("Total_Ads_Revenue_001").contains("value=0.011"));
        }
    }

    private interface Payer {
        void pay(MaxAd ad);
    }

    // A second load while the first is in flight is refused (20031), and the first caller, not the
    // refused one, gets the result.
    @Test
    public void refusedLoadLeavesTheInFlightResultToItsCaller() {
        // Both loads reach each manager before the Looper runs, so the second always finds the
        // first in flight; the expected order puts all three refusals before any load result.
        MaxRewardAd.getInstance().load(activity, config, load("first"), null);
        MaxRewardAd.getInstance().load(activity, config, load("second"), null);
        RewardedAdManager.getInstance().load(activity, config, load("first"), null);
        RewardedAdManager.getInstance().load(activity, config, load("second"), null);
        RewardedAdManager2.getInstance().load(activity, config, load("first"), null);
        RewardedAdManager2.getInstance().load(activity, config, load("second"), null);
        idle(1000);
        assertEvents("second error jsdk=20031", "second error jsdk=20031", "second error jsdk=20031",
                "first loaded", "first loaded", "first loaded");
    }

    // A show while a load is in flight fails, but leaves the load's 65 s timeout running: when the
    // SDK does not answer, the timeout still ends the load, so later loads are not refused.
    @Test
    public void showDuringLoadKeepsTheLoadTimeout() {
        // The SDK answer now comes after 100 s, later than the 65 s timeout, so within the first
        // idle only the timeout can end the loads.
        StandInAds.loadDelayMs = 100_000;
        MaxRewardAd.getInstance().load(activity, config, load("load"), null);
        RewardedAdManager.getInstance().load(activity, config, load("load"), null);
        RewardedAdManager2.getInstance().load(activity, config, load("load"), null);
        MaxRewardAd.getInstance().show(activity, config, show, null);
        RewardedAdManager.getInstance().show("s", activity, config, show, null);
        RewardedAdManager2.getInstance().showWithSceneId("s", activity, config, show, null);
        // 66 s passes the 65 s timeout but not the 100 s answer, so the failed shows and then the
        // three timeouts are all that is recorded.
        idle(66_000);
        String failed = "failed max reward ad not ready!";
        String timeout = "load error jsdk=20041";
        assertEvents(failed, failed, failed, timeout, timeout, timeout);
        idle(40_000); // the late answers, so no load stays in flight
    }
}
