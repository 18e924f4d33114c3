/*
 * Steps the user through building a wake-up alert for a friend: date, time, an optional YouTube
 * song, an optional recorded audio message, a text message, and then send. One integer, mState,
 * holds the current step. Next increments it, Back mostly decrements it, and handleState
 * reconfigures the single shared WakerPickSong view for whichever step is current. The song comes
 * back from YouTubeSearchActivity through onActivityResult and is previewed in the embedded
 * player. Audio arrives later as a Base64 string from the AudioRecorder singleton's callback.
 * sendData packs everything into a WakerData and either queues it for UpdateWakerDataIntentService
 * (new alert) or passes it to NetworkManager (edit), then closes the screen.
 */
package walking.nackon.com.superalarmmanager.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.audio.AudioPlayer;
import walking.nackon.com.superalarmmanager.audio.AudioRecorder;
import walking.nackon.com.superalarmmanager.customView.DismissibleViewLayout;
import walking.nackon.com.superalarmmanager.customView.WakerPickSong;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.jsonModel.WakerData;
import walking.nackon.com.superalarmmanager.network.NetworkManager;
import walking.nackon.com.superalarmmanager.realmModel.YouTubeSong;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.services.UpdateWakerDataIntentService;

public class ConstructAlertActivity extends YouTubeBaseActivity implements
        YouTubePlayer.OnInitializedListener {
    /**
     * The step constants are consecutive values from 0 to 5, so Next's mState++ and Back's
     * mState-- walk through them in order. handleState's default branch does nothing for any value
     * outside that range.
     */
    private static final int PICK_A_DATE_STATE = 0;
    private static final int PICK_A_TIME_STATE = 1;
    private static final int PICK_A_SONG_STATE = 2;
    private static final int RECOD_AUDIO_STATE = 3;
    private static final int WRITE_TEXT_MESSAGE = 4;
    private static final int CONFIRM_AND_SEND = 5;
    /**
     * Passed to YouTubePlayerView.initialize each time a song is picked in onActivityResult.
     */
    public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Request code used when askForPermissionsIfNeeded asks for RECORD_AUDIO.
     */
    private static final int REQUEST_MICROPHONE = 5455;
    /**
     * Request code passed to YouTubeSearchActivity; onActivityResult only handles results that
     * carry this code.
     */
    private static final int YOUTUBE_SONG_REQUEST_CODE = 150;
    /**
     * True while a recording is running. recordAudio flips it, and the WRITE_TEXT_MESSAGE step
     * resets it after closing the recorder. Button labels and onDestroy read it.
     */
    boolean isOpen = false;
    /**
     * Read from the extra_new_alert boolean extra in onCreate. It decides what Back does on the
     * time step, the Back label on the song step, and whether sendData queues the alert or sends
     * it as an edit.
     */
    boolean isCreateNewAlert = false; // is this a modify or a new alert
    /**
     * Id of the friend being woken, from the user_id extra, or 0 if the extra is absent. It
     * selects friendToWake and is written into the payload.
     */
    long userId;
    long clientAlertId;
    /**
     * Current user's id, taken from PreferencesCache's stored user.
     */
    long wakerId;
    int mState = PICK_A_DATE_STATE;
    /**
     * Set by gatherDataToMembers from the cached friends. The song, record and message steps put
     * its name into their instructions.
     */
    User friendToWake;
    DismissibleViewLayout mDismissibleViewLayout;
    WakerPickSong mWakerPickSong;
    /**
     * Base64 audio delivered by the recorder callback. While it is null or empty, the record step
     * never shows the Play button.
     */
    String mAudioBase64String;
    private boolean isYouTubePlayerInitialized = false;
    private long mMillisForAlert;
    YouTubePlayer mYouTubePlayer;
    /**
     * Null until a song result arrives; sendData only adds a song map when this is set.
     */
    YouTubeSong mYouTubeSong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_construct_alert);
        // The extra defaults to false, so a launch without it is treated as editing an existing
        // alert.
        if (getIntent().getBooleanExtra("extra_new_alert",
                false)) {
            isCreateNewAlert = true;
        }
        AudioRecorder.getInstance();
        // attachViews must run before handleState, because handleState configures mWakerPickSong,
        // which is only inflated there.
        attachViews();
        gatherDataToMembers(getIntent());
        handleState();

        // Asks only when RECORD_AUDIO is not already granted, and only after the first step is on
        // screen.
        askForPermissionsIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running when the flow closes, by Cancel or a swipe, stops with it.
        if (isOpen) {
            AudioRecorder.getInstance().close();
        }
    }

    /**
     * Runs after onActivityResult calls initialize. It keeps the player so that a later pick can
     * release it, hides the fullscreen button, and loads the picked video by its id. Every
     * state-change callback below is empty.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer youTubePlayer, boolean wasRestored) {
        if (youTubePlayer != null) {
            mYouTubePlayer = youTubePlayer;
            mYouTubePlayer.setShowFullscreenButton(false);
            youTubePlayer
                    .setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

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

                        }

                        @Override
                        public void onError(YouTubePlayer.ErrorReason errorReason) {

                        }
                    });

            // onActivityResult assigns mYouTubeSong before it calls initialize, so the song is set
            // by the time this runs.
            youTubePlayer.loadVideo(mYouTubeSong.getYoutubeId());
            isYouTubePlayerInitialized = true;
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult youTubeInitializationResult) {

    }

    /**
     * Only an OK result for the song request is handled. A cancelled search leaves any earlier
     * song and preview as they were. The extras read are youtubeId, songName and thumbNailUrl.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == YOUTUBE_SONG_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            String youtubeId = data.getStringExtra("youtubeId");
            String youtubeSongName = data.getStringExtra("songName");
            String youTubeThumb = data.getStringExtra("thumbNailUrl");
            mYouTubeSong = new YouTubeSong(youtubeSongName, youtubeId,
                    youTubeThumb);
            mWakerPickSong.getYouTubePlayerView()
                    .setVisibility(View.VISIBLE);
            // The previous player is released before a new initialize, so picking another song
            // replaces the old preview.
            if (mYouTubePlayer != null) {
                mYouTubePlayer.release();
            }
            mWakerPickSong.getYouTubePlayerView().initialize(
                    API_KEY, this);
        }
    }

    /**
     * Scans every cached friend and keeps the last one whose id equals userId. If none matches,
     * friendToWake stays null.
     */
    private void gatherDataToMembers(Intent intent) {
        wakerId = PreferencesCache.getInstance().getUser().getId();
        userId = intent.getLongExtra("user_id", 0);
        // The extra is read as an int and widened to the long field.
        clientAlertId = intent.getIntExtra("client_alert_id", 0);
        HashSet<User> friends = PreferencesCache.getInstance().getFriends();
        for (User user : friends) {
            if (user.getId() == userId) {
                friendToWake = user;
            }
        }
    }

    /**
     * Inflates the step view and hosts it in the swipe-to-dismiss container, where a swipe
     * finishes the activity. It then plays the enter animation and wires Next and Back.
     */
    private void attachViews() {
        mWakerPickSong = (WakerPickSong) LayoutInflater.from(this).inflate(R.layout.custom_view_waker_view, null);
        mDismissibleViewLayout = findViewById(R.id.notification_swipper);
        mDismissibleViewLayout
                .setOnDismissListener(new DismissibleViewLayout.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                });

        // The inflated view's height is only known after layout, so it is posted to run once
        // measured and becomes the container's minimum height.
        mWakerPickSong.post(new Runnable() {
            @Override
            public void run() {
                mDismissibleViewLayout.setMinimumHeight(mWakerPickSong.getHeight());
            }
        });

        mDismissibleViewLayout.setView(mWakerPickSong);

        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.custom_notification_enter_animation);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        mDismissibleViewLayout.startAnimation(animation);

        // Next has no upper bound of its own. CONFIRM_AND_SEND disables it, which keeps mState
        // from passing 5, and WRITE_TEXT_MESSAGE re-enables it.
        mWakerPickSong.getNext().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mState++;
                handleState();
            }
        });

        // On the date step, Back finishes the activity. When editing, Back on the time step also
        // calls finish(). Otherwise it steps back one; for example, state 2 goes to 1 and the time
        // picker shows again.
        mWakerPickSong.getBackButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mState > PICK_A_DATE_STATE) {
                            if (!isCreateNewAlert) {
                                if (mState == PICK_A_TIME_STATE) {
                                    finish();
                                }
                            }
                            mState--;
                            handleState();
                        } else {
                            finish();
                        }
                    }
                });
    }


    /**
     * Each case sets only the widgets it cares about, so anything it leaves alone keeps the
     * previous step's setting. For example, only the time step hides the date picker.
     * actionButton1's click listener is replaced in the song, record and confirm steps.
     */
    private void handleState() {
        switch (mState) {
            case PICK_A_DATE_STATE:
                mWakerPickSong.getDatePicker().setVisibility(View.VISIBLE);
                mWakerPickSong.getTimePicker().setVisibility(View.GONE);
                mWakerPickSong.getActionButton1().setVisibility(View.GONE);
                mWakerPickSong.getBackButton().setText("Cancel");
                break;
            case PICK_A_TIME_STATE:
                mWakerPickSong.getTimePicker().setVisibility(View.VISIBLE);
                mWakerPickSong.getDatePicker().setVisibility(View.GONE);
                mWakerPickSong.getActionButton1().setVisibility(View.GONE);
                mWakerPickSong.getBackButton().setText("Back");
                mWakerPickSong.getImageInstruction().setVisibility(View.GONE);
                break;
            case PICK_A_SONG_STATE:
                // When editing, Back on this step is labelled Cancel.
                if (isCreateNewAlert) {
                    mWakerPickSong.getBackButton().setText("Back");
                } else {
                    mWakerPickSong.getBackButton().setText("Cancel");
                }
                // With a song already picked, its name is shown and the preview player stays
                // visible; otherwise the instruction image returns.
                if (mYouTubeSong != null) {
                    mWakerPickSong.getExtraInfo().setText(mYouTubeSong.getName());
                    mWakerPickSong.getYouTubePlayerView().setVisibility(View.VISIBLE);
                    mWakerPickSong.getImageInstruction().setVisibility(View.GONE);
                } else {
                    mWakerPickSong.getImageInstruction().setVisibility(View.VISIBLE);
                    mWakerPickSong.getExtraInfo().setText("");
                }
                mWakerPickSong.getTimePicker().setVisibility(View.GONE);
                mWakerPickSong.getTextViewInstructions().setText("Pick a song for " + friendToWake.getName() + " to wake with");
                mWakerPickSong.getActionButton1().setVisibility(View.VISIBLE);
                mWakerPickSong.getActionButton1().setText("BROWS SONG");
                mWakerPickSong.getActionButton2().setVisibility(View.GONE);

                mWakerPickSong.getActionButton1().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickASong();
                    }
                });

                break;
            case RECOD_AUDIO_STATE:
                mWakerPickSong.getBackButton().setText("Back");
                // The label reflects whether a recording is still running when this step is shown
                // again.
                if (isOpen) {
                    mWakerPickSong.getActionButton1().setText("STOP");
                } else {
                    mWakerPickSong.getActionButton1().setText("RECORD");
                }
                mWakerPickSong.getTextViewInstructions().setText("Record audio message for " + friendToWake.getName());
                mWakerPickSong.getImageInstruction().setVisibility(View.VISIBLE);
                // Play appears only after a recording has produced audio. The recorder callback
                // reruns handleState so that the button is revealed.
                if (!TextUtils.isEmpty(mAudioBase64String)) {
                    mWakerPickSong.getActionButton2().setText("Play");
                    mWakerPickSong.getActionButton2().setVisibility(View.VISIBLE);
                }
                mWakerPickSong.getMessageEditText().setVisibility(View.GONE);
                mWakerPickSong.getYouTubePlayerView().setVisibility(View.GONE);

                // The label flips before recordAudio toggles isOpen, so it always names the next
                // action: STOP while recording, RECORD otherwise.
                mWakerPickSong.getActionButton1().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isOpen) {
                            mWakerPickSong.getActionButton1().setText("RECORD");
                        } else {
                            mWakerPickSong.getActionButton1().setText("STOP");
                        }
                        recordAudio();
                    }
                });

                mWakerPickSong.getActionButton2().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A new AudioPlayer is created on every press and given the recorded
                        // Base64 string.
                        AudioPlayer audioPlayer = new AudioPlayer();
                        audioPlayer.addTrack(mAudioBase64String, 0L);

                    }
                });


                mWakerPickSong.getActionButton1().setVisibility(View.VISIBLE);

                break;
            case WRITE_TEXT_MESSAGE:
                // Leaving the record step by Next closes a running recording, so no recording
                // continues into later steps.
                if (isOpen) {
                    AudioRecorder.getInstance().close();
                    isOpen = false;
                }
                mWakerPickSong.getTextViewInstructions().setText("Write a message that " + friendToWake.getName() + " can wake up with");
                mWakerPickSong.getActionButton2().setVisibility(View.GONE);
                mWakerPickSong.getMessageEditText().setVisibility(View.VISIBLE);
                mWakerPickSong.getActionButton1().setVisibility(View.GONE);
                // Re-enabled here because the confirm step disables Next and Back can return to
                // this step.
                mWakerPickSong.getNext().setEnabled(true);

                break;
            case CONFIRM_AND_SEND:
                mWakerPickSong.getActionButton1().setText("Send");
                mWakerPickSong.getActionButton1().setVisibility(View.VISIBLE);
                // Send replaces whatever listener actionButton1 had from earlier steps.
                mWakerPickSong.getActionButton1().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendData();
                    }
                });
                mWakerPickSong.getNext().setEnabled(false);
                break;
            default:
                break;
        }
    }

    private void askForPermissionsIfNeeded() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_MICROPHONE);
        }

    }

    /**
     * Stops the recording if one is open. Otherwise it opens the recorder and registers a
     * connector that stores the Base64 result and reruns handleState. runOnUiThread moves that
     * rerun onto the UI thread before any view is touched.
     */
    private void recordAudio() {
        if (isOpen) {
            AudioRecorder.getInstance().close();

        } else {
            AudioRecorder.getInstance().open();
            AudioRecorder
                    .getInstance()
                    .setAudioRecorderConnector(
                            new AudioRecorder.AudioRecorderConnector() {
                                @Override
                                public void onBase64Result(String base64Audio) {
                                    Log.i("checkTheSound", base64Audio.length()
                                            + "the string base 64 length");
                                    mAudioBase64String = base64Audio;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleState();
                                        }
                                    });
                                }
                            });
        }
        // Flipped after either branch, so isOpen tracks whether the recorder was last opened or
        // closed.
        isOpen = !isOpen;
    }

    private void pickASong() {
        YouTubeSearchActivity.startActivityForResult(this,
                YOUTUBE_SONG_REQUEST_CODE);
    }

    /**
     * Builds the payload on a pool thread. A new alert gets its time from the pickers and is queued
     * for UpdateWakerDataIntentService; an edit is passed to NetworkManager.updateWakerDataOnServer.
     * finish() closes the flow afterwards.
     */
    private void sendData() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                WakerData wakerData = new WakerData();
                wakerData.setClientAlertId(clientAlertId);
                wakerData.setUserId(userId);
                wakerData.setWakerId(wakerId);
                wakerData.setBase64Audio(mAudioBase64String);
                // The message text is read from the view here on the pool thread, at the moment
                // Send is pressed.
                wakerData.setTextMessage(mWakerPickSong.getMessageEditText().getText().toString());

                // the song is optional, the user may skip picking one
                if (mYouTubeSong != null) {
                    HashMap<String, String> songMap = new HashMap<>();
                    songMap.put("name", mYouTubeSong.getName());
                    songMap.put("youtube_id", mYouTubeSong.getYoutubeId());
                    songMap.put("thumb_url", mYouTubeSong.getThumbUrl());

                    wakerData.setYoutubeSong(songMap);
                }
                if (isCreateNewAlert) {
                    // this is a new alert
                    wakerData.setMillis(getMillisForAlert());
                    // The payload is added to PreferencesCache before
                    // UpdateWakerDataIntentService.sendUpdate is called.
                    PreferencesCache.getInstance().addWakerDataToSend(wakerData);
                    UpdateWakerDataIntentService.sendUpdate(ConstructAlertActivity.this);
                } else {
                    // this is a modification
                    NetworkManager.updateWakerDataOnServer(wakerData);
                }
                finish();

            }
        });

    }

    /**
     * Combines the two pickers into epoch milliseconds in the device's default time zone, with
     * seconds set to 0. Calendar.set leaves the MILLISECOND field from the current time, so the
     * result can carry 0 to 999 extra ms. For example, 7:05 on the picked day gives 07:05:00 plus
     * those ms.
     */
    public long getMillisForAlert() {
        DatePicker datePicker = mWakerPickSong.getDatePicker();
        TimePicker timePicker = mWakerPickSong.getTimePicker();
        Calendar calendar = Calendar.getInstance();
        // DatePicker.getMonth is zero-based, as Calendar's month field is, so it is passed through
        // unchanged.
        calendar.set(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                timePicker.getCurrentMinute(), 0);
        return calendar.getTimeInMillis();
    }
}
