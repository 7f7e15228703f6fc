/*
 * Answers audio-state questions by forwarding each to one MusicDetector built by init, held in a
 * lazily created singleton that all callers share. Every query first checks that the detector
 * exists, so calls made before init return false or 0 instead of failing. The field is volatile,
 * so a detector assigned by init on one thread is seen by queries on another.
 */
package com.renmeria.adqualitysdk.manager;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.Keep;

import app.ads.util.MusicDetector;

/**
 * The device's audio state for the ad-quality reports, read through one MusicDetector made in
 * init. Before init every check answers false (volume 0).
 */
@Keep
public class MusicMonitorManager {

    private volatile MusicDetector detector;

    /**
     * The JVM loads this class only on the first getInstance call, so the instance is created
     * lazily and its class initialization makes that happen once.
     */
    private static class Holder {
        private static final MusicMonitorManager INSTANCE = new MusicMonitorManager();
    }

    public static MusicMonitorManager getInstance() {
        return Holder.INSTANCE;
    }

    private MusicMonitorManager() {
    }

    /** Takes the music snapshot of this start (isMusicActiveForInit). */
    public void init(Context context) {
        // The application context is used instead of the caller's, so the process-wide singleton
        // does not hold an Activity; calling init again replaces the detector.
        detector = new MusicDetector(context.getApplicationContext());
    }

    /** Whether music was playing when init ran. */
    public boolean isMusicActiveForInit() {
        return detector != null && detector.getMusicActive();
    }

    /** Whether music is playing now. */
    public boolean isMusicActive() {
        return detector != null && detector.isMusicActive();
    }

    public boolean isHeadsetPlugged() {
        return detector != null && detector.isWiredHeadsetOn();
    }

    public boolean isBluetoothA2dpOn() {
        return detector != null && detector.isBluetoothA2dpOn();
    }

    /** Music at init, or a headset or Bluetooth audio connected. */
    public boolean isLikelyListeningToMusic() {
        return detector != null && detector.isAudioDeviceConnected();
    }

    /** Another app plays music content now (Android 8+). */
    public boolean isOtherMusicActiveForAndroid8() {
        return detector != null && detector.isMusicContentPlaying();
    }

    /** The media stream's volume as a percentage of its maximum, e.g. 7 of 15 gives 46. */
    public int getMediaVolumePercentage() {
        // A missing detector, a missing AudioManager, a non-positive maximum or any exception from
        // AudioManager all give 0.
        AudioManager am = detector == null ? null : detector.getAudioManager();
        if (am == null) {
            return 0;
        }
        try {
            int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (max <= 0) {
                return 0;
            }
            // Multiplying before dividing keeps the value: for 10 of 25, 1000 / 25 gives 40, while
            // 10 / 25 in integer arithmetic would already be 0.
            return am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
        } catch (Exception e) {
            return 0;
        }
    }
}
