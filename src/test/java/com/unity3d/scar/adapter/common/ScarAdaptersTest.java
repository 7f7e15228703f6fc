/*
 * Runs three adapter classes through the same sequence of calls under Robolectric and checks the
 * callbacks and errors they produce. Every listener is a dynamic proxy that appends "name.method"
 * to the shared calls list, and every error goes to the shared errors list through errorHandler,
 * so the assertions check the order and content of those two lists. The main looper is idled
 * between steps so that work posted by one step has run and reported before the next step starts.
 */
package com.unity3d.scar.adapter.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import admodel.AdRequestInfo;
import admodel.AdType;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.RelativeLayout;

import ads.InterstitialAdLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import sdkbridge.SdkListener;

/** The SCAR adapters as the Unity Ads host drives them: signal, load, show (jobs 19). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScarAdaptersTest {
    /**
     * JUnit makes a new instance for each test method, so this record of proxy calls starts empty
     * in every test and holds entries in call order.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<m_2> errors = new ArrayList<>();
    /**
     * Stores each reported error in arrival order, so tests can check its code, domain and
     * description by index.
     */
    private final d_2<m_2> errorHandler = errors::add;
    private final Context context = RuntimeEnvironment.getApplication();

    /** A listener of the given interface that records "name.method" for each call, and the signals JSON. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(String name, Class<T> type) {
        // Builds a JDK proxy that implements only the given interface. Every call returns null, so
        // the proxy suits only listener methods that return void or an object.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            // equals, hashCode and toString are answered by the name string, so comparing or
            // printing a recorder adds nothing to calls.
            if (m.getDeclaringClass() == Object.class) {
                return m.invoke(name, args);
            }
            // For any callback whose name starts with onSignals, the first argument is appended
            // after a space, for example sigI.onSignalsCollected {...}. lastSignals and the prefix
            // match on failure messages depend on this exact format.
            calls.add(name + "." + m.getName() + (m.getName().startsWith("onSignals") ? " " + args[0] : ""));
            return null;
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans backward so the most recent onSignalsCollected for the name wins, and returns only the
     * text after the prefix. When there is none, it fails with the whole call list.
     */
    private String lastSignals(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).startsWith(name + ".onSignalsCollected ")) {
                return calls.get(i).substring((name + ".onSignalsCollected ").length());
            }
        }
        throw new AssertionError("no signals for " + name + " in " + calls);
    }

    @Test
    public void eachAdapterCollectsSignalsLoadsWithThemShowsAndReportsUnknownPlacement() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // All three adapters share errorHandler, and the loop applies the same steps and
        // expectations to each one.
        k_2[] adapters = {
                new talnenor.TalneNorAdapter(errorHandler),
                new app.unityads.ScarAdapter(errorHandler, "game-1"),
                new app.ads.adapter.UnityAdAdapter(errorHandler, "game-1")};
        for (k_2 adapter : adapters) {
            // Both lists are cleared for each adapter, so the order and count assertions cover one
            // adapter only.
            calls.clear();
            errors.clear();
            adapter.a(context, "inter", AdType.INTERSTITIAL, recorder("sigI", SdkListener.class));
            adapter.a(context, "video", AdType.REWARDED, recorder("sigV", SdkListener.class));
            idle();
            // Each signals JSON is keyed by the placement name passed above. Its value is the
            // signal string that the loads below send back inside the bid string.
            String interSignal = new JSONObject(lastSignals("sigI")).getString("inter");
            String videoSignal = new JSONObject(lastSignals("sigV")).getString("video");
            assertTrue(interSignal, interSignal.contains("interstitial"));
            assertTrue(videoSignal, videoSignal.contains("rewarded"));

            // The ad string is "bid:" followed by the collected signal, which ties each load to
            // the signal for its own placement.
            adapter.d(context, new AdRequestInfo("inter", "unit/inter", "bid:" + interSignal), recorder("inter", h_2.class));
            adapter.e(context, new AdRequestInfo("video", "unit/video", "bid:" + videoSignal), recorder("video", i_2.class));
            idle();
            // Each show runs before the next is asked for: the posted show reads the adapter's last ad (W13).
            adapter.c(activity, "unit/inter", "inter");
            idle();
            adapter.c(activity, "unit/video", "video");
            idle();
            // A placement that was never loaded. It must add exactly one error and no listener
            // call.
            adapter.c(activity, "unit/none", "nowhere");
            idle();

            String name = adapter.getClass().getSimpleName();
            // subList(2, ...) skips the two onSignalsCollected entries, which come first because
            // both signal requests were idled before any load. The rest must match exactly, so an
            // extra or reordered callback fails.
            assertEquals(name, List.of("inter.onAdLoaded", "video.onAdLoaded",
                    "inter.onAdOpened", "inter.onAdImpression", "inter.onAdClosed",
                    "video.onAdOpened", "video.onAdImpression", "video.onUserEarnedReward", "video.onAdClosed"),
                    calls.subList(2, calls.size()));
            // There is exactly one error per adapter, from the unknown placement, with NO_AD_ERROR
            // in the GMA domain. The successful shows must report none.
            assertEquals(name, 1, errors.size());
            assertEquals(c_2.NO_AD_ERROR, errors.get(0).getCode());
            assertEquals("GMA", errors.get(0).getDomain());
        }
    }

    @Test
    public void signalsForAllFormatsComeOnlyFromCollectorsThatNeedNoPlacement() throws Exception {
        // Both adapters receive true. The UnityAdAdapter recorder is expected to get one JSON
        // object, while the TalneNorAdapter recorder is expected to get a failure callback.
        new app.ads.adapter.UnityAdAdapter(errorHandler, "game-1").b(context, true, recorder("all", SdkListener.class));
        new talnenor.TalneNorAdapter(errorHandler).b(context, true, recorder("placed", SdkListener.class));
        idle();
        JSONObject all = new JSONObject(lastSignals("all"));
        // One key per format, three in all; the banner entry must contain ":banner:".
        assertEquals(3, all.length());
        assertTrue(all.getString("banner").contains(":banner:"));
        // Matches by prefix because recorder also appends the first argument after
        // onSignalsCollectionFailed.
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith(
                "placed.onSignalsCollectionFailed GMA v2000 - SCAR signal retrieval without a placementId not relevant")));
    }

    @Test
    public void loadsWithoutSignalOrWithoutBidFailAndShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        k_2 adapter = new talnenor.TalneNorAdapter(errorHandler);
        // No signal was collected for "inter": the loader has no QueryInfo.
        adapter.d(context, new AdRequestInfo("inter", "unit/inter", "bid"), recorder("inter", h_2.class));
        // A signal but an empty ad string (no bid won): GMA answers no fill.
        adapter.a(context, "video", AdType.REWARDED, recorder("sig", SdkListener.class));
        idle();
        // An empty ad string for a placement that does have a signal. It is expected to end in
        // video.onAdFailedToLoad and a NO_AD_ERROR.
        adapter.e(context, new AdRequestInfo("video", "unit/video", ""), recorder("video", i_2.class));
        // A banner loads into its container.
        adapter.a(context, "bar", AdType.BANNER, recorder("sig", SdkListener.class));
        idle();
        RelativeLayout container = new RelativeLayout(activity);
        // A 320 by 50 request; afterwards the container must hold exactly one child.
        adapter.f(context, container, new AdRequestInfo("bar", "unit/bar", "bid"), 320, 50, recorder("bar", g.class));
        idle();
        // The error indices checked below depend on this call order. The missing-signal load comes
        // first, then the two no-ad reports, and the directly built loader adds the fourth.
        adapter.c(activity, "unit/inter", "inter");
        adapter.c(activity, "unit/video", "video");

        // Index 0 belongs to the inter load, the first call, whose placement never had a signal
        // collected.
        assertEquals(c_2.QUERY_NOT_FOUND_ERROR, errors.get(0).getCode());
        assertEquals("Missing queryInfoMetadata for ad inter", errors.get(0).getDescription());
        assertEquals(c_2.NO_AD_ERROR, errors.get(1).getCode());
        assertEquals(c_2.NO_AD_ERROR, errors.get(2).getCode());
        assertTrue(calls.toString(), calls.contains("video.onAdFailedToLoad"));
        assertTrue(calls.toString(), calls.contains("bar.onAdLoaded"));
        assertEquals(1, container.getChildCount());

        // A loader shown before its ad has loaded reports AD_NOT_LOADED.
        new InterstitialAdLoader(context, null, new AdRequestInfo("p", "u", "s"), errorHandler,
                recorder("x", h_2.class)).show(activity);
        assertEquals(c_2.AD_NOT_LOADED_ERROR, errors.get(3).getCode());
    }
}
