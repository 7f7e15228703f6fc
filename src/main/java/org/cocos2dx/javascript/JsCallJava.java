/*
 * Static entry points that the Cocos2d-x JavaScript layer calls on Android, plus helpers that send
 * results back by evaluating JavaScript on the GL thread. They cover banner and full-screen ads,
 * Play billing and subscription state, analytics through several trackers, locale and device
 * queries, vibration and starting system or in-app activities. Most methods use the static app
 * activity without a null check, so it must be assigned before JavaScript calls in. Scripts that
 * evalString cannot run are kept in jsTaskList until invokeErrorJsList replays them two at a time,
 * and load timings gather in loadTimeMap through setLoadTime until sendLoadTime finds every entry
 * finished and sends them. Banner hiding is a repeating Timer that hideBanner starts and that
 * showBanner or the timer's own 61st tick stops.
 */
package org.cocos2dx.javascript;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.applovin.sdk.AppLovinSdk;
import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.zaldetec.juggle.common.utils.PrefsManager;
import com.zaldetec.juggle.common.utils.StringUtils;
import com.zaldetec.juggle.common.utils.ThreadPoolUtils;
import com.zaldetec.juggle.datareport.core.HSTracker;
import com.zaldetec.juggle.datareport.core.api.GlDataManager;
import com.bugsnag.android.Bugsnag;
import com.google.common.collect.Sets;
import com.renmeria.adqualitysdk.AdQualityManager;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ad.facade.AdFacade;
import norlera.NorleRa;
import app.util.PurchaseUtils;
import applog.AppLogHelper;
import billing.BillingManager2;
import billing.OrderData;
import billing.PayEventReporter;
import billing.SubscriptionCache;
import billing.VerifyMode;
import billing2.BillingBase;
import billing2.RegisterApi;
import gameplan.GamePlanManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import u2.DetailsCallback;
import u2.PayOrder;
import u2.QueryFailCallback;

public class JsCallJava {
    /**
     * Returned by getTag, which the timer task and several tracking tasks call without using the
     * result.
     */
    private static String TAG = "adlog";

    /**
     * Used for every context, UI-thread and GL-thread call in this class; only jumpNetSetting,
     * showJfeedbackActivity and the DeviceUtil getters check it for null first.
     */
    public static AppActivity app;

    /**
     * JSON object keyed by lowercase country code, each value a comma-separated list of language
     * codes in the order getCountryLanguage tries them; it is parsed only when
     * getCountryLanguageMap first needs it.
     */
    private static final String countryLanguageStr = "{\"ad\":\"ca\",\"ae\":\"ar\",\"af\":\"ps,fa\",\"al\":\"sq,it\",\"am\":\"hy\",\"ao\":\"pt\",\"ar\":\"es\",\"at\":\"de\",\"aw\":\"nl\",\"ax\":\"sv,fi\",\"az\":\"az\",\"ba\":\"bs,hr,sr\",\"bd\":\"bn\",\"be\":\"nl,fr,de\",\"bf\":\"fr\",\"bg\":\"bg\",\"bh\":\"ar\",\"bi\":\"fr\",\"bj\":\"fr\",\"bn\":\"en,ms\",\"bo\":\"es\",\"bq\":\"nl\",\"br\":\"pt\",\"bt\":\"dz,en\",\"by\":\"be,ru\",\"ca\":\"en,fr\",\"cc\":\"en,ms\",\"cd\":\"fr\",\"cf\":\"fr\",\"cg\":\"fr\",\"ch\":\"fr\",\"ci\":\"fr\",\"cl\":\"es\",\"cm\":\"en,fr\",\"cn\":\"zh\",\"co\":\"es\",\"cr\":\"es\",\"cu\":\"es\",\"cv\":\"pt\",\"cw\":\"nl\",\"cy\":\"tr\",\"cz\":\"cs\",\"de\":\"de\",\"dj\":\"ar,fr\",\"dk\":\"da\",\"do\":\"es\",\"dz\":\"ar,fr\",\"ec\":\"es\",\"ee\":\"ru\",\"eg\":\"ar\",\"eh\":\"ar,es\",\"er\":\"ar\",\"es\":\"es\",\"fi\":\"fi,sv\",\"fo\":\"da\",\"fr\":\"fr\",\"ga\":\"fr\",\"ge\":\"ka\",\"gi\":\"en,es\",\"gl\":\"kl\",\"gn\":\"fr\",\"gq\":\"es,fr,pt\",\"gr\":\"el\",\"gt\":\"es\",\"gw\":\"pt\",\"hk\":\"hk\",\"hn\":\"es\",\"hr\":\"hr\",\"ht\":\"fr\",\"hu\":\"hu\",\"id\":\"id\",\"il\":\"he\",\"in\":\"hi,en\",\"iq\":\"ar\",\"ir\":\"fa\",\"is\":\"is\",\"it\":\"it\",\"jm\":\"en,es\",\"jo\":\"ar,en\",\"jp\":\"ja\",\"kg\":\"ru\",\"kh\":\"km\",\"km\":\"ar,fr\",\"kp\":\"ko\",\"kr\":\"ko\",\"kw\":\"ar\",\"kz\":\"ru\",\"la\":\"th,fr\",\"lb\":\"ar,fr,en\",\"li\":\"de\",\"lt\":\"lt\",\"lu\":\"fr,de,nl\",\"lv\":\"ru,en\",\"ly\":\"ar\",\"ma\":\"ar\",\"mc\":\"fr\",\"md\":\"ro\",\"mf\":\"fr\",\"mg\":\"fr\",\"mk\":\"mk\",\"ml\":\"fr\",\"mm\":\"my\",\"mn\":\"mn\",\"mo\":\"hk\",\"mr\":\"ar\",\"mu\":\"en,fr\",\"mx\":\"es\",\"my\":\"ms,en\",\"mz\":\"pt\",\"ne\":\"fr\",\"ni\":\"es\",\"nl\":\"nl\",\"no\":\"no\",\"np\":\"ne\",\"om\":\"ar\",\"pa\":\"es\",\"pe\":\"es\",\"pf\":\"ty,fr\",\"pl\":\"pl\",\"ps\":\"ar\",\"pt\":\"pt\",\"py\":\"es\",\"qa\":\"ar\",\"ro\":\"ro\",\"rs\":\"sr\",\"ru\":\"ru\",\"rw\":\"en,fr\",\"sa\":\"ar\",\"sc\":\"en,fr\",\"sd\":\"ar\",\"se\":\"sv\",\"si\":\"sl\",\"sj\":\"no\",\"sk\":\"sk\",\"sm\":\"it\",\"sn\":\"fr\",\"so\":\"so,ar\",\"sr\":\"nl\",\"st\":\"pt\",\"sv\":\"es\",\"sx\":\"nl,en\",\"sy\":\"ar\",\"td\":\"ar,fr\",\"tf\":\"fr\",\"tg\":\"fr\",\"th\":\"th\",\"tj\":\"tg\",\"tl\":\"pt\",\"tm\":\"tk\",\"tn\":\"ar\",\"tr\":\"tr\",\"tw\":\"tw\",\"ua\":\"uk\",\"uy\":\"es\",\"uz\":\"uz\",\"va\":\"la,it\",\"ve\":\"es\",\"vn\":\"vi\",\"vu\":\"en,fr\",\"ye\":\"ar\",\"za\":\"af,en\"}";

