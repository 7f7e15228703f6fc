/*
 * Covers the three interstitial managers in the same way as the rewarded test: revenue goes in
 * through each manager's MaxAdRevenueListener callback, and load and show calls go through
 * listeners that record each callback as a string in events. The revenue checks read
 * J_Revenue_Cache from SharedPrefsHelper and count the FirebaseAnalytics log lines that ShadowLog
 * keeps for an event name. Time moves only through idle on the main Looper, so delayed SDK answers
 * and the 65 s load timeout fire in a fixed order. setUp clears StandInAds, empties every
 * manager's interstitialAd field and the log; tearDown resets the cache and the first-open time,
 * so no test depends on the one before.
 */
package adlistener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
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
 * The revenue reports of the three interstitial managers (MaxInterstitialAdManager,
 * MaxInterstitialController, MaxInterstitialManager), driven through their SDK revenue callback,
 * and their load / show state on the MAX stand-in. The managers are process-wide singletons, so
 * each test leaves them with no load in flight.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InterstitialManagersTest {
    /**
     * Key of the held-back revenue in SharedPrefsHelper, shared by the managers and these checks.
     */
    private static final String CACHE = "J_Revenue_Cache";
    /**
     * Static so it survives JUnit's new instance per test; each test gets unit ids such as
     * i2,c2,m2 that no earlier test used.
     */
    private static int seq;
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private AdConfig config;

    /**
     * One listener serves every show call; a failure records its error text, which the timeout
     * test matches word for word.
     */
    private final AdLifecycleListener show = new AdLifecycleListener() {
        @Override public void onAdShown(AdConfig c) { events.add("shown"); }
        @Override public void onAdClicked(AdConfig c) { events.add("clicked"); }
        @Override public void onAdClosed(AdConfig c) { events.add("closed"); }
        @Override public void onAdFailed(AdConfig c, String err) { events.add("failed " + err); }
    };

    /**
     * onAdError keeps only the first space-separated word of the message, so a message starting
     * jsdk=10031 is recorded as "second error jsdk=10031".
     */
    private AdEventListener load(String name) {
        return new AdEventListener() {
            @Override public void onAdLoaded(AdConfig c) { events.add(name + " loaded"); }
            @Override public void onAdError(String unit, String msg) { events.add(name + " error " + msg.split(" ")[0]); }
        };
    }

    @Before
    public void setUp() throws Exception {
        StandInAds.reset();
        // Other tests may leave an ad object of their own, ready, in a manager: start with none.
        for (Object manager : new Object[]{MaxInterstitialAdManager.getInstance(),
                MaxInterstitialController.getInstance(), MaxInterstitialManager.getInstance()}) {
            // getDeclaredField looks only at each manager's own class, so setUp throws if a
            // manager declares no interstitialAd field.
            Field f = manager.getClass().getDeclaredField("interstitialAd");
            f.setAccessible(true);
            f.set(manager, null);
        }
        seq++;
        config = new AdConfig();
        // Three comma-separated unit ids, written into rewardConfig and made fresh for each test
        // from seq.
        config.rewardConfig.options.text = "i" + seq + ",c" + seq + ",m" + seq;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlDataManager.firebase.initSDK(activity, null);
        TimeUtil.firstOpenTime = System.currentTimeMillis(); // installed today
        // Cleared last, so setup logging such as the Firebase init does not enter the counts of
        // firebase().
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        TimeUtil.firstOpenTime = 1;
        // Resets held revenue, so a value seeded but not consumed does not reach the next test.
        SharedPrefsHelper.getInstance().putString(CACHE, "0.0");
        StandInAds.reset();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void assertEvents(String... expected) {
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    /**
     * Every field but the revenue is fixed; -1 stands for revenue the SDK does not know.
     */
    private static MaxAd ad(double revenue) {
        return new MaxAd() {
            @Override public String getAdUnitId() { return "inter_test"; }
            @Override public String getNetworkName() { return "AppLovin"; }
            @Override public String getNetworkPlacement() { return "placement"; }
            @Override public String getCreativeId() { return "creative"; }
            @Override public String getAdReviewCreativeId() { return "review"; }
            @Override public double getRevenue() { return revenue; }
            @Override public MaxAdFormat getFormat() { return MaxAdFormat.INTERSTITIAL; }
            @Override public long getRequestLatencyMillis() { return 0; }
            @Override public MaxAdWaterfallInfo getWaterfall() { return null; }
        };
    }

    /** The Firebase events logged so far with this name, as "name Bundle[...]". */
    private static List<String> firebase(String name) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // The trailing space keeps ad_impression from also matching ad_impression_all.
            if (item.msg.startsWith("logEvent " + name + " ")) {
                out.add(item.msg);
            }
        }
        return out;
    }

    // Revenue held back below 0.01 is sent with the impression that brings the total over it:
    // a cached 0.004 and an impression of 0.007 report 0.011, and the cache starts again.
    @Test
    public void revenueHeldBelowThresholdIsSentAsTheTotal() {
        // All three managers are MaxAdRevenueListener, so one loop calls the callback the SDK
        // itself would call.
        MaxAdRevenueListener[] managers = {MaxInterstitialAdManager.getInstance(),
                MaxInterstitialController.getInstance(), MaxInterstitialManager.getInstance()};
        for (MaxAdRevenueListener manager : managers) {
            // Cleared on each pass, so the counts below belong to this manager alone.
            ShadowLog.clear();
            SharedPrefsHelper.getInstance().putString(CACHE, "0.004");
            manager.onAdRevenuePaid(ad(0.007));
            String name = manager.getClass().getSimpleName();
            // Exactly one impression: the held 0.004 is not logged as a separate event but is
            // added to this one.
            assertEquals(name, 1, firebase("ad_impression").size());
            // 0.004 + 0.007 = 0.011, at or over 0.01, so the impression carries the sum.
            assertTrue(name + ": " + firebase("ad_impression"), firebase("ad_impression").get(0).contains("value=0.011"));
            assertTrue(name, firebase("Total_Ads_Revenue_001").get(0).contains("value=0.011"));
            assertEquals(name, "0.0", SharedPrefsHelper.getInstance().getString(CACHE, "0.0"));
        }
    }

    // An impression whose revenue the SDK does not know (-1) is neither reported nor added to the
    // cache, and it sets no bid price.
    @Test
    public void unknownRevenueIsNotReported() {
        // Seeded below 0.01, so any addition would show as a changed string.
        SharedPrefsHelper.getInstance().putString(CACHE, "0.004");
        MaxInterstitialController.getInstance().onAdRevenuePaid(ad(-1));
        MaxInterstitialManager.getInstance().onAdRevenuePaid(ad(-1));
        assertEquals("0.004", SharedPrefsHelper.getInstance().getString(CACHE, "0.0"));
        // Not even ad_impression_all is logged for an impression whose revenue is -1.
        assertEquals(0, firebase("ad_impression_all").size());
        // The eCPM is read back exactly, with delta 0, so any bid price taken from -1 would fail
        // here.
        assertEquals(0.0, MaxInterstitialManager.getInstance().getEcpmValue(), 0.0);
    }

    // A second load while the first is in flight is refused (10031), and the first caller, not the
    // refused one, gets the result.
    @Test
    public void refusedLoadLeavesTheInFlightResultToItsCaller() {
        // Both loads reach each manager before the Looper runs, so the second always finds the
        // first in flight; all three refusals come before any load result.
        MaxInterstitialAdManager.getInstance().load(activity, config, load("first"), null);
        MaxInterstitialAdManager.getInstance().load(activity, config, load("second"), null);
        MaxInterstitialController.getInstance().load(activity, config, load("first"), null);
        MaxInterstitialController.getInstance().load(activity, config, load("second"), null);
        MaxInterstitialManager.getInstance().loadAd(activity, config, load("first"), null);
        MaxInterstitialManager.getInstance().loadAd(activity, config, load("second"), null);
        idle(1000);
        assertEvents("second error jsdk=10031", "second error jsdk=10031", "second error jsdk=10031",
                "first loaded", "first loaded", "first loaded");
    }

    // A show while a load is in flight fails, but leaves the load's 65 s timeout running: when the
    // SDK does not answer, the timeout still ends the load, so later loads are not refused.
    @Test
    public void showDuringLoadKeepsTheLoadTimeout() {
        // The SDK answer now comes after 100 s, later than the 65 s timeout, so within the first
        // idle only the timeout can end each load.
        StandInAds.loadDelayMs = 100_000;
        MaxInterstitialAdManager.getInstance().load(activity, config, load("load"), null);
        MaxInterstitialController.getInstance().load(activity, config, load("load"), null);
        MaxInterstitialManager.getInstance().loadAd(activity, config, load("load"), null);
        MaxInterstitialAdManager.getInstance().show(activity, config, show, null);
        MaxInterstitialController.getInstance().showWithSceneId("s", activity, config, show, null);
        MaxInterstitialManager.getInstance().showWithSceneId("s", activity, config, show, null);
        // 66 s passes the 65 s timeout but not the 100 s answer.
        idle(66_000);
        String failed = "failed max interstitial ad not ready!";
        String timeout = "load error jsdk=10041";
        assertEvents(failed, failed, failed, timeout, timeout, timeout);
        idle(40_000); // the late answers, so no load stays in flight
    }
}
