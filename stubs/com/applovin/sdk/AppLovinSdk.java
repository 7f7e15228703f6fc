// Stand-in for the AppLovin MAX SDK entry point (com.applovin.sdk.AppLovinSdk): one process-wide
// instance, an init that completes on the main looper with a fixed configuration, no network.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings;
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private String mediationProvider;
    private String userIdentifier;
    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(new AppLovinSdkSettings(context));
        }
        return instance;
    }

    /** Creates (or replaces) the one instance with these settings. */
    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        if (instance == null || instance.settings != settings) {
            AppLovinSdk sdk = new AppLovinSdk(settings);
            if (instance != null) {
                sdk.initialized = instance.initialized;
                sdk.userIdentifier = instance.userIdentifier;
            }
            instance = sdk;
        }
        return instance;
    }

    /** Completes on the main looper: consent state APPLIES, country "US". */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        final AppLovinSdk sdk = getInstance(context);
        Log.i(TAG, "initializeSdk");
        new Handler(Looper.getMainLooper()).post(() -> {
            sdk.initialized = true;
            sdk.configuration.consentDialogState = AppLovinSdkConfiguration.ConsentDialogState.APPLIES;
            Log.i(TAG, "onSdkInitialized country=" + sdk.configuration.getCountryCode());
            if (listener != null) {
                listener.onSdkInitialized(sdk.configuration);
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setUserIdentifier(String id) {
        userIdentifier = id;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void showMediationDebugger() {
        // Only logs in this stub; AppLovin's SDK opens its mediation debugger screen.
        Log.i(TAG, "showMediationDebugger");
    }

    /** Test hook: drop the instance so the next getInstance starts fresh. */
    public static synchronized void resetForTest() {
        instance = null;
    }
}
