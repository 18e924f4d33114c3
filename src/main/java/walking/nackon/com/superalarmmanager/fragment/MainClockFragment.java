/*
 * Shows a full-screen clock with today's date, a live countdown to the next alarm and a color
 * picker, and on API 24+ fades a black background overlay with the ambient light level. The layout
 * is inflated into a FrameLayout and inflated again on each configuration change, which rebinds
 * every view field, resizes the clock text for the orientation, and replaces the alarm listener
 * registered with SuperAlarmManager. handleClock reposts itself every ten seconds through
 * mHandler, and a CountDownTimer rewrites the countdown text each second. onResume starts the
 * clock loop and the light sensor, onPause stops them along with the timer, and onDetach removes
 * the alarm listener.
 */
package walking.nackon.com.superalarmmanager.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorAdditionalInfo;
import android.hardware.SensorEvent;
import android.hardware.SensorEventCallback;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import walking.nackon.com.superalarmmanager.Dialogs.DialogPicker;
import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.SuperAlarmManager;
import walking.nackon.com.superalarmmanager.activity.CreateAlertActivity;
import walking.nackon.com.superalarmmanager.customView.ClockView;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

public class MainClockFragment extends Fragment implements View.OnClickListener {
    /**
     * Alpha factors applied to opaque black: the overlay fades to 0.88 in dim light and to 0.15 in
     * bright light.
     */
    final float MAX_TRANS_VALUE = 0.88f;
    final float MIN_TRANS_VALUE = 0.15f;

    /**
     * Receives create-alarm and color-change calls; it stays null when the fragment is built with
     * the empty constructor, so each use checks for null.
     */
    OnCreateTaskListener mOnCreateTaskListener;
    RelativeLayout mAnimatedBackground;
    TextView mDateTextView;
    TextView mNextAlarmTextView;
    ClockView mClockView;
    CountDownTimer mCountDownTimer;
    ImageView mEditAlarmImageView;
    ImageView mPickColorButton;
    /**
     * Set by the last countdown update: true for a positive remaining time, and it decides whether
     * the edit button opens the next alarm or asks for a new one.
     */
    boolean isAlarmSet;
    SensorManager mSensorManager;
    Sensor mLightSensor;
    SensorEventCallback mSensorEventCallback;
    /**
     * Held so that the next inflation and onDetach can remove this same instance from the manager.
     */
    SuperAlarmManager.OnAlarmUpdated mOnAlarmUpdated;
    /**
     * The running background fade, which startAnimation stops before it stores a new one.
     */
    ValueAnimator mColorAnimator;
    /**
     * Drives the ten-second clock refresh loop; onPause and handleClock clear all of its pending
     * messages.
     */
    Handler mHandler = new Handler();


    public MainClockFragment() {
        // empty ctor
    }

    /**
     * setCreateTaskListener is private, so in this class this factory is the only way to attach a
     * listener.
     */
    public static MainClockFragment newInstance(OnCreateTaskListener onCreateTaskListener) {
        MainClockFragment fragment = new MainClockFragment();
        fragment.setCreateTaskListener(onCreateTaskListener);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fixed root lets onConfigurationChanged replace only the inflated content while keeping
        // the fragment's view.
        FrameLayout frameLayout = new FrameLayout(getActivity());
        populateViewForOrientation(inflater, frameLayout, getResources().getConfiguration());
        return frameLayout;
    }


