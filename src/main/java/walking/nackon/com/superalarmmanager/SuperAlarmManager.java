/*
 * Keeps the device's single pending alarm in line with the alarms stored in Realm. getNextAlarm
 * recomputes every alarm's next firing time and then chooses either the first stored alarm or a
 * pending snooze. scheduleAlarm takes that choice and registers it with the system AlarmManager
 * through setTheAlarm. It also uploads regular alarms, records the time in PreferencesCache and
 * notifies every OnAlarmUpdated listener. The instance is a process-wide singleton, so its
 * listener list and last scheduled Alarm are shared state.
 */
package walking.nackon.com.superalarmmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import io.realm.RealmResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Map;

import walking.nackon.com.superalarmmanager.activity.MainScreenActivity;
import walking.nackon.com.superalarmmanager.jsonModel.SnoozedAlarm;
import walking.nackon.com.superalarmmanager.network.NetworkManager;
import walking.nackon.com.superalarmmanager.realmModel.Alarm;
import walking.nackon.com.superalarmmanager.serialzation.JsonUtils;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.serialzation.RealmController;

public class SuperAlarmManager
{
	/**
	 * Sentinel ids that getNextAlarm returns and scheduleAlarm accepts in place of a stored alarm
	 * id: -2 means there is nothing to schedule, and -1 means use the snooze saved in
	 * PreferencesCache.
	 */
	public static final long NO_ALARM_TO_SET = -2;
	public static final long SNOOZED_ALARM = -1;
	public static final String ALARM_ID = "alarmId";
	public static final String SEEK_TIME = "seekTime";
	public static final String SAVED_TRACK_ID = "trackId";
	public static final String SNOOZED = "snoozedRecreated";

	private static SuperAlarmManager ourInstance = new SuperAlarmManager();


	private Alarm mAlarm;

	/**
	 * Listeners that are told the wake-up time and alarm id each time the schedule changes.
	 */
	private ArrayList<OnAlarmUpdated> mOnAlarmUpdates = new ArrayList<>();

	public static SuperAlarmManager getInstance()
	{
		return ourInstance;
	}

	private SuperAlarmManager()
	{
	}

	public void clearListeners()
	{
		mOnAlarmUpdates =new ArrayList<>();
	}

	/**
	 * Requires a snooze saved in PreferencesCache, because the result of getSnoozedAlarm is used
	 * without a null check. Listeners receive the SNOOZED_ALARM sentinel as the id, while the
	 * system alarm carries the real alarm id plus the saved seek time and track id.
	 */
	public long setTheSnoozedAlarm(Context context, AlarmManager alarmManager)
	{
		SnoozedAlarm snoozedAlarm = PreferencesCache.getInstance().getSnoozedAlarm();
		long alarmWakeUpTimeInMillis = snoozedAlarm.getAlarmWakeUpTimeInMillis();
		setTheAlarm(context, alarmManager, snoozedAlarm.getAlarmId(),
				alarmWakeUpTimeInMillis, snoozedAlarm.getSeekTime(), snoozedAlarm.getTrackId(), true);
		updatedListeners(alarmWakeUpTimeInMillis, SNOOZED_ALARM);
		PreferencesCache.getInstance().setLastAlarmTime(alarmWakeUpTimeInMillis);
		return alarmWakeUpTimeInMillis;
	}

	private void updatedListeners(long alarmMillis, long alarmId)
	{
		for (OnAlarmUpdated onAlarmUpdated : mOnAlarmUpdates)
		{
			onAlarmUpdated.onAlarmUpdated(alarmMillis, alarmId);
		}
	}

	public void addAlarmUpdater(OnAlarmUpdated onAlarmUpdated)
	{
		mOnAlarmUpdates.add(onAlarmUpdated);
	}

	public void removeAlarmUpdater(OnAlarmUpdated onAlarmUpdated)
	{
		mOnAlarmUpdates.remove(onAlarmUpdated);
	}

	public Alarm getAlarm()
	{
		return mAlarm;
	}

	/**
	 * Every intent here uses request code 123 with FLAG_UPDATE_CURRENT, and PendingIntent matching
	 * ignores extras. So this code keeps one pending alarm: a new one replaces the previous, and
	 * the cancel branch removes whichever is set.
	 */
	void setTheAlarm(Context context, AlarmManager alarmManager, long id,
					 long millisAlarm, int seekTime, String trackId, boolean isSnoozed)
	{
		PendingIntent pendingActivity;
		PendingIntent pendingBroadCast;
		if (id == NO_ALARM_TO_SET)
		{
			//nothing to set.just disable the alarm.
			Intent intentAlarm = new Intent(context, AlarmReceiver.class);
			pendingBroadCast = PendingIntent.getBroadcast(context, 123, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pendingBroadCast);
		} else
		{
			Intent intentAlarm = new Intent(context, AlarmReceiver.class);
			intentAlarm.putExtra(ALARM_ID, id);
			intentAlarm.putExtra(SEEK_TIME, seekTime);
			intentAlarm.putExtra(SAVED_TRACK_ID, trackId);
			intentAlarm.putExtra(SNOOZED, isSnoozed);
			Intent intentApp = new Intent(context, MainScreenActivity.class);
			pendingActivity = PendingIntent.getActivity(context, 123, intentApp, PendingIntent.FLAG_UPDATE_CURRENT);
			pendingBroadCast = PendingIntent.getBroadcast(context, 123, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
			// setAlarmClock registers an exact, user-visible alarm; the system opens
			// pendingActivity when the user taps the shown alarm, and pendingBroadCast wakes
			// AlarmReceiver at millisAlarm.
			alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(millisAlarm, pendingActivity), pendingBroadCast);
		}
	}

