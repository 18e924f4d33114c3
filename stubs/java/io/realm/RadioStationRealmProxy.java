// Stand-in for Realm's generated proxy class: a stored (managed) RadioStation.
package io.realm;

import walking.nackon.com.superalarmmanager.realmModel.RadioStation;

public class RadioStationRealmProxy extends RadioStation {
}
