/*
 * Logs events through the AppsFlyerLib singleton using the application context stored by initSDK;
 * until that context is set, eventTracking returns without logging. adRevenue builds a revenue map
 * and sends it through the same path.
 */
package com.zaldetec.juggle.datareport.core.mediation;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer events. The SDK itself is set up (init with the conversion listener) by the
 * application and started after consent; this only needs the context to log events with.
 */
public class AppsFlyerMediation extends ADataFuncMediation {

    private Context context;

    @Override
    public void initSDK(Context context, LizDataInitConfig initConfig) {
        // The application context is stored, not the caller's, so an activity passed in is not
        // retained.
        this.context = context.getApplicationContext();
    }

    @Override
    public String getPlatformName() {
        return "AppsFlyer";
    }

    @Override
    public String getPlatformVersion() {
        // A fixed label, not read from the SDK.
        return "AppsFlyerVersion";
    }

    /** properties: a Map of event values, or null for none. */
    @Override
    @SuppressWarnings("unchecked")
    public void eventTracking(String event, Object properties) {
        if (context == null) {
            return;
        }
        // A null argument becomes an empty map; any other value must be a Map, or the cast throws
        // ClassCastException.
        Map<String, Object> values = properties == null ? new HashMap<>() : (Map<String, Object>) properties;
        AppsFlyerLib.getInstance().logEvent(context, event, values);
    }

    /**
     * One impression's revenue as "af_ad_revenue" in USD, with the network and the given extras.
     */
    public void adRevenue(Map<String, String> extra, String networkName, double revenue) {
        Map<String, Object> values = new HashMap<>();
        if (extra != null) {
            // Extras go in first, so af_revenue, af_currency and network overwrite any extra with
            // the same key. For example, an extra "network" of "x" ends up holding networkName.
            values.putAll(extra);
        }
        values.put("af_revenue", revenue);
        values.put("af_currency", "USD");
        values.put("network", networkName);
        // Sent through eventTracking, so it is dropped before initSDK like any other event.
        eventTracking("af_ad_revenue", values);
    }
}
