/*
 * Runs the screen where an alarm is created, edited, or composed for sending to another user.
 * onCreate binds the views. initAlarm then either loads a stored alarm by the id extra or starts a
 * blank Alarm, and initViews wires the click handlers. mSoundType (0 radio, 1 YouTube songs, 2
 * device ringtone) decides which picker is launched and which list is shown. Picker results come
 * back through onActivityResult into mRadioStation, mYoutubeSongs, mRingtoneUri or the waker
 * adapter. Done validates the fields, then either saves through RealmController when mUserToSend
 * is LOCAL_USER or serializes mAlarm to JSON and posts it from a background thread; an
 * interstitial ad may follow.
 */
package walking.nackon.com.superalarmmanager.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;

import walking.nackon.com.superalarmmanager.Dialogs.DialogAlarmType;
import walking.nackon.com.superalarmmanager.Dialogs.DialogSnoozeDuration;
import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.Utils;
import walking.nackon.com.superalarmmanager.adapters.RadioStationAdapter;
import walking.nackon.com.superalarmmanager.adapters.SimpleItemTouchHelperCallback;
import walking.nackon.com.superalarmmanager.adapters.SongsAdapter;
import walking.nackon.com.superalarmmanager.adapters.WakersAlarmAdapter;
import walking.nackon.com.superalarmmanager.customView.RepeatView;
import walking.nackon.com.superalarmmanager.customView.TimePickerScrollable;
import walking.nackon.com.superalarmmanager.jsonModel.StationModel;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.network.NetworkManager;
import walking.nackon.com.superalarmmanager.realmModel.Alarm;
import walking.nackon.com.superalarmmanager.realmModel.RadioStation;
import walking.nackon.com.superalarmmanager.realmModel.YouTubeSong;
import walking.nackon.com.superalarmmanager.serialzation.JsonUtils;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.serialzation.RealmController;

/**
 * Extends the YouTube player library's base activity, which that library requires of any activity
 * hosting its player views.
 */
public class CreateAlertActivity extends YouTubeBaseActivity{

    private static final String AD_UNIT_CONST = "ca-app-pub-0000000000000000/0000000000";
    /**
     * An alarm id of 0 marks a new alarm. Bundle.getLong returns 0 for a missing key, so an intent
     * without ALARMS_EXTRA opens a blank alarm.
     */
    public static long NEW_ALERT_ID = 0;
    /**
     * mUserToSend equal to this means the alarm is kept on this device. Intents built by
     * startActivity and getStartIntent carry no USER_TO_SEND_EXTRA, so they read as 0 and open
     * local mode.
     */
    private static final long LOCAL_USER = 0;
    /**
     * The four request codes are told apart in onActivityResult, so each must stay distinct from
     * the others.
     */
    private static final int RINGTONE_REQUEST_CODE = 5;
    private static final int YOUTUBE_SONG_REQUEST_CODE = 150;
    private static final int RADIO_STATION_REQUEST_CODE = 230;
    private static final int WAKER_ADDITION_REQUEST_CODE = 13;
    /**
     * Key for the id of the stored alarm to edit; getStartIntent writes it and initAlarm reads it.
     */
    public static final String ALARMS_EXTRA = "extra_alarms";
    /**
     * Key for the id of the user an alarm is sent to; startActivityToSend writes it and onCreate
     * reads it.
     */
    public static final String USER_TO_SEND_EXTRA = "extra_user_to_send";

    /**
     * Holds NEW_ALERT_ID for a new alarm. saveAlarm compares against it to decide between creating
     * and updating.
     */
    long mAlarmId = NEW_ALERT_ID;
    /**
     * Set once in onCreate. Any value other than LOCAL_USER switches the screen into send mode.
     */
    private long mUserToSend;

    private TimePicker mTimePicker;

    private EditText mEditTextAlertName;

    private Switch mToggaleActivate;

    private Button mCancelButton;
    private Button mDoneButton;

    RecyclerView mRecyclerViewSongs;
    RecyclerView mRecyclerViewWakers;
    RecyclerView mRecyclerViewStations;
    private RecyclerView.LayoutManager mLayoutManagerWaker;
    private RecyclerView.LayoutManager mLayoutManagerSongs;
    private RecyclerView.LayoutManager mLayoutManagerStations;
    private WakersAlarmAdapter mWakerAdapter;
    private SongsAdapter mSongAdapter;
    private RadioStationAdapter mStationAdapter;

    private RepeatView mRepeatView;
    private RelativeLayout mAlertTypeLayout;
    private RelativeLayout mWakersLayout;
    private RelativeLayout mPlayChoiceLayout;
    private RelativeLayout mSnoozeDurationLayout;

    private TextView mTextViewAlarmTypeChoice;
    private TextView mTextViewSongChoiceStatus;
    private TextView mTextViewSongChoiceText;
    private TextView mTextViewSnoozeDuration;

    private ScrollView mScrollView;
    private ViewGroup mSongChoiceLayoutWrapper;

    private ImageView mImageViewAddSong;
    private ImageView mImageViewAddWaker;

