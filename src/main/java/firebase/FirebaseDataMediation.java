/*
 * Adapts Firebase Analytics to ADataFuncMediation as a lazily created singleton. initSDK must run
 * first, because every other method returns without effect while analytics is null. Super
 * properties become Firebase default event parameters. The last map is kept so that one key can be
 * removed by clearing the defaults and setting the reduced map again.
 */
package firebase;

import android.content.Context;
import android.os.Bundle;

import com.zaldetec.juggle.common.utils.DeviceUtils;
import com.zaldetec.juggle.datareport.core.api.LizDataInitConfig;
import com.zaldetec.juggle.datareport.core.mediation.ADataFuncMediation;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumMap;
import java.util.Map;

/**
 * FireBase数据上报
 * 实现对应的接口
 */
public class FirebaseDataMediation extends ADataFuncMediation {


    private FirebaseAnalytics analytics;

    /**
     * The holder defers creating the instance until getInstance is first called, and the JVM runs
     * that creation once.
     */
    private static class InstanceHolder {
        private static FirebaseDataMediation instance = new FirebaseDataMediation();
    }

    public static FirebaseDataMediation getInstance() {
        return InstanceHolder.instance;
    }

    private FirebaseDataMediation() {}

    private Map<String, Object> superProperties = null;

    @Override
    public void initSDK(Context context, LizDataInitConfig initConfig) {
        FirebaseApp.initializeApp(context);
        analytics = FirebaseAnalytics.getInstance(context);
        // Consent is granted for all four types right after initialization.
        updateConsent(true);
    }


    @Override
    public String getPlatformName() {
        return "FireBase";
    }

    @Override
    public String getPlatformVersion() {
        return "FireBaseVersion";
    }

    @Override
    public void eventTracking(String event, Object propertiesJson) {
        if (analytics == null) {
            return;
        }
        if (propertiesJson == null) {
            analytics.logEvent(event, new Bundle());
        } else {
            // Properties must already be a Bundle; any other type fails the cast with a
            // ClassCastException.
            analytics.logEvent(event, (Bundle) propertiesJson);
        }
    }

    public void updateConsent(boolean consent) {
        if (analytics == null) {
            return;
        }
        EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        // One status applies to analytics storage and to the three ad consent types alike.
        FirebaseAnalytics.ConsentStatus status = consent ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
        consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status);
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status);
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status);
        analytics.setConsent(consentSettings);
    }

    @Override
    public void setSuperProperties(Map<String, Object> propertiesJson) {
        if (analytics == null) {
            return;
        }
        Bundle properties = DeviceUtils.mapToBundle(propertiesJson);
        // If conversion gives null, neither the defaults nor the stored map change.
        if (properties != null) {
            analytics.setDefaultEventParameters(properties);
            // The caller's own map is kept, so unsetSuperProperty later removes keys from it.
            this.superProperties = propertiesJson;
        }
    }

    @Override
    public void clearSuperProperties() {
        if (analytics != null) {
            // The stored map goes too, so a later unsetSuperProperty has nothing to re-apply.
            analytics.setDefaultEventParameters(null);
            this.superProperties = null;
        }
    }

    @Override
    public void unsetSuperProperty(String propertyName) {
        if (analytics == null) {
            return;
        }
        // An unknown key, or no stored map, leaves the defaults untouched. Example: stored
        // {a:1,b:2}; removing a clears the defaults and sets {b:2} again.
        if (this.superProperties != null && this.superProperties.containsKey(propertyName)) {
            this.superProperties.remove(propertyName);
            analytics.setDefaultEventParameters(null);
            this.setSuperProperties(superProperties);
        }
    }


}
