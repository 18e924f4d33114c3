package walking.nackon.com.superalarmmanager.serialzation;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;

import walking.nackon.com.superalarmmanager.realmModel.Alarm;
import walking.nackon.com.superalarmmanager.realmModel.RadioStation;
import walking.nackon.com.superalarmmanager.realmModel.YouTubeSong;

/**
 * The app's access to the stored alarms. It keeps one Realm open for its results; every change is
 * made in a transaction.
 */
public class RealmController {

    private static RealmController instance;

    private final RealmConfiguration mConfig;
    private final Realm mRealm;

    private RealmController(RealmConfiguration config) {
        mConfig = config;
        mRealm = Realm.getInstance(config);
    }

    /**
     * Replaces the shared controller; the previous one's Realm is closed.
     */
    public static void init(RealmConfiguration config) {
        if (instance != null) {
            instance.mRealm.close();
        }
        instance = new RealmController(config);
    }

    public static RealmController getInstance() {
        return instance;
    }

    /**
     * A new Realm on the same configuration; the caller closes it.
     */
    public Realm getRealm() {
        return Realm.getInstance(mConfig);
    }

    /**
     * All alarms in creation (id) order.
     */
    public RealmResults<Alarm> getAlarms() {
        return mRealm.where(Alarm.class).findAllSorted("id");
    }

    /**
     * The activated alarms, the soonest first.
     */
    public RealmResults<Alarm> getAlarmsByMilli() {
        return mRealm.where(Alarm.class).equalTo("activated", true).findAllSorted("alarmInMillis");
    }

    public Alarm getAlarm(long id) {
        return getAlarm(mRealm, id);
    }

    /**
     * Null when no alarm has this id.
     */
    public Alarm getAlarm(Realm realm, long id) {
        return realm.where(Alarm.class).equalTo("id", id).findFirst();
    }

    public void updateAlarmInLocation(RealmResults<Alarm> alarms, int i, long alarmInMillis) {
        mRealm.beginTransaction();
        alarms.get(i).setAlarmInMillis(alarmInMillis);
        mRealm.commitTransaction();
    }

    /**
     * The highest id + 1, or 1 when there are no alarms (0 means a new alarm).
     */
    public long getNextAlarmKeyValue() {
        RealmResults<Alarm> alarms = getAlarms();
        return alarms.isEmpty() ? 1 : alarms.get(alarms.size() - 1).getId() + 1;
    }

    /**
     * New: stores updated with the next id and alarm's song list. Edit: copies updated's fields
     * onto the stored alarm, which keeps its id and songs.
     */
    public void createOrUpdateAlarm(Alarm alarm, Alarm updated, boolean isEdit) {
        mRealm.beginTransaction();
        if (isEdit) {
            alarm.setCreatorId(updated.getCreatorId());
            alarm.setHour(updated.getHour());
            alarm.setMinute(updated.getMinute());
            alarm.setAlarmType(updated.getAlarmType());
            alarm.setActivated(updated.isActivated());
            alarm.setPlaying(updated.isPlaying());
            alarm.setAlarmName(updated.getAlarmName());
            alarm.setSoundType(updated.getSoundType());
            alarm.setSonnzeType(updated.getSonnzeType());
            alarm.setSnoozeDuration(updated.getSnoozeDuration());
            alarm.setAlarmInMillis(updated.getAlarmInMillis());
            alarm.setWakers(updated.getWakers());
            alarm.setDays(updated.getDays());
            alarm.setRadioStation(updated.getRadioStation());
            alarm.setRingtoneUri(updated.getRingtoneUri());
        } else {
            updated.setId(getNextAlarmKeyValue());
            updated.setYoutubeSongs(alarm.getYoutubeSongs());
            mRealm.copyToRealm(updated);
        }
        mRealm.commitTransaction();
    }

    public void updateActivated(long id, boolean activated) {
        mRealm.beginTransaction();
        getAlarm(id).setActivated(activated);
        mRealm.commitTransaction();
    }

    /**
     * pos is the alarm's position in getAlarms().
     */
    public void deleteAlarm(int pos) {
        mRealm.beginTransaction();
        getAlarms().get(pos).deleteFromRealm();
        mRealm.commitTransaction();
    }

    /**
     * Returns the stored copy of the station.
     */
    public RadioStation putRadioStation(RadioStation station) {
        mRealm.beginTransaction();
        RadioStation stored = mRealm.copyToRealm(station);
        mRealm.commitTransaction();
        return stored;
    }

    public void addSongToList(RealmList<YouTubeSong> songs, YouTubeSong song, int pos) {
        mRealm.beginTransaction();
        songs.add(pos, song);
        mRealm.commitTransaction();
    }

    public void moveSongs(int from, int to, RealmList<YouTubeSong> songs) {
        mRealm.beginTransaction();
        songs.add(to, songs.remove(from));
        mRealm.commitTransaction();
    }

    public void deleteSong(int pos, RealmList<YouTubeSong> songs) {
        mRealm.beginTransaction();
        songs.remove(pos);
        mRealm.commitTransaction();
    }
}
