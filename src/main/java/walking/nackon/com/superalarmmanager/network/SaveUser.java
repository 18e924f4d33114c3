/*
 * Keeps the local user record in PreferencesCache and registers it with the server on a worker
 * thread. Each intent first creates a default user if none is cached. If the intent asks, it then
 * copies the Facebook profile into that user. Finally it attaches the Firebase token and sends the
 * user through NetworkManager.saveUser. A failed send restarts the service after a pause, so
 * sending repeats until it succeeds.
 */
package walking.nackon.com.superalarmmanager.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.Profile;
import com.google.firebase.iid.FirebaseInstanceId;

import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

public class SaveUser extends IntentService {
    public static final String DEFAULT_USER_NAME = "Anonymous";
    private static final String FACEBOOK_UPDATE = "face_update";

    public SaveUser() {
        super("SaveUser");
    }

    /**
     * When faceUpdate is true, the service copies the logged-in Facebook profile into the user
     * before sending.
     */
    public static void saveUser(Context context, boolean faceUpdate) {
        Intent intent = new Intent(context, SaveUser.class);
        intent.putExtra(FACEBOOK_UPDATE, faceUpdate);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        User prefsUser = PreferencesCache.getInstance().getUser();
        prefsUser = craeteUserIfNull(prefsUser);
        updatePrefsFromFaceBookIfNeeded(intent, prefsUser);
        sendUserToServerIfNeeded(prefsUser);
    }

    private void sendUserToServerIfNeeded(User prefsUser) {

        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            prefsUser.setGcm(token);
            User userFromServer = NetworkManager.saveUser(prefsUser);
            // The server's reply replaces the cached user; a null reply leaves the cache
            // unchanged.
            if (userFromServer != null) {
                PreferencesCache.getInstance().putUser(userFromServer);
            }
        } catch (Exception ignored) {
            // retry later by restarting the service
            try {
                // Waits eight seconds on the worker thread, then queues a new intent with
                // faceUpdate false, since any Facebook data is already cached.
                Thread.sleep(1000 * 8);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            saveUser(this, false);
        }
    }

    private User craeteUserIfNull(User prefsUser) {
        // A new user gets the default name, an empty face value and an empty allowed-wakers list,
        // and is cached before any network call.
        if (prefsUser == null) {
            prefsUser = new User();
            String token = FirebaseInstanceId.getInstance().getToken();
            prefsUser.setGcm(token);
            prefsUser.setName(DEFAULT_USER_NAME);
            prefsUser.setFace("");
            prefsUser.setAllowedWakers("[]");
            PreferencesCache.getInstance().putUser(prefsUser);
        }
        return prefsUser;
    }

    private void updatePrefsFromFaceBookIfNeeded(Intent intent, User prefsUser) {
        if (intent.getExtras().getBoolean(FACEBOOK_UPDATE)) {
            Profile currentProfile = Profile.getCurrentProfile();
            String name = currentProfile.getFirstName() + " " + currentProfile.getLastName();
            prefsUser.setName(name);
            prefsUser.setFace(currentProfile.getId());
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.i("gcm", "gcm token present = " + (token != null));
            prefsUser.setGcm(token);
            prefsUser.setPic(currentProfile.getProfilePictureUri(450, 450).toString());
            PreferencesCache.getInstance().putUser(prefsUser);
        }
    }
}
