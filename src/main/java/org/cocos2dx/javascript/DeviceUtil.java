/*
 * Static device helpers: density conversion, SIM and network country codes, a JSON summary of
 * physical screen size, and a check for a vendor-specific screen feature flag.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zaldetec.juggle.common.utils.JsonBuilder;

public class DeviceUtil {
    //换算 dp 到 px
    public static float dpToPx(float dp, Context context) {
        // Scales by densityDpi over DENSITY_DEFAULT (160), so 10 dp at 480 dpi gives 30 px.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dpi = displayMetrics.densityDpi;
        return dp * ((float) dpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    // 获取当前设备内网络的 sim 运营商的的国家代码
    public static String getSimCountry(Context context) {
        // When no telephony service is returned, the result is an empty string rather than null.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getSimCountryIso();
        }
        return "";
    }

    // 获取当前设备接入的网络的网络运营商的国家代码
    public static String getNetworkCountry(Context context) {
        // Same empty-string fallback as getSimCountry.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            return tm.getNetworkCountryIso();
        }
        return "";
    }

    public static String getScreenInfo(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Physical size is pixels divided by the per-axis dpi, so 1080 px at 400 xdpi is 2.7 in;
        // the diagonal then combines width and height by Pythagoras.
        float widthInInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        float heightInInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        double diagonalInInches = Math.sqrt(Math.pow(widthInInches, 2) + Math.pow(heightInInches, 2));


        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.putInt("densityDpi", displayMetrics.densityDpi);
        jsonBuilder.putDouble("widthInInches", widthInInches);
        jsonBuilder.putDouble("heightInInches", heightInInches);
        jsonBuilder.putDouble("diagonalInInches", diagonalInInches);

        // Returns the four values serialised as a JSON object string.
        return jsonBuilder.getJson().toString();
    }

    public static boolean hasNotch(Context context) {
        // Only this one vendor-specific feature name is checked, so a device that does not declare
        // it reports false whatever its screen shape.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
