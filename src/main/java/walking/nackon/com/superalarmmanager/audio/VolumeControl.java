/*
 * A single shared instance; each getInstance call refreshes its application context and
 * AudioManager. At most one ramp thread is current, tracked in mRamp. The first volume change
 * saves the user's level, and returnToUsersVolume puts it back. Callers stop a ramp with clean
 * before restoring, so a late step can't override the restored level.
 */
package walking.nackon.com.superalarmmanager.audio;

import android.content.Context;
import android.media.AudioManager;

import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

/**
 * Ramps the music stream one step a second: up from the user's minimum to the maximum alarm
 * volume, or down to silence for a snooze; and puts the user's own volume back afterwards.
 */
public class VolumeControl {
    private static VolumeControl instance;
    private Context mContext;
    private AudioManager mAudio;
    /**
     * -1 means nothing is saved. Only the first change saves, so later ramps keep the user's
     * original level.
     */
    private int mUsersVolume = -1;
    private Thread mRamp;

    public static synchronized VolumeControl getInstance(Context context) {
        if (instance == null) {
            instance = new VolumeControl();
        }
        instance.mContext = context.getApplicationContext();
        instance.mAudio = (AudioManager) instance.mContext.getSystemService(Context.AUDIO_SERVICE);
        return instance;
    }

    public synchronized void increaseVolumeSlowly() {
        // The volume jumps to the minimum at once, then climbs.
        setVolume(PreferencesCache.getInstance().getMinimumVolume());
        rampTo(PreferencesCache.getInstance().getMaximumVolume(mContext));
    }

    public void decreaseVolumeSlowly() {
        rampTo(0);
    }

    private synchronized void rampTo(final int target) {
        // Stops any earlier ramp, so two threads never step the stream at once.
        clean();
        final AudioManager audio = mAudio;
        mRamp = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The ramp starts from the current level: from 3 with a target of 7 it takes
                    // four seconds.
                    int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                    while (volume != target) {
                        Thread.sleep(1000);
                        volume += volume < target ? 1 : -1;
                        synchronized (VolumeControl.this) {
                            // Checked under the lock, so a replaced or cleaned ramp exits without
                            // another step.
                            if (mRamp != Thread.currentThread()) {
                                return;
                            }
                            setVolume(volume);
                        }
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
            // The interrupt wakes the sleep. Nulling mRamp also makes the check inside the loop
            // stop the thread.
            mRamp.interrupt();
            mRamp = null;
        }
    }

    public synchronized void returnToUsersVolume() {
        if (mUsersVolume >= 0) {
            mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, mUsersVolume, 0);
            // Reset, so the next ramp saves the level current at that time.
            mUsersVolume = -1;
        }
    }
}
