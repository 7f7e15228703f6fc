package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's application: holds the process-wide values the rest of the code reads and keeps the
 * list of live activities.
 */
public class MainApplication extends Application {
    /** Process start, for the app launch time. */
    public static long startTime = System.currentTimeMillis();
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

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                foregroundActivityCount++;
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
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /** Finishes every live activity but the game's, i.e. ad screens left open. */
    public void finishOtherActivities() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof AppActivity)) {
                activity.finish();
            }
        }
    }
}
