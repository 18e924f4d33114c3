/*
 * Handles the broadcast fired by the alarm that SuperAlarmManager.setTheAlarm registers: it reads
 * back the alarm id, playback seek time and track id packed into the intent and opens the
 * snooze/dismiss screen with them.
 */
package walking.nackon.com.superalarmmanager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import walking.nackon.com.superalarmmanager.activity.SnoozeDismissActivity;

public class AlarmReceiver extends WakefulBroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(Applcation.TAG_LOG, "received alarm");
        // Missing extras fall back to a seek of 0, an alarm id of 0 and a null track id.
        int seek = intent.getIntExtra(SuperAlarmManager.SEEK_TIME, 0);
        String trackId = intent.getStringExtra(SuperAlarmManager.SAVED_TRACK_ID);
        long alarmId = intent.getLongExtra(SuperAlarmManager.ALARM_ID, 0);
        //show the snooze / dismiss screen
        SnoozeDismissActivity.startActivity(context, alarmId, seek, trackId);

    }



}
