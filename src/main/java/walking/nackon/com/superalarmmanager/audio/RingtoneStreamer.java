package walking.nackon.com.superalarmmanager.audio;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import walking.nackon.com.superalarmmanager.realmModel.Alarm;

/**
 * Plays the alarm's ringtone, or the device's default alarm sound when it has none.
 */
public class RingtoneStreamer extends Streamer {

    public RingtoneStreamer(Context context, Alarm alarm) {
        super(context, !TextUtils.isEmpty(alarm.getRingtoneUri()) ? Uri.parse(alarm.getRingtoneUri())
                : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
    }
}
