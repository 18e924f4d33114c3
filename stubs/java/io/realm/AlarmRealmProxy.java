// Stand-in for Realm's generated proxy class: a stored (managed) Alarm.
package io.realm;

import walking.nackon.com.superalarmmanager.realmModel.Alarm;

public class AlarmRealmProxy extends Alarm {
}