    /**
     * An empty string means no ringtone has been chosen; every check goes through
     * TextUtils.isEmpty.
     */
    private String mRingtoneUri = "";
    /**
     * For an edit, this is the stored alarm from Realm; otherwise it is a fresh Alarm. In send
     * mode this object itself is filled in and serialized.
     */
    private Alarm mAlarm;
    /**
     * 0 radio, 1 YouTube songs, 2 device ringtone. The default of 0 makes radio the starting
     * choice for new alarms.
     */
    int mSoundType;
    /**
     * For an existing alarm this is the alarm's own song list, so RealmController edits reach the
     * stored alarm directly.
     */
    private RealmList<YouTubeSong> mYoutubeSongs;
    private RadioStation mRadioStation;
    /**
     * Kept in minutes on screen and stored in seconds. saveAlarm and sendAlarm multiply by 60, and
     * loadAlarm divides by 60.
     */
    private int mSnoozeDuration = 5;
    /**
     * Created during construction on the main thread, so its delayed runnables run on the UI
     * thread and may touch views.
     */
    Handler mHandler = new Handler();
    /**
     * Stays null when interstitial ads are turned off; showIfLoaded checks for that.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds any content, so this call
        // has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        initInterstaitialIfNeeded();
        // Clearing the translucent flag and enabling system bar background drawing is what lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.black));

        setContentView(R.layout.activity_create_alert);
        // Each launch helper puts exactly one of the two extras, and the other then reads as 0.
        Bundle b = getIntent().getExtras();

        mUserToSend = b.getLong(USER_TO_SEND_EXTRA);

        mRecyclerViewWakers = findViewById(R.id.wakers_recycler);
        mRecyclerViewSongs = findViewById(R.id.songs_recycler);
        mRecyclerViewStations = findViewById(R.id.station_recycler);
        // Devices at or below API 23 use the older picker from the layout; newer ones use the
        // other. Only one is assigned to mTimePicker.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
            mTimePicker = findViewById(R.id.time_picker_old);
            Log.i("density","Low");
        }else{
            mTimePicker = findViewById(R.id.time_picker_new);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pads the picker by an eighth of the screen width on each side, e.g. a 1080 px wide
        // display gives 135 px left and right.
        int sidePadding = dm.widthPixels/8;
        mTimePicker.setPadding(sidePadding,0,sidePadding,0);
        mTimePicker.setVisibility(View.VISIBLE);


        mLayoutManagerWaker = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mLayoutManagerSongs  =new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mLayoutManagerStations  =new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mScrollView = findViewById(R.id.scrollViewCreateAlert);
        mSongChoiceLayoutWrapper = findViewById(R.id.song_choise_layout_wrapper);

        mRecyclerViewWakers.setLayoutManager(mLayoutManagerWaker);
        mRecyclerViewSongs.setLayoutManager(mLayoutManagerSongs);
        mRecyclerViewStations.setLayoutManager(mLayoutManagerStations);

        mAlertTypeLayout = findViewById(R.id.alarm_type_layout);
        mWakersLayout = findViewById(R.id.wakers_layout);
        mPlayChoiceLayout = findViewById(R.id.play_choice_layout);
        mSnoozeDurationLayout = findViewById(R.id.snooze_duration_layout);

        mTextViewAlarmTypeChoice = findViewById(R.id.sound_type_choice_text);
        mTextViewSongChoiceStatus = findViewById(R.id.play_choice_status);
        mTextViewSongChoiceText = findViewById(R.id.play_choice_text);
        mTextViewSnoozeDuration = findViewById(R.id.snooze_duration_choice_text);

        mImageViewAddSong = findViewById(R.id.image_view_add_song);
        mImageViewAddWaker = findViewById(R.id.image_view_add_waker);

        mTimePicker.setIs24HourView(true);
        mEditTextAlertName = findViewById(R.id.alert_name_text_view);
        // mutate() gives this field its own copy of the background drawable, so the primary-colour
        // tint does not spread to other views sharing that drawable.
        mEditTextAlertName.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        mRepeatView = findViewById(R.id.repeat_view);

        // Default name such as the alarm label plus the next Realm key. loadAlarm overwrites it
        // with the stored name, and send mode clears it.
        String alarmDefaultName = getString(R.string.alarm_count)+" "+ RealmController.getInstance().getNextAlarmKeyValue();

        mEditTextAlertName.setText(alarmDefaultName);
        mToggaleActivate = findViewById(R.id.alarm_switch);
        mDoneButton = findViewById(R.id.done_alert);
        mCancelButton = findViewById(R.id.cancel_alert);

        // Must run before initViews, because initViews calls updateViewsBySoundType, which reads
        // mYoutubeSongs and the chosen sources set here.
        initAlarm(b);

        initViews();

        // Runtime permission requests exist only from API 23 on, and checkPermissions is annotated
        // to need it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            checkPermissions();
        }
    }

    /**
     * Loads the ad when the screen opens, so it may be ready by the time the alarm is saved. The
     * listener undoes the music mute that showIfLoaded applies while the ad is on screen.
     */
    private void initInterstaitialIfNeeded() {

        if(PreferencesCache.getInstance().isInterstetialCommersialsOn()){
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(AD_UNIT_CONST);
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);

            mInterstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    unMuteSound();
                }

