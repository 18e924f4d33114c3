package walking.nackon.com.superalarmmanager.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TimePicker;

/**
 * A TimePicker inside a ScrollView: once a touch starts on it, the ScrollView does not take the
 * drag.
 */
public class TimePickerScrollable extends TimePicker {

    public TimePickerScrollable(Context context) {
        super(context);
    }

    public TimePickerScrollable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerScrollable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
