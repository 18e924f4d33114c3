package walking.nackon.com.superalarmmanager.customView;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorAdditionalInfo;
import android.hardware.SensorEvent;
import android.hardware.SensorEventCallback;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import walking.nackon.com.superalarmmanager.R;

/**
 * Displays a time with a digital font, similar to a digital watch screen.
 * Usage:
 * setClock
 * setColor (the shadow is set to the same color)
 * setBgTrans
 * bindTextColorToClock (set your TextView to have the same color as the clock)
 */
public class ClockView extends FrameLayout {

    /**
     * Used both for one fade pass of the dots (a full blink out and back is 2000 ms) and for each
     * color transition.
     */
    public static final long DEFAULT_ANIMATION_DURATION = 1000L;
    ObjectAnimator objectAnimator;
    ValueAnimator dotsAnimator;
    private TextView mTextViewH, mTextViewHh, mTextViewBH, mTextViewBM, mTextViewBh, mTextViewBm,
            mTextViewM, mTextViewMm, mTextViewDots;
    /**
     * Every view that gets the clock's color, shadow and size. The first five are the foreground
     * digits and dots, then the four background digits; bindTextColorToClock appends more.
     */
    private ArrayList<TextView> mTextViews = new ArrayList<>();
    private boolean mRunning = false;
    private ArrayList<ImageView> mImageViewList = new ArrayList<>();
    /**
     * 0 means no color has been applied yet, so the first setColor sets colors directly instead of
     * animating from 0.
     */
    private int mOldColor;
    private SensorManager mySensorManager;
    private SensorEventCallback mLightCallback;

    public ClockView(@NonNull Context context) {
        this(context, null);
    }

