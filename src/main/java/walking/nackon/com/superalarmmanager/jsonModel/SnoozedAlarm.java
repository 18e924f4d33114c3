/*
 * Holds the state needed to bring back a snoozed alarm: its id, the wake-up time in milliseconds,
 * and a track id with a seek position. Only the track id has no setter, so it keeps the value the
 * constructor gave it.
 */
package walking.nackon.com.superalarmmanager.jsonModel;

public class SnoozedAlarm {
    long alarmId;
    long alarmWakeUpTimeInMillis;
    int seekTime;
    private String mTrackId;


    /**
     * The track id comes before the seek time here, which is not the order of the fields.
     */
    public SnoozedAlarm(long alarmId, long alarmWakeUpTimeInMillis, String trackId, int seekTime) {
        this.alarmId = alarmId;
        this.alarmWakeUpTimeInMillis = alarmWakeUpTimeInMillis;
        this.seekTime = seekTime;
        mTrackId = trackId;
    }

    public long getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(long alarmId) {
        this.alarmId = alarmId;
    }

    public long getAlarmWakeUpTimeInMillis() {
        return alarmWakeUpTimeInMillis;
    }

    public void setAlarmWakeUpTimeInMillis(long alarmWakeUpTimeInMillis) {
        this.alarmWakeUpTimeInMillis = alarmWakeUpTimeInMillis;
    }

    public int getSeekTime() {
        return seekTime;
    }

    public void setSeekTime(int seekTime) {
        this.seekTime = seekTime;
    }

    public String getTrackId() {
        return mTrackId;
    }
}
