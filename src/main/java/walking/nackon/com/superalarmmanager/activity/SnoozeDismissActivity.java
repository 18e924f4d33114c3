package walking.nackon.com.superalarmmanager.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.SuperAlarmManager;
import walking.nackon.com.superalarmmanager.audio.VolumeControl;
import walking.nackon.com.superalarmmanager.customView.EqView;
import walking.nackon.com.superalarmmanager.jsonModel.SnoozedAlarm;
import walking.nackon.com.superalarmmanager.realmModel.Alarm;
import walking.nackon.com.superalarmmanager.realmModel.YouTubeSong;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.serialzation.RealmController;
import walking.nackon.com.superalarmmanager.services.StreamerService;

/**
 * The screen that rings an alarm. Radio and ringtone alarms play in StreamerService, bound here;
 * a YouTube alarm's songs play in this screen's player, from the saved track and seek on.
 */
public class SnoozeDismissActivity extends YouTubeBaseActivity implements View.OnClickListener,
        YouTubePlayer.OnInitializedListener {
    private static final int SOUND_TYPE_YOUTUBE = 1;
    Alarm mAlarm;
    String mTrackId;
    int mSeek;
    StreamerService mService;
    YouTubePlayer mYouTubePlayer;
    // a second alarm that fires while a YouTube alarm rings; it opens when this one ends
    private Intent mNextAlert;
    // Dismiss was tapped before the service connected: it is stopped as soon as it does
    private boolean mDismissed;
    private Handler mHandler = new Handler();

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mService = ((StreamerService.StreamerServiceBinder) binder).getService();
            if (mDismissed) {
                dismiss();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * Called from the alarm receiver and the streamer service, so it opens a new task.
     */
    public static void startActivity(Context context, long alarmId, int seek, String trackId) {
        Intent intent = new Intent(context, SnoozeDismissActivity.class);
        intent.putExtra(SuperAlarmManager.ALARM_ID, alarmId);
        intent.putExtra(SuperAlarmManager.SEEK_TIME, seek);
        intent.putExtra(SuperAlarmManager.SAVED_TRACK_ID, trackId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rings over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_snooze_dismiss);
        long alarmId = getIntent().getLongExtra(SuperAlarmManager.ALARM_ID, 0);
        mSeek = getIntent().getIntExtra(SuperAlarmManager.SEEK_TIME, 0);
        mTrackId = getIntent().getStringExtra(SuperAlarmManager.SAVED_TRACK_ID);
        mAlarm = RealmController.getInstance().getAlarm(alarmId);
        // this alarm rings now: its snooze is spent, and the next alarm is set so it can ring meanwhile
        SnoozedAlarm snoozed = PreferencesCache.getInstance().getSnoozedAlarm();
        if (snoozed != null && snoozed.getAlarmId() == alarmId) {
            PreferencesCache.getInstance().resetSnoozed();
        }
        SuperAlarmManager.getInstance().scheduleAlarm(this, SuperAlarmManager.getInstance().getNextAlarm());

        ((TextView) findViewById(R.id.alarm_time)).setText(new SimpleDateFormat("HH:mm").format(new Date()));
        ((TextView) findViewById(R.id.alarm_name)).setText(mAlarm.getAlarmName());
        findViewById(R.id.snooze_button).setOnClickListener(this);
        findViewById(R.id.dismiss_button).setOnClickListener(this);
        ((EqView) findViewById(R.id.eq_view)).start();
        if (PreferencesCache.getInstance().isBannerCommersialsOn()) {
            AdView banner = findViewById(R.id.banner);
            banner.setVisibility(View.VISIBLE);
            banner.loadAd(new AdRequest.Builder().build());
        }

        if (mAlarm.getSoundType() == SOUND_TYPE_YOUTUBE) {
            YouTubePlayerView playerView = findViewById(R.id.youtube_player_view);
            playerView.setVisibility(View.VISIBLE);
            playerView.initialize(ConstructAlertActivity.API_KEY, this);
            VolumeControl.getInstance(this).increaseVolumeSlowly();
        } else {
            Intent service = StreamerService.getServiceIntent(this, alarmId);
            // a recreated screen binds to the ring that is already playing
            if (savedInstanceState == null) {
                startService(service);
            }
            bindService(service, mConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Another alarm fired while this one rings: it is queued and opens when this one ends.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mService != null) {
            mService.initializeMultipleAlerts(intent);
        } else {
            mNextAlert = intent;
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        mYouTubePlayer = player;
        player.setShowFullscreenButton(false);
        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onLoaded(String videoId) {
            }

            @Override
            public void onAdStarted() {
            }

            @Override
            public void onVideoStarted() {
            }

            @Override
            public void onVideoEnded() {
                // the songs play in a loop until the alarm is snoozed or dismissed
                List<YouTubeSong> songs = mAlarm.getYoutubeSongs();
                mTrackId = songs.get((songIndex() + 1) % songs.size()).getYoutubeId();
                player.loadVideo(mTrackId);
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason errorReason) {
            }
        });
        // a fresh alarm has no saved track and starts at the first song
        mTrackId = mAlarm.getYoutubeSongs().get(songIndex()).getYoutubeId();
        player.loadVideo(mTrackId, mSeek);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
    }

    private int songIndex() {
        List<YouTubeSong> songs = mAlarm.getYoutubeSongs();
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getYoutubeId().equals(mTrackId)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.snooze_button:
                snooze();
                break;
            case R.id.dismiss_button:
                dismiss();
                break;
        }
    }

    private void dismiss() {
        if (mService == null && mAlarm.getSoundType() != SOUND_TYPE_YOUTUBE) {
            mDismissed = true;
            return;
        }
        if (mService != null) {
            mService.stop();
        }
        PreferencesCache.getInstance().resetSnoozed();
        close();
    }

    /**
     * Soft: the sound fades and comes back after the alarm's snooze time, on this screen. Hard:
     * the alarm stops and a snoozed alarm rings again at that time, from the same track and seek.
     */
    private void snooze() {
        long snoozeMillis = mAlarm.getSnoozeDuration() * 1000L;
        if (PreferencesCache.getInstance().isSoftSnoozeEnabled()) {
            if (mService != null) {
                mService.pause();
            } else if (mYouTubePlayer != null) {
                mYouTubePlayer.pause();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mYouTubePlayer.play();
                        VolumeControl.getInstance(SnoozeDismissActivity.this).increaseVolumeSlowly();
                    }
                }, snoozeMillis);
            }
            return;
        }
        if (mService != null) {
            mService.snooze();
        }
        if (mYouTubePlayer != null) {
            mSeek = mYouTubePlayer.getCurrentTimeMillis();
        }
        PreferencesCache.getInstance().setSnoozedAlarm(new SnoozedAlarm(mAlarm.getId(),
                System.currentTimeMillis() + snoozeMillis, mTrackId, mSeek));
        close();
    }

    private void close() {
        SuperAlarmManager.getInstance().scheduleAlarm(this, SuperAlarmManager.getInstance().getNextAlarm());
        finish();
        if (mNextAlert != null) {
            startActivity(mNextAlert);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mYouTubePlayer != null) {
            mYouTubePlayer.release();
            VolumeControl.getInstance(this).clean();
            VolumeControl.getInstance(this).returnToUsersVolume();
        }
        if (mAlarm.getSoundType() != SOUND_TYPE_YOUTUBE) {
            unbindService(mConnection);
        }
    }
}
