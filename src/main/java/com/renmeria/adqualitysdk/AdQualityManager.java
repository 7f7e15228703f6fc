/*
 * A lazily created singleton that, once init runs, listens to ADStatusHelper and drives per-ad
 * helpers from the status stream. A show starts the escape tracker and the close-page countdown,
 * and a click adds to the tracker. A close or failed show cancels the countdown, reports the stay
 * and finishes the tracker. Auto-close statuses and an expired countdown both end in closeAdPages.
 * closeAdVoice and the white list are called from outside and share only lastCloseVoiceType with
 * the status path.
 */
package com.renmeria.adqualitysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.renmeria.adqualitysdk.adold.ad.ADStatusHelper;
import com.renmeria.adqualitysdk.adold.ad.AdStatus;
import com.renmeria.adqualitysdk.analysis.AdCloseVoiceType;
import com.renmeria.adqualitysdk.analysis.AdJsonBuilder;
import com.renmeria.adqualitysdk.analysis.AdQEventReport;
import com.renmeria.adqualitysdk.analysis.EventKey;
import com.renmeria.adqualitysdk.analysis.EventName;
import com.renmeria.adqualitysdk.analysis.UploadEvent;
import com.renmeria.adqualitysdk.manager.MusicMonitorManager;
import com.renmeria.adqualitysdk.monitor.ICloseAdPageListener;
import com.zaldetec.juggle.common.utils.JsonBuilder;

import org.cocos2dx.javascript.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ads.config.AdConfig;
import app.ads.util.CloseAdPageTimer;
import lordenor.UserEscapeTracker;

/**
 * The ad-quality SDK's entry: started once the ad SDK is up (init), it follows every full-screen
 * ad through ADStatusHelper: how long the user stays in it and how often they click
 * (UserEscapeTracker, reported when the ad ends), a countdown that closes an ad page left open too
 * long (CloseAdPageTimer), the auto-close of ads that keep a user trapped, and the reports on ad
 * sound (closeAdVoice) and on the device's audio state.
 */
@Keep
public class AdQualityManager implements ICloseAdPageListener {

    private static final String PLATFORM = "max";
    /**
     * A media volume at or above this percentage counts as loud: 80 qualifies and 79 does not.
     */
    private static final int LOUD_VOLUME_PERCENT = 80;

    private volatile boolean initialized;
    private Context appContext;
    private final AdQEventReport eventReport = new AdQEventReport();
    /**
     * Created in init, and used only by the status path and reportEscape, which run once init has
     * called them or registered the listener.
     */
    private UserEscapeTracker escapeTracker;
    private final CloseAdPageTimer closeAdPageTimer = new CloseAdPageTimer();
    /** Scenes (network names, matched by substring, any case) whose ad sound is to be closed. */
    private final List<String> closeVoiceWhiteList = new ArrayList<>();
    /** The reason found by the last closeAdVoice, reported again once the ad shows. */
    private AdCloseVoiceType lastCloseVoiceType = AdCloseVoiceType.TYPE_UN_KNOW;

    private static class Holder {
        private static final AdQualityManager INSTANCE = new AdQualityManager();
    }

    public static AdQualityManager getInstance() {
        return Holder.INSTANCE;
    }

