// Stand-in for the ThinkingData SDK's logger (cn.thinkingdata.android.utils.TDLog): writes
// each line with android.util.Log.
package cn.thinkingdata.android.utils;

import android.util.Log;

public class TDLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
