/*
 * Lets the user search YouTube and pick one video for an alarm. The search key sends the trimmed
 * text to search, which downloads the API's JSON on a pool thread, turns each item into a
 * YouTubeSong, and posts the list back to the UI thread for the adapter. A card tap returns the
 * song's id, name and thumbnail as RESULT_OK extras and finishes. Because onPause also finishes,
 * leaving the screen without a tap ends with the default canceled result.
 */
package walking.nackon.com.superalarmmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.Utils;
import walking.nackon.com.superalarmmanager.adapters.SongsAdapter;
import walking.nackon.com.superalarmmanager.realmModel.YouTubeSong;
import walking.nackon.com.superalarmmanager.serialzation.JsonDownloader;

/**
 * Searches YouTube for a song and returns youtubeId, songName and thumbNailUrl. A YouTube base
 * activity, so the rows' preview players can initialize.
 */
public class YouTubeSearchActivity extends YouTubeBaseActivity {

    /** Base of the YouTube Data API; a run may point it elsewhere. */
    public static String ENDPOINT = "https://www.googleapis.com";
    /**
     * The three extra keys that the caller reads from the result intent.
     */
    public static final String YOUTUBE_ID = "youtubeId";
    public static final String SONG_NAME = "songName";
    public static final String THUMB_NAIL_URL = "thumbNailUrl";
    /**
     * Touched only on the UI thread; the background search hands its results over through
     * runOnUiThread.
     */
    private SongsAdapter mAdapter;

    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, YouTubeSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivityForResult(intent, requestCode);
        // Must come right after the start call so the fade replaces the default transition.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_track);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Shrinks the window to 1/1.3 of the screen: 1080x1920 gives 831x1477.
        getWindow().setLayout(Math.round(dm.widthPixels / 1.3f), Math.round(dm.heightPixels / 1.3f));
        RecyclerView recyclerView = findViewById(R.id.songs_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts empty. Only card taps act here; the drag, swipe and action callbacks do nothing
        // on this screen.
        mAdapter = new SongsAdapter(this, new ArrayList<YouTubeSong>(), new SongsAdapter.AdapterClickInteractions() {
            @Override
            public void onActionButtonClick(int pos) {

            }

            @Override
            public void onLayoutChanged() {

            }

            @Override
            public void onItemDismiss(int pos) {

            }

            @Override
            public void onCardClick(int pos) {
                YouTubeSong song = mAdapter.getItem(pos);
                Intent intent = new Intent();
                intent.putExtra(YOUTUBE_ID, song.getYoutubeId());
                intent.putExtra(SONG_NAME, song.getName());
                intent.putExtra(THUMB_NAIL_URL, song.getThumbUrl());
                // Returns all three extras together, so the caller gets a complete song.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onItemMove(int fromPosition, int toPosition) {

            }
        });
        recyclerView.setAdapter(mAdapter);

        // The search runs when the keyboard's search key is pressed.
        final EditText searchLine = findViewById(R.id.search_line);
        searchLine.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other action returns false, so the field handles it as usual.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                Utils.hideKeyboard(YouTubeSearchActivity.this, v);
                search(v.getText().toString().trim());
                return true;
            }
        });
    }

    private void search(final String query) {
        // Stops any playing preview before the list is replaced.
        mAdapter.closePlayer();
        // An empty query clears the list without a network call.
        if (query.isEmpty()) {
            showSongs(new ArrayList<YouTubeSong>());
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Uri.encode keeps spaces and ampersands from breaking the URL: "rock & roll" is
                // sent as rock%20%26%20roll.
                String json = new JsonDownloader().getJsonStringFromUrl(ENDPOINT
                        + "/youtube/v3/search?part=snippet&type=video&q=" + Uri.encode(query)
                        + "&key=" + ConstructAlertActivity.API_KEY);
                // Filled completely off the UI thread before it is handed over.
                final List<YouTubeSong> songs = new ArrayList<>();
                try {
                    // Each item needs id.videoId, snippet.title and
                    // snippet.thumbnails.default.url. If one is missing, a JSONException ends the
                    // loop.
                    JSONArray items = new JSONObject(json).getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
                        // titles come HTML-escaped
                        songs.add(new YouTubeSong(Html.fromHtml(snippet.getString("title")).toString(),
                                items.getJSONObject(i).getJSONObject("id").getString("videoId"),
                                snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url")));
                    }
                } catch (JSONException e) {
                    // Only logged; the songs parsed before the failure are still shown.
                    Log.i("youTubeSearch", e.toString());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSongs(songs);
                    }
                });
            }
        });
    }

    private void showSongs(List<YouTubeSong> songs) {
        mAdapter.setSongs(songs);
        // setSongs swaps the data; the full notify redraws every row.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Like the radio picker, leaving the screen ends the pick.
        mAdapter.closePlayer();
        finish();
    }
}
