/*
 * Builds the JSON payloads for audio-state, ad close-voice and game-revive events, and sends each
 * through UploadEvent.report under its EventName constant. Each get method fills a JsonBuilder
 * seeded by AdJsonBuilder, so every payload carries the version key, and its upload twin only
 * reports that object. Audio readings come from the MusicMonitorManager singleton. In the
 * after-show close-voice event, the close-voice flag comes from AdQualityManager's whitelist for
 * the scene rather than from the caller.
 */
package com.renmeria.adqualitysdk.analysis;

import android.os.Build;

import androidx.annotation.Keep;

import com.zaldetec.juggle.common.utils.JsonBuilder;
import com.renmeria.adqualitysdk.AdQualityManager;
import com.renmeria.adqualitysdk.manager.MusicMonitorManager;

import org.json.JSONObject;

/**
 * 广告接入.上传数据
 */
@Keep
public class AdQEventReport {
    /**
     * 获取广告关闭声音的json 数据
     */
    private static JsonBuilder getAdCloseVoiceJsonBuilder(AdCloseVoiceType closeMusicVoiceType, boolean needCloseMusicVoice, String platFormType) {
        // Starts as null. If the builder cannot be created, null is returned; if a later put
        // throws, the builder comes back with only the keys put before the failure.
        JsonBuilder jsonBuilder = null;
        try {
            jsonBuilder = AdJsonBuilder.getJsonBuilder();
            // The enum constant is put as an object, while the platform type below is put as a
            // string.
            jsonBuilder.putObject(EventKey.KEY_S_ADQ_CLOSE_AD_TYPE, closeMusicVoiceType);
            //媒体状态
            jsonBuilder.putBoolean(EventKey.KEY_S_ADQ_IS_MUSIC_ACTIVE_INIT, getMusicActiveState());
            //音量百分比
            jsonBuilder.putInt(EventKey.KEY_S_ADQ_MEDIA_VOLUME_PERCENT_AGE, MusicMonitorManager.getInstance().getMediaVolumePercentage());
            //是否需要关闭广告声音
            jsonBuilder.putBoolean(EventKey.KEY_S_ADQ_NEED_CLOSE_AD_VOICE, needCloseMusicVoice);
            //广告平台类型
            jsonBuilder.putString(EventKey.KEY_S_ADQ_PLATFORM_TYPE, platFormType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonBuilder;
    }

    /**
     * 获取媒体状态.如果是8.0 以上获取融合层播放状态
     */
    private static boolean getMusicActiveState() {
        // Picks the source by API level: Android 8.0 (API 26) and up use
        // isOtherMusicActiveForAndroid8, older versions use isMusicActiveForInit, and both results
        // go under the same key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //android 8 处理
            return MusicMonitorManager.getInstance().isOtherMusicActiveForAndroid8();
        } else {
            //8.0 以下处理
            return MusicMonitorManager.getInstance().isMusicActiveForInit();
        }
    }

    /**
     * 广告关闭声音.用于显示广告前
     *
     * @param closeMusicVoiceType 关闭的类型
     * @param needCloseMusicVoice 是否关闭声音
     */
    public JSONObject getAdCloseVoice(AdCloseVoiceType closeMusicVoiceType, boolean needCloseMusicVoice, String platFormType) {
        JsonBuilder jsonBuilder = getAdCloseVoiceJsonBuilder(closeMusicVoiceType, needCloseMusicVoice, platFormType);
        return jsonBuilder.getJson();
    }

    /**
     * 获取音频的状态
     */
    public JSONObject getAudioStateJson() {
        // Unlike getMusicActiveState, this payload always takes the init music state from
        // isMusicActiveForInit, whatever the API level.
        JsonBuilder jsonBuilder = AdJsonBuilder.getJsonBuilder();
        //是否处于播放事件范围内
        jsonBuilder.putBoolean(EventKey.KEY_S_ADQ_IS_MUSIC_ACTIVE, MusicMonitorManager.getInstance().isMusicActive());
        //是否插入有线耳机
        jsonBuilder.putBoolean(EventKey.KEY_S_ADQ_IS_WIRED_HEADSET_ON, MusicMonitorManager.getInstance().isHeadsetPlugged());
        //是否处于播放音乐状态
        jsonBuilder.putBoolean(EventKey.KEY_S_ADQ_IS_LIKELY_LISTENING_TO_MUSIC, MusicMonitorManager.getInstance().isLikelyListeningToMusic());
        //音量百分比
        jsonBuilder.putInt(EventKey.KEY_S_ADQ_MEDIA_VOLUME_PERCENT_AGE, MusicMonitorManager.getInstance().getMediaVolumePercentage());
        //媒体状态
        jsonBuilder.putBoolean(EventKey.KEY_S_ADQ_IS_MUSIC_ACTIVE_INIT, MusicMonitorManager.getInstance().isMusicActiveForInit());
        //蓝牙是否连接
        jsonBuilder.putBoolean(EventKey.KEY_S_ADQ_IS_BLUETOOTH_A2DP_ON, MusicMonitorManager.getInstance().isBluetoothA2dpOn());
        return jsonBuilder.getJson();
    }

    public void uploadAudioStateData() {
        UploadEvent.report(EventName.EVENTS_S_ADQ_NAME_AUDIO_STATE, getAudioStateJson());
    }

    /**
     * 广告关闭声音.用于显示广告后
     *
     * @param closeMusicVoiceType 关闭的类型
     * @param scene               场景
     */
    public JSONObject getShowAdCloseVoiceAfter(AdCloseVoiceType closeMusicVoiceType, String adType, String platFormType, String scene) {
        //获取是否需要关闭广告声音
        boolean needCloseMusicVoice = AdQualityManager.getInstance().isCloseVoiceInWhiteList(scene);
        // The close flag is looked up from the whitelist for this scene on every call; adType and
        // scene are then added as strings, with the scene under the network-name key.
        JsonBuilder jsonBuilder = getAdCloseVoiceJsonBuilder(closeMusicVoiceType, needCloseMusicVoice, platFormType);
        //广告类型
        jsonBuilder.putString(EventKey.KEY_S_ADQ_AD_TYPE, adType);
        //场景
        jsonBuilder.putString(EventKey.KEY_S_ADQ_NETWORK_NAME, scene);
        return jsonBuilder.getJson();
    }


    /**
     * 广告关闭声音.用于显示广告前
     */
    public void uploadAdCloseVoice(AdCloseVoiceType closeMusicVoiceType, boolean needCloseMusicVoice, String platFormType) {
        // Reports the before-show payload as the close-voice event.
        UploadEvent.report(EventName.EVENTS_S_ADQ_AD_CLOSE_VOICE, getAdCloseVoice(closeMusicVoiceType, needCloseMusicVoice, platFormType));
    }

    /**
     * 广告关闭声音.用于显示广告后
     *
     * @param closeMusicVoiceType 关闭的类型
     * @param scene               场景
     */
    public void uploadShowAdCloseVoiceAfter(AdCloseVoiceType closeMusicVoiceType, String adType, String platFormType, String scene) {
        UploadEvent.report(EventName.EVENTS_S_ADQ_SHOW_AD_CLOSE_VOICE_AFTER, getShowAdCloseVoiceAfter(closeMusicVoiceType, adType, platFormType, scene));
    }


    /**
     * 广告游戏复活功能.广告是否播放成功
     * @param isEarned ：用户是否可以获得奖励，取决于广告是否播放成功
     * @param networkName 场景名
     * @param adUnitId 场景id
     * @param adType 广告类型
     * @param startTime 开始播放时间
     */
    public JSONObject getGameReviveState(boolean isEarned, String networkName, String adUnitId, String adType, long startTime) {
        JsonBuilder jsonBuilder = AdJsonBuilder.getJsonBuilder();
        jsonBuilder.putBoolean(EventKey.KEY_S_ADQ_GAME_REVIVE_IS_EARNED, isEarned);
        // The revive network-name and platform keys hold the same strings as the shared
        // network-name and platform keys, so these payloads use the same JSON names.
        jsonBuilder.putString(EventKey.KEY_S_ADQ_GAME_REVIVE_NETWORK_NAME, networkName);
        jsonBuilder.putString(EventKey.KEY_S_ADQ_GAME_REVIVE_AD_UNIT_ID, adUnitId);
        // The ad type is stored under the platform key.
        jsonBuilder.putString(EventKey.KEY_S_ADQ_GAME_REVIVE_PLATFORM_TYPE, adType);
        // A startTime of 0 means no start was recorded, and the duration key is left out;
        // otherwise the value is now minus start, so a start 30000 ms before now gives 30000.
        if (startTime != 0){
            jsonBuilder.putLong(EventKey.KEY_S_ADQ_GAME_REVIVE_AD_DURATION, System.currentTimeMillis() - startTime);
        }

        return jsonBuilder.getJson();
    }


    /**
     * 广告游戏复活功能.广告是否播放成功
     * @param isEarned ：用户是否可以获得奖励，取决于广告是否播放成功
     * @param networkName 场景名
     * @param adUnitId 场景id
     * @param adType 广告类型
     * @param startTime 开始播放时间
     */
    public void uploadGameReviveState(boolean isEarned, String networkName, String adUnitId, String adType, long startTime) {
        UploadEvent.report(EventName.EVENTS_S_ADQ_GAME_REVIVE_STATE, getGameReviveState(isEarned, networkName, adUnitId, adType, startTime));
    }
}
