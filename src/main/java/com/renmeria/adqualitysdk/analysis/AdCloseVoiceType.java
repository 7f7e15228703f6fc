package com.renmeria.adqualitysdk.analysis;

import androidx.annotation.Keep;

/**
 * 广告接入.用来存储各种类型
 */
@Keep
public enum AdCloseVoiceType {
    /**
     * Sent under KEY_S_ADQ_CLOSE_AD_TYPE in the close-voice events.
     */
    TYPE_LISTENER_MUSIC,//音乐播放状态
    TYPE_VOLUME_80,//音量80%以上
    TYPE_GAME_CLOSE_SOUND,//游戏自己就是关闭声音的

    TYPE_UN_KNOW,//没有处理
}
