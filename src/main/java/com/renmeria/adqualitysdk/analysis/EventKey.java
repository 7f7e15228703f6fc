/*
 * Holds the JSON key strings used in ad-quality event payloads: version, ad type, scene,
 * close-voice, audio state, time away, cache cleanup and game-revive fields. The strings are sent
 * as they are, so renaming a constant changes nothing in uploaded data, but changing its value
 * changes the key. Two revive keys share their strings with general ones:
 * KEY_S_ADQ_GAME_REVIVE_NETWORK_NAME equals KEY_S_ADQ_NETWORK_NAME, and
 * KEY_S_ADQ_GAME_REVIVE_PLATFORM_TYPE equals KEY_S_ADQ_PLATFORM_TYPE, so each pair names the same
 * JSON field. Several size keys come in pairs, a plain one and a _for_long one, with distinct
 * strings. AdJsonBuilder stores the scene under KEY_S_ADQ_NETWORK_NAME.
 */
package com.renmeria.adqualitysdk.analysis;

import androidx.annotation.Keep;

/**
 * 广告接入.上传事件键
 */
@Keep
public class EventKey {
    //版本号
    public static final String KEY_VERSION = "s_adq_version";
    //广告类型公共
    public static final String KEY_S_ADQ_AD_TYPE = "s_adq_ad_type";
    //广告位置公共
    public static final String KEY_S_ADQ_NETWORK_NAME = "s_adq_network_name";
    //关闭广告类型
    public static final String KEY_S_ADQ_CLOSE_AD_TYPE = "s_adq_close_ad_type";
    /**
     * 媒体状态--8.0以上获取融合层数据
     */
    public static final String KEY_S_ADQ_IS_MUSIC_ACTIVE_INIT = "s_adq_is_music_active_init";
    //媒体音量百分比
    public static final String KEY_S_ADQ_MEDIA_VOLUME_PERCENT_AGE = "s_adq_media_volume_percent_age";
    //是否需要关闭广告声音
    public static final String KEY_S_ADQ_NEED_CLOSE_AD_VOICE = "s_adq_need_close_ad_voice";
    //广告平台
    public static final String KEY_S_ADQ_PLATFORM_TYPE = "s_adq_platform_type";

    public static final String KEY_XXX = "s_adq_xxx";

    //媒体是否处于有效范围
    public static final String KEY_S_ADQ_IS_MUSIC_ACTIVE = "s_adq_is_music_active";

    //是否插入耳机
    public static final String KEY_S_ADQ_IS_WIRED_HEADSET_ON = "s_adq_is_wired_headset_on";

    //是否可能处于播放状态（有线耳机啊或者扬声器）
    public static final String KEY_S_ADQ_IS_LIKELY_LISTENING_TO_MUSIC = "s_adq_is_likely_listening_to_music";

    // 蓝牙耳机是否链接
    public static final String KEY_S_ADQ_IS_BLUETOOTH_A2DP_ON = "s_adq_is_bluetooth_a2dp_on";

    //app 离开时长
    public static final String KEY_S_ADQ_AD_ESCAPE_TIME = "s_adq_ad_escape_time";
    //app 离开次数
    public static final String KEY_S_ADQ_AD_ESCAPE_CLICKS = "s_adq_ad_escape_clicks";
    /**
     * 游戏是否自己就关闭声音
     */
    public static final String KEY_S_ADQ_GAME_CLOSE_SOUND = "s_adq_game_close_sound";

    //清理文件结果
    public static final String KEY_S_ADQ_CLEAN_DATA_STATUS = "s_adq_clean_data_status";


    //文件总大小
    public static final String KEY_S_ADQ_FILE_TOTAL_SIZE = "s_adq_file_total_size";
    //文件总大小for long
    public static final String KEY_S_ADQ_FILE_TOTAL_FOR_LONG_SIZE = "s_adq_file_total_size_for_long";

    /**
     * js 缓存
     */
    public static final String KEY_S_ADQ_MAX_SIZE_FOR_SUFFIX_JS = "s_adq_max_size_for_suffix_js";
    /**
     * js 缓存 for long
     */
    public static final String KEY_S_ADQ_MAX_SIZE_FOR_SUFFIX_JS_FOR_LONG = "s_adq_max_size_for_suffix_js_for_long";

    /**
     * mp4 缓存
     */
    public static final String KEY_S_ADQ_MAX_SIZE_FOR_SUFFIX_MP4 = "s_adq_max_size_for_suffix_mp4";

    /**
     * mp4 缓存 for long
     */
    public static final String KEY_S_ADQ_MAX_SIZE_FOR_SUFFIX_MP4_FOR_LONG = "s_adq_max_size_for_suffix_mp4_for_long";

    /**
     * 单个接口js 缓存
     */
    public static final String KEY_S_ADQ_INDEX_JS_STR = "s_adq_index_js_str";


    //文件数量
    public static final String KEY_S_ADQ_FILE_COUNT_SIZE = "s_adq_file_count_size";

    //清理文件时间差
    public static final String KEY_S_ADQ_DIFF_TIME_FOR_CLEAN_DATA = "s_adq_diff_time_for_clean_data";
    //广告信息保存的时间差
    public static final String KEY_S_ADQ_DIFF_TIME_FOR_AD_INFO = "s_adq_diff_time_for_ad_info";

    /**
     * 广告游戏复活.用户是否获得奖励
     */
    public static final String KEY_S_ADQ_GAME_REVIVE_IS_EARNED = "s_adq_is_earned";
    /**
     * 场景
     */
    public static final String KEY_S_ADQ_GAME_REVIVE_NETWORK_NAME = "s_adq_network_name";
    /**
     * 场景ID
     */
    public static final String KEY_S_ADQ_GAME_REVIVE_AD_UNIT_ID = "s_adq_ad_unit_id";
    /**
     * 广告平台
     */
    public static final String KEY_S_ADQ_GAME_REVIVE_PLATFORM_TYPE = "s_adq_platform_type";
    /**
     * 视频播放时长
     */
    public static final String KEY_S_ADQ_GAME_REVIVE_AD_DURATION = "s_adq_ad_duration";

}
