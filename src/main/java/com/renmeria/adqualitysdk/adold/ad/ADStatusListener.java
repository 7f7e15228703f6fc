/*
 * Callback that ADStatusMonitor invokes per status event, with the AdConfig or null.
 */
package com.renmeria.adqualitysdk.adold.ad;

import androidx.annotation.Keep;

import app.ads.config.AdConfig;

@Deprecated
@Keep
public interface ADStatusListener {
    void handle(AdStatus adStatus, AdConfig adConfig);
}
