/*
 * Checks that the accessors and helper classes over app preferences all read and write one shared
 * store, and what the application's start leaves in that store. It also checks how the string
 * split helper treats separators. Robolectric starts the application for each test, so the
 * first-open stamp, init count and session id hold their values after one start.
 */
package com.zaldetec.juggle.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.javascript.MainApplication;
import org.cocos2dx.javascript.TimeUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import norlera.NorleRa;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsHelperTest {

    /** A key written under one name of the store is read under every other. */
    @Test
    public void everyNameAndAccessorIsOneStore() {
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        // Written through getStorage and read through getStore; accessors backed by separate files
        // would fail here.
        prefs.getStorage().putString("video_ad_show_info", "x");
        assertEquals("x", prefs.getStore().getString("video_ad_show_info", ""));
        prefs.getStore().putBoolean("is_open_idcard_boolean", true);
        assertTrue(prefs.getPrefs().getBoolean("is_open_idcard_boolean", false));
        AppConfig.getInstance().putString("s_ad_numway", "n"); // the app keeps a String here; the store outlives the test
        assertEquals("n", prefs.getString("s_ad_numway", ""));
        // An int written on the helper is read back through PrefsManager.
        prefs.putInt("anr_times", 2);
        assertEquals(2, PrefsManager.getInstance().getInt("anr_times", 0));
        AppConfig.getInstance().setNetworkState("WIFI");
        assertEquals("WIFI", prefs.getNetworkState());
        prefs.setKeywords(Arrays.asList("countryCode:US"));
        assertEquals("[countryCode:US]", String.valueOf(AppConfig.getInstance().getInterestKeywords()));
        prefs.setAdIdSource("s1");
        assertEquals("s1", prefs.getFrom());
        // Compared with a delta of zero, so the double must come back exactly.
        prefs.putDouble("reward_price_for_corridor", 0.0025);
        assertEquals(0.0025, prefs.getDouble("reward_price_for_corridor", 0), 0);
        // No A/B test value has been stored.
        assertEquals("", prefs.getAbTest());
    }

    /** The start stamps the first open and counts the start, and the session id counts starts per day. */
    @Test
    public void startStampsFirstOpenAndSessionsCountPerDay() {
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance();
        long stamp = prefs.getLong("s_is_first_open_time", 0L);
        // The stamp must be within one minute of now, as written by this test's start.
        assertTrue(Math.abs(System.currentTimeMillis() - stamp) < 60_000);
        assertTrue(MainApplication.isInitialized);
        assertEquals(0, TimeUtil.getDaysSinceFirstOpen());
        assertEquals(0, prefs.getInstallDays());
        // One init and session id 1 after the single start.
        assertEquals(1, prefs.getInitCount());
        assertEquals(1, SessionInfo.sessionId);

        // With argument 0, the session id goes from 1 to 2; with argument 1, it goes back to 1.
        NorleRa.saveColdStartCount(0);
        assertEquals(2, SessionInfo.sessionId);
        NorleRa.saveColdStartCount(1);
        assertEquals(1, SessionInfo.sessionId);
    }

    /** ADInfo's stored record needs all seven parts, empty ones included. */
    @Test
    public void splitIsLiteralAndKeepsEmptyParts() {
        // The separator is matched literally, and adjacent and trailing separators keep their
        // empty parts. "3##AppLovin###RewardAd#" gives seven parts, the last one empty.
        assertArrayEquals(new String[]{"3", "", "AppLovin", "", "", "RewardAd", ""}, StringUtils.split("3##AppLovin###RewardAd#", "#"));
        // The pipe is taken literally, not as a regular expression, so a string without it comes
        // back whole.
        assertArrayEquals(new String[]{"a.b"}, StringUtils.split("a.b", "|"));
        // Two nulls count as equal, but an empty string does not equal null.
        assertTrue(StringUtils.isEqual(null, null));
        assertTrue(!StringUtils.isEqual("", null));
    }
}
