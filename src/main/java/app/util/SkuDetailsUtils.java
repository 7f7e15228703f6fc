/*
 * Reads price, period and trial data from legacy SkuDetails objects, returning an empty string,
 * -1, 0 or false for null input or any caught exception. getFreeTrialDays turns the ISO 8601 trial
 * period into an approximate day count.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SkuDetailsUtils {
    public static boolean hasFreeTrial(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return false;
        }
        try {
            String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
            // Any non-empty trial period string counts as a trial.
            return !TextUtils.isEmpty(freeTrialPeriod);
        } catch (Exception e) {
            new StringBuilder("existTrail()   e= ").append(Log.getStackTraceString(e));
        }
        return false;
    }

    public static String getFormattedPrice(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return "";
        }
        try {
            return skuDetails.getPrice();
        } catch (Exception e) {
            new StringBuilder("getFormattedPrice()  e = ").append(Log.getStackTraceString(e));
        }
        return "";
    }


    public static String getSubscriptionPeriod(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return "";
        }
        try {
            return skuDetails.getSubscriptionPeriod();
        } catch (Exception e) {
            new StringBuilder(" getPeriodMode()  e = ").append(Log.getStackTraceString(e));
        }
        return "";
    }

    public static long getPriceAmountMicros(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return -1;
        }
        try {
            // Micros are millionths of the currency unit, so 4990000 means 4.99.
            return skuDetails.getPriceAmountMicros();
        } catch (Exception e) {
            new StringBuilder("getPriceAmountMicros()   e= ").append(Log.getStackTraceString(e));
        }
        return -1;
    }


    public static String getPriceCurrencyCode(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return "";
        }
        try {
            return skuDetails.getPriceCurrencyCode();
        } catch (Exception e) {
            new StringBuilder("getPriceCurrencyCode()   e= ").append(Log.getStackTraceString(e));
        }
        return "";
    }

    public static int getFreeTrialDays(SkuDetails skuDetails) {
        // P1W ， P30D ，P1M
        int days = 0;
        try {
            // There is no null check on skuDetails: a null argument throws inside the try and
            // gives 0.
            String freeTrialPeriod = skuDetails.getFreeTrialPeriod();
            if (TextUtils.isEmpty(freeTrialPeriod)) {
                return days;
            }
            // Units must appear in the order Y, M, W, D, and matches() needs the whole string to
            // match. A period with time parts, such as "P1DT12H", does not match and gives 0. A
            // bare "P" matches with every group empty and also gives 0.
            String regex = "P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(freeTrialPeriod);
            if (matcher.matches()) {
                String yearAmount = matcher.group(1);
                String monthAmount = matcher.group(2);
                String weekAmount = matcher.group(3);
                String dayAmount = matcher.group(4);
                if (yearAmount != null) {
                    // Years count as 365 days and months as 30, so the result is approximate:
                    // "P1M" gives 30, "P1W" gives 7 and "P1Y2W" gives 365 + 14 = 379.
                    days += 365 * Integer.parseInt(yearAmount);
                }
                if (monthAmount != null) {
                    days += 30 * Integer.parseInt(monthAmount);
                }
                if (weekAmount != null) {
                    days += 7 * Integer.parseInt(weekAmount);
                }
                if (dayAmount != null) {
                    days += Integer.parseInt(dayAmount);
                }
                return days;
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return 0;
    }
}
