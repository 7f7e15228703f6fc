/*
 * Calls the rule methods directly, without starting the app: keyword building from an eCPM,
 * device-tier setup from emulated memory, and the first-day revenue events. The tests set
 * AdManager statics themselves. configure() puts the switches back to all-on before each
 * DeviceChecker call, which shows exactly which ones the checker turns off. GameServer.startForApp
 * runs before each test, so any request the rules make goes to the local server.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ads.AdStrategyManager;
import app.ads.DeviceChecker;
import app.ads.config.AdConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.GameServer;

/** The rules the ad jobs rest on: keyword bands, device tiers, the first-days revenue events. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "hub.rules")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdRulesTest {
    @Before
    public void pointTheAppAtTheServerStandIn() throws Exception {
        GameServer.startForApp();
    }

    @Test
    public void keywordsBandTheEcpmByAdType() {
        // buildKeyword reads these statics, and the test sets them because the app is not started.
        AdManager.adEnabled = true;
        AdManager.adPlatform = "max";
        assertEquals("adsm10:v4", AdStrategyManager.buildKeyword(AdConfig.AdType.interstitialAd, 35));
        assertEquals("radsm10:v4", AdStrategyManager.buildKeyword(AdConfig.AdType.rewardAd, 35));
        // A lower eCPM gives another band label: 35 and 9 fall in different bands, and 0 yields no
        // keyword at all.
        assertEquals("adsm10:vv5", AdStrategyManager.buildKeyword(AdConfig.AdType.interstitialAd, 9));
        assertEquals("radsm10:vv1", AdStrategyManager.buildKeyword(AdConfig.AdType.rewardAd, 1.5));
        assertEquals("", AdStrategyManager.buildKeyword(AdConfig.AdType.rewardAd, 0));
        // banner bands of the default intervals: 0.25 lies in the third
        assertEquals("badsm10:v3", AdStrategyManager.buildBannerKeyword(0.25));
        assertEquals("badsm10:v1", AdStrategyManager.buildBannerKeyword(0));
        assertEquals("badsm10:v27", AdStrategyManager.buildBannerKeyword(10));
        // Only the max platform gets keywords. The platform is set back afterwards because it is a
        // static that other tests in this sandbox may read.
        AdManager.adPlatform = "admob";
        assertEquals("", AdStrategyManager.buildKeyword(AdConfig.AdType.interstitialAd, 35));
        AdManager.adPlatform = "max";
    }

    @Test
    public void theDeviceTierSetsTheAdSwitches() {
        // 2 GB total and 1 GB free: this tier keeps ads on, turns the banner off and adds the
        // device keyword.
        HubRun.device(2, 1);
        configure();
        assertEquals("ram1_2", AdManager.defaultWayNum);
        assertTrue(AdManager.adEnabled);
        assertFalse(AdManager.bannerShown);
        assertTrue(AdManager.keywordList.contains("device:ram1_2"));

        // 4 GB total but only 0.2 GB free: the tier stays normal, while the running-memory check
        // turns ads and Firebase off.
        HubRun.device(4, 0.2);
        configure();
        assertEquals("normal", AdManager.defaultWayNum);
        assertEquals("runram_300", AdManager.wayNum);
        assertFalse(AdManager.adEnabled);
        assertFalse(MainApplication.isFirebaseInitEnabled);
    }

    private static void configure() {
        // The chained assignment sets all three switches to true.
        AdManager.adEnabled = AdManager.bannerShown = AdManager.interstitialEnabled = true;
        AdManager.wayNum = "normal";
        MainApplication.isFirebaseInitEnabled = MainApplication.isAppsFlyerInitEnabled = true;
        DeviceChecker.configureDevice(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstDayRevenueSendsCustom1OverTheCountryLimitAndCustom7Once() {
        HubRun.device(4, 2);
        // With lazy loading, this call creates the application before the tracker runs.
        RuntimeEnvironment.getApplication();
        TimeUtil.firstOpenTime = 1;
        AdManager.countryCode = "US"; // US: custom1 over 0.4, custom7 over 0.52 on the first day
        // 0.3 stays under the US custom1 limit of 0.4. Adding 0.15 makes 0.45, which is over it,
        // so one event is sent. Then 0.1 + 0.1 brings the total to 0.65, over the custom7 limit of
        // 0.52, while custom1 is not sent again.
        AdRevenueTracker.reportAdRevenue(ad(0.3));
        assertEquals(0, HubRun.logCount("AppsFlyer", "logEvent s_custom1_revenue"));
        AdRevenueTracker.reportAdRevenue(ad(0.15));
        assertEquals(1, HubRun.logCount("AppsFlyer", "logEvent s_custom1_revenue"));
        assertEquals(0, HubRun.logCount("AppsFlyer", "logEvent s_custom7_revenue"));
        AdRevenueTracker.reportAdRevenue(ad(0.1));
        AdRevenueTracker.reportAdRevenue(ad(0.1));
        assertEquals(1, HubRun.logCount("AppsFlyer", "logEvent s_custom1_revenue"));
        assertEquals(1, HubRun.logCount("AppsFlyer", "logEvent s_custom7_revenue"));
    }

    /**
     * Only bidPrice is set, so the tracker's revenue comes from it alone.
     */
    private static AdConfig ad(double revenue) {
        AdConfig config = new AdConfig();
        config.bidPrice = revenue;
        return config;
    }
}
