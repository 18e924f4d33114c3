package walking.nackon.com.superalarmmanager.audio;

import android.content.Context;
import android.media.AudioManager;

import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

/**
 * Ramps the music stream between the user's minimum and maximum alarm volume, one step a second,
 * and puts the user's own volume back afterwards.
 */
public class VolumeControl {
    private static VolumeControl instance;
    private final Context mContext;
    private final AudioManager mAudio;
    private int mUsersVolume = -1;
    private Thread mRamp;

    private VolumeControl(Context context) {
        mContext = context.getApplicationContext();
        mAudio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized VolumeControl getInstance(Context context) {
        if (instance == null) {
            instance = new VolumeControl(context);
        }
        return instance;
    }

    public void increaseVolumeSlowly() {
        int min = PreferencesCache.getInstance().getMinimumVolume();
        if (mAudio.getStreamVolume(AudioManager.STREAM_MUSIC) > min) {
            setVolume(min);
        }
        rampTo(PreferencesCache.getInstance().getMaximumVolume(mContext));
    }

    public void decreaseVolumeSlowly() {
        rampTo(PreferencesCache.getInstance().getMinimumVolume());
    }

    private synchronized void rampTo(final int target) {
        clean();
        mRamp = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int volume = mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    while (volume != target) {
                        volume += volume < target ? 1 : -1;
                        setVolume(volume);
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException ignored) {
                    // stopped by clean()
                }
            }
        });
        mRamp.start();
    }

    private void setVolume(int volume) {
        if (mUsersVolume < 0) {
            mUsersVolume = mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Stops a ramp in progress.
     */
    public synchronized void clean() {
        if (mRamp != null) {
            mRamp.interrupt();
            try {
                mRamp.join();
            } catch (InterruptedException ignored) {
            }
            mRamp = null;
        }
    }

    public synchronized void returnToUsersVolume() {
        if (mUsersVolume >= 0) {
            mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, mUsersVolume, 0);
            mUsersVolume = -1;
        }
    }
}
