/*
 * Drives an alarm's full ring under Robolectric. Each test stores an alarm through
 * RealmController, asks SuperAlarmManager to schedule the next one, fires it from the shadow
 * AlarmManager and opens the SnoozeDismissActivity that the broadcast queued. open() builds or
 * reuses a StreamerService, gives its binder to the screen's bind and runs the start command the
 * screen queued, counting start ids in starts. Playback and the volume ramp run off the main
 * thread, so tests poll with waitFor and volumesUntil, idling the main looper between checks. The
 * fields screen, service and screens carry the current ring to dismissRingingAlarm, which
 * dismisses it and destroys the finished screens after every test.
 */
package walking.nackon.com.superalarmmanager.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import io.realm.RealmList;
import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.SuperAlarmManager;
import walking.nackon.com.superalarmmanager.audio.StreamerFactory;
import walking.nackon.com.superalarmmanager.audio.Streamer;
import walking.nackon.com.superalarmmanager.audio.VolumeControl;
import walking.nackon.com.superalarmmanager.jsonModel.SnoozedAlarm;
import walking.nackon.com.superalarmmanager.realmModel.Alarm;
import walking.nackon.com.superalarmmanager.realmModel.RadioStation;
import walking.nackon.com.superalarmmanager.realmModel.YouTubeSong;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.serialzation.RealmController;
import walking.nackon.com.superalarmmanager.services.StreamerService;

/**
 * The alarm rings as Android runs it: AlarmManager sends the broadcast SuperAlarmManager scheduled,
 * AlarmReceiver opens SnoozeDismissActivity, which starts and binds StreamerService; the service
 * plays on its own worker thread until the screen snoozes or dismisses it.
 */
