/*
 * Drives banners, readiness, mute and revenue reporting through the JsCallJava entry points after
 * a full start with ads. Each test gets a fresh activity in @Before. The tests then poll with
 * HubRun.until, because SDK answers and JS scripts arrive on later looper and GL turns. The banner
 * helpers search the activity's view tree for the MaxAdView, so visibility is checked on the view
 * the app actually added.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.StandInAds;
import com.applovin.sdk.AppLovinSdk;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Jobs 2, 5 and 7 from the JS bridge: banners, readiness and sound, and the revenue pipeline. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "hub.jobs")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdJobsTest {
    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        activity = HubRun.startAds();
        // Each test has its own activity; banners of an earlier one are let go, as on a new start.
        AdManager.resetBanners();
    }

    @Test
    public void bannerShowsHidesAndShowsAgain() throws Exception {
        assertTrue(JsCallJava.canBannerShow());
        JsCallJava.showBanner();
        // The view may not exist yet when showBanner returns, so null is part of the wait
        // condition.
        HubRun.until("banner view", () -> banner() != null && banner().getVisibility() == View.VISIBLE);
        JsCallJava.hideBanner();
        HubRun.until("banner hidden", () -> banner().getVisibility() == View.GONE);
        JsCallJava.showBanner();
        HubRun.until("banner shown again", () -> banner().getVisibility() == View.VISIBLE);
    }

    @Test
    public void readinessAndAdSoundFollowTheSdk() throws Exception {
        assertTrue(JsCallJava.canADShow());
        JsCallJava.loadInsert();
        HubRun.until("load", () -> JsCallJava.getReadyByAdType("inter"));
        JsCallJava.controlAdVoice(true);
        HubRun.until("muted", () -> AppLovinSdk.getInstance(activity).getSettings().isMuted());
    }

    @Test
    public void aShownAdsRevenueRunsThePipeline() throws Exception {
        // Every ad shown in this test pays 0.05, and the values checked below are derived from it.
        StandInAds.revenue = 0.05;
        JsCallJava.loadInsert();
        HubRun.until("load", () -> JsCallJava.getReadyByAdType("inter"));
        JsCallJava.showInsert();
        // the show count is the pipeline's last step
        HubRun.until("the pipeline", () -> SharedPrefsHelper.getInstance().getInt("s_ipu_num_all", 0) == 1);
        assertTrue(HubRun.logged("AppsFlyer", "logEvent Total_Ads_Revenue_002"));
        // 0.05 of revenue as an eCPM is 0.05 × 1000 = 50.0, read back from the stored string.
        assertEquals(50.0, Double.parseDouble(SharedPrefsHelper.getInstance().getString("j_hour24_ecpm_sum", "0")), 1e-9);
        // the cache under the threshold's key starts again after the event
        assertEquals("0.0", SharedPrefsHelper.getInstance().getString("J_Revenue_Cache_002", ""));

        // banner revenue: batched, the first batch after three banners; and the bx1802 keyword band
        for (int i = 1; i <= 3; i++) {
            // Resetting before each show makes every round add a new banner, and with it a new
            // revenue-paid line.
            AdManager.resetBanners();
            JsCallJava.showBanner();
            // Copied into an effectively final local so the lambda can use it.
            int paid = i;
            // Waits for exactly i paid lines, so each banner's revenue is counted before the next
            // banner starts.
            HubRun.until("banner revenue " + i, () -> HubRun.logCount("AppLovinSdk", "Banner onAdRevenuePaid") == paid);
        }
        // Three banners at 0.05 each make 0.15, the revenue of the first batch.
        HubRun.until("the banner batch", () -> HubRun.logged("ThinkingData", "track s_ab_banner_revenue_2140 {\"revenue\":0.15"));
        HubRun.until("the banner keyword", () -> "badsm10:v27".equals(SharedPrefsHelper.getInstance().getString("bannerKeyword", "")));
    }

    private MaxAdView banner() {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * A depth-first search that returns the first MaxAdView it finds, or null when the tree holds
     * none.
     */
    private static MaxAdView find(View v) {
        if (v instanceof MaxAdView) {
            return (MaxAdView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                MaxAdView found = find(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
