/*
 * Runs once per process, before any activity. onCreate registers lifecycle callbacks that track
 * live and started activities, then sets up in a fixed order: prefs, first-open stamp, cold-start
 * count, device tier, analytics, AppsFlyer, Bugsnag, and DataTester with its config fetch. Later
 * steps read what earlier ones wrote; DeviceChecker sets the flags that GlDataManager.init and the
 * AppsFlyer block read, and all of these need the prefs store. runOnMainThread and
 * finishOtherActivities are helpers for other classes.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bugsnag.android.Bugsnag;
import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ads.DeviceChecker;
import applog.AppLogHelper;
import norlera.NorleRa;
import stats.AdStats;

/**
 * The game's application: holds the process-wide values the rest of the code reads and keeps the
 * list of live activities.
 */
public class MainApplication extends Application {
    /** Process start, for the app launch time. */
    public static long startTime = System.currentTimeMillis();
    /**
     * Set first in onCreate, so later code in the process can rely on it.
     */
    public static Context appContext;
    /** Activities in the started state; drives the online-time tracking. */
    public static int foregroundActivityCount = 0;
    /** AppsFlyer media source; null for organic installs. */
    public static String mediaSource;
    public static boolean isFirebaseInitEnabled = true;
    public static boolean isAppsFlyerInitEnabled = true;
    /** True on the first launch after install, when the first-open stamp is written. */
    public static boolean isInitialized;
    /** Memory tier label. */
    public static String userTypeB;

    /**
     * Bound to the main looper at class load, so every posted Runnable runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds every created activity until its onActivityDestroyed removes it.
     */
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Added on create and removed on destroy, so the list holds only activities that
                // are not yet destroyed.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Goes up on start and down on stop, so it counts started activities; for example,
                // it is 2 while a second activity is started over the game.
                foregroundActivityCount++;
                // The tracker hears every start and stop, not only when the count crosses 0.
                AdRevenueTracker.OnlineTimeTracker.onGameResume();
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                foregroundActivityCount--;
                AdRevenueTracker.OnlineTimeTracker.onGameStop();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
        // The one prefs store; TimeUtil, AdManager and the trackers read it from here on.
        SharedPrefsHelper.init(this);
        // First launch: stamp the first-open time that every hours/days-since-install check reads.
        if (SharedPrefsHelper.getInstance().getLong("s_is_first_open_time", 0L) == 0L) {
            // A stored 0 means the key was never written, which is the first launch after install
            // or after the app data is cleared.
            SharedPrefsHelper.getInstance().putLong("s_is_first_open_time", System.currentTimeMillis());
            // Set before TimeUtil.getFirstOpenTime below reads the stamp just written.
            TimeUtil.initialized = true;
            isInitialized = true;
        }
        AppActivity.firstOpenTime = TimeUtil.getFirstOpenTime();
        NorleRa.saveColdStartCount(TimeUtil.getDaysSinceFirstOpen());
        // Device tier: the ad switches and the Firebase/AppsFlyer flags read below.
        DeviceChecker.configureDevice(this);
        // Analytics: every JsCallJava and AdManager path uses the GlDataManager trackers.
        LizDataInitConfig dataConfig = new LizDataInitConfig("YOUR_THINKING_APP_ID", "https://data.example",
                "YOUR_HS_APP_ID", "https://data.example", "YOUR_APPSFLYER_DEV_KEY");
        // Runs after DeviceChecker, because the two flags passed here are the values it leaves.
        GlDataManager.init(this, dataConfig, isAppsFlyerInitEnabled, isFirebaseInitEnabled);
        // AppsFlyer is only set up here; AdManager starts it once consent is known.
        if (isAppsFlyerInitEnabled) {
            // The dev key comes from the same config object the analytics use.
            AppsFlyerLib.getInstance().init(dataConfig.appsFlyerDevKey, new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    // Map.get returns null when the key is absent, which leaves mediaSource null;
                    // any other value is kept through toString.
                    Object source = conversionData.get("media_source");
                    mediaSource = source == null ? null : source.toString();
                    AdStats.setAttribution(conversionData);
                }

                @Override
                public void onConversionDataFail(String error) {
                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {
                }

                @Override
                public void onAttributionFailure(String error) {
                }
            }, this);
            // The AppsFlyer UID is read right after init and kept for AdManager.
            AdManager.appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(this);
        }
        // Started after the analytics setup; AppActivity.bugSnagSetContext checks
        // Bugsnag.isStarted before using it.
        Bugsnag.start(this);
        // DataTester (AppLog): A/B configs, its data observer, then the app config (datatester switch, server time).
        AppLogHelper.initAppLog(this);
        long firstInstallTime = 0L;
        try {
            // Read from the package manager; it stays 0 if the lookup fails.
            firstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Registered before fetchNetworkConfig, so the observer is already in place when the fetch
        // starts.
        AppLogHelper.registerDataObserver(firstInstallTime);
        AppLogHelper.fetchNetworkConfig(this);
    }

    public static void runOnMainThread(Runnable r) {
        // On the main thread, the Runnable runs at once and synchronously; from any other thread
        // it is posted and runs later, so callers must not expect it done on return.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** Finishes every live activity but the game's, i.e. ad screens left open. */
    public void finishOtherActivities() {
        // Loops over a copy, so a change to activities during the loop cannot throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof AppActivity)) {
                activity.finish();
            }
        }
    }
}
