package walking.nackon.com.superalarmmanager.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Records a voice message from the microphone as 16-bit mono PCM at 8 kHz (the format AudioPlayer
 * plays) and hands it over base64-encoded when closed.
 */
public class AudioRecorder {
    static final int SAMPLE_RATE = 8000;
    private static AudioRecorder instance;
    private AudioRecorderConnector mAudioRecorderConnector;
    private AudioRecord mRecord;
    private Thread mThread;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public synchronized void open() {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 8192);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final byte[] buffer = new byte[bufferSize];
        mRecord = record;
        record.startRecording();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                int read;
                // stop() ends the loop: a device's reads then fail, other sources may go on
                while (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING
                        && (read = record.read(buffer, 0, buffer.length)) > 0) {
                    pcm.write(buffer, 0, read);
                }
                record.release();
                // the connector is set right after open(), long before a recording ends
                if (mAudioRecorderConnector != null) {
                    mAudioRecorderConnector.onBase64Result(Base64.encodeToString(pcm.toByteArray(), Base64.NO_WRAP));
                }
            }
        });
        mThread.start();
    }

    /**
     * Stops the recording and waits for the recording thread to hand the result to the connector.
     */
    public synchronized void close() {
        if (mRecord != null) {
            mRecord.stop();
            mRecord = null;
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void setAudioRecorderConnector(AudioRecorderConnector audioRecorderConnector) {
        mAudioRecorderConnector = audioRecorderConnector;
    }

    public interface AudioRecorderConnector {
        void onBase64Result(String base64Audio);
    }
}
