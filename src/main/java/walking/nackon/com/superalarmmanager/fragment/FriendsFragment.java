/*
 * Shows the user's friends, cached in PreferencesCache, or a login prompt when no user is logged
 * in. onCreateView builds the list with an adapter whose callbacks either open the alarm editor to
 * send an alarm to a friend, or remove a friend from both the adapter and the cache. The floating
 * button opens friend search. onResume redraws from the cache, restarts a FriendsUpdateLoader on
 * the activity's loader manager, and reapplies the visibility rules that depend on login. When the
 * loader returns a non-empty list, that list replaces the cached set, and the adapter is refilled
 * from the cache, so the cache is the state that local deletions and remote updates share.
 */
package walking.nackon.com.superalarmmanager.fragment;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.Utils;
import walking.nackon.com.superalarmmanager.activity.CreateAlertActivity;
import walking.nackon.com.superalarmmanager.activity.FindFriendsActivity;
import walking.nackon.com.superalarmmanager.activity.LoginActivity;
import walking.nackon.com.superalarmmanager.adapters.FriendsAdapter;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.loaders.FriendsUpdateLoader;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

public class FriendsFragment extends Fragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private FriendsAdapter mFriendsAdapter;
    private FloatingActionButton mFloatingActionButton;
    private Button mLoginButton;
    private ViewGroup mLoginInstructions;
    private ImageView mSettingsButton;

    public static FriendsFragment newInstance() {
        FriendsFragment fragment = new FriendsFragment();

        return fragment;
    }

    public FriendsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        mRecyclerView = view.findViewById(R.id.friends_recycle);
        mLoginInstructions = view.findViewById(R.id.layout_login);
        mLoginButton = view.findViewById(R.id.login_button);
        mSettingsButton = view.findViewById(R.id.settings_button);
        mFloatingActionButton = view.findViewById(R.id.action_b);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL) {
            // Keeps the divider spacing but draws no divider line
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }
        });
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only while logged in, since initVisibilityByLogin hides this button
                // otherwise.
                FindFriendsActivity.startActivityFindFriends(getContext());
            }
        });

        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is visible only while logged in, yet it also opens the login screen.
                LoginActivity.startLoginActivity(getActivity());
            }
        });

            // Starts from the cached friends, which may be stale until the loader delivers fresh
            // data.
            mFriendsAdapter = new FriendsAdapter(
                    PreferencesCache.getInstance().getFriendsAsList(),
                    new FriendsAdapter.AdapterWakerClickInteractions() {
                        @Override
                        public void onScheduleWakerAlarm(long friendId) {
                            // The friend's id goes to the editor, which opens in its mode for
                            // sending an alarm rather than creating a local one.
                            CreateAlertActivity.startActivityToSend(getContext(), friendId);
                        }

                        @Override
                        public void deleteItem(User user, int adapterPosition) {
                            // A fresh copy is taken from the cache and the user is removed from it
                            // by equals. The adapter gets that list before notifyItemRemoved so
                            // that its count already matches.
                            ArrayList<User> friendsAsList = PreferencesCache.getInstance().getFriendsAsList();
                            friendsAsList.remove(user);
                            mFriendsAdapter.setFriends(friendsAsList);
                            // Stored as a HashSet, so duplicates collapse and the list order is
                            // not kept in the cache.
                            PreferencesCache.getInstance().setFriends(new HashSet<>(friendsAsList));
                            mFriendsAdapter.notifyItemRemoved(adapterPosition);
                        }
                    }, getContext());
            mRecyclerView.setAdapter(mFriendsAdapter);
            initVisibilityByLogin();

        return view;
    }

    private void initVisibilityByLogin()
    {
        // Logged out: the list, settings button and floating button are hidden and the login
        // instructions are shown. Logged in: the reverse. The login button's listener is only set
        // in the logged-out branch, the only case in which it is visible.
        if (!Utils.isUserLogined()) {
            mRecyclerView.setVisibility(View.GONE);
            mLoginInstructions.setVisibility(View.VISIBLE);
            mSettingsButton.setVisibility(View.GONE);
            mLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.startLoginActivity(getActivity());
                }
            });
            mFloatingActionButton.setVisibility(View.GONE);
        }
        else
        {
            mRecyclerView.setVisibility(View.VISIBLE);
            mLoginInstructions.setVisibility(View.GONE);
            mSettingsButton.setVisibility(View.VISIBLE);
            mFloatingActionButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing from the cache first shows the known friends before the loader delivers
        // anything.
        mFriendsAdapter.setFriends(PreferencesCache.getInstance().getFriendsAsList());
        mFriendsAdapter.notifyDataSetChanged();
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        // restartLoader drops any earlier loader with this id and starts a new one, so every
        // resume fetches again. initLoader with the same id then reuses that loader rather than
        // creating another.
        loaderManager.restartLoader(R.id.friends_update_loader_id, null, loaderCallbacks);
        loaderManager.initLoader(R.id.friends_update_loader_id, null, loaderCallbacks);
        // Run again on every resume because login state may have changed on another screen, such
        // as LoginActivity.
        initVisibilityByLogin();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item is reported as handled although none is acted on.
        return true;
    }

    public void refreshAdapter()
    {
        // Only redraws; it does not read the cache again.
        mFriendsAdapter.notifyDataSetChanged();
    }

    /**
     * Built when the fragment is constructed; getActivity and the adapter are only used later,
     * when the loader manager calls back.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<User>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<ArrayList<User>>() {

                @Override
                public Loader<ArrayList<User>> onCreateLoader(int id, Bundle args) {
                    return new FriendsUpdateLoader(getActivity());
                }

                @Override
                public void onLoadFinished(Loader<ArrayList<User>> loader, ArrayList<User> data) {
                    // An empty result is ignored, so an update can never clear the cached friends.
                    // The adapter is refilled from the cache rather than from data, so the rows
                    // follow the cache's order.
                    if (data.size() > 0) {
                        PreferencesCache.getInstance().setFriends(new HashSet<>(data));
                        mFriendsAdapter.setFriends(PreferencesCache.getInstance().getFriendsAsList());
                        mFriendsAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onLoaderReset(Loader<ArrayList<User>> loader) {
                    // A reset can arrive after the fragment has left its activity, so the adapter
                    // is only touched while still attached. A reset clears the visible rows but
                    // leaves the cache untouched.
                    if(getActivity() != null)
                    {
                        mFriendsAdapter.setFriends(new ArrayList<>());
                        mFriendsAdapter.notifyDataSetChanged();
                    }
                }
            };
}
