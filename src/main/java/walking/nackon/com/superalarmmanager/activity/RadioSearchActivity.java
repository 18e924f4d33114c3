/*
 * Lets the user pick a radio station from a list and returns it to the calling activity. The
 * caller opens it with startActivityForResult. The window is shrunk to a dialog-sized area, the
 * station list is fetched on a background thread and handed to the adapter on the main thread.
 * Tapping a card puts the station's name, stream URL, thumbnail and nationality into the result
 * under the public key constants and closes the screen. Leaving the screen in any other way closes
 * it with no result.
 */
package walking.nackon.com.superalarmmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.adapters.RadioStationAdapter;
import walking.nackon.com.superalarmmanager.jsonModel.StationModel;
import walking.nackon.com.superalarmmanager.network.NetworkManager;

public class RadioSearchActivity extends Activity {
    public static final String STATION_NAME = "stationName";
    public static final String RADIO_URL = "radioStreamUrl";
    public static final String NATIONALITY = "nationality";
    public static final String THUMB_STATION_NAIL_URL = "thumbNailUrl";
    private RecyclerView mRecyclerView;
    private RadioStationAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RadioSearchActivity.class);
        // Keeps this short-lived picker out of the recent apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_track);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // Shrinks the window to about 77% of the screen in each direction; on a 1080 by 1920
        // display, 1080 / 1.3 rounds to 831 and 1920 / 1.3 rounds to 1477.
        getWindow().setLayout(Math.round(width/1.3f), Math.round(height/1.3f));
        mRecyclerView = findViewById(R.id.songs_list);
        EditText editText = findViewById(R.id.search_line);
        // The shared layout has a search line, but this screen hides it and shows the whole list.
        editText.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with an empty list, so the screen shows nothing until the fetch
        // finishes.
        List<StationModel> radioStations = new ArrayList<>();
        mAdapter = new RadioStationAdapter(this, radioStations, new RadioStationAdapter.AdapterClickInteractions() {
            @Override
            public void onCardClick(int pos) {
                // The position is looked up in the adapter's current list, which holds the fetched
                // stations once they arrive.
                StationModel station = mAdapter.getItem(pos);
                setResultForRadioStation(station.getName(), station.getUrl(), station.getThumb(), station.getNationality());
            }
        });
        // The station list is fetched off the main thread; it reaches the adapter on the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                // getStationsSync blocks until the network call returns, which is why it runs on
                // the thread pool and not on the main thread.
                final ArrayList<StationModel> stations = NetworkManager.getStationsSync();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setStations(stations);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        // The main-thread update above is queued behind onCreate, so it always runs after the
        // adapter is attached here.
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause closes the picker; with no setResult call the caller gets RESULT_CANCELED.
        finish();
    }

    void setResultForRadioStation(String stationName, String radioStreamUrl, String thumNailUrl, String nationality) {
        Intent intent = new Intent();
        intent.putExtra(STATION_NAME, stationName);
        intent.putExtra(RADIO_URL, radioStreamUrl);
        intent.putExtra(THUMB_STATION_NAIL_URL, thumNailUrl);
        intent.putExtra(NATIONALITY, nationality);
        // RESULT_OK with all four extras is the only successful outcome, so a caller can read the
        // keys whenever the code is OK.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
