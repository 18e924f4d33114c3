/*
 * Shows a dialog of snooze lengths and reports the chosen length, in minutes, to a listener.
 * getInstance hands out one shared instance and sets the caller's listener on it, onDetach clears
 * that listener, and onCreate closes a dialog that starts without one. onCreateView sizes the
 * window from the screen and wires every child of the button container to onClick. onClick turns
 * the button id into minutes, calls the listener and then dismisses.
 */
package walking.nackon.com.superalarmmanager.Dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import walking.nackon.com.superalarmmanager.R;

public class DialogSnoozeDuration extends DialogFragment implements View.OnClickListener{
    private OnSnoozeDurationSelected mOnSnoozeDurationSelected;
    /**
     * Single shared dialog, created on the first getInstance call; each later call reuses it and
     * replaces the listener.
     */
    private static DialogSnoozeDuration instance;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system recreates, as on a turn of the screen, has no listener to report
        // to, so it closes.
        if (mOnSnoozeDurationSelected == null) {
            dismiss();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View dialogSnooze = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_snooze_duration, null);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.b_t_rounded));
        window.requestFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // The window takes about 77% of the screen in each direction: on a 1080 by 1920 screen,
        // 1080 / 1.3 rounds to 831 and 1920 / 1.3 rounds to 1477.
        window.setLayout(Math.round(width / 1.3f) , Math.round(height / 1.3f));
        ViewGroup buttonContainer = dialogSnooze.findViewById(R.id.dialog_buttons_container);
        // Every child of the container is cast to Button, so the container must hold only buttons
        // or a ClassCastException is thrown.
        for(int i = 0 ; i < buttonContainer.getChildCount() ; i++) {
            buttonContainer.getChildAt(i).setOnClickListener(this);
            ((Button)buttonContainer.getChildAt(i)).setTransformationMethod(null);
        }


        return dialogSnooze;
    }

    public static DialogSnoozeDuration getInstance(OnSnoozeDurationSelected onSnoozeDurationSelected) {
        if (instance == null) {
            instance = new DialogSnoozeDuration();
        }
        instance.mOnSnoozeDurationSelected = onSnoozeDurationSelected;
        return instance;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The shared instance keeps no closed screen reachable through its listener.
        mOnSnoozeDurationSelected = null;
    }

    @Override
    public void onClick(View v) {
        // The value passed is a number of minutes, for example the twenty_minutes button gives 20;
        // a view with another id reports nothing but the dialog still closes.
        switch (v.getId()) {
            case R.id.one_minute:
                mOnSnoozeDurationSelected.onSnoozeDurationSelectedListener(1);
                break;
            case R.id.two_minutes:
                mOnSnoozeDurationSelected.onSnoozeDurationSelectedListener(2);
                break;
            case R.id.five_minutes:
                mOnSnoozeDurationSelected.onSnoozeDurationSelectedListener(5);
                break;
            case R.id.ten_minuets:
                mOnSnoozeDurationSelected.onSnoozeDurationSelectedListener(10);
                break;
            case R.id.twenty_minutes:
                mOnSnoozeDurationSelected.onSnoozeDurationSelectedListener(20);
                break;

        }
        dismiss();
    }

    public interface OnSnoozeDurationSelected {
        void onSnoozeDurationSelectedListener(int duration);
    }

}
