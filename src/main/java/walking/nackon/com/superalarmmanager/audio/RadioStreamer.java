package walking.nackon.com.superalarmmanager.audio;

import android.content.Context;
import android.net.Uri;

import walking.nackon.com.superalarmmanager.realmModel.Alarm;

/**
 * Plays the alarm's radio station from its stream URL.
 */
public class RadioStreamer extends Streamer {

    public RadioStreamer(Context context, Alarm alarm) {
        super(context, Uri.parse(alarm.getRadioStation().getUrl()));
    }
}