    public ClockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ClockView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr,
                     @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.clock, this);
        this.mOldColor = 0;

        // Dots alpha runs from 1 down to 0; REVERSE makes the next pass run back up, so repeating
        // gives a blink.
        dotsAnimator = ValueAnimator.ofFloat(1.00f, 0.00f);
        dotsAnimator.setRepeatMode(ValueAnimator.REVERSE);
        dotsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTextViewDots.setAlpha((Float) animation.getAnimatedValue());
            }
        });

        dotsAnimator.setDuration(DEFAULT_ANIMATION_DURATION);

        attachViews(context);
    }

    public void startAnimation() {
        // The constructor leaves the repeat count at its default of 0, so without this the dots
        // would fade out once and stop.
        dotsAnimator.setRepeatCount(ValueAnimator.INFINITE);
        dotsAnimator.start();
    }

    public void stopAnimation() {
        if (dotsAnimator != null) {
            // With REVERSE and one repeat the last pass is the reversed one, so end() leaves the
            // dots at alpha 1, fully visible, before cancel() runs.
            dotsAnimator.setRepeatCount(1);
            dotsAnimator.end();

            dotsAnimator.cancel();
            dotsAnimator.removeAllListeners();
        }
    }


    private void attachViews(Context context) {
        mTextViewH = findViewById(R.id.clock_text_hour_left);
        mTextViewHh = findViewById(R.id.clock_text_hour_right);
        mTextViewDots = findViewById(R.id.clock_text_dots);
        mTextViewM = findViewById(R.id.clock_text_minute_left);
        mTextViewMm = findViewById(R.id.clock_text_minute_right);
        mTextViewBH = findViewById(R.id.background_H);
        mTextViewBh = findViewById(R.id.background_Hh);
        mTextViewBM = findViewById(R.id.background_M);
        mTextViewBm = findViewById(R.id.background_Mm);

        mTextViews.add(mTextViewH);
        mTextViews.add(mTextViewHh);
        mTextViews.add(mTextViewDots);
        mTextViews.add(mTextViewM);
        mTextViews.add(mTextViewMm);
        mTextViews.add(mTextViewBH);
        mTextViews.add(mTextViewBh);
        mTextViews.add(mTextViewBM);
        mTextViews.add(mTextViewBm);
        setTypeFace(context);
    }

    /**
     * Set the custom font to the clock.
     *
     * @param appContext Context used to load the custom font.
     */
    private void setTypeFace(Context appContext) {
        // Each call builds a new Typeface; createFromAsset throws if the asset path is absent.
        Typeface tf = Typeface.createFromAsset(appContext.getAssets(), "font/digital.ttf");
        // Only views in mTextViews at this point get the font, so views bound later keep their own
        // typeface.
        for (TextView textView : mTextViews) {
            textView.setTypeface(tf);
        }
    }

    /**
     * @param clock A String that represent a time HH:mm.
     *              Set the clock digits.
     */
    public void setClock(String clock) {
        // Expects exactly two digits on each side of one colon, e.g. "07:45" gives 0, 7, 4, 5.
        // "9:05" throws StringIndexOutOfBoundsException and a string with no colon throws
        // ArrayIndexOutOfBoundsException. Background digits are not touched.
        String[] split = clock.split(":");
        mTextViewH.setText(String.valueOf(split[0].charAt(0)));
        mTextViewHh.setText(String.valueOf(split[0].charAt(1)));

        mTextViewM.setText(String.valueOf(split[1].charAt(0)));
        mTextViewMm.setText(String.valueOf(split[1].charAt(1)));
    }

    /**
     * @param color The color to set the clock.
     *              Set the clock color.
     */
    public void setColor(int color) {

        // Color 0 and a repeat of the current color are ignored. mRunning is cleared before this
        // method returns, so it only blocks calls made during this same call, not calls while the
        // animations run.
        if ((!mRunning) && (color != 0) && (color != mOldColor)) {
            mRunning = true;

            if (mImageViewList.size() > 0) {
                for (ImageView imageView : mImageViewList) {
                    if (mOldColor != 0) {
                        // "colorFilter" drives ImageView.setColorFilter(int); ArgbEvaluator blends
                        // each channel from the old color to the new one.
                        objectAnimator = ObjectAnimator.ofObject(imageView, "colorFilter",
                                new ArgbEvaluator(), mOldColor, color);
                        objectAnimator.setDuration(DEFAULT_ANIMATION_DURATION);
                        objectAnimator.start();
                    } else {
                        imageView.setColorFilter(color);
                    }
                }

            }
            for (TextView textView : mTextViews) {
                if (mOldColor != 0) {
                    // "textColor" drives TextView.setTextColor(int). The field keeps only the last
                    // animator started in this loop.
                    objectAnimator = ObjectAnimator.ofObject(textView, "textColor", new ArgbEvaluator(), mOldColor, color);
                    objectAnimator.setDuration(DEFAULT_ANIMATION_DURATION);
                    objectAnimator.start();
                } else {
                    textView.setTextColor(color);
                }

            }

            mOldColor = color;
            // The shadow switches at once to the new color while the text is still animating
            // toward it.
            setShaddowColor(color);
            mRunning = false;
        }
    }

    /**
     * @param size The font size to set to the clock.
     *             Set the clock font size.
     */
    public void setTextSize(float size) {
        for (TextView textView : mTextViews) {
            textView.setTextSize(size);
        }
    }

    /**
     * @param trans background transparency alpha value from 0 to 1.
     *              Set the clock background numbers transparency.
     */
    public void setBgTrans(float trans) {
        mTextViewBH.setAlpha(trans);
        mTextViewBh.setAlpha(trans);
        mTextViewBM.setAlpha(trans);
        mTextViewBm.setAlpha(trans);

    }

    /**
     * @param color set the shadow color to the clock text view.
     *              Set the clock shadow color.
     */
    public void setShaddowColor(int color) {
        for (TextView view : mTextViews) {
            // Radius 1.5 px, offset one pixel left and one pixel down.
            view.setShadowLayer(1.5f, -1, 1, color);
        }
    }

    /**
     * @param textView The widgets that should follow the clock's color, shadow and size changes.
     *                 Easily change widget to be as the clock view.
     */
    public void bindTextColorToClock(TextView... textView) {

        // Added views follow later color, shadow and size calls; duplicates are kept, so a view
        // passed twice is updated twice.
        mTextViews.addAll(Arrays.asList(textView));
    }

    /**
     * @param imageView The image view that will change color when the clock change color.
     *                  Change image filter color when the clock color change.
     */
    public void addWidget(ImageView imageView) {
        // Image views follow color changes only, not shadow or size.
        mImageViewList.add(imageView);
    }

    /**
     * Changes the clock color according to the ambient light sensor.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void changeByLight(final Context context) {

        if (mySensorManager != null) mySensorManager.unregisterListener(mLightCallback);
        mySensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // On a device with no light sensor nothing is registered and the color never changes. Each
        // call replaces the listener of the call before.
        Sensor lightSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor != null) {
            mySensorManager.registerListener(
                    mLightCallback = new SensorEventCallback() {
                        @Override
                        public void onSensorChanged(SensorEvent event) {
                            super.onSensorChanged(event);
                            Log.i("lightSensor", "onSensorChanged - > " + event.values[0]);
                            // values[0] is ambient light in lux: above 9 selects the glow color, 9
                            // or below selects blue.
                            if (event.values[0] > 9) {
                                setColor(ContextCompat.getColor(context, R.color.colorPrimaryLightGlow));
                            } else {
                                setColor(ContextCompat.getColor(context, R.color.blue));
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
                    },
                    lightSensor, SensorManager.SENSOR_DELAY_NORMAL);

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The light listener holds this view, so it ends with the screen.
        if (mySensorManager != null) mySensorManager.unregisterListener(mLightCallback);
    }

}
