/*
 * Holds the event name strings passed to UploadEvent.report. AdQEventReport uses the before- and
 * after-show close-voice, audio-state and game-revive names. Changing a value changes the name
 * under which events are tracked.
 */
package com.renmeria.adqualitysdk.analysis;

import androidx.annotation.Keep;

/**
 * 广告接入.上传事件名称
 */
@Keep
public class EventName {
    //广告关闭音乐--显示广告前上传点
    public static final String EVENTS_S_ADQ_AD_CLOSE_VOICE = "s_adq_ad_close_voice";
    //媒体播放状态上报
    public static final String EVENTS_S_ADQ_NAME_AUDIO_STATE = "s_adq_name_audio_state_2";
    //广告关闭音乐--显示广告后上传点
    public static final String EVENTS_S_ADQ_SHOW_AD_CLOSE_VOICE_AFTER = "s_adq_show_ad_close_voice_after";
    public static final String EVENT_XXX = "s_adq_name_xxx";
    //用户离开app 时长上报
    public static final String EVENT_S_ADQ_USER_ESCAPE_TIME = "s_adq_user_escape_time";
    //清理广告缓存
    public static final String EVENT_S_ADQ_CLEAN_AD_CACHE = "s_adq_clean_ad_cache";

    /**
     * 广告游戏复活功能.广告是否播放成功
     */
    public static final String EVENTS_S_ADQ_GAME_REVIVE_STATE = "s_adq_name_game_revive_state";
}
