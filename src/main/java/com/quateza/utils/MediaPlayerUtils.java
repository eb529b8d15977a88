/*
 * Plays a short sound from a raw resource through one MediaPlayer held by this object. init must
 * run first: it frees any earlier player and creates a new one. Until then, and after release,
 * every other method does nothing because the field is null.
 */
package com.quateza.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放提示音（res/raw）
 */
public class MediaPlayerUtils {

    private MediaPlayer mediaPlayer;

    public void init(Context context, int rawId) {
        release();
        mediaPlayer = MediaPlayer.create(context, rawId);
    }

    public void play() {
        if (mediaPlayer != null) {
            // Rewinding first makes each play start from the beginning, whether the last play
            // finished or was paused halfway.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Goes on from where pause stopped; a sound that has ended stays ended.
     */
    public void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() > 0
                && mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
            mediaPlayer.start();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field keeps later calls from touching a released player, so a second
            // release is a no-op.
            mediaPlayer = null;
        }
    }
}
