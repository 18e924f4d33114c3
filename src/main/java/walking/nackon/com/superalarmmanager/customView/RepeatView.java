/*
 * Turns each child of the inflated row into a toggle whose value is its 1-based index, keeping
 * chosen values in a set and marking them with a light background. initView must be called before
 * any click, because backgrounds are resolved through the context it stores. It also adopts the
 * caller's set, so later taps add to and remove from that same set, which getSelected then
 * returns.
 */
package walking.nackon.com.superalarmmanager.customView;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

import walking.nackon.com.superalarmmanager.R;

/**
 * A select picker for repeat values.
 */
public class RepeatView extends FrameLayout {

    LinearLayout mLinearLayout;
    /**
     * Holds 1-based child indexes; an empty set means nothing is chosen.
     */
    Set<Integer>  mSelected = new HashSet<>();
    Context mContext;


    public RepeatView(@NonNull Context context) {
        this(context, null);
    }

    public RepeatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepeatView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RepeatView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.repeat_view, this);
        // The layout's first child must be the LinearLayout whose children are the options.
        mLinearLayout = (LinearLayout) getChildAt(0);
        setViewsOnClicks();
    }

    public Set<Integer> getSelected() {
        return mSelected;
    }

    private void setViewsOnClicks() {
        for(int i = 0; i < mLinearLayout.getChildCount();i++){
            View view = mLinearLayout.getChildAt(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A value not yet in the set is added and highlighted; a value already present
                    // is removed and its highlight cleared.
                    boolean add = !mSelected.contains(getNumericValueForView(view));
                    if (!add) {
                        mSelected.remove(getNumericValueForView(view));
                    } else {
                        mSelected.add(getNumericValueForView(view));
                    }
                    changeBackground(view,add);
                }
            });
        }
    }

    public void initView(HashSet<Integer> selected,Context context){
        mSelected = selected;
        mContext = context;
        setBackgroundsByList();
    }

    public void setBackgroundsByList() {
        for(int i = 0; i < mLinearLayout.getChildCount();i++){
            View view = mLinearLayout.getChildAt(i);
            // Only selected children are painted, and unselected ones keep whatever background
            // they already had. For a set of {1, 3}, children 0 and 2 get the highlight.
            if(mSelected.contains(i+1)){
                changeBackground(view,mSelected.contains(i+1));
            }
        }
    }

    int getNumericValueForView(View view){
        for(int i = 0; i < mLinearLayout.getChildCount();i++){
            if(view.equals(mLinearLayout.getChildAt(i))){
                // The third child, for example, maps to 3; a view outside the row yields 0.
                return i + 1;
            }
        }
        return 0;
    }

    void animateSelection(View view,boolean add) {
        // Adding fades the background from transparent to the light color over 320 ms, and
        // removing runs the same fade in reverse.
        int colorFrom = ContextCompat.getColor(mContext,add ? R.color.trans : R.color.white_trans);
        int colorTo = add ?
                ContextCompat.getColor(mContext,R.color.white_trans) :
                ContextCompat.getColor(mContext,R.color.trans);

        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(view,"backgroundColor",new ArgbEvaluator(),colorFrom,colorTo);
        objectAnimator.setDuration(320);

        objectAnimator.start();
    }

    void changeBackground(View view, boolean add){
        if(add){
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white_trans));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.trans));
        }
    }

}
