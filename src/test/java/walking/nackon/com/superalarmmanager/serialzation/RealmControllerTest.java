/*
 * Robolectric tests of RealmController's alarm store: reading alarms back from alarm.realm after a
 * fresh init, listing activated alarms in time order, the next free key, and deletion by list
 * position. Each test stores alarms through add, which creates them as the app's editor does, so
 * ids are given in insertion order starting at 1.
 */
package walking.nackon.com.superalarmmanager.serialzation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;
import walking.nackon.com.superalarmmanager.realmModel.Alarm;
import walking.nackon.com.superalarmmanager.realmModel.YouTubeSong;

@RunWith(RobolectricTestRunner.class)
public class RealmControllerTest {

    // stores a new alarm the way CreateAlertActivity does
    private static void add(String name, boolean activated, long millis) {
        Alarm alarm = new Alarm();
        RealmList<YouTubeSong> songs = new RealmList<>();
        songs.add(0, new YouTubeSong(name + " song", "yt" + name, "thumb"));
        alarm.setYoutubeSongs(songs);
        Alarm updated = new Alarm();
        updated.setAlarmName(name);
        updated.setActivated(activated);
        updated.setAlarmInMillis(millis);
        // The new alarm's id comes from the controller's next key, so the first add gets id 1.
        RealmController.getInstance().createOrUpdateAlarm(alarm, updated, false);
    }

    private static String names(RealmResults<Alarm> alarms) {
        StringBuilder sb = new StringBuilder();
        for (Alarm alarm : alarms) {
            sb.append(alarm.getAlarmName()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void alarmsAreReadBackFromTheFileAfterARestart() {
        add("a", true, 100);
        add("b", false, 200);
        // The first stored alarm has id 1, as the next-key test shows.
        Alarm before = RealmController.getInstance().getAlarm(1);

        // a new controller closes the old Realm, so the store is read again from alarm.realm
        RealmController.init(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication())
                .name("alarm.realm").schemaVersion(43).build());

        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "alarm.realm").exists());
        RealmResults<Alarm> alarms = RealmController.getInstance().getAlarms();
        assertEquals("a b", names(alarms));
        // The reopened Realm must return a new object, not the one read before init.
        assertNotSame(before, alarms.get(0));
        assertEquals(200, alarms.get(1).getAlarmInMillis());
        assertEquals("b song", alarms.get(1).getYoutubeSongs().get(0).getName());
    }

    @Test
    public void alarmsByMilliAreTheActivatedOnesSoonestFirst() {
        add("late", true, 300);
        add("off", false, 100);
        add("soon", true, 200);

        // The deactivated alarm is left out, and 200 sorts before 300.
        assertEquals("soon late", names(RealmController.getInstance().getAlarmsByMilli()));
    }

    @Test
    public void nextKeyIsHighestIdPlusOne() {
        assertEquals(1, RealmController.getInstance().getNextAlarmKeyValue());
        add("a", true, 100);
        add("b", true, 200);
        // deleteAlarm(0) removes position 0, the alarm with id 1; the highest id is still 2, so
        // the next key is 3.
        RealmController.getInstance().deleteAlarm(0);

        assertEquals(3, RealmController.getInstance().getNextAlarmKeyValue());
    }

    @Test
    public void deleteAlarmRemovesTheAlarmAtThatPosition() {
        add("a", true, 100);
        add("b", true, 200);
        add("c", true, 300);

        RealmController.getInstance().deleteAlarm(1);

        assertEquals("a c", names(RealmController.getInstance().getAlarms()));
        // Position 1 held "b", which has id 2, so that id is now gone.
        assertNull(RealmController.getInstance().getAlarm(2));
    }
}
