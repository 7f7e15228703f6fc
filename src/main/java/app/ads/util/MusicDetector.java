/*
 * Wraps AudioManager to ask whether audio is playing and whether a wired headset or Bluetooth A2DP
 * output is active. Every query catches exceptions and answers false, including when no
 * AudioManager could be obtained and the field is null. The constructor obtains and caches the
 * manager once. isAudioDeviceConnected combines the cached constructor-time music flag with live
 * headset checks.
 */
package app.ads.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.Build;

import java.util.List;

/**
 * 音频播放与耳机连接状态检测
 */
public class MusicDetector {

    private AudioManager audioManager;
    /**
     * Sampled once in the constructor and never refreshed. isMusicActive reads the current state
     * instead.
     */
    public boolean musicActive = false;
    public MusicDetector(Context context) {
        try {
            // If getSystemService fails or returns null, the isMusicActive call throws, the empty
            // catch absorbs it, and musicActive stays false.
            audioManager = obtainAudioManager(context);
            musicActive = audioManager.isMusicActive();
        }catch (Exception e){
        }
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public AudioManager obtainAudioManager(Context context) {
        // Caches the first manager obtained, so later calls ignore the Context passed in.
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    public boolean isBluetoothA2dpOn() {
        try {
            // A null audioManager throws NullPointerException here, which is caught and turned
            // into false.
            return audioManager.isBluetoothA2dpOn();
        }catch (Exception e){
        }
        return false;
    }

    public  boolean isWiredHeadsetOn() {
        try {
            return audioManager.isWiredHeadsetOn();
          }catch (Exception e){
          }
        return false;
    }

    public boolean isAudioDeviceConnected() {
        // Uses the stale field musicActive, so if music was playing at construction but has since
        // stopped, this still returns true.
        return musicActive || isWiredHeadsetOn() || isBluetoothA2dpOn();
    }

    public boolean isMusicActive() {
        try {
            return audioManager.isMusicActive();
        }catch (Exception e){
        }
        return false;
    }
    public boolean getMusicActive() {
        return musicActive;
    }

    public boolean isMusicContentPlaying()  {
        boolean flag = false;
        try{
            // getActivePlaybackConfigurations exists only from API 26, so on older devices flag
            // stays false.
            if(Build.VERSION.SDK_INT >= 26) {
                List<AudioPlaybackConfiguration> activePlaybackConfigurations = audioManager.getActivePlaybackConfigurations();
                for (AudioPlaybackConfiguration configuration:activePlaybackConfigurations) {
                    AudioAttributes audioAttributes = configuration.getAudioAttributes();
                    if(audioAttributes !=null){
                        int contentType = audioAttributes.getContentType();
                        // Only players tagged CONTENT_TYPE_MUSIC count, not speech, movie or
                        // sonification, and the loop stops at the first match.
                        if(AudioAttributes.CONTENT_TYPE_MUSIC == contentType){
                            flag =true;
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
        }
        return flag;
    }
}
