/*
 * Shows a small untitled dialog with three buttons and reports the pressed one to a listener as an
 * alarm type code: 0, 1 or 2, chosen by the button's id. Callers get the dialog through
 * getInstance, which keeps one shared instance and sets the caller's listener on it each time, so
 * the listener from the latest call is the one that hears the click. onDetach clears the listener
 * and onCreate closes a dialog that starts without one, so getInstance must run before the dialog
 * is shown.
 */
package walking.nackon.com.superalarmmanager.Dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import walking.nackon.com.superalarmmanager.R;

public class DialogAlarmType extends DialogFragment implements View.OnClickListener  {
    /**
     * Single shared dialog, created on the first getInstance call and reused afterwards; a second
     * caller replaces the first caller's listener on it.
     */
    private static DialogAlarmType instance ;
    private OnAlamTypeSelected mOnAlamTypeSelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system recreates, as on a turn of the screen, has no listener to report
        // to, so it closes.
        if (mOnAlamTypeSelected == null) {
            dismiss();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window is styled here, before the view is returned, because requestFeature only
        // works before the window's content is set.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.b_t_rounded));
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, so the root's layout parameters from the XML are not applied
        // and the dialog window decides its size.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert_type, null);
        dialogView.findViewById(R.id.radio_button).setOnClickListener(this);
        dialogView.findViewById(R.id.youtube_button).setOnClickListener(this);
        dialogView.findViewById(R.id.ringtone_button).setOnClickListener(this);
        return dialogView;
    }

    public static DialogAlarmType getInstance(OnAlamTypeSelected onAlamTypeSelected) {
        if (instance == null) {
            instance = new DialogAlarmType();
        }
        instance.mOnAlamTypeSelected = onAlamTypeSelected;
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
        mOnAlamTypeSelected = null;
    }

    @Override
    public void onClick(View v) {
        // Maps the button id to the code passed on, for example the ringtone button gives 2; a
        // click from a view with another id reports nothing but still closes the dialog.
        switch (v.getId()) {
            case R.id.radio_button:
                mOnAlamTypeSelected.onAlarmTypeSelectedListener(0);
                break;
            case R.id.youtube_button:
                mOnAlamTypeSelected.onAlarmTypeSelectedListener(1);
                break;
            case R.id.ringtone_button:
                mOnAlamTypeSelected.onAlarmTypeSelectedListener(2);
                break;
        }
        dismiss();
    }

    public interface OnAlamTypeSelected {
        void onAlarmTypeSelectedListener(int alarmType);
    }

}
