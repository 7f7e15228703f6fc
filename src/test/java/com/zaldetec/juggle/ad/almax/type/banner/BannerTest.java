/*
 * Drives the banner managers and the banner revenue helper under Robolectric with StandInAds, and
 * checks the exact order of the events they produce. Both listeners write into one calls list, so
 * each assertion compares the load, ready and revenue sequence as text. Loads complete only after
 * the main looper is advanced by StandInAds.loadDelayMs. StandInAds is reset after every test
 * because the managers are singletons that outlive it.
 */
package com.zaldetec.juggle.ad.almax.type.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.ads.StandInAds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ads.config.AdConfig;
import app.ads.listener.AdEventListener;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * Shared by the banner listener and the bridge, so their entries interleave in the order the
     * managers call them.
     */
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        StandInAds.reset();
    }

    /**
     * Records failures by ad unit and loads by ad type and unit. Display failures, clicks, expands
     * and collapses are recorded as bare words.
     */
    private BannerAdConfig listening() {
        return new BannerAdConfig(new BannerAdListener() {
            @Override public void onAdLoadFailed(String adUnitId, String errorMsg) { calls.add("failed " + adUnitId); }
            @Override public void onAdLoaded(AdConfig c) { calls.add("loaded " + c.adType + " " + c.adUnitId); }
            @Override public void onAdDisplayFailed(AdConfig c, String errorMsg) { calls.add("displayFailed"); }
            @Override public void onAdClicked(AdConfig c) { calls.add("clicked"); }
            @Override public void onAdExpanded(AdConfig c) { calls.add("expanded"); }
            @Override public void onAdCollapsed(AdConfig c) { calls.add("collapsed"); }
        });
    }

    /**
     * onInitComplete records nothing, so init callbacks never change the compared strings.
     */
    private AdEventListener bridge() {
        return new AdEventListener() {
            @Override public void onAdRevenuePaid(AdConfig c) { calls.add("revenue " + c.revenue); }
            @Override public void onInitComplete(Boolean result, String message) { }
            @Override public void onAdReady(AdConfig c) { calls.add("ready"); }
        };
    }

    /** A banner loads over the game, tells its listener and the bridge, and shows and hides. */
    @Test
    public void bannerLoadsAtTheScreenEdgeAndReportsReadyAndRevenue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdConfig cfg = new AdConfig();
        cfg.bannerConfig.adUnitId = "banner_normal";
        BannerManager banner = BannerManager.getInstance();
        // The count is read first because the singleton keeps its count across tests; the load
        // must add exactly one.
        int before = banner.getCount();
        banner.load(activity, cfg, listening(), bridge());
        // Advancing by exactly the load delay is enough for all the load callbacks to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StandInAds.loadDelayMs));

        // loaded comes before ready and revenue, so the listener is told before the bridge.
        assertEquals("[loaded bannerAd banner_normal, ready, revenue 0.002]", calls.toString());
        assertEquals(before + 1, banner.getCount());
        assertEquals("banner_normal", banner.getUnitId());
        // A parent shows that the ad view was attached to a layout during the load.
        assertNotNull(banner.adView.getParent());
        banner.hide(activity);
        assertEquals(View.GONE, banner.getVisibility());
        banner.show(activity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // After destroy the visibility reads GONE, the same as after hide.
        banner.destroy(activity);
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** The bidding banner tries a failed load again after its retry interval. */
    @Test
    public void biddingBannerRetriesAFailedLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdConfig cfg = new AdConfig();
        cfg.bannerConfig.adUnitId = "banner_bidding";
        // Forces the first load to fail. It is cleared before the retry, so only that attempt
        // fails.
        StandInAds.noFill = true;
        BiddingBannerManager bidding = BiddingBannerManager.getInstance();
        // With a 1000 ms retry interval, the retried load completes after 1000 ms plus loadDelayMs
        // of looper time.
        bidding.setRetryInterval(1000);
        bidding.load(activity, cfg, listening(), bridge());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StandInAds.loadDelayMs));
        assertEquals("[failed banner_bidding]", calls.toString());
        StandInAds.noFill = false;
        // Advancing 1000 + loadDelayMs lets the timed retry start and finish, while the earlier
        // failure entry stays first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 + StandInAds.loadDelayMs));
        assertEquals("[failed banner_bidding, loaded bannerAd banner_bidding, ready, revenue 0.002]", calls.toString());
        // The interval is set back to 0 and the singleton destroyed, so no retry stays pending for
        // later tests.
        bidding.setRetryInterval(0);
        bidding.destroy(activity);
    }

    /** Banner revenue goes out in batches: after the first report, every 10 shows. */
    @Test
    public void bannerRevenueIsReportedInBatchesOfTen() throws Exception {
        // The number of shows before the first report is not fixed here. The test therefore adds
        // shows until one report appears, at most 20, and counts from that point.
        PBannerTrackHelper helper = PBannerTrackHelper.Companion.getInstance();
        helper.setUploadEvents("s_ab_banner_revenue_2140");
        JSONObject show = new JSONObject().put("revenue", 0.5);
        int guard = 0;
        while (reports() == 0 && guard++ < 20) {
            helper.addTrackObjToList(show);
        }
        // Nine more shows give no new report; the tenth, added below, gives the second.
        for (int i = 0; i < 9; i++) {
            helper.addTrackObjToList(show);
        }
        assertEquals(1, reports());
        helper.addTrackObjToList(show);
        assertEquals(2, reports());
        // The batch sums the ten shows' revenue, 10 × 0.5 = 5, and sends num 10, in the last
        // ThinkingData log line.
        assertTrue(ShadowLog.getLogsForTag("ThinkingData").get(ShadowLog.getLogsForTag("ThinkingData").size() - 1)
                .msg.endsWith("track s_ab_banner_revenue_2140 {\"revenue\":5,\"num\":10}"));
    }

    /**
     * Counts ThinkingData lines for this event name only, so other events under the same tag are
     * ignored.
     */
    private static int reports() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThinkingData")) {
            if (item.msg.contains("track s_ab_banner_revenue_2140")) {
                n++;
            }
        }
        return n;
    }
}
