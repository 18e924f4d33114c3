/*
 * Reschedules the next alarm, regular or snoozed, whenever this broadcast arrives, because alarms
 * held by the system AlarmManager do not survive a reboot.
 */
package walking.nackon.com.superalarmmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeviceBootCompleteReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{

		SuperAlarmManager.getInstance().scheduleAlarm(context, SuperAlarmManager.getInstance().getNextAlarm());
	}
}
