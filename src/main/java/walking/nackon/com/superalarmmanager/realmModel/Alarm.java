package walking.nackon.com.superalarmmanager.realmModel;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

/**
 * An Alarm object.
 * </p>
 * Contains all of the characteristics of an alarm
 * </p>
 *
 */
public class Alarm extends RealmObject implements Serializable {

    /**
     * One shared instance built by the no-arg constructor, so every field has its Java default.
     * Changes made through getDefaultAlarm() are seen by every caller.
     */
    public static final Alarm DEFAULT_ALARM = new Alarm();

    // the unique id of the alarm
    @PrimaryKey
    private long id;

    private long creatorId;

    // the hours and minutes of the alarm
    private int hour;
    private int minute;
    private int alarmType;

    // is on or off
    private boolean activated;

    // alert is currently displayed
    private boolean playing;

    // the name of the alert
    private String alarmName;

    // the sound type of the alarm
    private int soundType;

    // alarm snooze settings
    private int sonnzeType;
    private int snoozeDuration;

    //the alarm time in milis
    private long alarmInMillis;

    /**
     * AlarmSerielizer parses this with JsonUtils.getLongArray, so it must hold a JSON array of ids
     * such as "[3,7]"; null or empty means no wakers.
     */
    private String wakers;
    private String days;

    //the list of youtube songs
    private RealmList<YouTubeSong> youtubeSongs;

    //the radio station to play
    private RadioStation radioStation;

    //the ringtone uri in string format
    private String ringtoneUri;

    /**
     * Constructor for Alarms
     *
     * @param id
     * @param hour
     * @param minute
     * @param alarmType
     * @param activated
     * @param playing
     * @param alarmName
     * @param soundType
     * @param sonnzeType
     * @param snoozeDuration
     * @param radioStation
     */
    public Alarm(long id, int hour, int minute,
                 int alarmType, boolean activated, boolean playing, String alarmName,
                 int soundType, int sonnzeType, int snoozeDuration, RadioStation radioStation) {
        // creatorId, alarmInMillis, wakers, days, youtubeSongs and ringtoneUri are not set here
        // and keep 0 or null.
        this.id = id;
        this.hour = hour;
        this.minute = minute;
        this.alarmType = alarmType;
        this.activated = activated;
        this.playing = playing;
        this.alarmName = alarmName;
        this.soundType = soundType;
        this.sonnzeType = sonnzeType;
        this.snoozeDuration = snoozeDuration;
        this.radioStation = radioStation;
    }

    /**
     * Constructor for alarms
     */
    public Alarm() {

    }

    public long getId() {
        return id;
    }

    /**
     * id is the Realm primary key, so it must be unique among stored alarms.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public int getSoundType() {
        return soundType;
    }

    public void setSoundType(int soundType) {
        this.soundType = soundType;
    }

    public int getSonnzeType() {
        return sonnzeType;
    }

    public void setSonnzeType(int sonnzeType) {
        this.sonnzeType = sonnzeType;
    }

    public int getSnoozeDuration() {
        return snoozeDuration;
    }

    /**
     * Stores the value as given, with no unit conversion.
     */
    public void setSnoozeDuration(int snoozeDurationInSeconds) {
        this.snoozeDuration = snoozeDurationInSeconds;
    }

    public static Alarm getDefaultAlarm()
    {
        return DEFAULT_ALARM;
    }

    public long getAlarmInMillis() {
        return alarmInMillis;
    }

    public void setAlarmInMillis(long alarmInMillis) {
        this.alarmInMillis = alarmInMillis;
    }

    /**
     * Null until set, because neither constructor creates the list.
     */
    public RealmList<YouTubeSong> getYoutubeSongs() {
        return youtubeSongs;
    }

    public void setYoutubeSongs(RealmList<YouTubeSong> youtubeSongs) {
        this.youtubeSongs = youtubeSongs;
    }

    public RadioStation getRadioStation() {
        return radioStation;
    }

    public void setRadioStation(RadioStation radioStation) {
        this.radioStation = radioStation;
    }

    public String getRingtoneUri() {
        return ringtoneUri;
    }

    public void setRingtoneUri(String ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }

    public String getWakers() {
        return wakers;
    }

    public void setWakers(String wakers) {
        this.wakers = wakers;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
