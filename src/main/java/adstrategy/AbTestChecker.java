/*
 * Maps an AB group string to the loading tests it belongs to. Most methods look up a named set in
 * one shared map, which setGroups fills and clearGroups empties. Three tests ask DeviceChecker
 * instead, so setGroups and clearGroups never change them. Every map access holds the class lock,
 * so a lookup sees either the whole old set or the whole new one.
 */
package adstrategy;

import android.text.TextUtils;

import app.ads.DeviceChecker;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Which ad-loading test an AB group (AdManager.abTest, from the plan config) belongs to. The
 * network loader tests and the interstitial controller test are the groups their loaders check
 * (DeviceChecker.is2302, is2303 and is2403). Each other test is a set of group ids; a group in no
 * set runs the default loading paths. Those sets start empty and are filled with setGroups (by the
 * test's method name, e.g. "isInOrderTest").
 */
public final class AbTestChecker {

    /**
     * The key is the test's method name as plain text, and it must match the literal that method
     * passes to in(); if either side is misspelled, that test is always false.
     */
    private static final Map<String, Set<String>> GROUPS = new HashMap<>();

    private AbTestChecker() {
    }

    /** Replaces the AB groups of one test. */
    public static synchronized void setGroups(String test, String... abGroups) {
        // A fresh set replaces the old one instead of being merged: setGroups("isWaterfallTest",
        // "b") followed by setGroups("isWaterfallTest", "a") leaves only "a". Passing no groups
        // stores an empty set, which matches nothing.
        Set<String> set = new HashSet<>();
        Collections.addAll(set, abGroups);
        GROUPS.put(test, set);
    }

    public static synchronized void clearGroups() {
        GROUPS.clear();
    }

    private static synchronized boolean in(String test, String abTest) {
        // A null group belongs to no test, even one whose set was given a null id.
        if (abTest == null) {
            return false;
        }
        Set<String> set = GROUPS.get(test);
        // A test name with no stored set returns false instead of throwing.
        return set != null && set.contains(abTest);
    }

    /**
     * True for the "ad is loading" refusals of a load that is already running (the same rule as
     * DeviceChecker.isAdLoading), which are not real load failures.
     */
    public static boolean isLoadingError(String errorMsg) {
        // The match is a case-sensitive substring test, so "Ad is loading" does not count; null
        // and empty messages are never loading errors.
        return !TextUtils.isEmpty(errorMsg) && errorMsg.contains("ad is loading");
    }

    public static boolean isAltAdUnitTest(String abTest) {
        return in("isAltAdUnitTest", abTest);
    }

    public static boolean isBiddingFallbackTest(String abTest) {
        return in("isBiddingFallbackTest", abTest);
    }

    public static boolean isBiddingFirstInterTest(String abTest) {
        return in("isBiddingFirstInterTest", abTest);
    }

    public static boolean isBiddingFirstRewardTest(String abTest) {
        return in("isBiddingFirstRewardTest", abTest);
    }

    public static boolean isBiddingInterTest(String abTest) {
        return in("isBiddingInterTest", abTest);
    }

    public static boolean isBiddingInterstitialTest(String abTest) {
        return in("isBiddingInterstitialTest", abTest);
    }

    public static boolean isBiddingRewardTest(String abTest) {
        return in("isBiddingRewardTest", abTest);
    }

    public static boolean isDelayedFloorTest(String abTest) {
        return in("isDelayedFloorTest", abTest);
    }

    public static boolean isFloorLoadTest(String abTest) {
        return in("isFloorLoadTest", abTest);
    }

    public static boolean isFloorWithNormalTest(String abTest) {
        return in("isFloorWithNormalTest", abTest);
    }

    public static boolean isInOrderTest(String abTest) {
        return in("isInOrderTest", abTest);
    }

    public static boolean isInstallKeywordTest(String abTest) {
        return in("isInstallKeywordTest", abTest);
    }

    public static boolean isInterstitialControllerTest(String abTest) {
        // DeviceChecker decides this, not the map, so setGroups("isInterstitialControllerTest",
        // ...) has no effect on it.
        return DeviceChecker.is2403(abTest);
    }

    public static boolean isInterstitialControllerAltTest(String abTest) {
        return in("isInterstitialControllerAltTest", abTest);
    }

    public static boolean isNetworkLoaderTest(String abTest) {
        // The two network loader tests are also decided by DeviceChecker; the map is not read for
        // them.
        return DeviceChecker.is2302(abTest);
    }

    public static boolean isNetworkLoaderV2Test(String abTest) {
        return DeviceChecker.is2303(abTest);
    }

    public static boolean isParallelLoadTest(String abTest) {
        return in("isParallelLoadTest", abTest);
    }

    public static boolean isStandaloneFloorTest(String abTest) {
        return in("isStandaloneFloorTest", abTest);
    }

    public static boolean isTieredLoaderTest(String abTest) {
        return in("isTieredLoaderTest", abTest);
    }

    public static boolean isTieredLoaderV2Test(String abTest) {
        return in("isTieredLoaderV2Test", abTest);
    }

    public static boolean isVictoriousTest(String abTest) {
        return in("isVictoriousTest", abTest);
    }

    public static boolean isWaterfallTest(String abTest) {
        return in("isWaterfallTest", abTest);
    }

    public static boolean isWaterfallV2Test(String abTest) {
        return in("isWaterfallV2Test", abTest);
    }
}