    // Detects and responds to changes in the configuration
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // getView() is the FrameLayout returned by onCreateView, so the cast holds; the sensor and
        // the clock loop are restarted below because they must target the newly inflated views.
        populateViewForOrientation(inflater, (ViewGroup) getView(), newConfig);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            changeByBackgroundLight(getContext(), mAnimatedBackground, MIN_TRANS_VALUE, MAX_TRANS_VALUE);
        }

        handleClock();
    }

    /**
     * Clears the container, inflates the layout into it, and rebinds every view field, so nothing
     * may keep references to views from an earlier inflation.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup, Configuration config) {
        viewGroup.removeAllViewsInLayout();
        View subview = inflater.inflate(R.layout.fragment_clock_main, viewGroup);
        mAnimatedBackground = subview.findViewById(R.id.animated_background);
        mDateTextView = subview.findViewById(R.id.date);
        mClockView = subview.findViewById(R.id.clock_view_main);
        mNextAlarmTextView = subview.findViewById(R.id.next_alarm);
        mEditAlarmImageView = subview.findViewById(R.id.editAlarmImageView);
        mPickColorButton = subview.findViewById(R.id.color_picker_button);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Checks orientation of the screen
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The clock text size is screen width divided by 2.35 below API 23 and by 2.1 from API
            // 23 in landscape, and by 3.0 in portrait.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mClockView.setTextSize(calculateSize(metrics, 2.35f));
            } else {
                mClockView.setTextSize(calculateSize(metrics, 2.1f));
            }
        } else {
            mClockView.setTextSize(calculateSize(metrics, 3.0f));
            // Only in portrait is the description label tied to the clock color.
            TextView nextAlarmDescTextView = subview.findViewById(R.id.next_alarm_text_desc);
            mClockView.bindTextColorToClock(nextAlarmDescTextView);
        }


        mClockView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openPickColorMenu();
                return true;
            }
        });

        mPickColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPickColorMenu();
            }
        });



        mDateTextView.setText(getTimeInWords());
        // Zero or negative once the stored alarm time has passed, which updateTimeToAlarmInWords
        // shows as no alarm set.
        long millis = PreferencesCache.getInstance().getLastAlarmTime() - System.currentTimeMillis();
        updateTimeToAlarmInWords(millis);
        // The listener of an earlier inflation is replaced, not kept beside the new one.
        SuperAlarmManager.getInstance().removeAlarmUpdater(mOnAlarmUpdated);
        SuperAlarmManager.getInstance().addAlarmUpdater(mOnAlarmUpdated = new SuperAlarmManager.OnAlarmUpdated() {
            @Override
            public void onAlarmUpdated(final long nextAlarmTtime, final long alarmId) {
                // The update is run on the UI thread because it changes views and restarts a
                // CountDownTimer.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTimeToAlarmInWords(nextAlarmTtime - System.currentTimeMillis());
                        // a snoozed alarm has no stored alarm to edit
                        if (alarmId == SuperAlarmManager.SNOOZED_ALARM) {
                            mEditAlarmImageView.setVisibility(View.GONE);
                        } else {
                            mEditAlarmImageView.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        });

        // SET COLORS
        mClockView.bindTextColorToClock(mDateTextView, mNextAlarmTextView);
        mClockView.addWidget(mEditAlarmImageView);
        mClockView.addWidget(mPickColorButton);
        mClockView.setColor(PreferencesCache.getInstance().getClockColor());

        mEditAlarmImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A positive countdown means an alarm exists, so it is opened for editing;
                // otherwise the host is asked to create one.
                if (isAlarmSet) {
                    CreateAlertActivity.startActivity(getActivity(), SuperAlarmManager.getInstance().getNextAlarm());
                } else if (mOnCreateTaskListener != null) {
                    mOnCreateTaskListener.onCreateTaskCalled();
                }
            }
        });
    }

    /**
     * Rounds the scaled width to whole pixels, then divides by density times font scale; for
     * example, 1080 px / 3.0 = 360, and 360 / (3.0 × 1.0) gives 120, or about 104.3 with font
     * scale 1.15.
     */
    private float calculateSize(DisplayMetrics metrics, float widthScale) {
        return Math.round((metrics.widthPixels / widthScale)) / (metrics.density * getResources().getConfiguration().fontScale);
    }

    /**
     * The chosen color goes to the clock and both buttons, is saved in PreferencesCache, and is
     * then reported to the host; the dialog is shown only when it is not already added.
     */
    private void openPickColorMenu() {
        DialogPicker dialogPicker = DialogPicker.getInstance(new DialogPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                mClockView.setColor(color);
                mEditAlarmImageView.setColorFilter(color);
                mPickColorButton.setColorFilter(color);
                PreferencesCache.getInstance().setClockColor(color);
                notifyColorUpdate();
            }
        });

        if (!dialogPicker.isAdded()) {
            dialogPicker.show(getFragmentManager(), null);
        }
    }

    private void notifyColorUpdate() {
        if (mOnCreateTaskListener != null) {
            mOnCreateTaskListener.onColorChangedListener();
        }
    }

    /**
     * Formats the weekday and the date in two calls, each reading the clock on its own, and joins
     * them as "weekday, date".
     */
    private String getTimeInWords() {
        String date = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE);
        String weekday = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY);
        return weekday + ", " + date;
    }


    @Override
    public void onClick(View v) {

    }

    public interface OnCreateTaskListener {
        void onCreateTaskCalled();

        void onColorChangedListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // handleClock clears pending callbacks first, so calling it here and from
        // onConfigurationChanged never stacks two refresh loops.
        handleClock();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            changeByBackgroundLight(getContext(), mAnimatedBackground, MIN_TRANS_VALUE, MAX_TRANS_VALUE);
        }
    }

    /**
     * With positive millis, cancels any running timer, shows the time at once and counts down in
     * 1000 ms steps; with zero or negative millis, it clears isAlarmSet, shows the no-alarm string
     * and cancels the timer.
     */
    void updateTimeToAlarmInWords(long millis) {
        if (millis > 0) {
            isAlarmSet = true;
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            // The text is filled in at once rather than left for the timer's first tick.
            setTextByMillis(millis);
            mCountDownTimer = new CountDownTimer(millis, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    setTextByMillis(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // At the end a fixed text replaces the countdown; isAlarmSet stays true until
                    // the next update.
                    mNextAlarmTextView.setText("Wake Up");
                }
            }.start();
        } else {
            isAlarmSet = false;
            mNextAlarmTextView.setText(getString(R.string.no_alarm_set));
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }

        }
    }

    /**
     * Shows the current time as 24-hour HH:mm, restarts the clock animation and reposts itself
     * after 10000 ms, so a minute change appears within ten seconds.
     */
    void handleClock() {
        mHandler.removeCallbacksAndMessages(null);
        String timeNow = new SimpleDateFormat("HH:mm").format(new Date());
        mClockView.setClock(timeNow);
        mClockView.startAnimation();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleClock();
            }
        }, 10000);
    }


    @Override
    public void onPause() {
        super.onPause();
        // The countdown stops here and resumes only when updateTimeToAlarmInWords is called again.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        // The sensor fields are set only by changeByBackgroundLight, which runs only on API 24+,
        // so these checks skip devices where it never ran or found no light sensor.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && (mSensorManager != null) && (mLightSensor != null)) {
            mSensorManager.unregisterListener(mSensorEventCallback);
        }

        // onResume restarts both the clock animation and the refresh loop through handleClock.
        mClockView.stopAnimation();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Detached, the fragment has no activity to post alarm updates to.
        SuperAlarmManager.getInstance().removeAlarmUpdater(mOnAlarmUpdated);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setCreateTaskListener(OnCreateTaskListener onCreateTaskListener) {
        mOnCreateTaskListener = onCreateTaskListener;
    }

    /**
     * For example, 93,784,000 ms gives 93784 s % 60 = 4 seconds, 1563 min % 60 = 3 minutes, 26 h %
     * 24 = 2 hours and 1 day, so it shows "01 days, 02 hours, 03 minutes, 04 seconds" using the
     * resource strings.
     */
    public void setTextByMillis(long millis) {
        int seconds = (int) (millis / 1000) % 60;
        int minutes = (int) ((millis / (1000 * 60)) % 60);
        int hours = (int) ((millis / (1000 * 60 * 60)) % 24);
        int days = (int) ((millis / (1000 * 60 * 60 * 24)) % 7);
        String daysString = getResources().getString(R.string.days);
        String hoursString = getResources().getString(R.string.hours);
        String minutsString = getResources().getString(R.string.minutes);
        String secondsString = getResources().getString(R.string.seconds);

        String text;
        // The day part appears only when days is above zero; otherwise three fields are shown.
        if (days > 0) {

            text = String.format("%02d " + daysString + ", %02d " + hoursString + ", %02d " + minutsString + ", %02d " + secondsString,
                    days, hours, minutes, seconds);
        } else {
            text = String.format("%02d " + hoursString + ", %02d " + minutsString + ", %02d " + secondsString,
                    hours, minutes, seconds);
        }

        mNextAlarmTextView.setText(text);
    }


    /**
     * The callback's isBlack starts true: a reading above 45 while black fades the overlay alpha
     * from its current value down to minValue, and a reading below 45 while not black fades it up
     * to maxValue. A reading of exactly 45 changes nothing, and each fade starts from the alpha
     * the overlay has at that moment.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void changeByBackgroundLight(Context context, final RelativeLayout backgroundView, final float minValue, final float maxValue) {
        // Each call replaces the stored sensor fields and unregisters the callback of the call
        // before, so onPause's unregister of the stored callback stops the only one.
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.unregisterListener(mSensorEventCallback);
        mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        if (mLightSensor != null) {
            mSensorEventCallback = new SensorEventCallback() {
                boolean isBlack = true;
                ValueAnimator alphaColorAnimator;

                @Override
                public void onSensorChanged(SensorEvent event) {
                    super.onSensorChanged(event);
                    float value = event.values[0];
                    Log.i("lightSensor", "onSensorChanged - > " + value);
                    if ((value > 45) && isBlack) {
                        Drawable background = backgroundView.getBackground();
                        // The cast needs a ColorDrawable background; after the first fade,
                        // setBackgroundColor leaves one in place.
                        int currentColor = ((ColorDrawable) background).getColor();
                        // Converts alpha 0–255 into a 0–1 factor; for example, alpha 224 gives
                        // about 0.878.
                        float currentAlpha = Color.alpha(currentColor) / 255f;

                        alphaColorAnimator = ValueAnimator
                                .ofFloat(currentAlpha, minValue);
                        alphaColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (float) animation.getAnimatedValue();
                                // With opaque black, factor 0.15 gives alpha round(255 × 0.15) =
                                // 38.
                                backgroundView.setBackgroundColor(adjustAlpha(Color.BLACK, value));
                            }
                        });

                        Log.i("lightSensorColor", "white");
                        isBlack = false;
                        startAnimation(alphaColorAnimator);
                    } else if ((value < 45) && !isBlack) {
                        Drawable background = backgroundView.getBackground();
                        int currentColor = ((ColorDrawable) background).getColor();
                        float currentAlpha = Color.alpha(currentColor) / 255f;

                        alphaColorAnimator = ValueAnimator
                                .ofFloat(currentAlpha, maxValue);
                        Log.i("lightSensorColor", "black");
                        alphaColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (float) animation.getAnimatedValue();
                                backgroundView.setBackgroundColor(adjustAlpha(Color.BLACK, value));
                            }
                        });
                        isBlack = true;
                        startAnimation(alphaColorAnimator);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    super.onAccuracyChanged(sensor, accuracy);
                    Log.i("lightSensor", "onAccuracyChanged " + accuracy + sensor.toString());
                }

                @Override
                public void onFlushCompleted(Sensor sensor) {
                    super.onFlushCompleted(sensor);
                    Log.i("lightSensor", "onFlushCompleted " + sensor.toString());
                }

                @Override
                public void onSensorAdditionalInfo(SensorAdditionalInfo info) {
                    Log.i("lightSensor", "onSensorAdditionalInfo" + info.toString());
                    super.onSensorAdditionalInfo(info);
                }
            };

            // Registration happens only when the device has a light sensor; otherwise no callback
            // is kept.
            mSensorManager.registerListener(mSensorEventCallback, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }


    private void startAnimation(ValueAnimator colorAnimator) {
        // The previous fade is stopped first, so two never run at once.
        if (mColorAnimator != null) {
            // removeAllListeners clears Animator listeners only; its update listener stays
            // attached.
            mColorAnimator.end();
            // end() first pushes the old fade to its final value through its update listener; the
            // new animator has already read its start alpha before this call.
            mColorAnimator.cancel();
            mColorAnimator.removeAllListeners();
        }
        mColorAnimator = colorAnimator;
        // Each fade runs once and lasts 2000 ms.
        colorAnimator.setRepeatCount(0);
        colorAnimator.setDuration(2000);
        colorAnimator.start();
    }


    /**
     * Keeps the RGB channels and scales only the alpha; for example, black at factor 0.88 gives
     * alpha round(224.4) = 224.
     */
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }
}
