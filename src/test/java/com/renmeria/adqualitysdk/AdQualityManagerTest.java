/*
 * Follows AdQualityManager and ADStatusHelper through one rewarded ad under Robolectric. The test
 * judges the outcome from events logged under the ThinkingData tag, a value stored in MMKV, the
 * kill count and the ad activity's finishing state. Both objects are singletons taken with
 * getInstance, so the state set by init and by each call carries into the next. The white-list
 * test uses AdQualityManager alone, without init.
 */
package com.renmeria.adqualitysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renmeria.adqualitysdk.adold.ad.ADStatusHelper;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import app.ads.config.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class AdQualityManagerTest {

    /**
     * Looks for "track <event> " with a space on each side, so an event whose name only begins
     * with the given text does not count.
     */
    private static boolean tracked(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ThinkingData")) {
            if (item.msg.contains("track " + event + " ")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Job: once started, the ad-quality SDK follows a rewarded ad through ADStatusHelper: the
     * close-voice reports, the stay in the ad, and the auto-close of an ad that keeps a user
     * clicking for too long (the ad screen is finished, the kill counted).
     */
    @Test
    public void followsAnAdFromShowToAutoCloseAndReportsTheStay() throws Exception {
        // The ad screen is created before the show, so it exists when the auto-close finishes it.
        Activity adScreen = Robolectric.buildActivity(Activity.class).create().get();
        AdQualityManager aq = AdQualityManager.getInstance();
        aq.init(RuntimeEnvironment.getApplication());
        assertTrue(tracked("s_adq_name_audio_state_2"));

        boolean[] muted = {false};
        // closeAdVoice must run the callback before it returns, because the flag is checked
        // straight after.
        aq.closeAdVoice(() -> muted[0] = true);
        assertTrue(muted[0]);
        assertTrue(tracked("s_adq_ad_close_voice"));

        AdConfig cfg = new AdConfig();
        cfg.adType = AdConfig.AdType.rewardAd;
        cfg.scene = "AppLovin";
        cfg.adUnitId = "reward_unit";
        ADStatusHelper status = ADStatusHelper.getInstance();
        // The kill count is read before the show, since it may already be above zero.
        int killsBefore = status.getKillProcessTimes();
        status.onAdShowSuccess(cfg);
        assertTrue(tracked("s_adq_show_ad_close_voice_after"));
        // The escape tracker's first 5 s tick runs at once on the pool.
        for (int i = 0; i < 200 && SharedPrefsHelper.getInstance().getMmkv()
                .getLong("mmkv_key_user_escape_total_time", -1) < 0; i++) {
            Thread.sleep(10);
        }

        // AppLovin rewards close only after 80 s and a fifth click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(81));
        for (int i = 0; i < 4; i++) {
            status.onAdClicked(cfg);
        }
        // Four clicks after 80 s are not enough, and the kill count is unchanged.
        assertEquals(killsBefore, status.getKillProcessTimes());
        status.onAdClicked(cfg);
        // The close after the fifth click is posted to the main looper, and idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(killsBefore + 1, status.getKillProcessTimes());
        assertTrue(adScreen.isFinishing());

        status.onAdClosed();
        assertTrue(tracked("s_adq_user_escape_time"));
    }

    @Test
    public void closeVoiceWhiteListMatchesScenesBySubstringAnyCase() {
        AdQualityManager aq = AdQualityManager.getInstance();
        aq.setCloseVoiceWhiteList(java.util.Arrays.asList("mintegral"));
        // "mintegral" matches MintegralBidding as a substring in any case. AppLovin does not
        // contain it, and a null scene is never in the list.
        assertTrue(aq.isCloseVoiceInWhiteList("MintegralBidding"));
        assertFalse(aq.isCloseVoiceInWhiteList("AppLovin"));
        assertFalse(aq.isCloseVoiceInWhiteList(null));
    }
}
