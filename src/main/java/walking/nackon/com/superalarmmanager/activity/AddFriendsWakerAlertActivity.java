/*
 * Lets the user pick one friend from the cached friends list and returns that friend's id to the
 * calling activity. startActivityFindFriendsForResult opens it for a result, and the RecyclerView
 * shows the cached list. Each change to the search line filters that list by name on a background
 * executor and hands the result to the adapter on the UI thread. A tap on a card reads the user at
 * that position from the adapter, puts the id under WAKER_ID in a result intent with RESULT_OK and
 * finishes. sendMessage sends a plain-text share message to whichever app takes it.
 */
package walking.nackon.com.superalarmmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.adapters.WakersAlarmAdapter;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

public class AddFriendsWakerAlertActivity extends FragmentActivity {

    private WakersAlarmAdapter mWakerAdapter;
    RecyclerView mRecyclerViewWakers;
    /**
     * Full unfiltered list, loaded once in onCreate; every search filters this list rather than
     * the one on screen, so deleting typed text brings friends back.
     */
    List<User> mAllFriends;
    private EditText mEditTextSearchLine;
    /**
     * Extra key under which the chosen friend's id is returned as a long; the caller reads it from
     * the result intent.
     */
    public static final String WAKER_ID = "waker_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends);
        // Fixed window size in pixels, so the share of the screen it covers varies with the
        // device's resolution.
        getWindow().setLayout(850, 1425);
        mRecyclerViewWakers = findViewById(R.id.friends_list);
        mEditTextSearchLine = findViewById(R.id.search_line);
        mRecyclerViewWakers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAllFriends = PreferencesCache.getInstance().getFriendsAsList();
        mWakerAdapter = new WakersAlarmAdapter(mAllFriends,  new WakersAlarmAdapter.AdapterClickInteractions() {
            @Override
            public void onTrashClicked(int pos) {
            }

            @Override
            public void onCardClick(int pos) {
                // The position indexes the adapter's current list, which may be filtered, so the
                // user comes from the adapter and not from mAllFriends.
                User user = mWakerAdapter.getItem(pos);
                setResultForWaker(user.getId());
            }
        }, this);

        mEditTextSearchLine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int i, int i1, int i2) {
                if (mAllFriends != null) {
                    // Filtering runs off the UI thread, one change after another, so the last
                    // text's result lands last. The adapter is updated only on the UI thread.
                    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<User> filteredFriends = new ArrayList<>();
                            for (User item : mAllFriends) {
                                // Quoting makes the typed text match literally, so characters such
                                // as '.' or '(' are not read as regex syntax; with case ignored,
                                // typing "an" matches both "Dana" and "ANNA". An empty search text
                                // matches every name, restoring the full list.
                                Pattern pattern = Pattern.compile(Pattern.quote(s.toString()), Pattern.CASE_INSENSITIVE);
                                if (pattern.matcher(item.getName()).find()) {
                                    filteredFriends.add(item);
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWakerAdapter.setFriends(filteredFriends);
                                    mWakerAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mRecyclerViewWakers.setAdapter(mWakerAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the id with RESULT_OK and closes; leaving with the back button instead gives the
     * caller the default cancelled result with no data.
     */
    void setResultForWaker(long userid) {
        Intent data = new Intent();
        data.putExtra(WAKER_ID, userid);
        setResult(RESULT_OK, data);
        finish();
    }

    public static void startActivityFindFriendsForResult(Activity activity , int requestCode) {
        Intent intent = new Intent(activity, AddFriendsWakerAlertActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
    public void sendMessage(View view) {

        try {
            String text = getResources().getString(R.string.share) +
                    "\n https://play.google.com/store/apps/details?id=" + "walking.nackon.com.superalarmmanager&hl=en";

            /***set the text which will shared to the sending stage***/
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, text);
            i.setType("text/plain");
            startActivity(i);
        } catch (Exception e) {

            // Any failure to start the send, such as no app accepting plain text, ends in this
            // short message instead of a crash.
            Toast.makeText(this, "Please Try again Later ", Toast.LENGTH_SHORT).show();
        }
    }
}
