/*
 * Static helpers that read device, locale, app and network details. Most wrap their platform calls
 * in try/catch and return a fallback such as an empty string, null, -1, "null" or "NULL" instead
 * of throwing. The network type takes two steps: getNetworkType checks permission and Wi-Fi, then
 * getMobileGeneration maps a telephony code to a generation label. The CPU count is read from
 * sysfs and cached in a static field.
 */
package com.zaldetec.juggle.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class DeviceInfo {

    /**
     * Cached result of getCpuCount. It is 0 before the first read and -1 after a failed read, and
     * that value is recomputed on the next call because only positive values are reused.
     */
    private static int cpuCount = 0;
    private static final FileFilter cpuDirFilter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            // Accepts "cpu" followed only by digits, such as cpu0 or cpu12, and rejects entries
            // like cpufreq. A bare "cpu" also passes because the digit loop runs zero times.
            if (!file.getName().startsWith("cpu")) {
                return false;
            }

            for (int i = 3; i < file.getName().length(); ++i) {
                char c = file.getName().charAt(i);
                if (c < '0' || c > '9') {
                    return false;
                }
            }

            return true;
        }
    };

    /**
     * Checks a permission through whichever ContextCompat class is present: first the
     * support-library one, looked up by name, then the androidx one. Returns true when neither is
     * usable or the reflective call throws, and false only when checkSelfPermission reports
     * something other than PERMISSION_GRANTED.
     */
    static boolean hasPermission(Context context, String permission) {
        Class<?> compatClass = null;
        try {
            compatClass = Class.forName("android.support.v4.content.ContextCompat");
        } catch (Exception ignored) {
        }
        if (compatClass == null) {
            try {
                int ignore = ContextCompat.RECEIVER_VISIBLE_TO_INSTANT_APPS;
                compatClass = ContextCompat.class;
            } catch (Exception ignored) {
            }
        }
        if (compatClass == null) {
            return true;
        }
        try {
            int result = (Integer) compatClass.getMethod("checkSelfPermission", new Class[]{Context.class, String.class}).invoke(null, new Object[]{context, permission});
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * Reads the Android ID from IdStorage's shared-preference slot, and only when that is empty
     * queries Settings.Secure and stores the result. Any exception yields "noandroidid" plus a
     * random number from 0 to 9998. That value is not stored, so repeated failing calls can
     * differ.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = IdStorage.getValue(context, IdStorage.Group.IdfaS, "androidid", IdStorage.StorageType.SP);
            if (androidId.equals("")) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                IdStorage.saveValue(context, IdStorage.Group.IdfaS, "androidid", androidId, IdStorage.StorageType.SP);
            }
        } catch (Exception e) {
            return "noandroidid" + new Random().nextInt(9999);
        }
        return androidId;

    }

    /**
     * Stays the empty string when the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Stays null when the package lookup fails.
     */
    public static String getPackageName(Context context) {
        String packageName = null;
        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    public static int getCpuCount() {
        if (cpuCount > 0) {
            return cpuCount;
        }
        try {
            // listFiles returns null when the directory can't be listed; the resulting
            // NullPointerException is caught and mapped to -1.
            cpuCount = (new File("/sys/devices/system/cpu/")).listFiles(cpuDirFilter).length;
        } catch (SecurityException | NullPointerException ignored) {
            cpuCount = -1;
        }
        return cpuCount;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getIso3Country() {
        // The literal string "null" is returned when the three-letter country lookup throws.
        String iso3Country = "null";
        try {
            iso3Country = Locale.getDefault().getISO3Country();
        } catch (Throwable ignore) {
        }
        return iso3Country;
    }

    public static String getLanguageTag(Context context) {
        return LocaleUtil.getLanguageTag(context);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns "NoPermission" without network-state access, and "WIFI" when Wi-Fi is connected or
     * connecting. Otherwise it returns the mobile generation label; any exception gives "NULL".
     */
    public static String getNetworkType(Context context) {
        try {
            if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                return "NoPermission";
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
                    return "WIFI";
                }
            }
            return getMobileGeneration(context, (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE), connectivityManager);
        } catch (Exception ignore) {
        }
        return "NULL";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getTimeZoneInfo() {
        TimeZone timeZone = TimeZone.getDefault();
        // Formats as "(id).(short name)" using the standard-time short name because daylight is
        // false, for example "(UTC).(UTC)" for a UTC default zone.
        return "(" + timeZone.getID() + ").(" + timeZone.getDisplayName(false, TimeZone.SHORT) + ")";
    }

    /**
     * Takes a network code from TelephonyManager, or from the active connection's subtype when
     * that code is 0, then maps it to "2G", "3G", "4G" or "5G". Codes outside the table come back
     * as their decimal string, so finding nothing yields "0".
     */
    @SuppressLint("MissingPermission")
    static String getMobileGeneration(Context context, TelephonyManager telephonyManager, ConnectivityManager connectivityManager) {
        int networkType = 0;
        if (telephonyManager != null) {
            try {
                // On Android 11 and later, getDataNetworkType is used only with READ_PHONE_STATE;
                // otherwise the older getNetworkType is called. Any exception leaves the code at
                // 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                        networkType = telephonyManager.getDataNetworkType();
                    } else {
                        networkType = telephonyManager.getNetworkType();
                    }
                } else {
                    networkType = telephonyManager.getNetworkType();
                }
            } catch (Exception ignored) {
            }
        }
        if (networkType == 0 && connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                networkType = networkInfo.getSubtype();
            }
        }
        if (networkType != 0) {
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "2G";

                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";

                case 19: // LTE carrier aggregation
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";

                default:
                    return networkType + "";
            }
        } else {
            return networkType + "";
        }
    }
}
