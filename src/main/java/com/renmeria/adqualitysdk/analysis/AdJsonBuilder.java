/*
 * Creates the JsonBuilder that each report starts from, always seeded with the SDK version; the
 * AdConfig overload also adds that config's scene and ad type.
 */
package com.renmeria.adqualitysdk.analysis;

import androidx.annotation.Keep;

import app.ads.config.AdConfig;

import com.zaldetec.juggle.common.utils.JsonBuilder;

/**
 * 广告接入.构建jsonBuilder
 */
@Keep
public class AdJsonBuilder {
    public static String getVersion()
    {
        // Sent under KEY_VERSION in every payload built from this class.
        return "1.1.2";
    }
    public static JsonBuilder getJsonBuilder(){
        JsonBuilder jsonBuilder = new JsonBuilder();
        //基础数据
        jsonBuilder.putString(EventKey.KEY_VERSION, getVersion());
        return jsonBuilder;
    }

    public static JsonBuilder getJsonBuilder(AdConfig myAdConfig){
        JsonBuilder jsonBuilder = new JsonBuilder();
        //基础数据
        jsonBuilder.putString(EventKey.KEY_VERSION, getVersion());
        //场景
        jsonBuilder.putString(EventKey.KEY_S_ADQ_NETWORK_NAME, myAdConfig.scene);
        //广告类型
        jsonBuilder.putObject(EventKey.KEY_S_ADQ_AD_TYPE, myAdConfig.adType);
        return jsonBuilder;
    }
}