    /**
     * getCountryLanguage returns a code only if it appears in this list, otherwise "en";
     * getLanguage can still return "ja" or a getZHScript result without this check.
     */
    private static final String[] supportLanguages = {"zh", "tw", "hk", "en", "es", "pt", "ptbr", "ru", "tr"};

    /**
     * Empty until the first getCountryLanguageMap call fills it from countryLanguageStr.
     */
    private static final Map<String, String[]> countryLanguageMap = new HashMap<>();
    /**
     * Chooses between initializing and re-showing the banner in showBanner; this class only reads
     * it.
     */
    public static boolean isBannerFirst = true;

    public static int timeIndex = 0;

    /**
     * Tick counter for the banner-hiding timer; incremented on the Timer thread and reset to 0 by
     * cancelTask and hideBanner.
     */
    static int count = 0;
    public static boolean canADShow() {
        return AdManager.adEnabled;
    }
    public static boolean canBannerShow(){
        return AdManager.bannerShown;
    }
    /**
     * The running hide timer is cancelled first, otherwise its next tick could hide the banner
     * right after it is shown.
     */
    public static void showBanner() {
        cancelTask();
        if(isBannerFirst){
            AdManager.initBannerAd();
        }else {
            AdManager.showBanner();
        }
    }

    /**
     * Starts a timer that hides the banner once a second for about a minute, rather than hiding it
     * once.
     */
    public static void hideBanner() {
        count = 0;
        startTask();
    }

