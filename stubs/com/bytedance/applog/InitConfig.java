// Stand-in for the ByteDance AppLog (DataTester) SDK's start settings (com.bytedance.applog.InitConfig):
// the setters the project calls; AppLog reads autoStart and abEnable.
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    UriConfig uriConfig;
    ILogger logger;
    boolean abEnable;
    boolean autoStart = true;
    boolean logEnable;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public String getAid() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public InitConfig setUriConfig(UriConfig uriConfig) {
        this.uriConfig = uriConfig;
        return this;
    }

    public InitConfig setAbEnable(boolean enable) {
        this.abEnable = enable;
        return this;
    }

    public InitConfig setAutoTrackEnabled(boolean enable) {
        // The argument is ignored here and in the similar setters below; the real InitConfig
        // stores these switches.
        return this;
    }

    public InitConfig clearABCacheOnUserChange(boolean clear) {
        return this;
    }

    public InitConfig setLogEnable(boolean enable) {
        this.logEnable = enable;
        return this;
    }

    public InitConfig setLogger(ILogger logger) {
        this.logger = logger;
        return this;
    }

    public InitConfig setMacEnable(boolean enable) {
        return this;
    }

    public InitConfig setImeiEnable(boolean enable) {
        return this;
    }

    public InitConfig setOaidEnabled(boolean enable) {
        return this;
    }

    public InitConfig setAndroidIdEnabled(boolean enable) {
        return this;
    }

    public InitConfig setIccIdEnabled(boolean enable) {
        return this;
    }

    public InitConfig setGaidEnabled(boolean enable) {
        return this;
    }

    public InitConfig setOperatorInfoEnabled(boolean enable) {
        return this;
    }

    public InitConfig setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }
}
