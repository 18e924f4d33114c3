/*
 * Loads, off the main thread, the users the server matches to the current person's Facebook friend
 * ids and phone contacts. Ids come from a blocking Graph request. Contacts come from
 * PreferencesCache, or from the device when the cache is empty, and both go to
 * NetworkManager.getFriendsSync. onStartLoading forces a new load every time the loader starts.
 */
package walking.nackon.com.superalarmmanager.loaders;

import android.app.Activity;
import android.support.v4.content.AsyncTaskLoader;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import walking.nackon.com.superalarmmanager.Utils;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.network.NetworkManager;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.services.ContactsIntentService;

public class FriendsLoader extends AsyncTaskLoader<ArrayList<User>> {
    /**
     * The Graph callback fills this list, and each load clears it first so ids from an earlier run
     * are not sent again.
     */
    ArrayList<String> ids = new ArrayList<String>();
    ArrayList<User> users;
    Activity mContext;

    public FriendsLoader(Activity activity) {
        super(activity);
        mContext = activity;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ArrayList<User> loadInBackground() {
        users = new ArrayList<>();
        ids.clear();
        // With no logged-in profile the id list stays empty, so only contacts are matched.
        if (Profile.getCurrentProfile() != null) {
            GraphRequest request = GraphRequest.newMyFriendsRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray objects, GraphResponse response) {
                            if (objects != null) {
                                for (int i = 0; i < objects.length(); i++) {
                                    try {
                                        ids.add(((JSONObject) objects.get(i)).getString("id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
            // executeAndWait blocks this worker thread until the friends request finishes.
            request.executeAndWait();
        }

        Set<String> contacts = PreferencesCache.getInstance().getContacts();
        try {
            // An empty cache causes a read of the device contacts, which are then cached.
            // Otherwise the cached set is used as it is and
            // ContactsIntentService.startContactsUpdate is started. Any failure here is only
            // logged.
            if (contacts.isEmpty()) {
                contacts = Utils.getContactList(mContext);
                PreferencesCache.getInstance().setContacts(contacts);
            } else {
                ContactsIntentService.startContactsUpdate(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NetworkManager.getFriendsSync(ids,contacts);

    }

    @Override
    public void deliverResult(ArrayList<User> data) {
        super.deliverResult(data);
    }
}
