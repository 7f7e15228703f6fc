/*
 * Forwards to HSTracker. initSDK starts the tracker with the config's HS ids. Events go through
 * hseventTracking, which drops them while HSTracker.isInitSdk is false.
 */
package com.zaldetec.juggle.datareport.core.mediation;

import android.content.Context;

import com.zaldetec.juggle.datareport.core.HSTracker;
import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;

import org.json.JSONObject;

/**
 * The maker's own HS analytics (PrisaVan): events go to HSTracker once it is started.
 */
public class HSMediation extends ADataFuncMediation {

    @Override
    public void initSDK(Context context, LizDataInitConfig initConfig) {
        // Uses hsAppId and hsServerUrl rather than the ThinkingData appId, so HS events go to
        // their own project.
        HSTracker.init(context, initConfig.hsAppId, initConfig.hsServerUrl);
    }

    @Override
    public String getPlatformName() {
        return "HS";
    }

    @Override
    public String getPlatformVersion() {
        return "HSVersion";
    }

    @Override
    public void eventTracking(String event, Object properties) {
        // The JSONObject cast happens before the init check, so a wrong type throws even while HS
        // is off.
        hseventTracking(event, (JSONObject) properties);
    }

    public void hseventTracking(String event, JSONObject properties) {
        // Even past this check, HSTracker.track skips the call while its own sdk is null.
        if (HSTracker.isInitSdk()) {
            HSTracker.getInstance().track(event, properties);
        }
    }
}
