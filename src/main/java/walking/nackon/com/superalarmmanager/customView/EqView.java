package walking.nackon.com.superalarmmanager.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import walking.nackon.com.superalarmmanager.R;

/**
 * Draws an animated heartbeat-like line.
 */
public class EqView extends View {

    /**
     * One y value per x pixel; -1 means no point, and lines join the nearest set points.
     */
    int[] theLine;
    Canvas mCanvas;
    Paint mPaint;
    int x, y, input = 0;
    boolean lastStatus;
    boolean direction = false;
    ValueAnimator valueAnimator;

    public EqView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.CanvasView);
        // The attribute value is read and discarded.
        typedArray.getInt(R.styleable.CanvasView_eqLineMode, 0);
        typedArray.recycle();

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;


        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(100, widthSize);
        } else {
            //Be whatever you want
            width = 100;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(100, heightSize);
        } else {
            //Be whatever you want
            height = 100;
        }
        setMeasuredDimension(width, height);
        // Recreated on every measure pass, which resets the line to flat.
        theLine = new int[width];
        initLine(height, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        x = (getWidth() / 2);
        y = (getHeight() / 2);
        mCanvas = canvas;

        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.colorPrimaryText,
                null));
        mPaint.setStrokeWidth(10);
        mPaint.setStyle(Paint.Style.STROKE);
        drawEqFromArray();
        // Each frame shifts the shape 50 px right (curve 10 × 5), then clears the first 50 px so
        // the left side becomes flat.
        moveArrayForward(10);
        drawQuiet(10);
    }

    void drawEqFromArray() {
        int lastKnownPoseX = -1;
        int lastKnownPoseY = -1;
        for (int i = 0; i < theLine.length; i++) {

            if (theLine[i] > -1) {
                if (lastKnownPoseX == -1) {
                    lastKnownPoseX = i;
                    lastKnownPoseY = theLine[i];
                } else {
                    mCanvas.drawLine(lastKnownPoseX, lastKnownPoseY,
                            i, theLine[i], mPaint);
                    lastKnownPoseX = i;
                    lastKnownPoseY = theLine[i];
                }
            }


        }

    }

    void initLine(int heigt, int width) {
        for (int i = 0; i < theLine.length; i++) {
            theLine[i] = -1;
        }

        // Both ends are pinned at mid-height (height 100 gives y 50), so an otherwise empty array
        // draws one flat line.
        theLine[0] = heigt / 2;
        theLine[width - 1] = heigt / 2;

    }

    /**
     * @param curve power - A unit to define the Smoothness;
     * @param amp power - value of the amplitude between 0 and 1.
     */

    void drawAmplitude(int curve, double amp) {

        // Needs an array longer than 5 × curve. Example: height 100, amp 1, curve 10 gives points
        // (0,50), (10,20), (30,80) and (50,50).
        int screenTop = (int) (getHeight() * 0.2 * amp);
        int screenButtom = (int) (getHeight() * 0.8 * amp);
        theLine[0] = getHeight() / 2;
        for (int i = 1; i < curve; i++) {
            theLine[i] = -1;
        }
        theLine[curve] = screenTop;
        for (int i = curve + 1; i < curve * 3; i++) {
            theLine[i] = -1;
        }
        theLine[curve * 3] = screenButtom;
        for (int i = (curve * 3) + 1; i < curve * 5; i++) {
            theLine[i] = -1;
        }
        theLine[curve * 5] = getHeight() / 2;

    }

    /**
     * @param curve power - A unit to define the Smoothness.
     *              Move the array of lines by moving each position forward by the unit.
     *              <p>
     *              Line plotted by board of points in X and Y cords it take X and Y values
     *              and draw a line from point to point.
     */

    void moveArrayForward(int curve) {
        // Copies from the right end leftward so sources are read before they are overwritten. With
        // width 100 and curve 10, indexes 98 down to 51 take values from 48 down to 1. The last
        // index keeps its anchor.
        for (int i = 2; i < theLine.length - (curve * 5); i++) {
            theLine[theLine.length - i] = theLine[(theLine.length - i) - (curve * 5)];
        }

    }


    /**
     * @param curve power - A unit to define the Smoothness.
     */

    void drawQuiet(int curve) {
        theLine[0] = getHeight() / 2;
        // A line narrower than 5 × curve is cleared only up to its end.
        for (int i = 1; i < Math.min(curve * 5, theLine.length); i++) {

            theLine[i] = -1;

        }

        // Assumes the array length still equals the current width.
        theLine[getWidth() - 1] = getHeight() / 2;

    }

    /**
     * @param canvas Canvas used to draw on.
     * @param height of the area to clear.
     * @param width  of the area to clear.
     */

    void clean(Canvas canvas, int height, int width) {
        Paint emptyPaint = new Paint();
        emptyPaint.setXfermode(new
                PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR mode makes the rectangle fully transparent instead of painting it.
        canvas.drawRect(0,0,width,height, emptyPaint);
    }

    /**
     * Re-draw the view.
     */
    void reDraw() {
        // invalidate schedules onDraw, which moves the line forward one step.
        invalidate();
    }

    /**
     * Start the value animation.
     */
    public void start() {
        // Redraws only when the integer value changes, about 101 redraws every 4 s (roughly 25 per
        // second). Each call replaces the animator of the call before.
        if (valueAnimator != null) valueAnimator.cancel();
        valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {

                                                direction = false;

                                                if (input != (Integer) animation.getAnimatedValue()) {
                                                    input = (Integer) animation.getAnimatedValue();
                                                    reDraw();

                                                }
                                            }


                                        }
        );
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(4000);
        valueAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The endless animator holds this view, so it ends with the screen.
        if (valueAnimator != null) valueAnimator.cancel();
    }

}
