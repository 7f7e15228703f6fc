/*
 * Plain holder passed to GlDataManager.init and from there to each mediation's initSDK. Each
 * platform reads only its own fields; all fields are public and mutable.
 */
package com.zaldetec.juggle.datareport.core.api;

/**
 * What the trackers need to start: the analytics app ids and report urls (ThinkingData and the HS
 * tracker), the AppsFlyer dev key, the channel and the debug switch.
 */
public class LizDataInitConfig {
    public String appId;
    public String serverUrl;
    public String hsAppId;
    public String hsServerUrl;
    public String appsFlyerDevKey;
    /**
     * Neither constructor sets this, so any other channel has to be assigned to the field after
     * construction.
     */
    public String channel = "google_play";
    /**
     * False unless assigned after construction.
     */
    public boolean debug;

    public LizDataInitConfig() {
    }

    public LizDataInitConfig(String appId, String serverUrl, String hsAppId, String hsServerUrl, String appsFlyerDevKey) {
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.hsAppId = hsAppId;
        this.hsServerUrl = hsServerUrl;
        this.appsFlyerDevKey = appsFlyerDevKey;
    }
}
