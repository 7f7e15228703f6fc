/*
 * initSDK only raises a flag. eventTracking rechecks that flag, AppLogHelper.reportEnabled and the
 * stored switch on every event, so a change to either of the last two applies from the next event.
 */
package com.zaldetec.juggle.datareport.core.mediation;

import android.content.Context;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;

import org.json.JSONObject;

import applog.AppLogHelper;

/**
 * ByteDance DataTester (AppLog) events, through AppLogHelper, which also starts AppLog. Events go
 * out while reporting is on and the server's "is_open_datatester" switch (stored by the config
 * fetch) is not "0" or "false".
 */
public class DataTesterMediation extends ADataFuncMediation {

    private boolean init;

    @Override
    public void initSDK(Context context, LizDataInitConfig initConfig) {
        // Both arguments are ignored; AppLog is started through AppLogHelper, not from here.
        init = true;
    }

    @Override
    public String getPlatformName() {
        return "DataTester";
    }

    @Override
    public String getPlatformVersion() {
        return "DataTesterVersion";
    }

    public boolean isOpen() {
        // A missing key defaults to "1", which means open. Any value other than "0" or a
        // case-insensitive "false" also counts as open, so "no" keeps reporting on.
        String open = SharedPrefsHelper.getInstance().getString("is_open_datatester", "1");
        return !"0".equals(open) && !"false".equalsIgnoreCase(open);
    }

    @Override
    public void eventTracking(String event, Object properties) {
        if (!init || !AppLogHelper.reportEnabled || !isOpen()) {
            return;
        }
        // properties must be a JSONObject or null; any other type throws ClassCastException.
        AppLogHelper.trackEventWithProps(event, (JSONObject) properties);
    }
}
