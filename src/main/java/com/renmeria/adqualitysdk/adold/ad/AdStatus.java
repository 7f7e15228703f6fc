/*
 * Events ADStatusHelper broadcasts: pre-show, show result, click, close, auto-close, banner low
 * FPS and first revenue.
 */
package com.renmeria.adqualitysdk.adold.ad;

import androidx.annotation.Keep;

@Deprecated
@Keep
public enum AdStatus {
    ON_PRE_INTERSTITIAL_SHOW,
    ON_PRE_REWARD_SHOW,
    ON_AD_SHOW_SUCCEED,
    ON_AD_SHOW_FAILED,
    ON_AD_CLICKED,
    ON_AD_CLOSED,
    ON_AUTO_CLOSE_REWARD_AD,
    ON_AUTO_CLOSE_INTERSTITIAL_AD,//自动关闭广告
    ON_BANNER_LOADED,
    ON_AD_REVENUE
}
