/*
 * Requests lasting focus on the music stream. On a full or transient loss it pauses the shared
 * AudioPlayer if it is playing; other focus changes, including regaining focus, do nothing here.
 */
package com.zenbedor.ui.music.service;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for the audio focus for music; the player pauses when another app takes it.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager audioManager;

    public AudioFocusManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestAudioFocus() {
        // True only when the request is granted at once.
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (AudioPlayer.getInstance().isPlaying()) {
                AudioPlayer.getInstance().Pause();
            }
        }
    }
}
