/*
 * Contract every analytics platform implements so GlDataManager can hold them side by side. The
 * three super-property methods do nothing by default; of the shown platforms, only ThinkingData
 * overrides them.
 */
package com.zaldetec.juggle.datareport.core.mediation;

import android.content.Context;

import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;

import java.util.Map;

/**
 * One analytics platform behind GlDataManager. eventTracking takes the platform's own property
 * type (JSONObject, Bundle or Map) as Object; each platform casts it. Events sent before initSDK
 * are dropped.
 */
public abstract class ADataFuncMediation {

    /**
     * Receives the shared config; each implementation reads only the fields that belong to its
     * platform.
     */
    public abstract void initSDK(Context context, LizDataInitConfig initConfig);

    public abstract String getPlatformName();

    public abstract String getPlatformVersion();

    /**
     * Passing the wrong property type for the platform makes the subclass cast throw
     * ClassCastException.
     */
    public abstract void eventTracking(String event, Object properties);

    public void setSuperProperties(Map<String, Object> properties) {
    }

    public void clearSuperProperties() {
    }

    public void unsetSuperProperty(String propertyName) {
    }
}
