/*
 * Sends HS events through a second ThinkingAnalyticsSDK instance and supplies static device facts:
 * model, maker, network type, RAM, disk, screen size and refresh rate. init stores the application
 * context, puts the sdk on the singleton and only then raises initSdk; until then track and
 * user_set drop their calls. The device getters share one lazily filled context, falling back to
 * AppContextHolder when init has not run. Each getter returns a neutral value ("", "0.0", 0 or 60)
 * when it cannot read its fact.
 */
package com.zaldetec.juggle.datareport.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zaldetec.juggle.common.utils.DeviceInfo;

import org.json.JSONObject;

import java.util.Locale;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * The maker's HS analytics: a second ThinkingData instance (its own app id and url) for the HS
 * events, plus the device facts the HS reports and the plan request carry.
 */
public class HSTracker {

    /**
     * Double-checked lazy singleton; volatile so a thread that sees a non-null instance also sees
     * it fully constructed.
     */
    private static volatile HSTracker instance;
    /**
     * Written after sdk in init, so once isInitSdk reads true the sdk field has already been
     * assigned.
     */
    private static volatile boolean initSdk;
    /**
     * Written by init and by context(); the device getters read it without taking the class lock.
     */
    private static Context appContext;

    private ThinkingAnalyticsSDK sdk;

    private HSTracker() {
    }

    public static HSTracker getInstance() {
        if (instance == null) {
            synchronized (HSTracker.class) {
                if (instance == null) {
                    instance = new HSTracker();
                }
            }
        }
        return instance;
    }

    public static synchronized void init(Context context, String appId, String serverUrl) {
        // The application context is preferred so an activity passed in is not kept alive by this
        // static field; the original context is the fallback when none is returned.
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        // A second init call replaces sdk with the instance for the new app id and url.
        getInstance().sdk = ThinkingAnalyticsSDK.sharedInstance(appContext, appId, serverUrl);
        initSdk = true;
    }

    public static boolean isInitSdk() {
        return initSdk;
    }

    public void track(String event, JSONObject properties) {
        if (sdk != null) {
            sdk.track(event, properties);
        }
    }

    public void user_set(JSONObject properties) {
        if (sdk != null) {
            sdk.user_set(properties);
        }
    }

    /**
     * When init has not run, the context is taken from AppContextHolder; if that also gives null,
     * the field stays null and the holder is asked again on the next call.
     */
    private static Context context() {
        if (appContext == null) {
            appContext = com.zaldetec.juggle.common.utils.AppContextHolder.getContext();
        }
        return appContext;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacture() {
        return Build.MANUFACTURER;
    }

    /** DeviceInfo.getNetworkType of the app: "WIFI", "2G".."5G" and the like; "" without a context. */
    public static String getNetworkType() {
        Context ctx = context();
        return ctx == null ? "" : DeviceInfo.getNetworkType(ctx);
    }

    /**
     * With no context or no ActivityManager, the MemoryInfo stays blank, so totalMem and availMem
     * read 0 and the RAM getters return "0.0".
     */
    private static ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        Context ctx = context();
        if (ctx != null) {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                am.getMemoryInfo(info);
            }
        }
        return info;
    }

    /**
     * Divides by 1024³ and keeps one decimal; Locale.US keeps the separator a dot on every device.
     * For example, 4080218931 bytes gives "3.8".
     */
    private static String gb(long bytes) {
        return String.format(Locale.US, "%.1f", bytes / 1024.0 / 1024.0 / 1024.0);
    }

    /** Total RAM in GB with one decimal, e.g. "3.8". */
    public static String getAllRam() {
        return gb(memoryInfo().totalMem);
    }

    public static String getAvailableRam() {
        // Memory the system reports as available at this moment, in the same one-decimal GB
        // format.
        return gb(memoryInfo().availMem);
    }

    private static StatFs dataFs() {
        // Stats for the partition that holds the app's data directory.
        return new StatFs(Environment.getDataDirectory().getPath());
    }

    /** Size of the data partition in GB with one decimal. */
    public static String getAllDisk() {
        try {
            // Any exception thrown by StatFs gives "0.0" instead of propagating.
            return gb(dataFs().getTotalBytes());
        } catch (Exception e) {
            return "0.0";
        }
    }

    public static String getAvailableDisk() {
        try {
            return gb(dataFs().getAvailableBytes());
        } catch (Exception e) {
            return "0.0";
        }
    }

    private static DisplayMetrics metrics() {
        Context ctx = context();
        // With no context, a fresh DisplayMetrics is returned, so width and height read 0.
        return ctx == null ? new DisplayMetrics() : ctx.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * The frame rate the screen runs at (its refresh rate), 60 when it cannot be read.
     */
    public static double getFps() {
        Context ctx = context();
        if (ctx != null) {
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm == null ? null : wm.getDefaultDisplay();
            // A refresh rate of 0 or below counts as unreadable and falls through to the 60
            // default.
            if (display != null && display.getRefreshRate() > 0) {
                return display.getRefreshRate();
            }
        }
        return 60.0;
    }
}
