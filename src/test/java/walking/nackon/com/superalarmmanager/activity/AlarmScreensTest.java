/*
 * Drives the main screen's alarms page and the create/edit screen with clicks, picker results and
 * dialog taps, then checks the alarms RealmController stores and the AlarmManager entries that
 * follow. Started activities are caught as intents and built again with Robolectric, so the extras
 * each screen passes are what the next one receives. Picker answers go back through receiveResult.
 * Several steps that load data off the main thread are waited on in short real-time sleeps between
 * looper idles. StandInServer is started before each test, because the first launch registers a
 * user through it.
 */
package walking.nackon.com.superalarmmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import io.realm.RealmList;
import walking.nackon.com.superalarmmanager.AppStartTest;
import walking.nackon.com.superalarmmanager.ItemTouchHelperAdapter;
import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.adapters.SimpleItemTouchHelperCallback;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.realmModel.Alarm;
import walking.nackon.com.superalarmmanager.realmModel.YouTubeSong;
import walking.nackon.com.superalarmmanager.serialzation.JsonUtils;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.serialzation.RealmController;
import walking.nackon.com.superalarmmanager.server.StandInServer;

/** The alarms page and the create / edit screen, driven from the main screen as a user does. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {

    /**
     * Kept so a test can pause and resume the main screen, which makes the alarms page reload its
     * cards and set the next alarm again.
     */
    private ActivityController<MainScreenActivity> main;

    @Before
    public void startApp() throws Exception {
        // Needed before each launch, because openAlarmsPage runs the registration service started
        // on first run.
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Stops the server once, after every test in the class, through the handle start()
        // returns.
        StandInServer.start().stop();
    }

    private static void idle() {
        // Runs every main-looper task due within the next second, posted delays included, so UI
        // work queued with a short delay has finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The launcher as Android starts it, on the alarms page; the first run registers the user. */
    private MainScreenActivity openAlarmsPage() throws Exception {
        // setup() takes the activity through create, start and resume, as a launch from the
        // launcher does.
        main = Robolectric.buildActivity(MainScreenActivity.class).setup();
        idle();
        // Runs the services the main screen started, such as user registration, which otherwise
        // would never execute under Robolectric.
        AppStartTest.runStartedServices();
        // Page index 1 of the pager is the alarms page. Passing false turns the scroll animation
        // off.
        main.get().mPager.setCurrentItem(1, false);
        idle();
        return main.get();
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Takes the intent off the started-activities queue, so each call consumes exactly one
        // started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the caller's own intent, so edit extras, such as which alarm to
        // load, arrive as they would on a device.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void clickInDialog(int id) {
        // Acts on whichever dialog was shown last, so it must follow the click that opened that
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** The device's ringtone at uri, as the ringtone picker returns it. */
    private static Intent ringtone(String uri) {
        // Registers the uri with a 1000 ms duration, so that a ShadowMediaPlayer given this source
        // treats it as known media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse(uri));
    }

    /** Answers the picker the screen started last with RESULT_OK and data. */
    private static void answer(Activity activity, String picker, Intent data) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Named pickers are matched by component class. The system ringtone picker is an implicit
        // intent, so it is matched by its action.
        assertEquals(picker, request.getComponent() != null ? request.getComponent().getClassName() : request.getAction());
        // getNextStartedActivityForResult consumes the request, so each answer fits only the
        // picker the latest click opened.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    private static Intent song(String id, String name) {
        // The same extra keys the YouTube search screen returns, with a thumbnail address derived
        // from the id.
        return new Intent().putExtra("youtubeId", id).putExtra("songName", name).putExtra("thumbNailUrl", "http://img.example/" + id);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static String songNames(RealmList<YouTubeSong> songs) {
        StringBuilder names = new StringBuilder();
        for (YouTubeSong song : songs) names.append(song.getName()).append(' ');
        // Names are joined by single spaces and trimmed, so the songs' stored order can be
        // compared as one string.
        return names.toString().trim();
    }

    @Test
    public void plusButtonCreatesAnAlarm() throws Exception {
        MainScreenActivity home = openAlarmsPage();
        click(home, R.id.action_b);
        CreateAlertActivity create = open(home, CreateAlertActivity.class);
        // A fresh database has no alarms, so the default name is numbered 1.
        assertEquals("Alarm 1", text(create, R.id.alert_name_text_view));
        TimePicker picker = (TimePicker) create.findViewById(R.id.time_picker_new);
        picker.setHour(6);
        picker.setMinute(45);
        // The first child of repeat_view holds the day buttons. Index 1 is Monday and index 2 is
        // Tuesday, and they are stored as "[2,3]" in Calendar day numbers.
        ViewGroup days = (ViewGroup) ((ViewGroup) create.findViewById(R.id.repeat_view)).getChildAt(0);
        days.getChildAt(1).performClick(); // Monday
        days.getChildAt(2).performClick(); // Tuesday

        // radio by default: the station pick fills the station list
        click(create, R.id.play_choice_layout);
        answer(create, RadioSearchActivity.class.getName(), new Intent().putExtra("stationName", "Jazz FM")
                .putExtra("radioStreamUrl", "http://radio.example/jazz").putExtra("thumbNailUrl", "").putExtra("nationality", "GB"));
        assertEquals(1, list(create, R.id.station_recycler).getAdapter().getItemCount());
        // Picking a station fills the station list and leaves the status line empty.
        assertEquals("", text(create, R.id.play_choice_status));

        // ringtone: the system picker's answer
        click(create, R.id.alarm_type_layout);
        clickInDialog(R.id.ringtone_button);
        assertEquals("Ringtone", text(create, R.id.sound_type_choice_text));
        View status = create.findViewById(R.id.play_choice_status);
        // The status line starts at or after the right edge of its label, so the two do not
        // overlap once the sound type's text changes.
        assertTrue("status clear of its label", status.getLeft() >= create.findViewById(R.id.play_choice_text).getRight());
        click(create, R.id.play_choice_layout);
        String tone = "content://media/internal/audio/media/12";
        answer(create, RingtoneManager.ACTION_RINGTONE_PICKER, ringtone(tone));

        // YouTube: three picks (one twice), a move and a swipe
        click(create, R.id.alarm_type_layout);
        clickInDialog(R.id.youtube_button);
        // "b" is picked twice. The second pick is not added again and is not moved, so the list
        // goes a, b-a, c-b-a and stays c-b-a, with the newest at the top.
        for (String id : new String[] {"a", "b", "c", "b"}) {
            click(create, R.id.play_choice_layout);
            answer(create, YouTubeSearchActivity.class.getName(), song(id, "Song " + id));
        }
        RecyclerView songs = list(create, R.id.songs_recycler);
        assertEquals(3, songs.getAdapter().getItemCount());
        assertEquals("Song c", text(songs.findViewHolderForAdapterPosition(0).itemView, R.id.song_name));
        View first = songs.findViewHolderForAdapterPosition(0).itemView;
        // The first tap shows that row's player for a preview, and the second tap hides it again.
        first.findViewById(R.id.play_button).performClick(); // preview, then stop
        idle();
        assertEquals(View.VISIBLE, first.findViewById(R.id.youtube_player_view).getVisibility());
        first.findViewById(R.id.play_button).performClick();
        idle();
        assertEquals(View.GONE, first.findViewById(R.id.youtube_player_view).getVisibility());
        // The callback is driven directly, as ItemTouchHelper would drive it during a drag and a
        // swipe.
        SimpleItemTouchHelperCallback touch = new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) songs.getAdapter());
        // Moving row 0 to row 1 turns c-b-a into b-c-a.
        touch.onMove(songs, songs.findViewHolderForAdapterPosition(0), songs.findViewHolderForAdapterPosition(1));
        idle();
        // The swipe removes the row now at position 2, "Song a", which leaves b-c and matches the
        // stored order checked below.
        touch.onSwiped(songs.findViewHolderForAdapterPosition(2), 0);
        idle();
        assertEquals(2, songs.getAdapter().getItemCount());

        click(create, R.id.snooze_duration_layout);
        // The ten-minute choice is stored in seconds, as 600.
        clickInDialog(R.id.ten_minuets);
        assertEquals("10 minutes", text(create, R.id.snooze_duration_choice_text));

        click(create, R.id.done_alert);
        assertTrue(create.isFinishing());
        // Id 1, because this is the first alarm created in a fresh database.
        Alarm alarm = RealmController.getInstance().getAlarm(1);
        assertEquals("Alarm 1", alarm.getAlarmName());
        assertEquals(6, alarm.getHour());
        assertEquals(45, alarm.getMinute());
        assertTrue(alarm.isActivated());
        // Sound type 1 is YouTube. The radio station and the ringtone picked earlier are kept
        // alongside the songs.
        assertEquals(1, alarm.getSoundType());
        // Monday and Tuesday in Calendar day-of-week numbering.
        assertEquals("[2,3]", alarm.getDays());
        assertEquals(600, alarm.getSnoozeDuration());
        assertEquals("Song b Song c", songNames(alarm.getYoutubeSongs()));
        assertEquals("Jazz FM", alarm.getRadioStation().getName());
        assertEquals(tone, alarm.getRingtoneUri());
        main.pause().resume(); // back on the alarms page: the new alarm is set
        idle();
        // After resume, the main screen sets the new alarm at the trigger time stored on it.
        assertEquals(alarm.getAlarmInMillis(), scheduled().get(0).getTriggerAtMs());
    }

    @Test
    public void doneRefusesAMissingSoundOrName() throws Exception {
        MainScreenActivity home = openAlarmsPage();
        click(home, R.id.action_b);
        CreateAlertActivity create = open(home, CreateAlertActivity.class);
        int[] types = {R.id.radio_button, R.id.youtube_button, R.id.ringtone_button};
        // Each sound type is tried with nothing picked yet for it, and each one blocks Done with
        // the same toast.
        for (int type : types) {
            click(create, R.id.alarm_type_layout);
            clickInDialog(type);
            click(create, R.id.done_alert);
            assertEquals("Please fill in the missing fields", ShadowToast.getTextOfLatestToast());
        }
        click(create, R.id.play_choice_layout);
        answer(create, RingtoneManager.ACTION_RINGTONE_PICKER, ringtone("content://media/internal/audio/media/3"));
        // Once a ringtone is picked, the sound check passes. The name toast has not shown yet,
        // because the default name is still in place.
        assertFalse(ShadowToast.showedToast("Please give the alarm a name"));
        ((EditText) create.findViewById(R.id.alert_name_text_view)).setText("");
        click(create, R.id.done_alert);
        assertTrue(ShadowToast.showedToast("Please give the alarm a name"));
        assertFalse(create.isFinishing());
        // No partly filled alarm reaches the database when Done is refused.
        assertEquals(0, RealmController.getInstance().getAlarms().size());
    }

    @Test
    public void aDialogOpenWhenTheScreenTurnsClosesWithIt() throws Exception {
        MainScreenActivity home = openAlarmsPage();
        click(home, R.id.action_b);
        ActivityController<CreateAlertActivity> create = Robolectric.buildActivity(CreateAlertActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        for (int dialog : new int[] {R.id.alarm_type_layout, R.id.snooze_duration_layout}) {
            click(create.get(), dialog);
            // Recreating the activity mimics a rotation. The dialog's fragment must not be
            // restored, otherwise a dialog would linger with no live screen behind it.
            create.recreate();
            idle();
            assertTrue(create.get().getFragmentManager().getFragments().isEmpty());
        }
    }

    /** An alarm stored as the create screen stores one. */
    private static void store(String name, int hour, int minute, boolean on, int soundType, String... songIds) {
        Alarm alarm = new Alarm();
        RealmList<YouTubeSong> songs = new RealmList<>();
        for (String id : songIds) songs.add(new YouTubeSong("Song " + id, id, ""));
        alarm.setYoutubeSongs(songs);
        Alarm updated = new Alarm();
        updated.setAlarmName(name);
        updated.setHour(hour);
        updated.setMinute(minute);
        updated.setActivated(on);
        updated.setSoundType(soundType);
        // 120 seconds, which the edit screen shows as "2 minutes". Empty day and waker lists are
        // stored as "[]".
        updated.setSnoozeDuration(120);
        updated.setDays("[]");
        updated.setWakers("[]");
        RealmController.getInstance().createOrUpdateAlarm(alarm, updated, false);
    }

    @Test
    public void alarmsPageShowsCardsSwitchesAndDeletes() throws Exception {
        MainScreenActivity home = openAlarmsPage();
        store("Morning", 7, 5, true, 0);
        store("Nap", 14, 30, false, 1, "a");
        main.pause().resume();
        idle();
        RecyclerView cards = list(home, R.id.alarm_list);
        // The adapter adds one footer row after the cards.
        assertEquals(3, cards.getAdapter().getItemCount()); // two cards and the footer
        View morning = cards.findViewHolderForAdapterPosition(0).itemView;
        View nap = cards.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Morning", text(morning, R.id.alarm_name));
        // The clock shows four separate digit views. 7:05 reads as 0, 7, 0, 5.
        assertEquals("0705", text(morning, R.id.clock_text_hour_left) + text(morning, R.id.clock_text_hour_right)
                + text(morning, R.id.clock_text_minute_left) + text(morning, R.id.clock_text_minute_right));
        // Sound type 0 shows the radio icon and type 1 the YouTube icon. The icons are compared by
        // the resource each drawable was created from.
        assertEquals(R.drawable.ic_radio_black_24dp, shadowOf(((ImageView) morning.findViewById(R.id.alert_type_picture)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.youtube, shadowOf(((ImageView) nap.findViewById(R.id.alert_type_picture)).getDrawable()).getCreatedFromResId());
        assertTrue(((CompoundButton) morning.findViewById(R.id.toggle_on_off)).isChecked());
        assertFalse(((CompoundButton) nap.findViewById(R.id.toggle_on_off)).isChecked());
        long morningAt = RealmController.getInstance().getAlarm(1).getAlarmInMillis();
        // The header shows the next trigger as day/month/year followed by the alarm's hour and
        // minute.
        assertEquals(String.format("%1$td/%1$tm/%1$tY - 07:05", morningAt), text(home, R.id.next_alert_textview));
        assertEquals(morningAt, scheduled().get(0).getTriggerAtMs());

        ((CompoundButton) nap.findViewById(R.id.toggle_on_off)).setChecked(true);
        ((CompoundButton) morning.findViewById(R.id.toggle_on_off)).setChecked(false);
        idle();
        assertFalse(RealmController.getInstance().getAlarm(1).isActivated());
        long napAt = RealmController.getInstance().getAlarm(2).getAlarmInMillis();
        assertEquals(String.format("%1$td/%1$tm/%1$tY - 14:30", napAt), text(home, R.id.next_alert_textview));
        // Switching alarms from a card replaces the schedule, so only Nap's 14:30 entry remains.
        assertEquals(1, scheduled().size());
        assertEquals(napAt, scheduled().get(0).getTriggerAtMs());

        nap.findViewById(R.id.trash).performClick();
        idle();
        assertEquals(1, RealmController.getInstance().getAlarms().size());
        // Deleting Nap leaves Morning's card, which is off, plus the footer.
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals("No upcoming alarm", text(home, R.id.next_alert_textview));
        // The remaining alarm is off, so the deleted alarm's entry is cancelled and nothing is
        // left scheduled.
        assertEquals(0, scheduled().size());

        click(home, R.id.settings_button);
        assertEquals(AlarmSettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingACardEditsThatAlarmInPlace() throws Exception {
        MainScreenActivity home = openAlarmsPage();
        store("Morning", 7, 5, true, 1, "a", "b");
        main.pause().resume();
        idle();
        // Tapping the card's own view, not the switch or the trash, opens the edit screen for that
        // alarm.
        list(home, R.id.alarm_list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        idle();
        CreateAlertActivity edit = open(home, CreateAlertActivity.class);
        TimePicker picker = (TimePicker) edit.findViewById(R.id.time_picker_new);
        assertEquals("Morning", text(edit, R.id.alert_name_text_view));
        assertEquals(7, picker.getHour());
        assertEquals(5, picker.getMinute());
        assertEquals("YouTube", text(edit, R.id.sound_type_choice_text));
        assertEquals("2 minutes", text(edit, R.id.snooze_duration_choice_text));
        assertEquals(2, list(edit, R.id.songs_recycler).getAdapter().getItemCount());
        // the row that plays song a, bound again for song b, shows b's play icon and no player
        RecyclerView.ViewHolder row = list(edit, R.id.songs_recycler).findViewHolderForAdapterPosition(0);
        row.itemView.findViewById(R.id.play_button).performClick();
        // Rebinding the same holder to position 1 mimics recycling while song a plays. The bind
        // must reset the player view and the play icon.
        list(edit, R.id.songs_recycler).getAdapter().bindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.youtube_player_view).getVisibility());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, shadowOf(row.itemView.findViewById(R.id.play_button).getBackground()).getCreatedFromResId());

        ((EditText) edit.findViewById(R.id.alert_name_text_view)).setText("Early");
        picker.setHour(6);
        click(edit, R.id.done_alert);
        // Saving an edit updates alarm 1 in place instead of adding a second alarm, and its songs
        // are kept.
        assertEquals(1, RealmController.getInstance().getAlarms().size());
        Alarm alarm = RealmController.getInstance().getAlarm(1);
        assertEquals("Early", alarm.getAlarmName());
        assertEquals(6, alarm.getHour());
        assertEquals("Song a Song b", songNames(alarm.getYoutubeSongs()));
    }

    private static User friend(long id, String name) {
        // Parsed through the app's own Gson, so the JSON keys map onto User the same way server
        // data does.
        return JsonUtils.getGson().fromJson("{\"id\":" + id + ",\"name\":\"" + name + "\"}", User.class);
    }

    /** Picks the friend named name in the waker picker the create screen opened. */
    private static void pickWaker(CreateAlertActivity create, String filter, String name) throws Exception {
        click(create, R.id.wakers_layout);
        // Peeked and not consumed, so that answer() can later take this same request off the queue
        // and reply to it.
        Intent request = shadowOf(create).peekNextStartedActivityForResult().intent;
        AddFriendsWakerAlertActivity picker = Robolectric.buildActivity(AddFriendsWakerAlertActivity.class, request).setup().get();
        idle();
        RecyclerView friends = list(picker, R.id.friends_list);
        ((EditText) picker.findViewById(R.id.search_line)).setText(filter);
        // With a non-empty filter, waits up to 100 times 20 ms for the list to shrink from both
        // friends, because the filter result arrives asynchronously. No wait is needed when the
        // filter is empty.
        for (int i = 0; i < 100 && friends.getAdapter().getItemCount() == 2 && !filter.isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        assertEquals(filter.isEmpty() ? 2 : 1, friends.getAdapter().getItemCount());
        for (int i = 0; i < friends.getAdapter().getItemCount(); i++) {
            View row = friends.findViewHolderForAdapterPosition(i).itemView;
            // Only the row whose name matches is tapped, and tapping it finishes the picker with
            // that friend as its result.
            if (text(row, R.id.name_text_view).equals(name)) row.findViewById(R.id.clickable_card).performClick();
        }
        assertTrue(picker.isFinishing());
        // The picker's result intent is handed back to the create screen as if the picker had
        // returned.
        answer(create, AddFriendsWakerAlertActivity.class.getName(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void wakersAreAddedFromFriendsAndRemovedWithTheTrash() throws Exception {
        MainScreenActivity home = openAlarmsPage();
        HashSet<User> friends = new HashSet<>();
        User dana = friend(7, "Dana");
        dana.setPic("http://alarms.example:8080/thumb/dana.png");
        friends.add(dana);
        friends.add(friend(8, "Eli"));
        PreferencesCache.getInstance().setFriends(friends);
        click(home, R.id.action_b);
        CreateAlertActivity create = open(home, CreateAlertActivity.class);

        // "dA" still matches Dana, so the filter ignores case.
        pickWaker(create, "dA", "Dana");
        pickWaker(create, "", "Eli");
        // Dana is picked a third time, which leaves two wakers, not three.
        pickWaker(create, "", "Dana"); // already a waker: not added twice
        RecyclerView wakers = list(create, R.id.wakers_recycler);
        assertEquals(2, wakers.getAdapter().getItemCount());
        assertEquals("Dana", text(wakers.findViewHolderForAdapterPosition(0).itemView, R.id.name_text_view));
        ImageView photo = wakers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.waker_image);
        // Waits up to about two seconds for Dana's photo to load from its url before the row is
        // reused.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        wakers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.trash).performClick();
        idle();
        assertEquals(1, wakers.getAdapter().getItemCount());
        // Eli, who has no picture, does not show Dana's
        assertEquals(null, ((ImageView) wakers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.waker_image)).getDrawable());

        click(create, R.id.play_choice_layout);
        // A sound is needed before Done accepts the alarm. Here it is a radio station.
        answer(create, RadioSearchActivity.class.getName(), new Intent().putExtra("stationName", "Jazz FM")
                .putExtra("radioStreamUrl", "http://radio.example/jazz"));
        click(create, R.id.done_alert);
        // Only Eli, id 8, remains, and the wakers are stored as a JSON-style id list.
        assertEquals("[8]", RealmController.getInstance().getAlarm(1).getWakers());
    }
}
