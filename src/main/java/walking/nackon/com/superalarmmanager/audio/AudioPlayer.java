package walking.nackon.com.superalarmmanager.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Base64;

/**
 * Plays a voice message recorded by AudioRecorder.
 */
public class AudioPlayer {

    /**
     * Plays the base64 PCM recording from startMillis on, in a thread of its own.
     */
    public void addTrack(String base64, long startMillis) {
        final byte[] pcm = Base64.decode(base64, Base64.NO_WRAP);
        // 2 bytes a sample
        final int offset = (int) Math.min(pcm.length, startMillis * AudioRecorder.SAMPLE_RATE / 1000 * 2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int bufferSize = Math.max(AudioTrack.getMinBufferSize(AudioRecorder.SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 8192);
                AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, AudioRecorder.SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                track.play();
                int written = track.write(pcm, offset, pcm.length - offset);
                // release() would cut what is still buffered: wait until it has played
                while (track.getPlaybackHeadPosition() < written / 2) {
                    SystemClock.sleep(20);
                }
                track.stop();
                track.release();
            }
        }).start();
    }
}
