/*
 * Blanks every adunit value in the served plan config. It then checks that the app falls back to
 * its built-in unit ids and group, and that a reward still loads on them.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;

import app.ads.config.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.GameServer;
import standin.server.PlanRoutes;

/** A plan config without unit ids: the code's own local ids and group are used. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "hub.localids")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdLocalIdsTest {
    @Test
    public void aPlanWithoutUnitIdsStartsMaxOnTheLocalIds() throws Exception {
        // The regex empties each "adunit" value of any length, so no id from the server remains.
        PlanRoutes.configOverride = GameServer.dataFile("plan_config.json").replaceAll("\"adunit\": \"[^\"]*\"", "\"adunit\": \"\"");
        HubRun.startAds();
        assertEquals("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID_1", AdConfig.InterstitialConfig.getInstance().options.text);
        assertEquals("YOUR_MAX_BANNER_AD_UNIT_ID_1", AdConfig.BannerConfig.getInstance().adUnitId);
        // The served group is not used either: the built-in one is set, and the source is stored
        // as local.
        assertEquals("bx1025", AdManager.abTest);
        assertEquals("local", SharedPrefsHelper.getInstance().getFrom());
        JsCallJava.loadReward();
        HubRun.until("a reward on the local id", () -> HubRun.sent("window.ADUtils.onVideoAdLoaded(true)"));
    }
}