                @Override
                public void onAdClicked() {
                    unMuteSound();
                }
            });

        }
    }

    /**
     * Puts the switch, sound type and snooze text into their starting state, then attaches the
     * click handlers for every choice row and button.
     */
    private void initViews() {

        mToggaleActivate.setChecked(true);
        updateViewsBySoundType();
        updateSnoozeDurationViews();

        mAlertTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog reports the chosen type back through this callback, which stores it
                // and redraws the choice rows.
                DialogAlarmType fragment = DialogAlarmType.getInstance(new DialogAlarmType.OnAlamTypeSelected() {
                    @Override
                    public void onAlarmTypeSelectedListener(int alarmType) {
                        mSoundType = alarmType;
                        updateViewsBySoundType();
                    }
                });

                // Guards against showing the same dialog fragment twice if it is already attached.
                if (!fragment.isAdded()) {
                    fragment.show(getFragmentManager(), null);
                }
            }
        });

        mPlayChoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker that matches the current sound type. Each picker returns
                // through onActivityResult with its request code.
                switch (mSoundType){
                    case 0: // radio
                        RadioSearchActivity.startActivityForResult(CreateAlertActivity.this,RADIO_STATION_REQUEST_CODE);
                        break;
                    case 1: // YouTube song
                        YouTubeSearchActivity.startActivityForResult(CreateAlertActivity.this,YOUTUBE_SONG_REQUEST_CODE);
                        break;
                    case 2: // device ringtone
                        pickRingtone(view);
                        break;
                    default:
                        break;
                }

            }
        });

        mWakersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddWaker(view);
            }
        });

        // In send mode, wakers are hidden and the default name is replaced by an empty field with
        // a hint.
        if(mUserToSend != LOCAL_USER){
            mWakersLayout.setVisibility(View.GONE);
            mEditTextAlertName.setHint(getResources().getString(R.string.some_thing_nice));
            mEditTextAlertName.setText("");
        }

        // Clearing the transformation method makes the button labels show exactly as written
        // instead of with the theme's capitalisation.
        mDoneButton.setTransformationMethod(null);
        mCancelButton.setTransformationMethod(null);

        // Invalid input only shows a toast. Valid input either saves locally or sends to
        // mUserToSend, and both paths finish the screen on success.
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validateFields()){
                    if(mUserToSend == LOCAL_USER){
                        saveAlarm();
                    }else{
                        sendAlarm();
                    }
                }else{
                    Toast.makeText(CreateAlertActivity.this, getResources().getString(R.string.missing_fields),Toast.LENGTH_LONG).show();
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSnoozeDurationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogSnoozeDuration fragment = DialogSnoozeDuration.getInstance(new DialogSnoozeDuration.OnSnoozeDurationSelected() {
                    @Override
                    public void onSnoozeDurationSelectedListener(int snoozeDurationInMinutes) {
                        mSnoozeDuration = snoozeDurationInMinutes;
                        updateSnoozeDurationViews();
                    }
                });

                if (!fragment.isAdded()) {
                    fragment.show(getFragmentManager(), null);
                }
            }
        });
    }

    /**
     * One minute gets the singular word and larger values the plural, e.g. 1 gives "1 minute" and
     * 5 gives "5 minutes".
     */
    private void updateSnoozeDurationViews() {

        if(mSnoozeDuration > 1){
            mTextViewSnoozeDuration.setText(mSnoozeDuration+" "+getString(R.string.minutes));

        }else{
            mTextViewSnoozeDuration.setText(mSnoozeDuration+" "+getString(R.string.minute));

        }
    }

    /**
     * Sets the type label, the choice label and status, and which of the songs and station lists
     * is visible for the current mSoundType. An empty status means a choice exists and its list is
     * shown instead.
     */
    private void updateViewsBySoundType(){
        String notSelected = getResources().getString(R.string.not_selected);

        switch (mSoundType){

            case 0: // radio
                mRecyclerViewSongs.setVisibility(View.GONE);
                mImageViewAddSong.setVisibility(View.GONE);

                mTextViewAlarmTypeChoice.setText(getResources().getString(R.string.radio));
                mTextViewSongChoiceText.setText(getResources().getString(R.string.radio_s));

                if(mRadioStation == null){
                    mTextViewSongChoiceStatus.setText(notSelected);
                    mRecyclerViewStations.setVisibility(View.GONE);

                }else{

                    mTextViewSongChoiceStatus.setText("");
                    mRecyclerViewStations.setVisibility(View.VISIBLE);
                }


                break;
            case 1: // YouTube song

                mRecyclerViewStations.setVisibility(View.GONE);
                mTextViewAlarmTypeChoice.setText(getResources().getString(R.string.youTube));

                mTextViewSongChoiceText.setText(getResources().getString(R.string.song));
                // Zero songs shows the not-selected status. More than one switches the label to
                // the list wording, and exactly one keeps the single-song label.
                if(mYoutubeSongs.size() == 0){
                    mTextViewSongChoiceStatus.setText(notSelected);
                    mRecyclerViewSongs.setVisibility(View.GONE);
                }else{
                    if(mYoutubeSongs.size() > 1){
                        mTextViewSongChoiceText.setText(getResources().getString(R.string.songs_list));
                        mTextViewSongChoiceStatus.setText("");
                        mRecyclerViewSongs.setVisibility(View.VISIBLE);
                    }else{

                        mTextViewSongChoiceStatus.setText("");
                        mRecyclerViewSongs.setVisibility(View.VISIBLE);
                    }
                }
                // The list height is animated 200 ms later, after this visibility change has gone
                // through layout, because the animation starts from the current measured height.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeSongRecyclerLayoutSizeIfNeeded();
                    }
                },200);

                break;

            case 2: // device ringtone
                mRecyclerViewStations.setVisibility(View.GONE);
                mRecyclerViewSongs.setVisibility(View.GONE);

                mTextViewAlarmTypeChoice.setText(getResources().getString(R.string.ringtone));

                mTextViewSongChoiceText.setText(getResources().getString(R.string.ringtone));
                mImageViewAddSong.setVisibility(View.GONE);
                if(TextUtils.isEmpty(mRingtoneUri)){
                    mTextViewSongChoiceStatus.setText(notSelected);

                }else{
                    // Shows the ringtone's title, looked up from the stored URI, as the status
                    // text.
                    mTextViewSongChoiceStatus.setText(getRingtoneName(Uri.parse(mRingtoneUri)));
                }

                break;
            default:
                break;
        }
    }


    /**
     * Builds a separate Alarm from the current views and hands it to RealmController with mAlarm.
     * The flag is true when an existing alarm is being edited, so the stored one is updated rather
     * than a new one created.
     */
    private void saveAlarm() {


        Alarm updated = new Alarm();
        updated.setActivated(mToggaleActivate.isChecked());
        updated.setAlarmName(mEditTextAlertName.getText().toString());
        updated.setMinute(mTimePicker.getCurrentMinute());
        updated.setHour(mTimePicker.getCurrentHour());

        User currentUser = PreferencesCache.getInstance().getUser();
        updated.setCreatorId(currentUser.getId());
        updated.setSoundType(mSoundType);

        // Radio and YouTube sources play over the network, so a missing Wi-Fi connection triggers
        // a warning. The save still goes ahead.
        if(mSoundType != 2){
            if(!Utils.isWiFiConnected(this)){
                Toast.makeText(this, getString(R.string.wifi_not_connected),Toast.LENGTH_LONG).show();
            }
        }
        // The station and the ringtone are set only when chosen, so unset sources stay at the new
        // Alarm's defaults.
        if(mRadioStation != null){
            updated.setRadioStation(mRadioStation);
        }

        if(!TextUtils.isEmpty(mRingtoneUri)){

            updated.setRingtoneUri(mRingtoneUri);

        }
        // Minutes to seconds, e.g. a 5-minute snooze is stored as 300.
        updated.setSnoozeDuration(mSnoozeDuration*60);
        // Repeat days are stored as a JSON array of day integers. loadAlarm parses the same JSON
        // back into a HashSet<Integer>.
        String json = JsonUtils.getGson().toJson(mRepeatView.getSelected());
        updated.setDays(json);
        updated.setActivated(mToggaleActivate.isChecked());
        // Wakers are stored as the ids of the users currently in the waker adapter.
        updated.setWakers(JsonUtils.createLongArrayFromUsers(mWakerAdapter.getFriends()));

        RealmController.getInstance().createOrUpdateAlarm(mAlarm,updated, mAlarmId != NEW_ALERT_ID);
        // The ad is shown before finish, so it appears over the previous screen.
        showIfLoaded();
        finish();


    }

    /**
     * Fills in mAlarm itself rather than a copy, then sends the whole object as JSON. The list of
     * YouTube songs, already held by mAlarm, goes along with it.
     */
    private void sendAlarm(){

        mAlarm.setActivated(mToggaleActivate.isChecked());
        mAlarm.setAlarmName(mEditTextAlertName.getText().toString());
        mAlarm.setMinute(mTimePicker.getCurrentMinute());
        mAlarm.setHour(mTimePicker.getCurrentHour());

        User currentUser = PreferencesCache.getInstance().getUser();
        mAlarm.setCreatorId(currentUser.getId());
        mAlarm.setSoundType(mSoundType);

        if(mRadioStation != null){
            mAlarm.setRadioStation(mRadioStation);
        }

        if(!TextUtils.isEmpty(mRingtoneUri)){

            mAlarm.setRingtoneUri(mRingtoneUri);

        }
        mAlarm.setSnoozeDuration(mSnoozeDuration*60);

        String json = JsonUtils.getGson().toJson(mRepeatView.getSelected());
        mAlarm.setDays(json);
        mAlarm.setActivated(mToggaleActivate.isChecked());

        String alarmJson = JsonUtils.getGson().toJson(mAlarm);
        Log.i("theFlow",alarmJson);

        Toast.makeText(this,"Please wait...",Toast.LENGTH_LONG).show();

        // The network call runs on a pool thread, off the UI thread. Every toast and the finish
        // are posted back with runOnUiThread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final boolean sent = NetworkManager.sendCreateNewAlert(mUserToSend, alarmJson);
                // The cached friends are read so the success toast can name the recipient.
                HashSet<User> friends = PreferencesCache.getInstance().getFriends();

                // Shows the sent toast only if the server took the alarm and the recipient is in
                // the cached friends, using that friend's name.
                for(User friend : friends){
                    if(sent && friend.getId() == mUserToSend){

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CreateAlertActivity.this,getString(R.string.alarm_sent)+" "+friend.getName(),Toast.LENGTH_LONG).show();

                            }
                        });
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An alarm the server did not take stays on the screen to be sent again.
                        if (!sent) {
                            Toast.makeText(CreateAlertActivity.this, "Please Try again Later ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Reached only when the server accepted the alarm: shows any loaded ad,
                        // then closes the screen.
                        showIfLoaded();
                        finish();
                    }
                });

            }
        });

    }

    /**
     * Shows the ad only once it has finished loading, and mutes the music stream while it is up.
     * Any exception from the ad is logged to Crashlytics and swallowed, so callers still reach
     * finish.
     */
    private void showIfLoaded() {
        try{
            if(mInterstitialAd != null && mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
                muteSound();

            }
        }catch (Exception e){
            Crashlytics.logException(e);
        }

    }

    /**
     * Reads the alarm id and either loads that alarm from Realm or prepares an empty one with an
     * empty song list, no wakers, radio type and no repeat days. A stored alarm that no longer
     * exists shows a toast and returns before any adapter is set up.
     */
    private void initAlarm(Bundle b) {

        mAlarmId = b.getLong(ALARMS_EXTRA);
        if(mAlarmId != NEW_ALERT_ID){

            mAlarm = RealmController.getInstance().getAlarm(mAlarmId);
            if(mAlarm == null){
                Toast.makeText(this,"Alarm dosn't exist anymore",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            loadAlarm(mAlarm);

        }else{
            mAlarm = new Alarm();
            mYoutubeSongs = new RealmList<>();
            mAlarm.setYoutubeSongs(mYoutubeSongs);
            // New alarms start with an empty waker list; loadAlarm builds the list for existing
            // ones.
            initWakerAdapter(new ArrayList<User>());

            mAlarm.setSoundType(0);
            mRepeatView.initView(new HashSet<Integer>(),this);

        }


        // Runs after both branches have set mYoutubeSongs and mRadioStation, which the song and
        // station adapters read.
        initChoiceAdapters();

        mRecyclerViewWakers.setAdapter(mWakerAdapter);

    }

    /**
     * Replaces the waker adapter with one over the given users. The trash icon removes a row and
     * card clicks do nothing. initAlarm attaches the adapter to its RecyclerView afterwards.
     */
    void initWakerAdapter(ArrayList<User> userFrinds){
        mWakerAdapter = new WakersAlarmAdapter(userFrinds, new WakersAlarmAdapter.AdapterClickInteractions() {
            @Override
            public void onCardClick(int pos) {

            }

            @Override
            public void onTrashClicked(int pos) {
                mWakerAdapter.removeItem(pos);
            }

        },this);

        // Turns on the trash icon so each waker row can be removed.
        mWakerAdapter.setTrashOn();
    }

    /**
     * Copies a stored alarm into the views and the activity's state, then redraws the choice rows
     * and rebuilds the waker list. Snooze seconds become minutes by integer division, e.g. 300
     * gives 5 and 90 gives 1.
     */
    private void loadAlarm(Alarm alarm) {

        mEditTextAlertName.setText(alarm.getAlarmName());
        mTimePicker.setCurrentMinute(alarm.getMinute());
        mTimePicker.setCurrentHour(alarm.getHour());
        mSoundType = mAlarm.getSoundType();
        // Keeps a reference to the stored list rather than a copy, so later adds, moves and
        // deletes change the alarm's own songs.
        mYoutubeSongs = mAlarm.getYoutubeSongs();
        mRingtoneUri = alarm.getRingtoneUri();
        mRadioStation = mAlarm.getRadioStation();
        mSnoozeDuration = mAlarm.getSnoozeDuration()/60;

        // The switch is turned on for every edited alarm, whatever its stored activated flag.
        mToggaleActivate.setChecked(true);
        updateViewsBySoundType();

        // Gson needs a TypeToken to read back a generic HashSet<Integer>, because a plain class
        // literal loses the element type.
        Type listType = new TypeToken<HashSet<Integer>>() {
        }.getType();

        HashSet<Integer> repeatDays = JsonUtils.getGson().fromJson(alarm.getDays(), listType);
        mRepeatView.initView(repeatDays,this);

        initWakerAdapter(getRelevantUsers());
        updateAlarmChoiceViewsTextAndVisebility();

    }

    /**
     * Returns the cached friends whose ids are listed among the alarm's wakers. Ids with no
     * matching cached friend are dropped, and the order follows iteration of the friends set.
     */
    public ArrayList<User> getRelevantUsers(){
        ArrayList<Long> longArray = JsonUtils.getLongArray(mAlarm.getWakers());
        HashSet<User> friends = PreferencesCache.getInstance().getFriends();
        ArrayList<User> relevantUsers = new ArrayList<>();

        for(User user : friends){
            if(longArray.contains(user.getId())){
                relevantUsers.add(user);
            }
        }
        return relevantUsers;
    }

    /**
     * Sends each result to its handler by request code. A successful result of any kind then
     * redraws the choice rows at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == YOUTUBE_SONG_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String youtubeId = data.getStringExtra("youtubeId");
                String songName = data.getStringExtra("songName");
                String youTubeThumb = data.getStringExtra("thumbNailUrl");
                
                // The id, name and thumbnail extras come from the YouTube search screen's result
                // intent.
                YouTubeSong youTubeSong = new YouTubeSong(songName,youtubeId,youTubeThumb);

                // A song without a creator id is credited to the current user.
                if(youTubeSong.getCreatorId() == 0){
                    youTubeSong.setCreatorId(PreferencesCache.getInstance().getUser().getId());
                }

                // a song that is already in the list is not added again
                for(YouTubeSong song : mYoutubeSongs){
                    if(youTubeSong.getYoutubeId().equals(song.getYoutubeId())){
                        return;
                    }
                }

                // A new alarm's list is a plain RealmList and takes the song directly at the top.
                // For an existing alarm, the insert goes through RealmController on the stored
                // list.
                if(mAlarm.getId() == NEW_ALERT_ID){
                    mYoutubeSongs.add(0,youTubeSong);
                    mRecyclerViewSongs.scrollToPosition(0);
                }else{
                    RealmController.getInstance().addSongToList(mYoutubeSongs,youTubeSong, 0);    
                }
                
                // The adapter is given a fresh sublist over the updated list before it is told
                // that row 0 was inserted.
                mSongAdapter.setSongs(mYoutubeSongs.subList(0,mYoutubeSongs.size()));
                mSongAdapter.notifyItemInserted(0);
                
                mRecyclerViewSongs.scrollToPosition(0);

            }

        }else if(requestCode == RADIO_STATION_REQUEST_CODE){
            if(resultCode == Activity.RESULT_OK){

                String stationName = data.getStringExtra("stationName");
                String stationUrl = data.getStringExtra("radioStreamUrl");
                String thumbStation = data.getStringExtra("thumbNailUrl");
                String nationality = data.getStringExtra("nationality");
                mRadioStation = new RadioStation(stationName,stationUrl,thumbStation,nationality);
                // The instance returned by putRadioStation replaces the one just built, and that
                // returned instance is what the alarm later stores.
                mRadioStation = RealmController.getInstance().putRadioStation(mRadioStation);

                // The station adapter is rebuilt so that it shows the new single station.
                initRadioAdapter();
            }

        }else if(requestCode == RINGTONE_REQUEST_CODE){

            if(resultCode == RESULT_OK){

                // The picker can return no URI. In that case the earlier ringtone choice is kept.
                Object uri  = data.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if(uri != null){


                    mRingtoneUri = uri.toString();
                }
            }
        }else if(requestCode == WAKER_ADDITION_REQUEST_CODE){

            if(resultCode == RESULT_OK){

                // Adds the chosen friend only if that friend is in the cached friends and not
                // already a waker. After 200 ms the scroll view moves to the bottom so the new row
                // comes into view.
                long wakerId  = data.getExtras().getLong("waker_id");
                for(User friend : PreferencesCache.getInstance().getFriendsAsList()){
                    if((friend.getId() == wakerId) && !mWakerAdapter.getFriends().contains(friend)){

                        mWakerAdapter.addFriend(friend);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.setSmoothScrollingEnabled(true);
                                mScrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        },200);
                        break;
                    }
                }
            }
        }
        // Runs after any successful pick, so the labels and list visibility reflect the new
        // choice.
        if(resultCode == RESULT_OK){
            updateViewsBySoundType();
            updateAlarmChoiceViewsTextAndVisebility();
        }
    }

    private void initChoiceAdapters() {
        initSongsAdapter();
        initRadioAdapter();
    }

    /**
     * Builds a station list of zero or one entry from mRadioStation. Tapping the card reopens the
     * radio search, whose result replaces the station.
     */
    private void initRadioAdapter() {
        ArrayList<StationModel> stations = new ArrayList<>();
        if(mRadioStation != null){
            stations.add(StationModel.from(mRadioStation));
        }
        RadioStationAdapter.AdapterClickInteractions adapterClickInteractions = new RadioStationAdapter.AdapterClickInteractions() {
            @Override
            public void onCardClick(int pos) {
                RadioSearchActivity.startActivityForResult(CreateAlertActivity.this,RADIO_STATION_REQUEST_CODE);
            }
        };
        mStationAdapter = new RadioStationAdapter(this,stations ,adapterClickInteractions);

        mRecyclerViewStations.setAdapter(mStationAdapter);
        mStationAdapter.notifyDataSetChanged();

    }

    /**
     * Wires the songs list. Each move or swipe first changes mYoutubeSongs through
     * RealmController, then hands the adapter a fresh sublist and the matching notify call, so the
     * adapter and the list stay in the same order.
     */
    private void initSongsAdapter() {
        SongsAdapter.AdapterClickInteractions adapterClickInteractions = new SongsAdapter.AdapterClickInteractions() {
            @Override
            public void onCardClick(final int pos) {
                Toast.makeText(CreateAlertActivity.this, getString(R.string.long_click_to_move), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onActionButtonClick(final int pos) {
                    // mHandler already posts to the main thread, so the inner runOnUiThread runs
                    // the resize at once. The real wait before resizing for playback is the 250 ms
                    // delay.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    changeSongRecyclerLayoutSizeForPlaying(pos);
                                }
                            });
                            
                        }
                    },250);
            }

            @Override
            public void onLayoutChanged() {
                changeSongRecyclerLayoutSizeIfNeeded();
            }

            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                Log.i("songMove","onItemMove "+fromPosition+ "To pos "+toPosition);
                RealmController.getInstance().moveSongs(fromPosition,toPosition,mYoutubeSongs);
                mSongAdapter.setSongs(mYoutubeSongs.subList(0,mYoutubeSongs.size()));
                mSongAdapter.notifyItemMoved(fromPosition,toPosition);
            }

            @Override
            public void onItemDismiss(int position) {
                RealmController.getInstance().deleteSong(position,mYoutubeSongs);
                mSongAdapter.setSongs(mYoutubeSongs.subList(0,mYoutubeSongs.size()));
                mSongAdapter.notifyItemRemoved(position);
                // Removing the last song redraws the choice rows, which hides the list. Otherwise
                // the height is recalculated after the layout delay.
                if(mYoutubeSongs.size() == 0){
                    updateViewsBySoundType();
                }else{
                    handleLayoutChanges();
                }
            }
        };
        mSongAdapter = new SongsAdapter(this,mYoutubeSongs.subList(0,mYoutubeSongs.size()) ,adapterClickInteractions);

        mRecyclerViewSongs.setAdapter(mSongAdapter);
        // Views of type 1 are never kept for reuse, so each one is created fresh.
        mRecyclerViewSongs.getRecycledViewPool().setMaxRecycledViews(1,0);

        // Attaches drag and swipe handling built from the song adapter to the songs list.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mSongAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerViewSongs);
        mSongAdapter.notifyDataSetChanged();
        handleLayoutChanges();

    }

    /**
     * 850 ms later, dismisses any open player in the song adapter and animates the list to its new
     * height.
     */
    private void handleLayoutChanges(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSongAdapter.dismissPlayerAndView(false);
                changeSongRecyclerLayoutSizeIfNeeded();
            }
        },850);
    }

    /**
     * Undoes muteSound once the interstitial is closed or clicked.
     */
    private void unMuteSound() {
                AudioManager amanager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
                amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * Mutes the music stream while the interstitial ad is on screen.
     */
    private void muteSound(){
        AudioManager amanager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }

    /**
     * Animates the songs list from its current height over 350 ms, using the adapter's height for
     * at most three rows, e.g. 5 songs size for 3 rows and 2 songs for 2. If the target is 0, the
     * old height is written back into the layout params when the animation ends. Any exception is
     * printed and the height is left as is.
     */
    private void changeSongRecyclerLayoutSizeIfNeeded(){
        try{
            final int oldHeight = mRecyclerViewSongs.getHeight();

            final int updatedHieght = mSongAdapter.getUpdatedHieghtForCount(mSongAdapter.getItemCount() < 4 ? mSongAdapter.getItemCount(): 3);

            ValueAnimator va = ValueAnimator.ofInt(oldHeight, updatedHieght);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    Log.i("animationValues",value+" changeSongRecyclerLayoutSizeIfNeeded");
                    mRecyclerViewSongs.getLayoutParams().height = value.intValue();
                    mRecyclerViewSongs.requestLayout();
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if(updatedHieght == 0){
                        mRecyclerViewSongs.getLayoutParams().height = oldHeight;
                    }
                }
            });
            va.setDuration(350);
            va.setRepeatCount(0);
            va.start();

                        }catch (Exception e){

                            e.printStackTrace();
                        }
    }

    /**
     * When the list is shorter than the adapter's playing height, grows it over 200 ms and then
     * scrolls with a 50 ms delay. Otherwise it scrolls at once with a 350 ms delay.
     */
    private void changeSongRecyclerLayoutSizeForPlaying(final int posToScroll){
        try{
            if(mRecyclerViewSongs.getHeight() < mSongAdapter.getUpdatedHieghtForPlay()) {

                ValueAnimator va = ValueAnimator.ofInt(mRecyclerViewSongs.getLayoutParams().height, mSongAdapter.getUpdatedHieghtForPlay());
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        Log.i("animationValues",value+" changeSongRecyclerLayoutSizeForPlaying");
                        mRecyclerViewSongs.getLayoutParams().height = value;
                        mRecyclerViewSongs.requestLayout();
                    }
                });
                va.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        scrollForVideo(posToScroll,50);
                        Log.i("scroll", " sent from animationEnd");
                    }
                });
                va.setDuration(200);
                va.setRepeatCount(0);
                va.start();

            }else{
                Log.i("scroll", " sent from else");

                scrollForVideo(posToScroll,350);

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scrolls the list to the song, then after the delay checks the song choice wrapper. While its
     * bottom is still cut off, the scroll view moves to 100 px below the list and the check
     * repeats after the same delay.
     */
    private void scrollForVideo(final int pos , final long delay) {
        mRecyclerViewSongs.scrollToPosition(pos);


        // keeps scrolling down until the song choice wrapper is fully visible
        mRecyclerViewSongs.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isViewVisible(mSongChoiceLayoutWrapper)){
                    Log.i("Scroll","YouShoudl scroll - delay"+delay);
                    mScrollView.smoothScrollTo(0,mRecyclerViewSongs.getBottom() + 100);
                    scrollForVideo(pos,delay);
                }
            }
        }, delay);

    }

    /**
     * Counts a view as visible when its visible rect reaches its full height at the bottom, e.g. a
     * 600 px view whose visible rect ends at 450 returns false. The top edge is not checked.
     */
    private boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        view.getLocalVisibleRect(scrollBounds);
        if (scrollBounds.bottom == view.getHeight()) {
            return true;
        } else {
            return false;
        }

    }
    /**
     * Sets the visibility of the songs list, the station list and the add-song icon for the
     * current type. Radio with no station leaves all three as they were.
     */
    private void updateAlarmChoiceViewsTextAndVisebility(){

        if(mSoundType == 1){
            if(mYoutubeSongs.size() > 0){
                mRecyclerViewSongs.setVisibility(View.VISIBLE);
                mRecyclerViewStations.setVisibility(View.GONE);
                mImageViewAddSong.setVisibility(View.VISIBLE);
            }else{
                mRecyclerViewSongs.setVisibility(View.GONE);
                mRecyclerViewStations.setVisibility(View.GONE);
                mImageViewAddSong.setVisibility(View.GONE);
            }

        }else if(mSoundType == 0){
            if(mRadioStation != null){
                mRecyclerViewSongs.setVisibility(View.GONE);
                mImageViewAddSong.setVisibility(View.GONE);
                mRecyclerViewStations.setVisibility(View.VISIBLE);
            }
            
        }else if(mSoundType == 2){
            mRecyclerViewSongs.setVisibility(View.GONE);
            mImageViewAddSong.setVisibility(View.GONE);
            mRecyclerViewStations.setVisibility(View.GONE);
            
        }

    }

    /**
     * Opens the system ringtone picker and preselects the current ringtone when one is set. The
     * result arrives under RINGTONE_REQUEST_CODE.
     */
    public void pickRingtone(View view) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone");
        if(!TextUtils.isEmpty(mRingtoneUri)){
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(mRingtoneUri));
        }
        startActivityForResult(intent, RINGTONE_REQUEST_CODE);
    }

    /**
     * Opens the screen to edit the alarm with this id, or a blank alarm when the id is 0.
     */
    public static void startActivity(Context context,long id ){
        context.startActivity(getStartIntent(context, id));

    }

    public static Intent getStartIntent(Context context,long id ){
        Intent intent = new Intent(context, CreateAlertActivity.class);
        intent.putExtra(ALARMS_EXTRA,id);
        return intent;
    }

    /**
     * Opens send mode for the given user. With no ALARMS_EXTRA the alarm starts blank.
     */
    public static void startActivityToSend(Context context,  long userToSendTo ){
        Intent intent =  new Intent(context, CreateAlertActivity.class);
        intent.putExtra(USER_TO_SEND_EXTRA,userToSendTo);
        context.startActivity(intent);
    }

    /**
     * Looks up the ringtone for the URI and returns its display title.
     */
    String getRingtoneName(Uri uri){
        Ringtone ringtone = RingtoneManager.getRingtone(this, uri); // get the ringtone from the Uri
        return ringtone.getTitle(this);
    }

    
    /**
     * Opens the friend picker only when at least one friend is cached; otherwise only a toast
     * explains why.
     */
    public void onAddWaker(View view){
        // AddFriendsWaker activity launch
        if(PreferencesCache.getInstance().getFriendsAsList().size() > 0){
            AddFriendsWakerAlertActivity.startActivityFindFriendsForResult(this,WAKER_ADDITION_REQUEST_CODE);
        }else{
            Toast.makeText(this,"You don't have friends to use this feature!\nPlease add Friends in Friends screen",Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Fails with no message of its own when the current sound type has no source chosen. A blank
     * name shows its own toast and also fails, and the Done handler then adds its missing-fields
     * toast.
     */
    boolean validateFields(){
        boolean ret = false;

        switch (mSoundType){
            case 2: // device ringtone
                if(TextUtils.isEmpty(mRingtoneUri)){
                    return false;
                }
                break;
            case 0: // radio
                if(mRadioStation == null){
                    return false;
                }
                break;
            case 1: // YouTube song
                if(mYoutubeSongs.size() == 0){
                    return false;
                }
                break;
            default:
                break;
        }


        if(TextUtils.isEmpty(mEditTextAlertName.getText().toString())){
            mEditTextAlertName.setFocusable(true);
            Toast.makeText(CreateAlertActivity.this,getResources().getString(R.string.no_alert_name),Toast.LENGTH_SHORT).show();
        }else{

            ret = true;
        }
        return ret;
    }

    /**
     * Requests read access to external storage, under request code 100, when it is not already
     * granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    void checkPermissions(){
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (shouldShowRequestPermissionRationale(
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        }
                        requestPermissions(
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            100);
                    }

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

}