    private AdQualityManager() {
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        // Set before the other steps, so a second call returns at once; if a later step throws,
        // init is not run again.
        initialized = true;
        // The application context is kept instead of the caller's, so no activity is held past its
        // life; closeAdPages needs this context to be the MainApplication.
        appContext = context.getApplicationContext();
        MusicMonitorManager.getInstance().init(appContext);
        escapeTracker = new UserEscapeTracker();
        // A stay recorded before the app was killed mid-ad is reported now.
        reportEscape();
        escapeTracker.finish();
        closeAdPageTimer.setListener(this);
        // Registered after the stale stay has been reported and the tracker finished, so the first
        // status starts from a finished tracker.
        ADStatusHelper.getInstance().registerListener(this::onAdStatus);
        eventReport.uploadAudioStateData();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Decides why the ad sound should be closed (music playing, a loud volume, or neither), runs
     * the caller's mute action and reports the decision.
     */
    public void closeAdVoice(Runnable muteAction) {
        MusicMonitorManager music = MusicMonitorManager.getInstance();
        AdCloseVoiceType type;
        // Music takes priority over volume: with music on and the volume at 90, the type is
        // TYPE_LISTENER_MUSIC.
        if (music.isMusicActiveForInit() || music.isOtherMusicActiveForAndroid8()) {
            type = AdCloseVoiceType.TYPE_LISTENER_MUSIC;
        } else if (music.getMediaVolumePercentage() >= LOUD_VOLUME_PERCENT) {
            type = AdCloseVoiceType.TYPE_VOLUME_80;
        } else {
            type = AdCloseVoiceType.TYPE_UN_KNOW;
        }
        // Kept for the next show report and never reset, so a later ad shown without a
        // closeAdVoice call reports the previous reason.
        lastCloseVoiceType = type;
        if (muteAction != null) {
            muteAction.run();
        }
        // The second argument is true only when a reason was found, that is for music or a loud
        // volume.
        eventReport.uploadAdCloseVoice(type, type != AdCloseVoiceType.TYPE_UN_KNOW, PLATFORM);
    }

    public synchronized void setCloseVoiceWhiteList(List<String> scenes) {
        // The list is replaced rather than merged; null leaves it empty, which matches no scene.
        closeVoiceWhiteList.clear();
        if (scenes != null) {
            closeVoiceWhiteList.addAll(scenes);
        }
    }

    public synchronized boolean isCloseVoiceInWhiteList(String scene) {
        if (TextUtils.isEmpty(scene)) {
            return false;
        }
        // Both sides are lowercased with Locale.ROOT, so the match does not depend on the device
        // language; for example the key "Net" matches the scene "my_net_ad".
        String s = scene.toLowerCase(Locale.ROOT);
        for (String key : closeVoiceWhiteList) {
            // Empty keys are skipped, because contains("") is true for every string and one would
            // match every scene.
            if (!TextUtils.isEmpty(key) && s.contains(key.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    public CloseAdPageTimer getCloseAdPageTimer() {
        return closeAdPageTimer;
    }

    void onAdStatus(AdStatus status, AdConfig adConfig) {
        switch (status) {
            case ON_AD_SHOW_SUCCEED:
                // Reports the reason from the last closeAdVoice, then starts tracking the stay and
                // the countdown for this scene.
                eventReport.uploadShowAdCloseVoiceAfter(lastCloseVoiceType, adConfig.adType.name(), PLATFORM, adConfig.scene);
                escapeTracker.startTracking(adConfig);
                closeAdPageTimer.startCountDown(adConfig.scene);
                break;
            case ON_AD_CLICKED:
                escapeTracker.incrementAdClicks();
                break;
            case ON_AD_CLOSED:
            case ON_AD_SHOW_FAILED:
                // The countdown is cancelled first, so it cannot close pages after the ad has
                // gone; the stay is reported before finish, the same order init uses.
                closeAdPageTimer.cancelCountDown();
                reportEscape();
                escapeTracker.finish();
                break;
            case ON_AUTO_CLOSE_INTERSTITIAL_AD:
            case ON_AUTO_CLOSE_REWARD_AD:
                ADStatusHelper.getInstance().onAdKilled();
                closeAdPages();
                break;
            default:
                break;
        }
    }

    /** The stay in the last ad (time in ms and clicks), when one was recorded. */
    private void reportEscape() {
        long total = escapeTracker.getTotalTime();
        if (total < 0) {
            return;
        }
        JsonBuilder builder = AdJsonBuilder.getJsonBuilder();
        builder.putLong(EventKey.KEY_S_ADQ_AD_ESCAPE_TIME, total);
        builder.putInt(EventKey.KEY_S_ADQ_AD_ESCAPE_CLICKS, escapeTracker.getAdClicks());
        builder.putString(EventKey.KEY_S_ADQ_NETWORK_NAME, escapeTracker.getAdNetwork());
        builder.putString(EventKey.KEY_S_ADQ_AD_TYPE, escapeTracker.getAdType());
        UploadEvent.report(EventName.EVENT_S_ADQ_USER_ESCAPE_TIME, builder.getJson());
    }

    @Override
    public void onCloseAdOverlongTimePage(long delayMillis, String networkName) {
        // An ad page left open too long is handled like an auto-close; the delay and the network
        // name are not used.
        closeAdPages();
    }

    /** Closes the ad screens left open over the game. */
    private void closeAdPages() {
        // Posted to the main looper so the activities are finished on the UI thread, whichever
        // thread made the call; if the stored context is not MainApplication, nothing is closed.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appContext instanceof MainApplication) {
                ((MainApplication) appContext).finishOtherActivities();
            }
        });
    }
}
