/*
 * Realm migration that upgrades only a version-42 database, adding a long creatorId field to the
 * YouTubeSong schema; it is the same step Applcation.realmConfig defines inline.
 */
package walking.nackon.com.superalarmmanager;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;

public class MigrationRealm implements RealmMigration {
    @Override
    public void migrate(DynamicRealm dynamicRealm, long oldVersion, long newVersion) {
        //DynamicRealm exposes an editable schema
        if (oldVersion == 42) {
            RealmObjectSchema songSchema = dynamicRealm.getSchema().get("YouTubeSong");
            songSchema = songSchema.addField("creatorId", long.class);

        }
    }
}
