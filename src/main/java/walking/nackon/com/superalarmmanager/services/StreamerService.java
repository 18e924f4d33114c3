/*
 * Plays an alarm's audio on the IntentService worker thread, polling every 400 ms until the play
 * flag is cleared. onStartCommand puts the service in the foreground with a notification whose
 * Dismiss action broadcasts SERVICE_HANDLER, and the receiver registered in onHandleIntent turns
 * that broadcast into stop(). Bound clients reach the same instance through StreamerServiceBinder
 * and set the volatile play and pasued flags from other threads. The loop reacts to those flags,
 * rebuilds a player that has stopped, and speaks messages through text-to-speech once the engine
 * is ready. After the loop it may say "Snooze", then releases Realm, the receiver, the speech
 * engine and the player, restores volume, and may open SnoozeDismissActivity for a queued alert.
 */
package walking.nackon.com.superalarmmanager.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.activity.SnoozeDismissActivity;
import walking.nackon.com.superalarmmanager.audio.RingtoneStreamer;
import walking.nackon.com.superalarmmanager.audio.Streamer;
import walking.nackon.com.superalarmmanager.audio.StreamerFactory;
import walking.nackon.com.superalarmmanager.audio.VolumeControl;
import walking.nackon.com.superalarmmanager.realmModel.Alarm;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.serialzation.RealmController;

public class StreamerService extends IntentService {
    public static final String SERVICE_HANDLER = "walking.nackon.com.superalarmmanager.SERVICE_HANDLER";
    private TextToSpeech textToSpeech;
    /**
     * Read by the worker loop and written by stop() and snooze() from other threads, hence
     * volatile; onHandleIntent resets it to true for each alarm.
     */
    volatile boolean play = true;
    /**
     * Set by pause() and cleared by the loop once the snooze wait in pauseTrack has returned.
     */
    volatile boolean pasued = false;
    /**
     * The first counter counts loop passes since the last player check; the second counts player
     * rebuilds since the last fallback to RingtoneStreamer.
     */
    long mLastStopDetectedCounter = 0, mTotalRestartsCounter = 0;
    BroadcastReceiver mBroadcastReceiver;
    Alarm mAlarm;
    long mSnoozeDuration;
    AudioManager mAudio;
    Streamer mStreamer;
    /**
     * Set only by the speech engine's init callback; until it is true, textToSpeak keeps
     * re-posting its request.
     */
    boolean ready;
    private Handler mHandler;
    private Intent mNewIntent;
    /**
     * Set by initializeMultipleAlerts and read only after the loop ends, so the queued alert is
     * shown after this one has been cleaned up.
     */
    private boolean mShouldQueueNewAlert = false;
    private boolean hardSnooze;
    private Binder mIbinder = new StreamerServiceBinder();

