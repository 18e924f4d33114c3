package walking.nackon.com.superalarmmanager.audio;

import android.content.Context;
import android.net.Uri;

import walking.nackon.com.superalarmmanager.realmModel.Alarm;

public class StreamerFactory {

    /**
     * A radio alarm plays its station; every other alarm plays its ringtone here (YouTube songs
     * play in the ringing screen).
     */
    public static Streamer getStreamer(Context context, Alarm alarm) {
        if (alarm.getSoundType() == 0 && alarm.getRadioStation() != null) {
            return new Streamer(context, Uri.parse(alarm.getRadioStation().getUrl()));
        }
        return new RingtoneStreamer(context, alarm);
    }
}
