/*
 * Maps the music stream's device volume steps to a 0..100 scale and back, clamping every write to
 * the valid range.
 */
package com.dalvetro.jimmyency.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The media volume on a 0..100 scale.
 */
public class AudioMngHelper {
    private final AudioManager audioManager;
    private final int max;

    public AudioMngHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int get100CurrentVolume() {
        // Integer division truncates: with max 15 and index 7 this returns 46.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }

    public void setVoice100(int volume) {
        // Rounds to the nearest step: 50 with max 15 gives 7.5, which is stored as 8.
        setIndex(Math.round(volume * max / 100f));
    }

    /** One volume step up. */
    public void addVoice100() {
        setIndex(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
    }

    /** One volume step down. */
    public void subVoice100() {
        setIndex(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
    }

    private void setIndex(int index) {
        // Flags 0 changes the volume without showing system UI or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, index)), 0);
    }
}
