// Stand-in for Realm's generated proxy class: a stored (managed) YouTubeSong.
package io.realm;

import walking.nackon.com.superalarmmanager.realmModel.YouTubeSong;

public class YouTubeSongRealmProxy extends YouTubeSong {
}
