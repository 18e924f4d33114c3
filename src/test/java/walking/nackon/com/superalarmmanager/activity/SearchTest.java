/*
 * Exercises the radio station and YouTube song pickers against the server StandInServer runs. Each
 * test opens a picker with the Intent that CreateAlertActivity or ConstructAlertActivity started,
 * waits for its list to fill, clicks a row and feeds the result Intent back to the opener. The
 * helpers drive views the way a user would and idle the main looper after each step so posted work
 * runs. Lists fill asynchronously, so waitForRows polls the adapter's count and then lays the list
 * out; row lookups need that layout to find view holders.
 */
package walking.nackon.com.superalarmmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import walking.nackon.com.superalarmmanager.AppStartTest;
import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.network.AlertRestCaller;
import walking.nackon.com.superalarmmanager.serialzation.JsonUtils;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.server.StandInServer;

/** The radio station and YouTube song pickers, opened from the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void start() throws Exception {
        StandInServer.start();
        AppStartTest.runStartedServices(); // the first start registers the user
        YouTubeSearchActivity.ENDPOINT = AlertRestCaller.ENDPOINT; // the stand-in server's search
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Stops the server that start() returns, once after all tests.
        StandInServer.start().stop();
    }

    @Test
    public void radioPickListsTheCountrysStationsAndCreateAlertShowsIt() throws Exception {
        CreateAlertActivity create = newAlert();
        Intent started = click(create, R.id.play_choice_layout); // radio is a new alarm's sound
        Activity radio = Robolectric.buildActivity(RadioSearchActivity.class, started).setup().get();
        RecyclerView rows = waitForRows(radio, R.id.songs_list, 2); // Germany's, from GET /json
        assertEquals("Berlin Morning FM", rowText(rows, 0));
        assertEquals("Hamburg Jazz Radio", rowText(rows, 1));

        clickRow(rows, 1);
        Intent result = shadowOf(radio).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(radio).getResultCode());
        assertEquals("http://alarms.example:8080/stream/hamburg-jazz", result.getStringExtra("radioStreamUrl"));
        assertEquals("http://alarms.example:8080/thumb/hamburg-jazz.png", result.getStringExtra("thumbNailUrl"));
        assertEquals("Germany", result.getStringExtra("nationality"));
        assertTrue(radio.isFinishing());

        // Delivers the picker's result to CreateAlertActivity as if the picker had returned.
        shadowOf(create).receiveResult(started, Activity.RESULT_OK, result);
        RecyclerView chosen = waitForRows(create, R.id.station_recycler, 1);
        assertEquals(View.VISIBLE, chosen.getVisibility());
        assertEquals("Hamburg Jazz Radio", rowText(chosen, 0));
    }

    @Test
    public void radioListsAllStationsWhenTheCountryHasNone() throws Exception {
        // The country is set back to Germany after the list fills, so later tests see Germany's
        // stations.
        StandInServer.start().setSetting("country", "Iceland");
        Intent started = click(newAlert(), R.id.play_choice_layout);
        Activity radio = Robolectric.buildActivity(RadioSearchActivity.class, started).setup().get();
        RecyclerView rows = waitForRows(radio, R.id.songs_list, 6);
        StandInServer.start().setSetting("country", "Germany");
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals("Manchester Rock", rowText(rows, 5));
    }

    @Test
    public void youTubePickReachesCreateAlertAndConstructAlert() throws Exception {
        CreateAlertActivity create = newAlert();
        // The sound-type dialog switches the alarm to YouTube, so the play choice then starts the
        // YouTube search instead of the radio.
        click(create, R.id.alarm_type_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.youtube_button).performClick();
        Intent started = click(create, R.id.play_choice_layout);
        Activity search = Robolectric.buildActivity(YouTubeSearchActivity.class, started).setup().get();
        RecyclerView rows = search(search, "morning", 1);
        assertEquals("Grieg - Morning Mood", rowText(rows, 0));

        clickRow(rows, 0);
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("songvideo01", result.getStringExtra("youtubeId"));
        assertEquals("Grieg - Morning Mood", result.getStringExtra("songName"));
        assertEquals("http://alarms.example:8080/thumb/songvideo01.jpg", result.getStringExtra("thumbNailUrl"));

        shadowOf(create).receiveResult(started, Activity.RESULT_OK, result);
        RecyclerView songs = waitForRows(create, R.id.songs_recycler, 1);
        assertEquals(View.VISIBLE, songs.getVisibility());
        assertEquals("Grieg - Morning Mood", rowText(songs, 0));

        // A friend's alert, at its song step.
        HashSet<User> friends = new HashSet<>();
        // Id 42 matches the user_id extra given to ConstructAlertActivity below.
        friends.add(JsonUtils.getGson().fromJson("{\"id\": 42, \"name\": \"Dana\"}", User.class));
        PreferencesCache.getInstance().setFriends(friends);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConstructAlertActivity.class)
                .putExtra("user_id", 42L).putExtra("client_alert_id", 3).putExtra("extra_new_alert", true);
        Activity construct = Robolectric.buildActivity(ConstructAlertActivity.class, intent).setup().get();
        // Two Next clicks reach the song step, whose first action button starts the search.
        click(construct, R.id.next);
        click(construct, R.id.next);
        started = click(construct, R.id.action_buuton1);
        assertEquals(YouTubeSearchActivity.class.getName(), started.getComponent().getClassName());
        // Reuses the result Intent from the first picker.
        shadowOf(construct).receiveResult(started, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, construct.findViewById(R.id.youtube_player_view).getVisibility());
        click(construct, R.id.next);
        click(construct, R.id.back); // back at the song step, which names the pick
        assertEquals("Grieg - Morning Mood", ((TextView) construct.findViewById(R.id.extra_info)).getText().toString());
    }

    @Test
    public void youTubeSearchListsNothingForAnEmptyQueryOrNoMatch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouTubeSearchActivity.class);
        Activity search = Robolectric.buildActivity(YouTubeSearchActivity.class, intent).setup().get();
        // Each empty query follows a matching one, so a zero count shows the list was emptied
        // rather than never filled.
        search(search, "bach", 1);
        assertEquals(0, search(search, "no such song", 0).getAdapter().getItemCount());
        search(search, "spring", 1);
        assertEquals(0, search(search, "  ", 0).getAdapter().getItemCount());
    }

    private static CreateAlertActivity newAlert() {
        Intent intent = CreateAlertActivity.getStartIntent(RuntimeEnvironment.getApplication(), 0);
        CreateAlertActivity create = Robolectric.buildActivity(CreateAlertActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return create;
    }

    /** Clicks the view and returns the activity it started for a result, if any. */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static RecyclerView search(Activity search, String text, int rows) throws Exception {
        EditText line = search.findViewById(R.id.search_line);
        line.setText(text);
        // IME_ACTION_SEARCH is the action the keyboard's search key sends.
        line.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return waitForRows(search, R.id.songs_list, rows);
    }

    /** Waits up to 10 s for the list to hold that many rows, then lays it out. */
    private static RecyclerView waitForRows(Activity activity, int id, int count) throws Exception {
        RecyclerView list = activity.findViewById(id);
        // Up to 500 × 20 ms, about 10 s, idling the main looper so the adapter's update runs.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getItemCount());
        // Measured and laid out at 1080 × 4000 px so the expected rows get view holders.
        // findViewHolderForAdapterPosition finds none for rows that have not been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String rowText(RecyclerView rows, int pos) {
        return ((TextView) rows.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.song_name)).getText().toString();
    }

    private static void clickRow(RecyclerView rows, int pos) {
        // Clicks the row's clickable_csong_card view rather than the row itself.
        rows.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.clickable_csong_card).performClick();
    }
}
