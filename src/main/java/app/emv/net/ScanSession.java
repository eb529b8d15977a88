/*
 * Plays a short beep on the media stream for each scan result. The ToneGenerator is created on the
 * first beep and released by close, after which the next beep creates a new one.
 */
package app.emv.net;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 描述:扫码提示音：每出一次识别结果响一声，页面暂停时 close() 释放
 */
public class ScanSession {

    private static final int BEEP_VOLUME = 80;
    private static final int BEEP_MS = 150;

    private ToneGenerator toneGenerator;

    public ScanSession(Activity activity) {
        // 音量键调节提示音所在的媒体音量
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void onScanned() {
        // Creating the generator lazily means that a scan after close still beeps.
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, BEEP_VOLUME);
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
    }

    public void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
