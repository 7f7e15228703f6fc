/*
 * Drives rewarded video from the JavaScript side through JsCallJava, and uses HubRun.until to wait
 * for the callbacks sent back to window.ADUtils. A show with nothing loaded must end in
 * onVideoPlayError. After loadReward reports onVideoAdLoaded(true), the second show must reach
 * onVideoSendReward. startApp boots the ad-enabled app before each test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 4 from the JS bridge: a show before any load takes the not-ready path; load, show, reward. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "hub.reward")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RewardJobTest {
    @Before
    public void startApp() throws Exception {
        HubRun.startAds();
    }

    @Test
    public void rewardBeforeALoadFailsThenLoadsShowsAndRewards() throws Exception {
        JsCallJava.showVideoAd();
        HubRun.until("not ready", () -> HubRun.sent("window.ADUtils.onVideoPlayError()"));
        JsCallJava.loadReward();
        HubRun.until("load", () -> HubRun.sent("window.ADUtils.onVideoAdLoaded(true)"));
        JsCallJava.showVideoAd();
        HubRun.until("reward", () -> HubRun.sent("window.ADUtils.onVideoSendReward()"));
        // By the time the reward arrives, no close callback may have been sent.
        assertFalse(HubRun.sent("window.ADUtils.onVideoClose()"));
    }
}
