/*
 * Shows a dialog-sized screen listing users from FriendsLoader, minus the current user, with a
 * search box that filters the list by name. Tapping a card adds that user to the friend set in
 * PreferencesCache and closes the screen. The loader fills mAllFriends, and the text watcher
 * filters that full list off the UI thread before handing the matches to the adapter. sendMessage
 * offers a plain-text share invitation.
 */
package walking.nackon.com.superalarmmanager.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.adapters.WakersAlarmAdapter;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.loaders.FriendsLoader;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

public class FindFriendsActivity extends FragmentActivity {
    private WakersAlarmAdapter mWakerAdapter;
    RecyclerView mRecyclerViewWakers;
    private ProgressBar mProgressBar;
    private EditText mEditTextSearchLine;
    /**
     * The full loaded list. It stays empty until the loader delivers data, and filtering always
     * starts from it rather than from the adapter's current rows.
     */
    private List<User> mAllFriends = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends);

        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // The window is the display divided by 1.3 on each side; for example, 1080x1920 becomes
        // 831x1477 after rounding.
        getWindow().setLayout(Math.round(width / 1.3f), Math.round(height / 1.3f));

        // Contacts permission is requested only when the stored user has a phone number, and only
        // on API 23 or later, with request code 503.
        if (!TextUtils.isEmpty(PreferencesCache.getInstance().getUser()
                .getPhoneNumber())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 503);
                }
            }

        }
        mRecyclerViewWakers = findViewById(R.id.friends_list);
        mProgressBar = findViewById(R.id.friends_search_progress);
        mEditTextSearchLine = findViewById(R.id.search_line);

        mRecyclerViewWakers
                .setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter starts empty and is filled by onLoadFinished or by filtering.
        mWakerAdapter = new WakersAlarmAdapter(new ArrayList<>(),
                new WakersAlarmAdapter.AdapterClickInteractions() {
                    @Override
                    public void onTrashClicked(int pos) {

                    }

                    // Reads the cached friend set, adds the tapped user and writes the set back.
                    // HashSet.add ignores a user already present by equals and hashCode.
                    @Override
                    public void onCardClick(int pos) {
                        HashSet<User> friends = PreferencesCache.getInstance().getFriends();
                        friends.add(mWakerAdapter.getItem(pos));
                        PreferencesCache.getInstance().setFriends(friends);
                        finish();
                    }
                }, this);

        mEditTextSearchLine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Filtering runs off the UI thread at each change, one change after another, and
                // results are posted to the UI thread in that order. The match is a literal,
                // case-insensitive substring of the name, so empty input matches everyone.
                if (mAllFriends != null) {
                    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<User> filteredFriends = new ArrayList<User>();
                            int flags = Pattern.CASE_INSENSITIVE;
                            for (User user : mAllFriends) {
                                //check if the name of the user contain any that char sequence inputted.
                                Pattern pattern = Pattern.compile(Pattern.quote(s.toString()), flags);
                                Matcher matcher = pattern.matcher(user.getName());
                                if (matcher.find()) {
                                    //this means this user is part of the input string. Add to the list
                                    filteredFriends.add(user);
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // update the suggested list with these users.
                                    mWakerAdapter.setFriends(filteredFriends);
                                    mWakerAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mRecyclerViewWakers.setAdapter(mWakerAdapter);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loads only when nothing has been loaded yet, so returning to the screen with data
        // already present keeps the current list.
        if (mAllFriends.size() == 0) {
            getSupportLoaderManager().restartLoader(R.id.friends_loader_id, null, loaderCallbacks);
            getSupportLoaderManager().initLoader(R.id.friends_loader_id, null, loaderCallbacks);
        }
    }

    @Override
    protected void onStop() {
        // The screen closes whenever it is no longer visible (a permission dialog over it only
        // pauses it), and the launch flag keeps it out of recents.
        super.onStop();
        finish();
    }

    /**
     * Starts this screen with FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS set.
     */
    public static void startActivityFindFriends(Context context) {
        Intent intent = new Intent(context, FindFriendsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * Takes a View so it can be used as a layout onClick handler. It shares the R.string.share
     * text followed by a store link as plain text, and any exception while starting the share
     * intent shows a short toast.
     */
    public void sendMessage(View view) {

        try {
            String shareText = getResources().getString(R.string.share) + "\n https://play.google.com/store/apps/details?id=walking.nackon.com.superalarmmanager&hl=en";
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(this, "Please Try again Later ", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * onCreateLoader shows the progress bar and onLoadFinished hides it. An empty result leaves
     * mAllFriends and the adapter unchanged.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<User>> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<User>>() {
        @Override
        public Loader<ArrayList<User>> onCreateLoader(int id, Bundle args) {
            mProgressBar.setVisibility(View.VISIBLE);
            return new FriendsLoader(FindFriendsActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<User>> loader, ArrayList<User> data) {
            mProgressBar.setVisibility(View.GONE);
            if (data.size() > 0) {
                User currentUser = PreferencesCache.getInstance().getUser();
                // remove(Object) drops only the first entry equal to the current user.
                if (data.contains(currentUser)) {
                    data.remove(currentUser);
                }
                mAllFriends = data;
                mWakerAdapter.setFriends(data);
                mWakerAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<User>> loader) {

        }
    };
}
