/*
 * Refreshes, off the main thread, the friends already stored in PreferencesCache by sending their
 * ids as strings to NetworkManager.updateFriendsSync. A new load is forced each time the loader
 * starts.
 */
package walking.nackon.com.superalarmmanager.loaders;

import android.app.Activity;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.HashSet;

import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.network.NetworkManager;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

public class FriendsUpdateLoader extends AsyncTaskLoader<ArrayList<User>> {
    Activity mContext;

    public FriendsUpdateLoader(Activity activity) {
        super(activity);
        mContext = activity;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public ArrayList<User> loadInBackground() {
        HashSet<User> friends = PreferencesCache.getInstance().getFriends();
        ArrayList<String> friendsToUpdate = new ArrayList<String>();
        for (User friend : friends) {
            friendsToUpdate.add(String.valueOf(friend.getId()));
        }
        // With no cached friends the server is not called and an empty list is returned; a failed
        // call also gives an empty list.
        return friendsToUpdate.size() > 0 ? NetworkManager.updateFriendsSync(friendsToUpdate) : new ArrayList<User>();
    }

    @Override
    public void deliverResult(ArrayList<User> data) {
        super.deliverResult(data);
    }
}
