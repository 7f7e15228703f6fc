/*
 * Fans each status event out to every registered listener, synchronously and in registration
 * order.
 */
package com.renmeria.adqualitysdk.adold.ad;

import androidx.annotation.Keep;

import app.ads.config.AdConfig;

import java.util.ArrayList;
import java.util.List;

@Keep
@Deprecated
public class ADStatusMonitor {

    /**
     * Listeners are never removed, and registering the same one twice makes it run twice per
     * event.
     */
    private final List<ADStatusListener> listeners;

    public ADStatusMonitor() {
        listeners = new ArrayList<>();
    }

    public void notifyObservers(AdStatus adStatus, AdConfig adConfig) {
        for (ADStatusListener listener : listeners) {
            listener.handle(adStatus, adConfig);
        }
    }

    public void registerListener(ADStatusListener listener) {
        listeners.add(listener);
    }
}
