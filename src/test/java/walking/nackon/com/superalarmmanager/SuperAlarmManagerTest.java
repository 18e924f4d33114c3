/*
 * Checks how SuperAlarmManager picks the next alarm from the stored alarms and any cached snooze,
 * and how it schedules that alarm with AlarmManager. Each test stores alarms through
 * RealmController the way the create screen does. It then either boots the app by broadcast and
 * reads Robolectric's list of scheduled alarms, or asks the manager for the next alarm id and
 * reads each alarm's computed trigger time. Day lists are strings of Calendar day-of-week numbers,
 * so "[2]" is Monday, and "[]" means the next time that clock time comes round.
 */
package walking.nackon.com.superalarmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import io.realm.RealmList;
import walking.nackon.com.superalarmmanager.jsonModel.SnoozedAlarm;
import walking.nackon.com.superalarmmanager.realmModel.Alarm;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.serialzation.RealmController;

/**
 * Choosing and setting the next alarm. SuperAlarmManager is instrumented so that its
 * System.currentTimeMillis() reads Robolectric's clock, which each test sets to Friday 2 June 2023, 08:00.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "walking.nackon.com.superalarmmanager.SuperAlarmManager")
public class SuperAlarmManagerTest {

    /**
     * Computed once, in the JVM's default time zone, so it lines up with the local-time values
     * that at() returns.
     */
    private static final long FRIDAY_0800 = at(2, 8, 0);

    /** June 2023, local time. */
    private static long at(int day, int hour, int minute) {
        // Calendar months are zero-based, hence the JUNE constant. Seconds and milliseconds are
        // zero, so these values equal scheduled trigger times exactly.
        return new GregorianCalendar(2023, Calendar.JUNE, day, hour, minute).getTimeInMillis();
    }

    @Before
    public void setClock() {
        // Runs before every test, so "already passed" in each test means before 08:00 on Friday 2
        // June.
        SystemClock.setCurrentTimeMillis(FRIDAY_0800);
    }

    /** Stores an alarm the way the create screen does; returns its id. */
    private static long store(int hour, int minute, boolean on, String days) {
        Alarm alarm = new Alarm();
        // The song list is given an empty RealmList so that createOrUpdateAlarm has a list to
        // store. The scheduling fields travel in the second Alarm.
        alarm.setYoutubeSongs(new RealmList<>());
        Alarm updated = new Alarm();
        updated.setHour(hour);
        updated.setMinute(minute);
        updated.setActivated(on);
        updated.setDays(days);
        RealmController.getInstance().createOrUpdateAlarm(alarm, updated, false);
        // The new id is read back as one less than the key the controller would hand out next.
        return RealmController.getInstance().getNextAlarmKeyValue() - 1;
    }

    private static long millis(long id) {
        // The trigger time the code under test computed and stored for that alarm.
        return RealmController.getInstance().getAlarm(id).getAlarmInMillis();
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static void boot() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Draining the main looper lets the boot receiver run and set the alarm before the test
        // reads the schedule.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSetsOneAlarmClockForTheEarliestActivatedAlarm() {
        // Day 2 is Monday, so from Friday this first falls on 5 June at 07:00.
        long monday = store(7, 0, true, "[2]");
        long today = store(9, 0, true, "[]");
        // Switched off: 08:30 would be the earliest of the three, so this proves inactive alarms
        // are skipped.
        store(8, 30, false, "[]");

        boot();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = scheduled();
        // Three alarms are stored, but only one AlarmManager entry is made: the earliest activated
        // one, today at 09:00.
        assertEquals(1, alarms.size());
        assertEquals(at(2, 9, 0), alarms.get(0).getTriggerAtMs());
        // The entry carries AlarmClockInfo, so it was set as an alarm clock and not as a plain
        // alarm.
        assertEquals(at(2, 9, 0), alarms.get(0).getAlarmClockInfo().getTriggerTime());
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // The PendingIntent targets AlarmReceiver and carries the id of the alarm that won.
        assertEquals(today, fired.getLongExtra(SuperAlarmManager.ALARM_ID, 0));

        RealmController.getInstance().updateActivated(today, false);
        boot();
        // A second boot replaces the earlier entry instead of adding to it, so the count stays at
        // one.
        assertEquals(1, scheduled().size());
        assertEquals(at(5, 7, 0), scheduled().get(0).getTriggerAtMs());
        assertEquals(monday, shadowOf(scheduled().get(0).operation).getSavedIntent().getLongExtra(SuperAlarmManager.ALARM_ID, 0));

        RealmController.getInstance().updateActivated(monday, false);
        boot();
        // With nothing activated, the last entry is cancelled and the schedule is empty.
        assertEquals(0, scheduled().size());
    }

    @Test
    public void nextTimesWrapTheWeekAndSkipTimesAlreadyPassed() {
        long mondayAfterFriday = store(7, 0, true, "[2]");
        long passedNoDays = store(7, 0, true, "[]");
        long laterToday = store(8, 1, true, "[]");
        long passedToday = store(7, 59, true, "[6]");
        long sunday = store(8, 0, true, "[1,3]");

        // 08:01 today is the nearest of the five, one minute after the clock.
        assertEquals(laterToday, SuperAlarmManager.getInstance().getNextAlarm());
        assertEquals(at(5, 7, 0), millis(mondayAfterFriday));
        // No days and 07:00 already passed, so it rolls to Saturday 3 June.
        assertEquals(at(3, 7, 0), millis(passedNoDays));
        assertEquals(at(2, 8, 1), millis(laterToday));
        // Friday (day 6) at 07:59 has passed by a minute, so it waits a full week for 9 June.
        assertEquals(at(9, 7, 59), millis(passedToday));
        // Days 1 and 3 are Sunday and Tuesday. Sunday 4 June comes first, and 08:00 today does not
        // count because Friday is not in the list.
        assertEquals(at(4, 8, 0), millis(sunday));
    }

    @Test
    public void aSnoozedAlarmWinsTiesAndIsDroppedWhenItsAlarmIsGoneOrOff() {
        long alarm = store(9, 0, true, "[]");
        SuperAlarmManager manager = SuperAlarmManager.getInstance();
        PreferencesCache.getInstance().setSnoozedAlarm(new SnoozedAlarm(alarm, at(2, 9, 1), "track", 42));
        // The snooze at 09:01 is later than the alarm's own 09:00, so the alarm id wins.
        assertEquals(alarm, manager.getNextAlarm());

        PreferencesCache.getInstance().setSnoozedAlarm(new SnoozedAlarm(alarm, at(2, 9, 0), "track", 42));
        // At the same 09:00 the snooze wins the tie and is reported by the SNOOZED_ALARM sentinel,
        // not by an id.
        assertEquals(SuperAlarmManager.SNOOZED_ALARM, manager.getNextAlarm());
        // Scheduling the sentinel uses the cached snooze's time and extras instead of the alarm's
        // stored time.
        manager.scheduleAlarm(RuntimeEnvironment.getApplication(), SuperAlarmManager.SNOOZED_ALARM);
        Intent fired = shadowOf(scheduled().get(0).operation).getSavedIntent();
        assertEquals(at(2, 9, 0), scheduled().get(0).getTriggerAtMs());
        assertEquals(alarm, fired.getLongExtra(SuperAlarmManager.ALARM_ID, 0));
        assertEquals("track", fired.getStringExtra(SuperAlarmManager.SAVED_TRACK_ID));
        assertEquals(42, fired.getIntExtra(SuperAlarmManager.SEEK_TIME, 0));
        // The intent brings back the track and its seek position (42) and is flagged as snoozed,
        // so the receiver can resume playback.
        assertTrue(fired.getBooleanExtra(SuperAlarmManager.SNOOZED, false));

        // The snooze points to an id with no stored alarm. Its earlier 08:30 time must not win,
        // and the cached snooze is cleared.
        PreferencesCache.getInstance().setSnoozedAlarm(new SnoozedAlarm(alarm + 1, at(2, 8, 30), "track", 0));
        assertEquals(alarm, manager.getNextAlarm());
        assertNull(PreferencesCache.getInstance().getSnoozedAlarm());

        PreferencesCache.getInstance().setSnoozedAlarm(new SnoozedAlarm(alarm, at(2, 8, 30), "track", 0));
        RealmController.getInstance().updateActivated(alarm, false);
        // The snooze's alarm is now switched off, so neither that alarm nor its snooze is
        // returned, and the cache is cleared again.
        assertEquals(SuperAlarmManager.NO_ALARM_TO_SET, manager.getNextAlarm());
        assertNull(PreferencesCache.getInstance().getSnoozedAlarm());
    }
}
