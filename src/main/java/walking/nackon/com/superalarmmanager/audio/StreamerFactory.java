package walking.nackon.com.superalarmmanager.audio;

import android.content.Context;

import walking.nackon.com.superalarmmanager.realmModel.Alarm;

public class StreamerFactory {

    /**
     * Sound type 0 (radio) plays its station; every other alarm plays its ringtone here (YouTube
     * songs play in the ringing screen).
     */
    public static Streamer getStreamer(Context context, Alarm alarm) {
        if (alarm.getSoundType() == 0) {
            return new RadioStreamer(context, alarm);
        }
        return new RingtoneStreamer(context, alarm);
    }
}
