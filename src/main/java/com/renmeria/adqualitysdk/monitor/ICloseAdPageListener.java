/*
 * One callback that receives a millisecond delay and the name of the ad network whose page stayed
 * open.
 */
package com.renmeria.adqualitysdk.monitor;

import androidx.annotation.Keep;

/**
 * Told when a full-screen ad page stayed open longer than the countdown allows.
 */
@Keep
public interface ICloseAdPageListener {
    void onCloseAdOverlongTimePage(long delayMillis, String networkName);
}
