/*
 * Owns the main ThinkingAnalyticsSDK instance, which initSDK builds from appId and serverUrl.
 * Every method checks sdk first and does nothing, or returns "", while it is null, so calls made
 * before GlDataManager.init are dropped without notice. Events, user properties and super
 * properties go straight to that instance. adRevenue packs its arguments into a JSONObject and
 * reuses eventTracking.
 */
package com.zaldetec.juggle.datareport.core.mediation;

import android.content.Context;

import com.zaldetec.juggle.common.utils.DeviceUtils;
import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * ThinkingData: events, user properties and the distinct id that stands for the user everywhere
 * (AppLog user id, Bugsnag user, CSR).
 */
public class ThinkingDataMediation extends ADataFuncMediation {

    /**
     * Null until initSDK; isInit and every forwarding method test it.
     */
    private ThinkingAnalyticsSDK sdk;

    @Override
    public void initSDK(Context context, LizDataInitConfig initConfig) {
        sdk = ThinkingAnalyticsSDK.sharedInstance(context, initConfig.appId, initConfig.serverUrl);
    }

    /**
     * True once initSDK has run, whatever the SDK did with the ids.
     */
    public boolean isInit() {
        return sdk != null;
    }

    @Override
    public String getPlatformName() {
        return "ThinkingData";
    }

    @Override
    public String getPlatformVersion() {
        return "ThinkingDataVersion";
    }

    @Override
    public void eventTracking(String event, Object properties) {
        if (sdk == null) {
            return;
        }
        // properties must be a JSONObject or null; any other type throws ClassCastException.
        sdk.track(event, (JSONObject) properties);
    }

    /** The user's distinct id; "" before initSDK. */
    public String distinctId() {
        // Other platforms take this as their user id, so reading it before initSDK hands them "".
        return sdk == null ? "" : sdk.getDistinctId();
    }

    /**
     * One impression's revenue as an event of its own, with the ad's details.
     */
    public void adRevenue(String event, double revenue, String country, String networkName, String adUnitId,
                          String adFormat, String placement, String creativeId, String reviewCreativeId) {
        // JSONObject.put removes a key whose value is null, so for example a null creativeId
        // leaves creative_id out. A NaN or infinite revenue throws JSONException, which skips
        // every key after it, but the event is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("revenue", revenue);
            json.put("country", country);
            json.put("network_name", networkName);
            json.put("ad_unit_id", adUnitId);
            json.put("ad_format", adFormat);
            json.put("placement", placement);
            json.put("creative_id", creativeId);
            json.put("review_creative_id", reviewCreativeId);
        } catch (JSONException e) {
        }
        eventTracking(event, json);
    }

    /**
     * user_set overwrites existing user properties with the given values.
     */
    public void user_set(JSONObject properties) {
        if (sdk != null) {
            sdk.user_set(properties);
        }
    }

    /**
     * user_setOnce keeps a property's first value and ignores later ones.
     */
    public void user_setOnce(JSONObject properties) {
        if (sdk != null) {
            sdk.user_setOnce(properties);
        }
    }

    /**
     * user_uniqAppend appends to list properties, skipping elements already present.
     */
    public void user_uniqAppend(JSONObject properties) {
        if (sdk != null) {
            sdk.user_uniqAppend(properties);
        }
    }

    @Override
    public void setSuperProperties(Map<String, Object> properties) {
        if (sdk != null) {
            // DeviceUtils.fromMap turns the map into the form the SDK takes; super properties are
            // then added to every later event.
            sdk.setSuperProperties(DeviceUtils.fromMap(properties));
        }
    }

    @Override
    public void clearSuperProperties() {
        if (sdk != null) {
            sdk.clearSuperProperties();
        }
    }

    @Override
    public void unsetSuperProperty(String propertyName) {
        if (sdk != null) {
            // Removes one super property; the others stay.
            sdk.unsetSuperProperty(propertyName);
        }
    }
}