    /**
     * Reports the time since AppActivity.onCreateStartTime before any view work, then removes the
     * splash views on the UI thread, since views may only be changed there.
     */
    public static void hideSplash() {
        AppActivity.hideSplash = true;
        TrackMemoryData(System.currentTimeMillis() - AppActivity.onCreateStartTime);
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each static view reference is nulled after it is hidden, so a second hideSplash
                // call finds null and leaves the views alone.
                View pencil = AppActivity.pencil;
                if (pencil != null) {
                    pencil.clearAnimation();
                    AppActivity.pencil.setVisibility(View.GONE);
                    AppActivity.pencil = null;
                }
                View splashBg = AppActivity.sSplashBgImageView;
                if (splashBg != null) {
                    splashBg.setVisibility(View.GONE);
                    AppActivity.sSplashBgImageView = null;
                }
                View sloganView = AppActivity.sloganView;
                if (sloganView != null) {
                    sloganView.setVisibility(View.GONE);
                    AppActivity.sloganView = null;
                }
            }
        });
    }

    /**
     * Created together by startTask and cleared together by cancelTask; both are null when no
     * hiding is scheduled.
     */
    static Timer timer;
    static TimerTask timerTask;
    /**
     * Can be called repeatedly: with nothing scheduled it only resets count. It is also called
     * from inside the timer's own task on the 61st tick.
     */
    public static void cancelTask(){
        count = 0;
        if(timerTask!=null) {
            timerTask.cancel();
            timerTask = null;
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    public static void startTask(){
        // Cancelling first keeps at most one hide timer alive, so repeated hideBanner calls
        // restart the count instead of stacking timers.
        cancelTask();

        // 每秒隐藏一次 banner，最多 60 次
        timerTask = new TimerTask() {
            @Override
            public void run(){
                try{
                    count ++;
                    getTag();

                    // Ticks 1 to 60 each hide the banner; on tick 61 the else branch cancels the
                    // timer. With zero delay and a 1000 ms period the first hide runs at once and
                    // the last about 59 seconds later.
                    if(count <= 60){
                        getTag();
                        AdManager.hideBanner();
                    }else {
                        getTag();
                        cancelTask();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    public static void showInsert() {
        AdManager.showInterstitial();
    }

    public static void showInsertAd(String adInfo) {
        AdManager.showInterstitialWithInfo(adInfo);
    }

    public static void showFrontInsert() {
        AdManager.showFrontInterstitial();
    }
    /**
     * The review goes through the store page; JS gets whether it opened.
     */
    public static void inAppReview() {
        callJsAppReview(launchAppDetail());
    }
    /**
     * Starts AdQualityManager with the activity; controlAdVoice may start it again because this
     * path does not set sInit.
     */
    public static void setAdStatusListener() {
        // AdQualityManager registers its ad-status listener with ADStatusHelper when it starts.
        AdQualityManager.getInstance().init(app);
    }
    /**
     * The requested state and the pending flag are stored even before the ad SDK is initialized;
     * compareAndSet only moves the flag from false to true, so a flag already raised stays raised.
     */
    public static void controlAdVoice(boolean bSound) {
        sControlAdVoice=bSound;
        AdManager.voiceControlPending.compareAndSet(false, true);

        if (AdManager.sdkInitialized){
            try {
                // AdQualityManager is initialized once here, on the first call made after SDK init
                // (setAdStatusListener may have started it already). sInit is never reset.
                if (!sInit){
                    AdQualityManager.getInstance().init(app);
                    sInit = true;
                }
                // The mute is applied in a callback handed to AdQualityManager, so when it runs is
                // up to that manager; bSound true means ad audio is muted.
                AdQualityManager.getInstance().closeAdVoice(() -> AppLovinSdk.getInstance(Cocos2dxActivity.getContext()).getSettings().setMuted(bSound));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * sInit turns true once controlAdVoice has started AdQualityManager; sControlAdVoice holds the
     * last requested mute state.
     */
    static boolean sInit=false;
    static boolean sControlAdVoice=false;

    public static void loadInsert() {
        AdManager.loadInterstitialAd(false);
    }

    public static void showVideoAd() {
        AdManager.showRewardAd();
    }

    public static void loadReward() {
        AdManager.loadRewardAd(false);
    }

    /**
     * Ends the process at once with status 0, without the normal activity lifecycle callbacks.
     */
    public static void quitGame() {
        System.exit(0);
    }

    /**
     * One Toast is created on first use and reused, so a new message replaces the text of the one
     * on screen. A whitespace-only message updates the text but is not shown.
     */
    public static void showToast(String msg) {
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getToast() == null) {
                    setToast(Toast.makeText(app, null, Toast.LENGTH_SHORT));
                }
                getToast().setText(msg);
                if (!msg.trim().equals("")) {
                    getToast().show();
                }
            }
        });
    }

    /**
     * Only mobile and Wi-Fi are checked, so a device online over any other transport reports
     * false.
     */
    public static boolean checkNet() {
        return isMobileConnection(app) || isWIFIConnection(app);
    }

    /**
     * Uses the per-type NetworkInfo lookup; a null result, as when the device has no network of
     * that type, counts as not connected.
     */
    public static boolean isMobileConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWIFIConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * When app is null the settings screen cannot be opened, so an s_app_listener_catch event with
     * code 2343 is sent instead.
     */
    public static void jumpNetSetting() {
        if (app != null) {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            safeStartActivity(app, intent);
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("s_catch_code", "2343");
                object.put("s_catch_msg", "app=null,NetSetting page not jump");
                GlDataManager.thinking.eventTracking("s_app_listener_catch", object);
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }
    }

    /**
     * Opens the feedback activity in "contactUs" mode; with no activity it reports code 2342
     * instead.
     */
    public static void showJfeedbackActivity() {
        if (app != null) {
            Intent intent = new Intent(app, JfeedbackActivity.class);
            intent.putExtra("type", "contactUs");
            safeStartActivity(app, intent);
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("s_catch_code", "2342");
                object.put("s_catch_msg", "app=null,feedBack not show");
                GlDataManager.thinking.eventTracking("s_app_listener_catch", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "1" opens the terms page and "2" the privacy page of the feedback activity; any other string
     * does nothing, and a null type throws NullPointerException from the string switch.
     */
    public static void callNativeComment(String type) {
        switch (type) {
            case "1":
                Intent intent = new Intent(app, JfeedbackActivity.class);
                intent.putExtra("type", "terms");
                safeStartActivity(app, intent);
                break;
            case "2":
                Intent intent1 = new Intent(app, JfeedbackActivity.class);
                intent1.putExtra("type", "privacy");
                safeStartActivity(app, intent1);
                break;
            default:
                break;
        }
    }

    /**
     * Scripts are queued for invokeErrorJsList when the GL surface does not exist yet or when the
     * bridge returns anything other than 1; in the second case the queueing happens on the GL
     * thread.
     */
    public static void evalString(final String js) {
        GLSurfaceView sv = app.getGLSurfaceView();
        if (sv == null) {
            addJsTaskList(js);
        } else {
            app.runOnGLThread(() -> {
                int result = Cocos2dxJavascriptJavaBridge.evalString(js);
                if (1 != result) {
                    addJsTaskList(js);
                }
            });
        }
    }


    /**
     * Opens the store page through a market URI limited to the Play Store package. A true result
     * only means startActivity did not throw, not that the user rated the app; any exception, such
     * as no store app being installed, returns false. Both outcomes are tracked asynchronously
     * through TrackData.
     */
    public static boolean launchAppDetail() {
        boolean ok;
        try {
            Uri uri = Uri.parse("market://details?id=" + "com.mathbrain.sudoku");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setPackage("com.android.vending");
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safeStartActivity(app, it);
            ok = true;
            JsCallJava.TrackData("用户评价-评价弹窗-跳商店成功");
        } catch (Exception e) {
            JsCallJava.TrackData("用户评价-评价弹窗-跳商店失败");
            ok = false;
        }
        return ok;
    }

    /**
     * Scripts that evalString could not run, in arrival order; addJsTaskList only adds strings
     * that StringUtils.isNotEmpty accepts.
     */
    private static final ArrayList<String> jsTaskList = new ArrayList<>();

    public static void addJsTaskList(String js) {
        if (StringUtils.isNotEmpty(js)) {
            jsTaskList.add(js);
        }
    }

    public static String getGamePlan() {
        return GamePlanManager.getGamePlan();
    }

    // 重新执行缓存的前两条 js，并从列表中移除
    public static void invokeErrorJsList() {
        Iterator<String> iterator = jsTaskList.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            final String call = iterator.next();
            // Example: with four queued scripts the first two are posted to the GL thread and
            // removed, and the other two wait for the next call. A replayed script is not queued
            // again if it fails, since its result is not checked.
            if (index < 2) {
                app.runOnGLThread(() -> {
                    try {
                        Cocos2dxJavascriptJavaBridge.evalString(call);
                    } catch (Exception ignore) {

                    }
                });
                iterator.remove();
            }
            index++;
        }
    }

    /**
     * 1.0 is the default text size and larger values mean the user enlarged text; any exception
     * also yields 1.0.
     */
    public static float getSystemFontScale() {
        try {
            float fontScale = app.getResources().getConfiguration().fontScale;
            return fontScale;
        } catch (Exception e) {
        }
        return 1.0f;
    }

    /**
     * Returns 2 for dark mode and 1 otherwise, including on errors.
     */
    public static int currentUserInterfaceStyle() {
        try {
            // Only UI_MODE_NIGHT_YES counts as dark, so an undefined night mode gives 1.
            boolean nightModeConfiguration = (app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            if (nightModeConfiguration)
                return 2;
        } catch (Exception e) {
        }
        return 1;
    }

    public static boolean isOtherAudioPlaying() {
        try {
            AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            // Android 8.0 (API 26) 及以上使用新的 API 检测
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<AudioPlaybackConfiguration> configs = audioManager.getActivePlaybackConfigurations();
                for (AudioPlaybackConfiguration config : configs) {
                    if (config.getAudioAttributes().getContentType() == AudioAttributes.CONTENT_TYPE_MUSIC) {
                        return true; // 检测到有音乐播放
                    }
                }
                return false;
            } else {
                // Android 8.0 以下使用旧式 API
                boolean isMusicActive = audioManager.isMusicActive();
                return isMusicActive;
            }
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * The result reaches JavaScript as the string 'true' or 'false'. It calls the bridge directly,
     * so unlike evalString nothing is queued if the surface is not ready.
     */
    public static void callJsAppReview(boolean success) {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (success)
                    Cocos2dxJavascriptJavaBridge.evalString("window.ADUtils.onGradeGameInAppCallBack('true')");
                else
                    Cocos2dxJavascriptJavaBridge.evalString("window.ADUtils.onGradeGameInAppCallBack('false')");
            }
        });
    }

    /**
     * Passes a boolean literal and calls the bridge directly, so it is not queued on failure.
     */
    public static void netChanged(boolean isNet) {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isNet)
                    Cocos2dxJavascriptJavaBridge.evalString("window.JavaCallJs.netChanged(true)");
                else
                    Cocos2dxJavascriptJavaBridge.evalString("window.JavaCallJs.netChanged(false)");
            }
        });
    }

    public static void sendAppLaunchTime() {
        // Milliseconds since MainApplication.startTime; user_setOnce records it as a user property
        // and the same value goes out as a btn_click event.
        long appLaunchTime = System.currentTimeMillis() - MainApplication.startTime;

        try {
            JSONObject params = new JSONObject();
            params.put("app_launch_time", appLaunchTime);
            GlDataManager.thinking.user_setOnce(params);

            // 打点
            String eventName = "btn_click";
            // Built by hand because EventTrack parses it again; 2350 ms gives
            // {"click_type":"app_launch_time" , "time":2350}.
            String propertiesAbstract = "{\"click_type\":\"app_launch_time\" , \"time\":" + appLaunchTime + "}";
            EventTrack(eventName, propertiesAbstract);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Calls made before Bugsnag has started are ignored, not held for later.
     */
    public static void setNativeBugsnagContext(String context) {
        if (Bugsnag.isStarted()) {
            Bugsnag.setContext(context);
        }
    }

    /**
     * Returns AdManager.defaultWayNum as opt, MainApplication.userTypeB as memory_type, the stored
     * anr_times count (0 when none is stored) and AdManager.wayNum as running_status; an empty
     * string if building the JSON fails.
     */
    public static String callNativeInfo(String settings) {
        JSONObject nativeInfo = null;
        String ret = "";
        try {
            nativeInfo = new JSONObject();
            nativeInfo.put("opt", AdManager.defaultWayNum);
            nativeInfo.put("memory_type", MainApplication.userTypeB);
            nativeInfo.put("anr_times", PrefsManager.getInstance().getInt("anr_times", 0));
            nativeInfo.put("running_status", AdManager.wayNum);
            ret = nativeInfo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    // 读取 /proc/meminfo 第一行的总内存（KB）
    public static int getTotalMemory(Context context) {
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // The first line looks like "MemTotal:  3891224 kB"; splitting on whitespace gives
            // three fields, so fields[1] is the total in KB. An IOException yields 0.
            String[] fields = br.readLine().split("\\s+");
            int memTotalKb = Integer.valueOf(fields[1]);
            br.close();
            return memTotalKb;
        } catch (IOException e) {
            return 0;
        }
    }

    public static int maxMemory = 0;

    /**
     * Start time in ms for the "initOtherTime" entry; setInitOtherTime uses the current time as
     * its end.
     */
    public static long initOtherTime = 0;

    public static void setInitOtherTime() {
        setLoadTime("initOtherTime", initOtherTime + "", System.currentTimeMillis() + "");
    }

    /**
     * Stores end minus start under the label, or -1 when the start is earlier than
     * AppActivity.enterBackTimeTag. Example: start 1000 and end 1800 store 800 when the tag is
     * 500, but -1 when the tag is 1200. Both strings are parsed as longs, so non-numeric input
     * throws NumberFormatException, and a later call with the same label replaces the value.
     */
    public static void setLoadTime(String label, String startTime, String endTime) {
        long loadTime = -1;
        if (Long.parseLong(startTime) >= AppActivity.enterBackTimeTag)
            loadTime = Long.parseLong(endTime) - Long.parseLong(startTime);
        loadTimeMap.put(label, loadTime);
    }

    /**
     * Label to Long milliseconds or -1; sendLoadTime adds inBackTime and totalTime only just
     * before clearing it.
     */
    private static Map<String, Object> loadTimeMap = new HashMap<>();

    /**
     * Runs on the thread pool. While the app is in the background the send is skipped, but the map
     * is cleared either way, so those values are dropped.
     */
    public static void sendLoadTimeMap(Map<String, Object> sendMap) {
        // The map passed in belongs to this task, which clears it once it has run, so callers hand
        // over a map they no longer need.
        sendEventData(new Task() {
            @Override
            public void execute() {
                if (!app.inBack) {
                    GlDataManager.thinking.eventTracking("LoadTime", new JSONObject(sendMap));
                }
                sendMap.toString();
                sendMap.clear();
            }
        });
    }

    public static int inBackTimeOnLaunching = 0;//启动界面，处于后台的时间

    /**
     * Sums every recorded duration. A single -1 marks loading as unfinished, and then nothing is
     * sent and the map and the background time are kept. Background time is subtracted once and
     * then reset. A copy of the map is sent and the map itself is emptied at once. For example,
     * 800 + 1200 with 300 ms in the background gives a totalTime of 1700.
     */
    public static void sendLoadTime() {
        long totalTime = 0;
        boolean hasFinish = true;

        for (String s : loadTimeMap.keySet()) {
            // The cast needs every entry to be a Long; the Integer inBackTime entry is only added
            // after this loop and is gone after the clear below.
            Long time = (Long) loadTimeMap.get(s);
            if (time == -1) hasFinish = false;
            totalTime += time;
        }
        if (!hasFinish) return;

        // inBackTime is recorded even when it is 0, so the sent map always has this key.
        loadTimeMap.put("inBackTime", JsCallJava.inBackTimeOnLaunching);
        if (JsCallJava.inBackTimeOnLaunching > 0) {
            totalTime -= JsCallJava.inBackTimeOnLaunching;
            JsCallJava.inBackTimeOnLaunching = 0;
        }
        loadTimeMap.put("totalTime", totalTime);

        if (hasFinish) {
            // A copy is sent because the send runs later on the pool, while loadTimeMap is cleared
            // right now for the next round.
            sendLoadTimeMap(new HashMap<>(loadTimeMap));
            loadTimeMap.clear();
        }
    }


    /**
     * Goes through evalString, so the state is queued and replayed later if the GL surface is not
     * ready.
     */
    public static void notifySubStateUpdate() {
        String jsAttachRet = "window.IPAUtils.respVipStateAsync('" + getVIPState() + "')";
        evalString(jsAttachRet);
    }

    /**
     * Status codes sent to JavaScript: 0 with the purchase JSON on success, 1 when paySuccResult
     * could not build JSON from the purchase, 2 when the query itself failed.
     */
    public static void restoreSubscribe() {
        BillingManager2.getInstance().querySubscriptions(new QueryFailCallback() {
            @Override
            public void onSuccess(Purchase purchase) {
                JSONObject json = paySuccResult(null, purchase);
                if (json != null) {
                    String jsAttachRet = "window.IPAUtils.setRestoreSubscribe('success',0,'" + json + "')";
                    evalString(jsAttachRet);
                } else {
                    String jsAttachRet = "window.IPAUtils.setRestoreSubscribe('fail', 1, '')";
                    evalString(jsAttachRet);
                }
            }

            @Override
            public void onFail() {
                String jsAttachRet = "window.IPAUtils.setRestoreSubscribe('fail', 2, '')";
                evalString(jsAttachRet);
            }
        });
    }

    public static void getDynamicGamePlan(String str) {
    }


    /**
     * Sends a fixed message on the GL thread directly, without the evalString queue.
     */
    public static void callJs() {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.JavaCallJs.setInfo('javaCallJs ok')");
            }
        });

    }

    /**
     * Runs on the main thread and opens the subscriptions page only when some activity resolves
     * the URL; otherwise nothing happens and JavaScript gets no result.
     */
    public static void openGPAppSubManagePage() {
        MainApplication.runOnMainThread(() -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                if (intent.resolveActivity(app.getPackageManager()) != null) {
                    safeStartActivity(app, intent);
                }
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        });
    }


    public static String getUserId() {
        return GlDataManager.thinking.distinctId();
    }

    /**
     * Runs the task on the shared pool, so tracking methods that use it return before the event is
     * built; a null task is ignored.
     */
    private static void sendEventData(Task task) {
        if (null != task) {
            ThreadPoolUtils.getInstance().execute(() -> task.execute());
        }
    }

    /**
     * Created and used only inside showToast's UI-thread runnable.
     */
    private static Toast toast;

    static Toast getToast() {
        return toast;
    }

    static void setToast(Toast _toast) {
        toast = _toast;
    }

    /**
     * label carries the start timestamp. When it is earlier than AppActivity.enterBackTimeTag
     * nothing is sent, not -1 as in setLoadTime; otherwise the duration goes out at once in its
     * own map, apart from loadTimeMap.
     */
    public static void sendLoadAdTimeInGame(String label, String endTime) {
        if (Long.parseLong(label) >= AppActivity.enterBackTimeTag) {
            long loadTime = Long.parseLong(endTime) - Long.parseLong(label);
            Map<String, Object> sendMap = new HashMap<>();
            sendMap.put("loadAdTimeInGame", loadTime);
            sendLoadTimeMap(sendMap);
        }
    }

    /**
     * Fires the reward callback on the GL thread directly; it is not queued if the surface is
     * missing.
     */
    public static void sendReward() {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("NativeJS.rewardedAdCallback()");
                getTag();
            }
        });
    }

    /**
     * This and the following video callbacks each post one fixed script to the GL thread and call
     * the bridge directly, so none of them go into jsTaskList.
     */
    public static void video_loadOK(boolean isLoad) {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (isLoad)
                    Cocos2dxJavascriptJavaBridge.evalString("window.ADUtils.onVideoAdLoaded(true)");
                else
                    Cocos2dxJavascriptJavaBridge.evalString("window.ADUtils.onVideoAdLoaded(false)");
            }
        });
    }

    /**
     * Reports onVideoAdLoaded(true), the same call video_loadOK(true) makes.
     */
    public static void video_play() {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.ADUtils.onVideoAdLoaded(true)");
            }
        });
    }

    public static void video_getReword() {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.ADUtils.onVideoSendReward()");
            }
        });
    }

    public static void video_error() {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.ADUtils.onVideoPlayError()");
            }
        });
    }

    /**
     * A failed video is reported to JavaScript as onVideoClose.
     */
    public static void video_fail() {
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.ADUtils.onVideoClose()");
            }
        });
    }

    /**
     * Sets the same scene id on both AdManager and NorleRa.
     */
    public static void trackGameEndRevenue(String sceneId) {
        AdManager.adTrackTag = sceneId;
        NorleRa.setCurrentSceneId(sceneId);
    }

    /**
     * Format is language--COUNTRY--script, for example "zh--TW--Hant", or "en--US--" when the
     * locale has no script.
     */
    public static String getCountry() {
        String script = Locale.getDefault().getScript();
        return Locale.getDefault().getLanguage().toLowerCase() + "--" + Locale.getDefault().getCountry() + "--" + script;
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup throws.
     */
    public static String getAppVersion() {
        PackageManager packageManager = app.getPackageManager();
        String versionName;
        try {
            versionName = packageManager.getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.getStackTraceString(e);
            versionName = "";
        }
        return versionName;
    }

    /**
     * Returns an empty string until HSTracker has been initialized; after that, a JSON object of
     * memory, disk, screen, model and network values plus AppActivity.startTime.
     */
    public static String getDeviceInfo() {
        if (HSTracker.isInitSdk()) {
            JsonBuilder builder = new JsonBuilder();
            builder.putLong("startTime", AppActivity.startTime);
            builder.putString("allRam", HSTracker.getAllRam());
            builder.putString("deviceModel", HSTracker.getDeviceModel());
            builder.putString("availableRam", HSTracker.getAvailableRam());
            builder.putString("allDisk", HSTracker.getAllDisk());
            builder.putInt("screenHeight", HSTracker.getScreenHeight());
            builder.putString("manufacture", HSTracker.getManufacture());
            builder.putString("availableDisk", HSTracker.getAvailableDisk());
            builder.putString("networkType", HSTracker.getNetworkType());
            builder.putInt("screenWidth", HSTracker.getScreenWidth());
            return builder.build().toString();
        }
        return "";
    }

    public static boolean getReadyByAdType(String type) {
        return AdFacade.isAdReady(type);
    }

    /**
     * With no cached server check, only the default fields are returned. Otherwise the cached JSON
     * gets the current status fields and, if known, the active product's price data; when the user
     * is not VIP, putDefaultFields is applied on top. Any exception yields an empty string.
     */
    public static String getVIPState() {
        try {
            String jsonStr = SubscriptionCache.getInstance().getServerCheckSucc();
            if (TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject();

                PurchaseUtils.putDefaultFields(json);

                return json.toString();
            }

            JSONObject json = new JSONObject(jsonStr);

            commonParams(json);

            // Product details may not be loaded yet; in that case the price fields stay as the
            // cached JSON had them.
            ProductDetails skuDetails = BillingManager2.getInstance().getProductDetails(PurchaseUtils.getActiveProductId());
            if (skuDetails != null) {
                json.put("billingPeriod", PurchaseUtils.getBillingPeriod(skuDetails));
                json.put("priceAmountMicros", PurchaseUtils.getPriceAmountMicros(skuDetails));
                json.put("priceCurrencyCode", PurchaseUtils.getPriceCurrencyCode(skuDetails));
                json.put("isTrailing", PurchaseUtils.isTrailing2(skuDetails));
            }

            if (!BillingManager2.getInstance().isVip()) {
                PurchaseUtils.putDefaultFields(json);
            }

            String jsonAbstract = json.toString();


            return jsonAbstract;
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }

        return "";
    }

    /**
     * Shared by getVIPState and paySuccResult so both results carry the same status keys; existing
     * values under these keys are overwritten, and JSONException goes to the callers, which catch
     * it.
     */
    private static void commonParams(JSONObject json) throws JSONException {
        json.put("isVip", BillingManager2.getInstance().isVip());
        json.put("isAutoRenew", PurchaseUtils.isAutoRenewing());
        json.put("expire_time", PurchaseUtils.getExpireTime());
        json.put("expire_in_seconds", PurchaseUtils.getExpireInSeconds());

        SubscriptionCache sc = SubscriptionCache.getInstance();
        json.put("before_sub_trial_skus", new JSONArray(sc.getBeforeSubTrailSkus()));
    }

    // Escapes text for use inside a single-quoted JavaScript string. Backslashes go first, as in
    // AdManager.escapeJsTemplate; ordinary text comes out unchanged, and null stays null.
    private static String escapeJsString(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Both result texts end up inside single-quoted JavaScript strings, so they are escaped first;
     * a message containing it's arrives as it\'s.
     */
    public static void requestDetail(String productIds) {
        BillingManager2.getInstance().querySkuList(productIds, new DetailsCallback() {
            @Override
            public void onFail(String key, int err, String msg) {
                String jsAttachRet = "window.IPAUtils.setProductDetail('error'," + err + ",'" + escapeJsString(msg) + "')";
                evalString(jsAttachRet);
            }

            @Override
            public void onSuccess(String skuData) {
                String jsAttachRet = "window.IPAUtils.setProductDetail('success',0,'" + escapeJsString(skuData) + "')";
                evalString(jsAttachRet);
            }
        });
    }

    /**
     * Always uses VerifyMode.Nomal. JavaScript gets setLaunchPageViewResult when the billing page
     * opens and exactly one setPay call for the outcome; onStart and onFinish send nothing.
     */
    public static void pay(String sku, int payFlag) {
        VerifyMode verifyMode = VerifyMode.Nomal;
        BillingManager2.getInstance().pay(app, sku, payFlag, verifyMode, new PayOrder() {

            @Override
            public void onLaunchPageView(OrderData orderData, boolean result) {
                String gameData = "window.IPAUtils.setLaunchPageViewResult('" + result + "')";

                evalString(gameData);
            }

            @Override
            public void onCancel(OrderData orderData) {
                // The backtick template literal is read as a plain string by JavaScript, the same
                // as the quotes used elsewhere.
                String gameData = "window.IPAUtils.setPay(`cancel`, -1, -1, '')";
                evalString(gameData);
            }

            @Override
            public void onStart(OrderData orderData) {

            }

            @Override
            public void onFinish(OrderData orderData) {

            }

            @Override
            public void onFail(OrderData orderData, int type, int error, String msg) {
                // The failure is reported to PayEventReporter before JavaScript is told.
                PayEventReporter.reportGPayFail(orderData, type, error, msg);

                String jsAttachRet = "window.IPAUtils.setPay('fail'," + type + "," + error + ",'" + escapeJsString(msg) + "')";
                evalString(jsAttachRet);

            }

            @Override
            public void onSuccess(OrderData orderData, Purchase purchase) {
                JSONObject json = paySuccResult(orderData, purchase);
                if (json != null) {
                    String jsAttachRet = "window.IPAUtils.setPay('success',-1,-1,'" + json + "')";
                    evalString(jsAttachRet);
                } else {
                    // json is null on this branch, so the concatenation passes the text null as
                    // the fourth argument.
                    String jsAttachRet = "window.IPAUtils.setPay('fail',-1,-1,'" + json + "')";
                    evalString(jsAttachRet);
                }
            }
        });
    }

    /**
     * Package-visible wrapper so other classes here build the same purchase JSON as pay and
     * restoreSubscribe.
     */
    static JSONObject getPaySuccResult(OrderData orderData, Purchase purchase) {
        return paySuccResult(orderData, purchase);
    }

    /**
     * Starts from the purchase's own JSON and adds the status fields. The product id comes from
     * orderData when it has one, otherwise from the purchase itself, which is the case for
     * restoreSubscribe's null orderData. Any exception returns null, which callers treat as
     * failure.
     */
    private static JSONObject paySuccResult(OrderData orderData, Purchase purchase) {
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());

            commonParams(json);
            String sku = null;
            if (orderData != null && !TextUtils.isEmpty(orderData.sku)) {
                sku = orderData.sku;
            } else {
                sku = PurchaseUtils.getProductIdFromPurchase(purchase);
            }

            ProductDetails skuDetails = BillingManager2.getInstance().getProductDetails(sku);
            json.put("productId", sku);
            json.put("billingPeriod", PurchaseUtils.getBillingPeriod(skuDetails));
            json.put("priceAmountMicros", PurchaseUtils.getPriceAmountMicros(skuDetails));
            json.put("priceCurrencyCode", PurchaseUtils.getPriceCurrencyCode(skuDetails));
            json.put("isTrailing", PurchaseUtils.isTrailing2(skuDetails));

            return json;
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return null;
    }

    /**
     * Without a header token the client registers first and checks subscription state only when
     * registration succeeds; if registration fails JavaScript still gets the cached VIP state
     * through notifySubStateUpdate.
     */
    public static void queryServerSubState() {

        String token = SubscriptionCache.getInstance().getHeaderToken2("queryServerSubState");
        if (TextUtils.isEmpty(token)) {
            BillingBase.registerAsync(new RegisterApi.Callback() {
                @Override
                public void onSuccess() {

                    BillingBase.checkSubState("game");
                }

                @Override
                public void failed() {
                    notifySubStateUpdate();
                }
            });
        } else {
            BillingBase.checkSubState("game");
        }
    }

    public static void setSubHost(String subHost) {
        BillingBase.subHost = subHost;
    }

    /**
     * Checks run in a fixed order: script first (Tibetan or simplified Han gives zh, traditional
     * Han gives tw in Taiwan and hk elsewhere), then the listed minority languages in China, then
     * language codes, then the country table. The matches use indexOf, so a longer code containing
     * one of these letter pairs also matches.
     */
    public static String getLanguage() {
        String script = Locale.getDefault().getScript();
        // This default is replaced on the next line; "en" can still come back from the language
        // branch or from getCountryLanguage.
        String language="en";
        language = Locale.getDefault().getLanguage().toLowerCase();
        String country = Locale.getDefault().getCountry();
        if(script.indexOf("Tibt")>-1 || script.indexOf("Hans")> -1||script.indexOf("Hani")>-1){
            language = "zh";
        }
        else if(script.indexOf("Hant")>-1){
            // 繁体
            if(country.indexOf("TW")>-1)
                language = "tw";
            else language = "hk";
        }else if(country.equalsIgnoreCase("CN") && (language.indexOf("bo")>-1 || language.indexOf("ii")>-1|| language.indexOf("mn")>-1 || language.indexOf("ug")>-1 || language.indexOf("za")>-1)){
            language = "zh";
        }
        else if(language.indexOf("zh")>-1){
            language = getZHScript();
        }else if(language.indexOf("es")>-1){
            language = "es";
        }else if(language.indexOf("ru")>-1){
            language = "ru";
        }else if(language.indexOf("tr")>-1){
            language = "tr";
        }else if(language.indexOf("pt")>-1){
            // Example: pt with country BR gives ptbr, and pt in Portugal gives pt.
            language = country.equalsIgnoreCase("BR")?"ptbr":"pt";
        }else if(language.indexOf("ja")>-1){
            language = "ja";
        }else if(language.indexOf("en")>-1){
            language = "en";
        }else
        {
            // Example: French in Canada looks up "ca", gets [en, fr] and returns en, the first
            // supported code; German in Belgium gets [nl, fr, de], none supported, so en again.
            language = getCountryLanguage(country);

        }
        return language;
    }

    public static String getSSID() {
        return AppLogHelper.getSsid();
    }

    public static String getNativeAbTestConfig(String CONFIG_KEY) {
        return AppLogHelper.getAbConfig(CONFIG_KEY).toString();
    }
    public static String getNativeAbTestConfigAll(String CONFIG_KEY) {
        return AppLogHelper.getAbConfigVal(CONFIG_KEY).toString();
    }

    /**
     * An empty event name sends nothing; empty params send the event without properties. Params
     * must be JSON object text, and any failure is dropped without logging.
     */
    public static void sendNativeEventV3(String eventName,String eventParams) {


        try {
            if (StringUtils.isNotEmpty(eventName)){
                if (StringUtils.isEmpty(eventParams)){
                    AppLogHelper.trackEvent(eventName);
                }else {
                    AppLogHelper.trackEventWithProps(eventName,new JSONObject(eventParams));
                }
            }
        }catch (Exception e){

        }
    }

    public static String getScreenSize() {
        // This and the next two getters return an empty string when there is no activity.
        if (app!=null)
            return DeviceUtil.getScreenInfo(app);
        else
            return "";
    }

    public static String getNetworkCountryIso() {
        if (app!=null)
            return DeviceUtil.getNetworkCountry(app);
        else
            return "";
    }

    public static String getSimCountryIso() {
        if (app!=null)
            return DeviceUtil.getSimCountry(app);
        else
            return "";
    }

    /**
     * DeviceUtil is asked only below API 28; on API 28 and above, or with no activity, the answer
     * is false.
     */
    public static boolean hasNotchInScreen() {
        if (app!=null && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P)
            return DeviceUtil.hasNotch(app);
        else
            return false;
    }

    /**
     * propertiesJson must be JSON object text; a parse or tracking error is printed and the event
     * is dropped.
     */
    public static void hsEventTrack(String eventName, String propertiesJson) {
        try {
            GlDataManager.PrisaVan.hseventTracking(eventName, new JSONObject(propertiesJson));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sets one string property of the user. Does nothing before the SDK is initialized.
     */
    public static void hsEventUserSet(String key, String value) {
        // The property is sent only through HSTracker, not through the other trackers.
        try {
            if(HSTracker.isInitSdk()){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(key,value);
                HSTracker.getInstance().user_set(jsonObject);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parsed on the pool thread and copied key by key into a new object. Every event goes to
     * thinking and to AdRevenueTracker, while only usr_data_game_end also goes to datatester.
     * Invalid JSON prints a stack trace and sends nothing.
     */
    public static void EventTrack(String eventType, String paramsJson) {
        sendEventData(new Task() {
            @Override
            public void execute() {
                try {
                    // 获取 js 传递来的参数
                    JSONObject params = new JSONObject(paramsJson);

                    // 遍历每个属性
                    JSONObject legalParams = new JSONObject();
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext())
                    {
                        String attrName = keys.next();
                        legalParams.put(attrName, params.get(attrName));
                    }


                    GlDataManager.thinking.eventTracking(eventType, legalParams);
                    if (StringUtils.isEqual("usr_data_game_end", eventType)){
                        GlDataManager.datatester.eventTracking(eventType, legalParams);
                    }
                    AdRevenueTracker.handleGameSceneEvent(eventType, legalParams);
                    getTag();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets one string property in both the thinking tracker and the AppLogHelper profile; JSON
     * errors are ignored.
     */
    public static void EventUserSet(String key, String value) {

        try {
            JSONObject profile = new JSONObject();
            profile.put(key, value);
            GlDataManager.thinking.user_set(profile);

            AppLogHelper.profileSet(profile);
        } catch (JSONException e) {
        }
    }

    /**
     * value must be JSON object text; each of its keys becomes a user property in both trackers.
     */
    public static void EventUserSetObject(String value) {

        try {
            JSONObject profile = new JSONObject(value);
            GlDataManager.thinking.user_set(profile);

            AppLogHelper.profileSet(profile);
        } catch (JSONException e) {
        }
    }

    /**
     * Nests the parsed object under key: key "cfg" with value {"a":1} sends {"cfg":{"a":1}}. Any
     * failure is dropped.
     */
    public static void EventUserSetKeyObject(String key, String value) {

        try {
            JSONObject profile = new JSONObject(value);
            JSONObject to = new JSONObject();
            to.put(key, profile);
            GlDataManager.thinking.user_set(to);
            AppLogHelper.profileSet(to);
        } catch (Exception e) {
            e.toString();
        }
    }

    public static void TrackBtnClickAndCount(String clickType, int count) {
        sendEventData(new Task() {
            @Override
            public void execute() {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("click_type", "" + clickType);
                    properties.put("count", count);
                    // sampleMemory is in KB and integer division turns it into MB; 153600 KB gives
                    // 150.
                    properties.put("app_memory", sampleMemory() / 1024);

                    GlDataManager.thinking.eventTracking("btn_click", properties);
                    getTag();
                } catch (JSONException e) {

                }
            }
        });
    }

    public static void TrackData(String clickType) {
        sendEventData(new Task() {
            @Override
            public void execute() {
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("click_type", "" + clickType);
                    properties.put("app_memory", sampleMemory() / 1024);

                    //session_id
                    String sessionIdJsonStr = Cocos2dxLocalStorage.getItem("sessionId");
                    if (sessionIdJsonStr != null) {
                        JSONObject jsonObject = new JSONObject(sessionIdJsonStr);
                        int sessionId = (int) jsonObject.get("data");
                        properties.put("session_id", sessionId);
                    }

                    GlDataManager.thinking.eventTracking("btn_click", properties);
                    getTag();
                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * Called from hideSplash with the ms since AppActivity.onCreateStartTime. Device total and app
     * PSS are both sent in MB and set as user properties in both trackers, not as an event.
     */
    public static void TrackMemoryData(long time) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("phone_mem", getTotalMemory(app) / 1024);
            properties.put("app_memory", sampleMemory() / 1024);
            properties.put("app_start_time", time);
            GlDataManager.thinking.user_set(properties);
            AppLogHelper.profileSet(properties);
        } catch (JSONException e) {

        }
    }

    /**
     * Returns this process's total PSS in KB, or 0 when the info is missing, negative or throws.
     */
    public static int sampleMemory() {
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        int totalPss = 0;
        try {
            android.os.Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            if (memInfo.length > 0) {
                totalPss = memInfo[0].getTotalPss();//当前进程的 PSS（KB）
                if (totalPss < 0) {
                    return 0;
                }
                return totalPss;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return totalPss;
    }

    public static void TrackSetting(String data) {
        sendEventData(new Task() {
            @Override
            public void execute() {
                // Needs at least 12 comma-separated values in this fixed order, all sent as
                // strings. split drops trailing empty fields, so "1,0,,,,,,,,,," has fewer than 12
                // parts and indexing throws on the pool thread.
                String[] arr = data.split(",");
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("sound", arr[0]);
                    properties.put("vibration", arr[1]);
                    properties.put("lightSameNum", arr[2]);
                    properties.put("lightSameCandNum", arr[3]);
                    properties.put("lightBRC", arr[4]);
                    properties.put("lightWeakenUsedNum", arr[5]);
                    properties.put("errMax", arr[6]);
                    properties.put("showRemaining", arr[7]);
                    properties.put("canLongTouch", arr[8]);
                    properties.put("canDoubleClick", arr[9]);
                    properties.put("canMulSelect", arr[10]);
                    properties.put("language", arr[11]);
                    GlDataManager.thinking.eventTracking("userConfig", properties);
                    getTag();
                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * Legacy pattern API: repeat is the index in pattern to loop from, or -1 to play the pattern
     * once.
     */
    public static void vibrateRepeat(long[] pattern, int repeat) {
        ((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, repeat);
    }

    /**
     * Vibrates for time milliseconds with the legacy API.
     */
    public static void vibrateTime(int time) {
        ((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(time);
    }

    /**
     * Stops any vibration this app started.
     */
    public static void virateCancle() {
        ((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    // 参数为 {"timings":[...],"amplitudes":[...]}，仅 Android 8.0 及以上生效
    public static void vibrateRepeat(String data) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return;
            }
            JSONObject json = new JSONObject(data);
            JSONArray timingArr = json.getJSONArray("timings");
            int timingCount = timingArr.length();
            long[] timings = new long[timingCount];
            for (int i = 0; i < timingCount; i++) {
                timings[i] = timingArr.getLong(i);
            }
            JSONArray amplitudeArr = json.getJSONArray("amplitudes");
            int amplitudeCount = amplitudeArr.length();
            int[] amplitudes = new int[amplitudeCount];
            for (int i = 0; i < amplitudeCount; i++) {
                amplitudes[i] = amplitudeArr.getInt(i);
            }
            // Plays once (repeat -1). timings and amplitudes must be the same length, else
            // createWaveform throws and the catch drops it. Example: timings [0,100,50,100] with
            // amplitudes [0,255,0,128] starts at once, vibrates 100 ms at full strength, pauses 50
            // ms, then 100 ms at about half.
            VibrationEffect effect = VibrationEffect.createWaveform(timings, amplitudes, -1);
            ((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(effect);
        } catch (Exception e) {
            e.toString();
        }
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Substring match on the default country: TW gives tw, HK, MO or GHT give hk, anything else
     * zh.
     */
    public static String getZHScript() {
        String country = Locale.getDefault().getCountry();
        if(country.indexOf("TW")>-1)
            return "tw";
        else if(country.indexOf("HK")>-1||country.indexOf("MO")>-1||country.indexOf("GHT")>-1)
            return "hk";
        else return "zh";
    }

    public static String getZHVariant() {
        return "";
    }

    /**
     * Lowercases the country first; an unknown country or one with no supported language gives
     * "en". Languages are tried in table order, and the first one in supportLanguages wins.
     */
    static String getCountryLanguage(String country) {
        String[] languages = getCountryLanguageMap().get(country.toLowerCase());
        if (languages == null) {
            languages = new String[]{};
        }
        for (String s : languages) {
            if (Sets.newHashSet(supportLanguages).contains(s)) {
                return s;
            }
        }
        return "en";
    }

    static Map<String, String[]> getCountryLanguageMap() {
        // The map is parsed only while it is empty, so after the first successful call the JSON is
        // not parsed again.
        if (countryLanguageMap.size() == 0) {
            try {
                JSONObject json = new JSONObject(countryLanguageStr);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = (String) json.get(key);
                    countryLanguageMap.put(key, value.split(","));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return countryLanguageMap;
    }

    // 经 SafeDK 记录后启动 Activity
    public static void safeStartActivity(Context context, Intent intent) {
        // The debug line is logged before the null check, so even a null intent is logged. The
        // intent and a fixed tag go to BrandSafetyUtils.detectAdClick before startActivity;
        // startActivity exceptions, such as no matching activity, reach the caller, and
        // launchAppDetail catches them.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
        context.startActivity(intent);
    }
}
