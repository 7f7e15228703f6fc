/*
 * Turns connectivity broadcasts into script notifications, calling JsCallJava.netChanged only when
 * internet availability actually changes. The first matching broadcast each instance receives is
 * swallowed through ignoreNext. The last reported state is kept in networkState, so later
 * broadcasts with the same result are dropped.
 */
package org.cocos2dx.javascript.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import org.cocos2dx.javascript.JsCallJava;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Starts as UNKNOWN, so the first broadcast after the ignored one always reports, whichever
     * state it finds.
     */
    private NetworkState networkState = NetworkState.UNKNOWN;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // 忽略首次回调
                if (ignoreNext) {
                    ignoreNext = false;
                    return;
                }
                boolean netAvailable = false;
                // From API 23 the active network's INTERNET capability decides availability, and
                // older releases fall back to NetworkInfo.isAvailable; a missing active network
                // counts as unavailable in both cases.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    NetworkCapabilities networkCapabilities =
                            connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    if (networkCapabilities != null) {
                        netAvailable = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    }
                } else {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        netAvailable = networkInfo.isAvailable();
                    }
                }

                NetworkState newState;
                if (netAvailable) {// 有网络连接
                    newState = NetworkState.AVAILABLE;
                } else {
                    newState = NetworkState.UN_AVAILABLE;
                }
                if (networkState == newState) {
                    return;
                }
                networkState = newState;
                JsCallJava.netChanged(netAvailable);
            }
        }
    }

    enum NetworkState {
        UNKNOWN,
        AVAILABLE,
        UN_AVAILABLE
    }

    /**
     * Held per instance, so a newly created receiver skips its own first broadcast again.
     */
    private boolean ignoreNext = true;
}