    public StreamerService() {
        super(StreamerService.class.getSimpleName());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mIbinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // The notification is posted before the superclass queues the intent, so every start
        // command posts it again under id 1.
        startForeground(1, buildNotification());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.i("Streamer", "started");
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        play = true;
        pasued = false;
        hardSnooze = false;
        mLastStopDetectedCounter = 0;
        mTotalRestartsCounter = 0;
        // textToSpeak posts its retries to the main thread, so they can run while this thread is
        // blocked in the loop below.
        mHandler = new Handler(Looper.getMainLooper());
        mAudio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // The id is read from the extra that getServiceIntent puts on the intent.
        long alarmId = intent.getExtras().getLong("alarmId");
        Realm realm = RealmController.getInstance().getRealm();
        this.mAlarm = RealmController.getInstance().getAlarm(realm, alarmId);
        // When no alarm matches, only the Realm is closed: nothing plays, no receiver is
        // registered and cleanUp is not run.
        if (mAlarm != null) {
            mSnoozeDuration = mAlarm.getSnoozeDuration();
            mStreamer = StreamerFactory.getStreamer(this, mAlarm);
            mStreamer.startPlayer();
            mStreamer.increaseMediaVolumeSlowly(this);

            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    stop();
                }
            };
            registerReceiver(mBroadcastReceiver, new IntentFilter(SERVICE_HANDLER));
            initTextToSpeach();
            // Each pass sleeps 400 ms, and tryToCatchPlayerStops checks the player on every 41st
            // pass, which is roughly every 16 seconds.
            while (play) {
                tryToCatchPlayerStops();
                Log.i("Streamer", "inside while");
                if (pasued) {
                    Log.i("theFlowTest", "snoozed for " + mSnoozeDuration + " millis");
                    // This blocks the loop for the whole snooze; stop() during the wait ends it
                    // early, after which the loop exits.
                    pauseTrack(mSnoozeDuration);
                    pasued = false;
                }
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // This must come before cleanUp, because cleanUp shuts the speech engine down.
            speakIfNeeded();
            cleanUp(realm);
            if (mShouldQueueNewAlert) {
                mShouldQueueNewAlert = false;
                sendNewSnoozeDismisssAction();
            }
        } else {
            realm.close();
        }
    }

    private void speakIfNeeded() {
        // Waits at most one extra second, and only if speech has already begun; a longer utterance
        // is cut off by cleanUp.
        if (hardSnooze) {
            textToSpeak("Snooze");
            try {
                if (textToSpeech.isSpeaking()) {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void cleanUp(Realm realm) {
        realm.close();
        // Drops any pending textToSpeak retries so they cannot reach the engine after it has been
        // shut down.
        mHandler.removeCallbacksAndMessages(null);
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            Crashlytics.logException(e);
        }
        stopForeground(true);
        textToSpeech.stop();
        textToSpeech.shutdown();
        Log.i("Streamer", "ended");
        mStreamer.clearPlayer();
        VolumeControl.getInstance(this).clean();
        VolumeControl.getInstance(this).returnToUsersVolume();
    }


    /**
     * Engine init is asynchronous. Until onInit reports success, textToSpeak keeps re-posting
     * itself every second on the main looper, until cleanUp.
     */
    private void initTextToSpeach() {
        // On success the engine is set to UK English and the current time is spoken in 12-hour
        // "hh:mm" form.
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(Locale.UK);
                    ready = true;
                    textToSpeak("The Time is," + new SimpleDateFormat("hh:mm").format(new Date()));
                } else {
                    ready = false;
                }
            }
        });
        final AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Captured once here, then written back after every finished utterance.
        final int systemStreamVolume = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {
                am.setStreamVolume(AudioManager.STREAM_SYSTEM, systemStreamVolume, 0);
            }

            @Override
            public void onError(String utteranceId) {

            }
        });
    }

    /**
     * Example: on pass 41 the counter exceeds 40. If there have been 20 or fewer rebuilds, the
     * counter resets and a player that is not playing is rebuilt through StreamerFactory. After 21
     * rebuilds, the next check switches to RingtoneStreamer and zeroes the rebuild count without
     * resetting the pass counter, so the following pass checks again. Any exception is only
     * logged, so the loop keeps running.
     */
    private void tryToCatchPlayerStops() {
        try {
            mLastStopDetectedCounter++;
            if (mLastStopDetectedCounter > 40) {
                if (mTotalRestartsCounter > 20) {
                    mStreamer.clearPlayer();
                    mStreamer = new RingtoneStreamer(this, mAlarm);
                    mStreamer.startPlayer();
                    mTotalRestartsCounter = 0;
                } else {
                    mLastStopDetectedCounter = 0;
                    if (!mStreamer.isStreamerPlaying()) {
                        Log.i("theFlowTest", "restartedPlayer");
                        mTotalRestartsCounter++;
                        mStreamer.clearPlayer();
                        mStreamer = StreamerFactory.getStreamer(this, mAlarm);
                        mStreamer.startPlayer();
                    }
                }
            }
        } catch (Exception e) {
            Log.i("theFlowTest", e.toString());
        }
    }

    private Notification buildNotification() {
        // The Dismiss action's broadcast reaches mBroadcastReceiver, which calls stop().
        Intent i = new Intent(SERVICE_HANDLER);
        return new NotificationCompat.Builder(this)
                .setContentTitle("Super Alarm Manager")
                .setTicker("Playing music")
                .setContentText("...")
                .setSmallIcon(R.drawable.ic_av_timer_black_24dp)
                .setOngoing(true)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Dismiss", PendingIntent.getBroadcast(this, 0, i, 0))
                .build();
    }

    /**
     * Each iteration sleeps one second, so the argument counts seconds; for example, 300 waits
     * about five minutes. play is checked before each sleep, so stop() ends the wait within one
     * second.
     */
    private void pauseTrack(long pauseTimeSeconds) {
        mStreamer.decreaseMediaVolumeSlowly(this);
        textToSpeak("Snooze");
        for (int i = 0; i < pauseTimeSeconds; i++) {
            Log.i("theFlowTest", "still on pause " + i + "/" + pauseTimeSeconds);
            if (!play) {
                break;
            }
            try {
                Thread.sleep(1000);  //1000 milliseconds is one second.
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Volume ramps back up only when the alarm has not been stopped during the wait.
        if (play) {
            mStreamer.increaseMediaVolumeSlowly(this);
        }
    }

    public static Intent getServiceIntent(Context context, long alarmId) {
        Intent i = new Intent(context, StreamerService.class);
        i.putExtra("alarmId", alarmId);
        return i;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void start() {
        mStreamer.startPlayer();
    }

    public void stop() {
        play = false;
    }

    /**
     * Fades out and resumes after mSnoozeDuration, while the service keeps running.
     */
    public void pause() {
        pasued = true;
    }

    /**
     * Ends the loop like stop(), but speakIfNeeded then says "Snooze" before cleanup.
     */
    public void snooze() {
        play = false;
        hardSnooze = true;
    }

    /**
     * Does nothing when voice is turned off in preferences. If the engine is not ready, the same
     * text is re-posted every second until it is. Requests are queued behind current speech at 0.6
     * volume, and the text is also used as the utterance id.
     */
    public void textToSpeak(final String text) {
        if (PreferencesCache.getInstance().isVoiceActivated()) {
            if (ready) {
                Bundle bundle = new Bundle();
                bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 0.6f);
                textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, bundle, text);
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        textToSpeak(text);
                    }
                }, 1000);
            }
        }
    }

    public void startNewDeliveredAlert() {
    }

    /**
     * A null intent is ignored; a later call replaces an earlier queued intent.
     */
    public void initializeMultipleAlerts(Intent i) {
        if (i != null) {
            mShouldQueueNewAlert = true;
            mNewIntent = i;
        }
    }

    private void sendNewSnoozeDismisssAction() {
        // Missing extras fall back to 0 or null.
        int seek = mNewIntent.getIntExtra("seekTime", 0);
        String trackId = mNewIntent.getStringExtra("trackId");
        long alarmId = mNewIntent.getLongExtra("alarmId", 0);
        SnoozeDismissActivity.startActivity(this, alarmId, seek, trackId);
    }

    public Streamer getmStreamer() {
        return mStreamer;
    }

    public void setmStreamer(Streamer mStreamer) {
        this.mStreamer = mStreamer;
    }

    /**
     * Hands bound clients the running instance, so their flag changes reach the worker loop.
     */
    public class StreamerServiceBinder extends Binder {
        public StreamerService getService() {
            return StreamerService.this;
        }
    }
}