	public long getNextAlarm()
	{
		updateAlarmsInMillis();
		RealmResults<Alarm> alarms = RealmController.getInstance().getAlarmsByMilli();
		Alarm nextAlarm = null;
		if (alarms.size() > 0)
		{
			nextAlarm = alarms.first();
		}

		SnoozedAlarm snoozedAlarm = PreferencesCache.getInstance().getSnoozedAlarm();
		if (snoozedAlarm != null)
		{
			Alarm sAlarm = RealmController.getInstance().getAlarm(snoozedAlarm.getAlarmId());
			boolean snoozedActivated = sAlarm != null && sAlarm.isActivated();
			//the snoozed alarm was deleted or deactivated
			if (!snoozedActivated)
			{
				PreferencesCache.getInstance().resetSnoozed();

			}
			// The snooze is read again after a possible reset, so a snooze whose alarm was deleted
			// or deactivated falls through to the regular alarm.
			snoozedAlarm = PreferencesCache.getInstance().getSnoozedAlarm();
			if (snoozedAlarm != null)
			{
				// Ties go to the snooze: with a snooze at 07:10 and the first stored alarm also at
				// 07:10, SNOOZED_ALARM is returned; if the stored alarm is at 07:05, its id is
				// returned instead.
				if (nextAlarm == null || (snoozedAlarm.getAlarmWakeUpTimeInMillis() <=nextAlarm.getAlarmInMillis() ))
				{
					return SNOOZED_ALARM;
				}else
				{
					return (nextAlarm != null ) ? nextAlarm.getId() : NO_ALARM_TO_SET;
				}
			}
		}
		return nextAlarm != null ? nextAlarm.getId() : NO_ALARM_TO_SET;
	}

	/**
	 * Returns the scheduled wake-up time in millis, or NO_ALARM_TO_SET; in that case listeners and
	 * the saved last time get 0, and the pending system alarm is cancelled.
	 */
	public long scheduleAlarm(Context context, long alarmId)
	{
		long alarmInMillis;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Log.i("theFlow", "scheduling a new alarm - > " + alarmId);
		if (alarmId == NO_ALARM_TO_SET)
		{
			updatedListeners(0, NO_ALARM_TO_SET);
			PreferencesCache.getInstance().setLastAlarmTime(0);
			setTheAlarm(context, alarmManager, NO_ALARM_TO_SET, 0, 0, "", false);
			//not need to set a new alarm , if there is nothing to set.
			return NO_ALARM_TO_SET;

		} else if (alarmId == SNOOZED_ALARM)
		{
			return setTheSnoozedAlarm(context, alarmManager);
		} else
		{
			Alarm nextAlarm = RealmController.getInstance().getAlarm(alarmId);
			mAlarm = nextAlarm;
			alarmInMillis = nextAlarm.getAlarmInMillis();
			updatedListeners(alarmInMillis, alarmId);
			Map<String,Object> alarmMap = JsonUtils.getAlertAsMap(nextAlarm);
			NetworkManager.saveAlarm(alarmMap);
			setTheAlarm(context, alarmManager, nextAlarm.getId(), mAlarm.getAlarmInMillis(), 0, "", false);
			PreferencesCache.getInstance().setLastAlarmTime(alarmInMillis);


		}
		return alarmInMillis;
	}

	void updateAlarmsInMillis()
	{
		RealmResults<Alarm> alarms = RealmController.getInstance().getAlarms();
		for (int i = 0; i < alarms.size(); i++)
		{
			RealmController.getInstance().updateAlarmInLocation(alarms, i, getAlarmMillis(alarms.get(i)));
		}
	}

	/**
	 * Starts from today at the alarm's hour and minute, moves to tomorrow if that time has passed,
	 * then steps day by day until it reaches a repeat day. The repeat days are parsed from a JSON
	 * set of Calendar day numbers (1 Sunday to 7 Saturday), and an empty set means a one-off
	 * alarm.
	 */
	private long getAlarmMillis(Alarm alarm)
	{
		Type integerHashSetType = new TypeToken<HashSet<Integer>>()
		{
		}.getType();
		HashSet<Integer> days = JsonUtils.getGson().fromJson(alarm.getDays(), integerHashSetType);

		Calendar now = new GregorianCalendar();
		now.setTimeInMillis(System.currentTimeMillis());//set the current date and time

		Calendar alarmCalendar = new GregorianCalendar();
		alarmCalendar.setTimeInMillis(System.currentTimeMillis());
		alarmCalendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
		alarmCalendar.set(Calendar.MINUTE, alarm.getMinute());
		alarmCalendar.set(Calendar.SECOND, 0);
		alarmCalendar.set(Calendar.MILLISECOND, 0);
		if (alarmCalendar.before(now))
		{
			alarmCalendar.add(Calendar.DATE, 1);
		}
		if (days.size() == 0)
		{
			return alarmCalendar.getTimeInMillis();
		} else
		{
			int currDay = alarmCalendar.get(Calendar.DAY_OF_WEEK);
			// Example: on Wednesday at 08:00, an alarm at 07:30 with days {2} first moves to
			// Thursday (5); the loop then steps to 6, 7, wraps to 1 and reaches 2, adding four
			// days to land on Monday at 07:30.
			while (!(days.contains(currDay)))
			{
				if(currDay==Calendar.SATURDAY)
				{
					currDay = Calendar.SUNDAY;
				}else{
					currDay++;
				}
				alarmCalendar.add(Calendar.DATE, 1);

			}
			return alarmCalendar.getTimeInMillis();

		}
	}

	public interface OnAlarmUpdated
	{
		void onAlarmUpdated(long alarmInMillis, long alarmId);
	}
}
