package walking.nackon.com.superalarmmanager.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays an alarm's sound (a radio stream or a ringtone) in a loop on the music stream.
 */
public class Streamer {
    private final Context mContext;
    private final Uri mUri;
    private MediaPlayer mPlayer;

    public Streamer(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    public void startPlayer() {
        clearPlayer();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(mContext, mUri);
            mPlayer.setLooping(true);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            // not playing: the streamer service sees that and starts the player again
            Log.i("Streamer", "cannot play " + mUri + ": " + e);
        }
    }

    public boolean isStreamerPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void increaseMediaVolumeSlowly(Context context) {
        VolumeControl.getInstance(context).increaseVolumeSlowly();
    }

    public void decreaseMediaVolumeSlowly(Context context) {
        VolumeControl.getInstance(context).decreaseVolumeSlowly();
    }

    public void clearPlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
