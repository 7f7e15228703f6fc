/*
 * Forwards a named JSON event to the GlDataManager.thinking tracker.
 */
package com.renmeria.adqualitysdk.analysis;

import androidx.annotation.Keep;

import com.zaldetec.juggle.datareport.core.api.GlDataManager;

import org.json.JSONObject;

/**
 * 广告接入.上传数据
 */
@Keep
public class UploadEvent {
    public static void report(String eventName, JSONObject eventValue) {
        StringBuilder sb = new StringBuilder();
        sb.append("report eventName=【")
                .append(eventName)
                .append("】, eventValue=")
                .append(eventValue.toString());
        // The JSON object is handed on under the given event name.
        GlDataManager.thinking.eventTracking(eventName, eventValue);
    }
    /**
     * Alias for report, with identical behavior.
     */
    public static void send(String eventName, JSONObject eventValue) {
        report(eventName, eventValue);
    }
}
