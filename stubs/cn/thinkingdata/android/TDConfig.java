// Stand-in for the ThinkingData SDK's configuration (cn.thinkingdata.android.TDConfig): app id, server
// url and the optional encryption key. Only the members the project calls.
package cn.thinkingdata.android;

import android.content.Context;

import cn.thinkingdata.android.encrypt.TDSecreteKey;

public class TDConfig {
    private final Context context;
    private final String appId;
    private final String serverUrl;
    private TDSecreteKey secreteKey;
    private boolean enableEncrypt;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void enableEncrypt(boolean enable) {
        this.enableEncrypt = enable;
    }

    public boolean isEnableEncrypt() {
        return enableEncrypt;
    }

    public void setSecretKey(TDSecreteKey key) {
        this.secreteKey = key;
    }

    public TDSecreteKey getSecreteKey() {
        return secreteKey;
    }
}
