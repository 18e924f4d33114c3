package walking.nackon.com.superalarmmanager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import walking.nackon.com.superalarmmanager.SuperAlarmManager;

/**
 * The screen that rings an alarm. Placeholder: only its start is in place so far.
 */
public class SnoozeDismissActivity extends Activity {

    /**
     * Called from the alarm receiver and the streamer service, so it opens a new task.
     */
    public static void startActivity(Context context, long alarmId, int seek, String trackId) {
        Intent intent = new Intent(context, SnoozeDismissActivity.class);
        intent.putExtra(SuperAlarmManager.ALARM_ID, alarmId);
        intent.putExtra(SuperAlarmManager.SEEK_TIME, seek);
        intent.putExtra(SuperAlarmManager.SAVED_TRACK_ID, trackId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
