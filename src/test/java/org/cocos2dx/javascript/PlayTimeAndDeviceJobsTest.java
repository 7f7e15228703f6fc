/*
 * Robolectric tests that boot the game through HubRun and backdate the install by rewriting
 * TimeUtil.firstOpenTime. They then check three places: shared preferences, the analytics logs and
 * AdManager's keyword list. After each test, endActivity runs the HubRun controller through pause,
 * stop and destroy. It then resets firstOpenTime, so a backdated value set by one test does not
 * carry into the next.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;

import adstrategy.AbTestChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** Jobs 16 and 17: play and online time, the day-1 event, ID-card collection, the install-age keyword. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "hub.time")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlayTimeAndDeviceJobsTest {
    @After
    public void endActivity() {
        HubRun.controller.pause().stop().destroy();
        TimeUtil.firstOpenTime = 1; // read from the prefs again
    }

    @Test
    public void playAndOnlineTimeAreBankedWhenTheGameLeavesTheForeground() throws Exception {
        HubRun.device(4, 2);
        HubRun.start();
        // The sleep sets the floor that both assertions below compare against, so each banked
        // total must cover at least this wait.
        Thread.sleep(30);
        HubRun.controller.pause().stop();
        assertTrue(SharedPrefsHelper.getInstance().getLong("beforePlayTime", 0) >= 30);
        assertTrue(SharedPrefsHelper.getInstance().getLong("onlineTotalTime", 0) >= 30);
        // Resumes the activity again so that the pause, stop and destroy in endActivity start from
        // a resumed activity.
        HubRun.controller.start().resume();
    }

    @Test
    public void theDayOneEventIsSentOnceOnDayOne() throws Exception {
        HubRun.device(4, 2);
        HubRun.start();
        assertEquals(0, HubRun.logCount("AppsFlyer", "logEvent s_day1"));
        // Twenty-five hours back puts the first open past one full day. Calling reportFirstDay
        // twice then checks that the event is logged once: the count must go from 0 to 1, not to
        // 2.
        TimeUtil.firstOpenTime = System.currentTimeMillis() - 25 * TimeUtil.getHourMillis();
        AdRevenueTracker.reportFirstDay();
        AdRevenueTracker.reportFirstDay();
        assertEquals(1, HubRun.logCount("AppsFlyer", "logEvent s_day1"));
    }

    @Test
    public void idCardsAreCollectedOnceTheServerSwitchesThemOn() throws Exception {
        HubRun.device(4, 2);
        HubRun.start();
        // the plan config has is_open_idcard "1"; the collector looks 10 s after the start
        HubRun.until("s_idcard", 13000, () -> HubRun.logged("ThinkingData", "track s_idcard {\"idcard_google_gaid_enabled\":false"));
    }

    @Test
    public void theInstallKeywordTestTagsTheInstallAge() throws Exception {
        AppActivity activity = HubRun.startAds();
        AbTestChecker.setGroups("isInstallKeywordTest", AdManager.abTest);
        TimeUtil.firstOpenTime = System.currentTimeMillis() - 8 * TimeUtil.getDayMillis();
        // Cleared first so the assertion sees only what this applyAdTargeting call adds.
        AdManager.keywordList.clear();
        AdManager.applyAdTargeting(activity);
        assertTrue(AdManager.keywordList.toString(), AdManager.keywordList.contains("installTime:13"));
        AbTestChecker.clearGroups();
    }
}
