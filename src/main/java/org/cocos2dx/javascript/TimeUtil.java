/*
 * Computes elapsed days and hours since a stored first-open time, which it caches in a static
 * field, and formats timestamps as text.
 */
package org.cocos2dx.javascript;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static Boolean initialized = false;
    public static long firstOpenTime = 1;

    public static int getDaysSinceFirstOpen(){
        long t = getCurrentTime() - getFirstOpenTime();
        // Integer division truncates, so 47 hours counts as 1 day.
        long day = t / getDayMillis();
        return (int) day;
    }

    public static int getHoursSinceFirstOpen(){
        long t = getCurrentTime() - getFirstOpenTime();
        long hours = t / getHourMillis();
        return (int)  hours;
    }

    //获取首次启动时间
    public static long getFirstOpenTime(){
        // The value 1 is both the "not loaded" sentinel and the preference default. While the key
        // is absent, the preference is re-read on every call and elapsed times are measured from
        // the epoch.
        if(firstOpenTime == 1) {
            firstOpenTime = SharedPrefsHelper.getInstance().getLong("s_is_first_open_time", 1L);
        }

        return firstOpenTime;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String formatTime(long time) {
        Date date = new Date(time);
        // A new formatter is built on each call and uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static long getHourMillis() {
        return 60 * 60 * 1000;
    }

    public static long getDayMillis() {
        return 60 * 60 * 24 * 1000;
    }
}