@RunWith(RobolectricTestRunner.class)
public class RingingTest {
    private static final String STATION = "http://radio.example/live";
    private static final String RINGTONE = "content://media/internal/audio/media/7";
    /**
     * Sound-type codes handed to Alarm. In storeAlarm, RADIO also saves a station, TONE sets
     * RINGTONE as the ringtone, and YOUTUBE relies on the song ids.
     */
    private static final int RADIO = 0, YOUTUBE = 1, TONE = 2;
    /**
     * Music-stream volume set before each test. Tests check that it returns after a dismiss, after
     * a settings drag and after returnToUsersVolume.
     */
    private static final int USERS_VOLUME = 2;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Filled by the create listener, which can run on the service's worker thread while the test
     * thread reads the list, hence the synchronized wrapper. Index 0 is the first player created
     * in the test.
     */
    private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());
    /**
     * Each screen opened by open(), kept so destroyFinishedScreens can pause, stop and destroy
     * those that finish.
     */
    private final List<ActivityController<SnoozeDismissActivity>> screens = new ArrayList<>();
    /**
     * The current ring's service. open() reuses it while it is set, so a second queued screen
     * reaches the same instance.
     */
    private ServiceController<StreamerService> service;
    private SnoozeDismissActivity screen;
    /**
     * Start ids handed out by open(), counting from 1. The pending-alarm test waits for the
     * service to stop itself with the latest one.
     */
    private int starts;

    @Before
    public void setUp() {
        // every sound the device is asked for plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Gives the ramp a known starting point and the restore a known target.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, USERS_VOLUME, 0);
    }

    @After
    public void dismissRingingAlarm() throws Exception {
        if (service != null) {
            // a stop that comes before the service has begun playing is not seen
            waitFor("the service plays", () -> service.get().getmStreamer() != null);
        }
        // Tests that already dismissed or hard-snoozed leave a finishing screen, so the click is
        // skipped for them.
        if (screen != null && !screen.isFinishing()) {
            screen.findViewById(R.id.dismiss_button).performClick();
        }
        // Runs the dismiss's main-thread work before polling for the service to stop itself.
        idle();
        if (service != null) {
            waitFor("the service ends", () -> shadowOf(service.get()).isStoppedBySelf());
        }
        destroyFinishedScreens();
    }

    @Test
    public void alarmManagerBroadcastOpensTheScreenThatPlaysRisesAndSpeaksTheTime() throws Exception {
        // the start-up has stored the server's ad flags (off here); then the banner flag is on
        waitFor("start-up", () -> app.getSharedPreferences("alarm.prefs", 0).contains("shared_key_commersial_banner"));
        // Set only after the start-up has written its own flags.
        PreferencesCache.getInstance().setBannerComercialsOn(true);
        PreferencesCache.getInstance().setVoiceActivated(true);
        storeAlarm(7, 0, "Work", RADIO, 300);
        schedule();
        fireAlarm();

        // the line's animation has asked for redraws
        assertTrue(shadowOf((View) screen.findViewById(R.id.eq_view)).wasInvalidated());
        View eq = screen.findViewById(R.id.eq_view); // a line narrower than 50 px draws too
        eq.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        eq.layout(0, 0, 40, 100);
        eq.draw(new Canvas());
        assertEquals("Work", ((TextView) screen.findViewById(R.id.alarm_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.banner).getVisibility());
        waitFor("the station plays", () -> service.get().getmStreamer() != null
                && service.get().getmStreamer().isStreamerPlaying());
        assertEquals(DataSource.toDataSource(STATION), players.get(0).getDataSource());
        // The ramp may jump from USERS_VOLUME straight to the minimum, so only the tail from the
        // first 4 is compared. For example, seen [2, 4, 5] is cut at index 1 to give [4, 5].
        List<Integer> volumes = volumesUntil(5);
        assertEquals(asList(4, 5), volumes.subList(volumes.indexOf(4), volumes.size()));
        waitFor("text to speech", () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Calls the init listener with SUCCESS by hand. After that the spoken text must read "The
        // Time is," followed by HH:MM.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().matches("The Time is,\\d\\d:\\d\\d"));
    }

    @Test
    public void softSnoozeFadesAndComesBackAfterTheSnoozeTime() throws Exception {
        storeAlarm(7, 0, "Nap", TONE, 3);
        schedule();
        fireAlarm();
        // Waits for the volume to reach 5 before snoozing, so the fade has a height to fall from.
        volumesUntil(5);

        screen.findViewById(R.id.snooze_button).performClick();
        long clicked = System.nanoTime();

        // A soft snooze fades the stream to 3 while the screen stays open, then the ramp climbs
        // back through 4 to 5. storeAlarm gave a 3-second snooze, so the climb must end at least
        // 3000 ms after the click.
        volumesUntil(3);
        List<Integer> back = volumesUntil(5);
        // Nanoseconds to milliseconds, e.g. 3200000000 ns / 1000000 = 3200 ms.
        long after = (System.nanoTime() - clicked) / 1000000;
        assertEquals(asList(4, 5), back.subList(back.indexOf(4), back.size()));
        assertTrue("back after " + after + " ms", after >= 3000);
        assertFalse(screen.isFinishing());
        assertTrue(service.get().getmStreamer().isStreamerPlaying());
        assertEquals(DataSource.toDataSource(RINGTONE), players.get(0).getDataSource());
    }

    @Test
    public void hardSnoozeStoresAndSchedulesTheAlarmThatRingsAgainFromItsTrackAndSeek() throws Exception {
        // With soft snooze off, the snooze button finishes the screen and stores a SnoozedAlarm
        // instead of fading.
        PreferencesCache.getInstance().setSoftSnoozeEnabled(false);
        long id = storeAlarm(7, 0, "Songs", YOUTUBE, 300, "yt1", "yt2");
        schedule();
        fireAlarm();
        assertEquals("yt1", screen.mTrackId);
        assertTrue(screen.mYouTubePlayer.isPlaying());
        // Moves the main looper's clock 30 s ahead so the player's position passes 30000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        int position = screen.mYouTubePlayer.getCurrentTimeMillis();
        // before and after bracket the click. The 300 s snooze must therefore land between before
        // + 300000 and after + 300000.
        long before = System.currentTimeMillis();
        screen.findViewById(R.id.snooze_button).performClick();
        long after = System.currentTimeMillis();

        assertTrue(screen.isFinishing());
        SnoozedAlarm snoozed = PreferencesCache.getInstance().getSnoozedAlarm();
        assertEquals(id, snoozed.getAlarmId());
        assertEquals("yt1", snoozed.getTrackId());
        assertTrue(position >= 30000);
        assertEquals(position, snoozed.getSeekTime());
        long wakeUp = snoozed.getAlarmWakeUpTimeInMillis();
        assertTrue(wakeUp >= before + 300000 && wakeUp <= after + 300000);
        assertEquals(wakeUp, alarmManager.peekNextScheduledAlarm().triggerAtTime);

        // This second fire is the snoozed wake-up. The reopened screen resumes the same track at a
        // position no earlier than the stored seek.
        fireAlarm();
        assertEquals("Songs", ((TextView) screen.findViewById(R.id.alarm_name)).getText().toString());
        assertEquals("yt1", screen.mTrackId);
        assertTrue(screen.mYouTubePlayer.isPlaying());
        assertTrue(screen.mYouTubePlayer.getCurrentTimeMillis() >= position);
    }

    @Test
    public void dismissStopsTheSoundRestoresTheVolumeClearsTheSnoozeAndSchedulesTheNextAlarm() throws Exception {
        long id = storeAlarm(7, 0, "Snoozed", TONE, 300);
        // A pending snooze one minute ahead, stored so the dismiss can be seen clearing it.
        PreferencesCache.getInstance().setSnoozedAlarm(new SnoozedAlarm(id, System.currentTimeMillis() + 60000, null, 0));
        schedule();
        fireAlarm();
        // Reaching 4 shows the ramp has moved the volume off USERS_VOLUME, so its restore is
        // observable.
        volumesUntil(4);

        screen.findViewById(R.id.dismiss_button).performClick();

        assertTrue(screen.isFinishing());
        waitFor("the user's volume is back", () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == USERS_VOLUME);
        assertFalse(service.get().getmStreamer().isStreamerPlaying());
        assertNull(PreferencesCache.getInstance().getSnoozedAlarm());
        // After the dismiss, the next trigger is the alarm's own next time, not the cleared
        // snooze.
        assertEquals(RealmController.getInstance().getAlarm(id).getAlarmInMillis(),
                alarmManager.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void anAlarmDueDuringARingIsPendingAndOpensOnceWhenTheFirstIsDismissed() throws Exception {
        // Second is two minutes ahead; First is two minutes back (+2, then -4). At 10:00, for
        // example, Second is 10:02 and First is 09:58, so Second is the next regular trigger.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        storeAlarm(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), "Second", TONE, 300);
        at.add(Calendar.MINUTE, -4);
        long first = storeAlarm(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), "First", RADIO, 300);
        // the first alarm was snoozed until now; it rings and must not be set again
        PreferencesCache.getInstance().setSnoozedAlarm(new SnoozedAlarm(first, System.currentTimeMillis(), null, 0));
        schedule();
        ActivityController<SnoozeDismissActivity> ringing = fireAlarm();
        waitFor("the first plays", () -> service.get().getmStreamer() != null
                && service.get().getmStreamer().isStreamerPlaying());

        // the second alarm's time comes; the screen is singleTop: Android hands it to the ringing screen
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
        idle();
        ringing.newIntent(shadowOf(app).getNextStartedActivity());
        assertTrue(service.get().getmStreamer().isStreamerPlaying());
        screen.findViewById(R.id.dismiss_button).performClick();

        // A one-element array lets the lambda keep the intent it polls for.
        Intent[] next = new Intent[1];
        waitFor("the second screen opens", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        open(next[0]);
        assertEquals("Second", ((TextView) screen.findViewById(R.id.alarm_name)).getText().toString());
        waitFor("the second plays", () -> service.get().getmStreamer().isStreamerPlaying());
        screen.findViewById(R.id.dismiss_button).performClick();
        // starts is 2 here. A self-stop with id 2 shows the second start's work has ended.
        waitFor("the second ring ends", () -> shadowOf(service.get()).getStopSelfId() == starts);
        idle();
        // No further screen is queued, so Second opened only once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dismissBeforeTheServiceConnectsStopsTheSound() throws Exception {
        long id = storeAlarm(7, 0, "Early", TONE, 300);
        schedule();
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
        idle();
        // The service is created and bound by hand rather than through open(), so the screen
        // resumes before onStartCommand runs.
        ServiceController<StreamerService> created = Robolectric.buildService(StreamerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamerService.class),
                created.get().onBind(null));
        // the screen is up before the service has connected to it; the service plays meanwhile
        screen = Robolectric.buildActivity(SnoozeDismissActivity.class, shadowOf(app).getNextStartedActivity())
                .create().start().resume().get();
        service = created;
        service.get().onStartCommand(StreamerService.getServiceIntent(app, id), 0, 1);
        // Waits up to 500 × 20 ms for the streamer without asserting; the dismiss follows either
        // way.
        for (int i = 0; service.get().getmStreamer() == null && i < 500; i++) {
            Thread.sleep(20);
        }
        screen.findViewById(R.id.dismiss_button).performClick();

        waitFor("the sound stops", () -> shadowOf(service.get()).isStoppedBySelf());
        assertFalse(service.get().getmStreamer().isStreamerPlaying());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsStoreTheVolumesAndBoxesAndKeepMaximumOverMinimum() {
        // Gives the settings screen's preview a ringtone to play.
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, RINGTONE);
        AlarmSettingsActivity settings = Robolectric.buildActivity(AlarmSettingsActivity.class,
                new Intent(app, AlarmSettingsActivity.class)).setup().get();
        SeekBar min = settings.findViewById(R.id.minimum_volume);
        SeekBar max = settings.findViewById(R.id.maximum_volume);
        assertEquals(15, max.getMax());
        assertEquals(4, min.getProgress());
        assertEquals(12, max.getProgress());
        assertEquals(USERS_VOLUME, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // dragging the maximum under the minimum takes the minimum down with it; the preview plays meanwhile
        shadowOf(max).getOnSeekBarChangeListener().onStartTrackingTouch(max);
        max.setProgress(3);
        assertEquals(3, min.getProgress());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(players.get(0).isReallyPlaying());
        shadowOf(max).getOnSeekBarChangeListener().onStopTrackingTouch(max);
        assertEquals(USERS_VOLUME, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Raising the minimum past the maximum lifts the maximum to match, here 9.
        min.setProgress(9);
        assertEquals(9, max.getProgress());
        max.setProgress(11);
        settings.findViewById(R.id.check_box_read_alarm).performClick();
        settings.findViewById(R.id.check_box_soft_snooze).performClick();
        // The button row is found by position: the seventh child of the seek bars' parent.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) min.getParent()).getChildAt(6);
        buttons.getChildAt(1).performClick(); // Save

        assertTrue(settings.isFinishing());
        // A null latest toast shows the save raised no message.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(9, PreferencesCache.getInstance().getMinimumVolume());
        assertEquals(11, PreferencesCache.getInstance().getMaximumVolume(app));
        assertTrue(PreferencesCache.getInstance().isVoiceActivated());
        assertFalse(PreferencesCache.getInstance().isSoftSnoozeEnabled());

        // a device with no alarm sound and no ringtone still opens the screen
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, null);
        assertFalse(Robolectric.buildActivity(AlarmSettingsActivity.class, new Intent(app, AlarmSettingsActivity.class)).setup().get().isFinishing());
    }

    @Test
    public void volumeRampsOneStepASecondWithinTheBoundsAndRestoresTheUsersVolume() throws Exception {
        PreferencesCache.getInstance().setMinimumVolume(1);
        PreferencesCache.getInstance().setMaximumVolume(2);
        VolumeControl volume = VolumeControl.getInstance(app);

        // With minimum 1 and maximum 2 the ramp passes 1 and then 2. The 1200 ms sleep, longer
        // than a one-second step, shows it holds at the maximum.
        volume.increaseVolumeSlowly();
        assertEquals(asList(1, 2), volumesUntil(2));
        Thread.sleep(1200);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        volume.decreaseVolumeSlowly();
        // The fall from 2 ends at 0, below the minimum of 1.
        assertEquals(asList(2, 1, 0), volumesUntil(0));
        volume.clean();
        volume.returnToUsersVolume();
        assertEquals(USERS_VOLUME, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void factoryPlaysTheStationForRadioElseTheRingtoneElseTheDefaultAlarmSound() {
        Alarm radio = new Alarm(1, 7, 0, 0, true, false, "r", RADIO, 0, 300, new RadioStation("One", STATION, "", "DE"));
        Alarm tone = new Alarm(2, 7, 0, 0, true, false, "t", TONE, 0, 300, null);
        tone.setRingtoneUri(RINGTONE);
        Alarm songs = new Alarm(3, 7, 0, 0, true, false, "y", YOUTUBE, 0, 300, null);
        // expected[i] pairs with alarms[i]. songs, a YouTube alarm without a ringtone, falls back
        // to the default alarm sound.
        String[] expected = {STATION, RINGTONE, Settings.System.DEFAULT_ALARM_ALERT_URI.toString()};
        Alarm[] alarms = {radio, tone, songs};
        for (int i = 0; i < alarms.length; i++) {
            Streamer streamer = StreamerFactory.getStreamer(app, alarms[i]);
            streamer.startPlayer();
            assertTrue(streamer.isStreamerPlaying());
            // Indexing players by i relies on each pass creating one new player, in order.
            assertEquals(DataSource.toDataSource(expected[i]), players.get(i).getDataSource());
            streamer.clearPlayer();
        }
    }

    // stores a new alarm at the given time every day the way CreateAlertActivity does; returns its id
    private static long storeAlarm(int hour, int minute, String name, int soundType, int snoozeSeconds, String... songIds) {
        // The songs go on the first Alarm and every other field on the second. Both go to
        // createOrUpdateAlarm with false.
        Alarm alarm = new Alarm();
        RealmList<YouTubeSong> songs = new RealmList<>();
        for (String songId : songIds) {
            songs.add(new YouTubeSong(songId, songId, ""));
        }
        alarm.setYoutubeSongs(songs);
        RadioStation station = soundType == RADIO
                ? RealmController.getInstance().putRadioStation(new RadioStation("One", STATION, "", "DE")) : null;
        Alarm updated = new Alarm(0, hour, minute, 0, true, false, name, soundType, 0, snoozeSeconds, station);
        updated.setDays("[]");
        if (soundType == TONE) {
            updated.setRingtoneUri(RINGTONE);
        }
        RealmController.getInstance().createOrUpdateAlarm(alarm, updated, false);
        // The new id is read back as one less than the next key, so this depends on keys being
        // handed out in sequence.
        return RealmController.getInstance().getNextAlarmKeyValue() - 1;
    }

    private void schedule() {
        // Whatever getNextAlarm picks is handed to scheduleAlarm; fireAlarm then fires the next
        // scheduled entry.
        SuperAlarmManager.getInstance().scheduleAlarm(app, SuperAlarmManager.getInstance().getNextAlarm());
    }

    // AlarmManager sends the scheduled broadcast; AlarmReceiver starts the screen, which opens
    private ActivityController<SnoozeDismissActivity> fireAlarm() {
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
        // Lets AlarmReceiver run and queue the screen's start before it is read.
        idle();
        return open(shadowOf(app).getNextStartedActivity());
    }

    // Android creates StreamerService for the screen's bind and start; the start runs on its worker thread
    private ActivityController<SnoozeDismissActivity> open(Intent screenIntent) {
        assertEquals(SnoozeDismissActivity.class.getName(), screenIntent.getComponent().getClassName());
        // Destroys finished screens before the new one is built.
        destroyFinishedScreens();
        // the queued screen reaches the service that is still bound
        ServiceController<StreamerService> created = service != null ? service
                : Robolectric.buildService(StreamerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamerService.class),
                created.get().onBind(null));
        ActivityController<SnoozeDismissActivity> controller =
                Robolectric.buildActivity(SnoozeDismissActivity.class, screenIntent).setup();
        screen = controller.get();
        screens.add(controller);
        // Lets the screen's bind and start requests go out before the queue is read.
        idle();
        Intent started;
        // Drains started services until the StreamerService start, which runs with the next start
        // id. Other starts are discarded.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(StreamerService.class.getName())) {
                service = created.withIntent(started).startCommand(0, ++starts);
                break;
            }
        }
        return controller;
    }

    // Android destroys a screen after it finishes
    private void destroyFinishedScreens() {
        // Iterates over a copy because finished controllers are removed from screens inside the
        // loop.
        for (ActivityController<SnoozeDismissActivity> controller : new ArrayList<>(screens)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                screens.remove(controller);
            }
        }
        idle();
    }

    // the music stream's volumes, each new one once, until it reaches the given volume
    private List<Integer> volumesUntil(int target) throws InterruptedException {
        List<Integer> seen = new ArrayList<>();
        // 500 reads 20 ms apart, about 10 s, before failing.
        for (int i = 0; i < 500; i++) {
            int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Records only changes. Reads 2, 2, 4, 4, 5, for example, give [2, 4, 5].
            if (seen.isEmpty() || seen.get(seen.size() - 1) != volume) {
                seen.add(volume);
            }
            if (volume == target) {
                return seen;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("volume never reached " + target + ": " + seen);
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        boolean met;
        // Up to 200 rounds of 50 ms, about 10 s. The main looper idles each round so posted
        // callbacks run, and met keeps the last check for the assertion.
        for (int i = 0; !(met = condition.getAsBoolean()) && i < 200; i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(what, met);
    }

    private static void idle() {
        // Runs every task already due on the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
