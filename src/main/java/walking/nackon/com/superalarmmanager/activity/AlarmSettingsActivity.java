/*
 * Lets the user set the alarm's minimum and maximum volume and two switches, reading and writing
 * them through PreferencesCache. Both volume bars span the music stream's range and are kept in
 * order: raising the minimum above the maximum drags the maximum up, and lowering the maximum
 * below the minimum drags the minimum down. While a bar is touched, the music stream follows the
 * bar and a looping preview of the default alarm sound plays; on release, the volume captured at
 * creation comes back. The checkboxes save at once, while the volumes are saved only by save.
 */
package walking.nackon.com.superalarmmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.IOException;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

public class AlarmSettingsActivity extends FragmentActivity {
    SeekBar seekBarMin;
    SeekBar seekBarMax;
    AudioManager mAudio;
    /**
     * Preview player, created in onResume and released in onPause, so it exists only while the
     * screen is in front.
     */
    volatile  MediaPlayer  mMediaPlayer;
    /**
     * True from onPause until the next onResume, while mMediaPlayer is released; the maximum bar's
     * listeners check it before start or pause.
     */
    boolean isReleased;
    public static void startAlarmSettings(Context from) {
        Intent intent = new Intent(from, AlarmSettingsActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_settings);
        seekBarMin = findViewById(R.id.minimum_volume);
        seekBarMax = findViewById(R.id.maximum_volume);
        final CheckBox checkBoxReadAlarm = findViewById(R.id.check_box_read_alarm);
        final CheckBox checkBoxSoftSnooze = findViewById(R.id.check_box_soft_snooze);

        mAudio = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Captured once at creation; each touch release and the end of onCreate set the stream
        // back to this value, not to whatever it held just before the touch.
        final int originalStreamVolume = mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);

        checkBoxReadAlarm.setChecked(PreferencesCache.getInstance().isVoiceActivated());
        checkBoxSoftSnooze.setChecked(PreferencesCache.getInstance().isSoftSnoozeEnabled());

        checkBoxReadAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferencesCache.getInstance().setVoiceActivated(b);
            }
        });

        checkBoxSoftSnooze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferencesCache.getInstance().setSoftSnoozeEnabled(b);
            }
        });

        seekBarMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // With the maximum at 5, dragging the minimum to 7 sets the maximum to 7 as well;
                // that setProgress fires the maximum bar's listener, whose check (7 > 7) is false,
                // so the two bars do not keep calling each other.
                if (i > seekBarMax.getProgress()) {
                    seekBarMax.setProgress(i);
                }
                // This also runs for programmatic setProgress calls, so loading stored values in
                // onCreate changes the stream volume too.
                mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                mMediaPlayer.start();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restore previous volume and pause the preview sound.

                mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, originalStreamVolume, 0);
                mMediaPlayer.pause();
            }
        });

        seekBarMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Mirror of the minimum bar's rule: with the minimum at 6, dragging the maximum to
                // 4 pulls the minimum down to 4.
                if (seekBarMin.getProgress() > i) {
                    seekBarMin.setProgress(i);
                }
                mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                if (!isReleased) {
                    mMediaPlayer.start();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Restore previous volume and pause the preview sound.
                mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, originalStreamVolume, 0);
                if (!isReleased) {
                    mMediaPlayer.pause();
                }
            }
        });

        int streamMaxVolume = mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The ranges are set before the stored values because setProgress clamps to the bar's
        // current max.
        seekBarMin.setMax(streamMaxVolume);
        seekBarMax.setMax(streamMaxVolume);
        // Max is loaded before min, so a stored minimum above the stored maximum raises the
        // maximum bar to match through the listener.
        seekBarMax.setProgress(PreferencesCache.getInstance().getMaximumVolume(this));
        seekBarMin.setProgress(PreferencesCache.getInstance().getMinimumVolume());
        // Loading the bars applied their values to the stream; the user's own volume comes back.
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, originalStreamVolume, 0);
    }

    public void save(View view) {
        int maxVolume = seekBarMax.getProgress();
        int minVolume = seekBarMin.getProgress();
        // Equal minimum and maximum are accepted; otherwise nothing is saved and the screen stays
        // open.
        if (maxVolume >= minVolume) {
            PreferencesCache.getInstance().setMaximumVolume(maxVolume);
            PreferencesCache.getInstance().setMinimumVolume(minVolume);
            finish();
        } else {
            Toast.makeText(this, "Maximum must be bigger", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before the release so the maximum bar's listeners skip the released player.
        isReleased = true;
        // Any exception from stop or release is ignored so that pausing the screen still
        // completes.
        try {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to the default ringtone when no alarm sound is set.
        Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);

        if (defaultUri == null) {
            defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
        }
        // A new player is created on each resume because onPause released the previous one.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(true);
        try {
            // With neither sound set the preview stays silent.
            if (defaultUri != null) {
                mMediaPlayer.setDataSource(this, defaultUri);
                // prepare loads the sound synchronously on the UI thread; an IOException leaves
                // the player unprepared and is only logged.
                mMediaPlayer.prepare();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        isReleased = false;
    }

    public void cancel(View view) {
        finish();
    }
}
