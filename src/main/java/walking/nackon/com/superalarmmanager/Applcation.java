/*
 * Performs process-wide setup when the app starts. It configures and opens the Realm database,
 * initializes the preferences cache, the ad SDK and the JSON helpers, fetches ad on/off flags in
 * the background, and registers the user with the server when no user is cached yet. Realm and the
 * preferences cache are set up first because the later steps read from the preferences cache.
 */
package walking.nackon.com.superalarmmanager;

import android.app.Application;
import android.os.AsyncTask;

import com.google.android.gms.ads.MobileAds;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;

import java.util.HashMap;

import walking.nackon.com.superalarmmanager.network.NetworkManager;
import walking.nackon.com.superalarmmanager.network.SaveUser;
import walking.nackon.com.superalarmmanager.serialzation.JsonUtils;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.serialzation.RealmController;

public class Applcation extends Application {
    SuperAlarmManager mSuperAlarmManager;
    public static String TAG_LOG = "alarmManagerLog";

    public Applcation() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize Realm (just once per application)
        realmConfig();
        PreferencesCache.init(this);

        mSuperAlarmManager = SuperAlarmManager.getInstance();
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        MobileAds.setAppVolume(0);
        MobileAds.setAppMuted(true);
        remoteConfigureComersials();
        JsonUtils.init();


        initUserIfNeeded();


    }

    /***saves the user on first run, when no user is cached yet
     */
    private void initUserIfNeeded() {
        if (PreferencesCache.getInstance().getUser() == null) {
            SaveUser.saveUser(this, false);
        }
    }

    private void remoteConfigureComersials() {


        // Fetching the flags is a network call, so it runs on the shared AsyncTask pool instead of
        // blocking onCreate.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Boolean> adFlags = NetworkManager.isComersialOn();
                Boolean interCreateAlert = adFlags.get("interCreateAlert");
                Boolean bannerSnooze = adFlags.get("bannerSnooze");
                // A flag missing from the server's map is stored as off.
                PreferencesCache.getInstance().setInterStatialComercialsOn(interCreateAlert == null ? false : interCreateAlert);
                PreferencesCache.getInstance().setBannerComercialsOn(bannerSnooze == null ? false : bannerSnooze);


            }
        });

    }


    void realmConfig() {
        // Create a RealmConfiguration that saves the Realm file in the default location
        RealmConfiguration config = new RealmConfiguration.Builder(this)
                .name("alarm.realm")
                .schemaVersion(43)
                .setModules(Realm.getDefaultModule())
                .migration(new RealmMigration() {
                    @Override
                    public void migrate(final DynamicRealm realm, long oldVersion, final long newVersion) {
                        //DynamicRealm exposes an editable schema
                        if (oldVersion == 42) {
                            RealmObjectSchema songSchema = realm.getSchema().get("YouTubeSong");
                            songSchema = songSchema.addField("creatorId", long.class);
                        }

                    }
                })
                .build();
// Use the config
        Realm.setDefaultConfiguration(config);


        // Opening and closing the default instance once makes Realm run the migration or schema
        // check now, at startup, instead of on first use; the same config is then handed to
        // RealmController.
        Realm realm = Realm.getDefaultInstance();
        realm.close();
        RealmController.init(config);

    }
}
