/*
 * Keeps one static mediation per analytics platform and starts them in a fixed order from init.
 * Callers reach a platform through its field, for example GlDataManager.thinking.eventTracking;
 * the HS platform's field is named PrisaVan.
 */
package com.zaldetec.juggle.datareport.core.api;

import android.content.Context;

import com.zaldetec.juggle.common.utils.SharedPrefsHelper;
import com.zaldetec.juggle.datareport.core.mediation.AppsFlyerMediation;
import com.zaldetec.juggle.datareport.core.mediation.DataTesterMediation;
import com.zaldetec.juggle.datareport.core.mediation.HSMediation;
import com.zaldetec.juggle.datareport.core.mediation.ThinkingDataMediation;

import firebase.FirebaseDataMediation;

/**
 * The data-report dispatch: one field per analytics platform. The fields exist from class load, so
 * callers never check them; each platform drops events until init has started it.
 */
public final class GlDataManager {

    public static final ThinkingDataMediation thinking = new ThinkingDataMediation();
    /**
     * Firebase comes from its own singleton rather than a new object, so this field and every
     * other FirebaseDataMediation.getInstance caller share one instance.
     */
    public static final FirebaseDataMediation firebase = FirebaseDataMediation.getInstance();
    public static final AppsFlyerMediation appsflyer = new AppsFlyerMediation();
    public static final DataTesterMediation datatester = new DataTesterMediation();
    public static final HSMediation PrisaVan = new HSMediation();

    private GlDataManager() {
    }

    /**
     * Starts the platforms: thinking first (its distinct id is the user id of the others), then
     * DataTester, AppsFlyer and Firebase when enabled, and the HS tracker when the server switched
     * it on ("isOpenHSAnalyticsSDK").
     */
    public static void init(Context context, LizDataInitConfig config, boolean appsFlyerEnabled, boolean firebaseEnabled) {
        // ThinkingData and DataTester always start; DataTester's initSDK only raises its flag.
        thinking.initSDK(context, config);
        datatester.initSDK(context, config);
        if (appsFlyerEnabled) {
            appsflyer.initSDK(context, config);
        }
        if (firebaseEnabled) {
            firebase.initSDK(context, config);
        }
        // The HS switch is read from the stored prefs when init runs. A value the server writes
        // later takes effect on the next init, and HS stays off when the key was never stored.
        if (SharedPrefsHelper.getInstance().getStore().getBoolean("isOpenHSAnalyticsSDK", false)) {
            PrisaVan.initSDK(context, config);
        }
    }
}
