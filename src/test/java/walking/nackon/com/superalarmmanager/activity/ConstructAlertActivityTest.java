/*
 * Walks ConstructAlertActivity, the step-by-step flow a friend uses to build a wake-up alert, from
 * the push-notification intent through date, time, song, voice message and text, to Send. The
 * microphone and speaker are replaced through Robolectric's audio shadows with a fixed byte
 * pattern, so the recording can be traced from capture, through playback, into the Base64 audio
 * the server receives. Waker data is queued in PreferencesCache and posted by
 * UpdateWakerDataIntentService, which runs only when runStartedServices is called. One test checks
 * that a failed post stays queued until a server is reachable.
 */
package walking.nackon.com.superalarmmanager.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import walking.nackon.com.superalarmmanager.AppStartTest;
import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.jsonModel.WakerData;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.server.StandInServer;
import walking.nackon.com.superalarmmanager.services.UpdateWakerDataIntentService;

@RunWith(RobolectricTestRunner.class)
public class ConstructAlertActivityTest {

    @AfterClass
    public static void stopServer() throws Exception {
        // Stops the server once, after all tests, through the handle start() returns.
        StandInServer.start().stop();
    }

    // as a push notification starts it
    private static ConstructAlertActivity start(long friendId) {
        // The friend to wake, the alert id 7 on that friend's side, and a flag marking this as a
        // new alert.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConstructAlertActivity.class)
                .putExtra("user_id", friendId).putExtra("client_alert_id", 7).putExtra("extra_new_alert", true);
        ConstructAlertActivity activity = Robolectric.buildActivity(ConstructAlertActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs only the tasks already due, unlike the one-second idle the screen tests use.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button click(Activity activity, int id) {
        // The button is returned so the caller can check its label after the click changed it.
        Button button = (Button) activity.findViewById(id);
        button.performClick();
        idle();
        return button;
    }

    @Test
    public void buildsAnAlertWithAVoiceMessageAndSendsItsWakerData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start();
        AppStartTest.runStartedServices(); // the app's first run registers the user
        JsonObject friendJson = new JsonObject();
        friendJson.addProperty("name", "Dana");
        // The friend is saved on the server first, so its id is the one the server assigned.
        User friend = new Gson().fromJson(server.saveUser(friendJson), User.class);
        PreferencesCache.getInstance().setFriends(new HashSet<>(Collections.singleton(friend)));
        // Recording needs this permission. Without it the record step could not start.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone: 10 ms of a saw tone a read, in real time
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        // Each read takes 10 ms of real time, so the 200 ms pause below yields a
                        // predictable number of 160-byte chunks.
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // An interrupted read returns no bytes, so the recording's length
                            // stays a multiple of 160.
                            return 0;
                        }
                        // Bytes 0 to 159 in order, so byte 159 of any whole chunk is 159, which
                        // the Base64 check below relies on.
                        for (int i = 0; i < 160; i++) data[offset + i] = (byte) i;
                        return 160;
                    }
                };
            }
        });
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                // Audio may be written from a playback thread, so writes and the later read both
                // lock on this stream.
                synchronized (played) {
                    played.write(data, 0, data.length);
                }
            }
        });

        ConstructAlertActivity activity = start(friend.getId());
        TextView instructions = (TextView) activity.findViewById(R.id.instructions);
        ((DatePicker) activity.findViewById(R.id.date_picker)).updateDate(2030, 0, 31);
        click(activity, R.id.next);
        TimePicker timePicker = (TimePicker) activity.findViewById(R.id.time_picker);
        assertEquals(View.VISIBLE, timePicker.getVisibility());
        // Back returns to the date step and keeps the time picker's state for the next forward
        // move.
        click(activity, R.id.back);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.date_picker).getVisibility());
        click(activity, R.id.next);
        timePicker.setHour(7);
        timePicker.setMinute(5);
        click(activity, R.id.next);

        // song: the search's pick shows in the player
        assertEquals("Pick a song for Dana to wake with", instructions.getText().toString());
        click(activity, R.id.action_buuton1);
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(YouTubeSearchActivity.class.getName(), search.getComponent().getClassName());
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("youtubeId", "yt42")
                .putExtra("songName", "Morning Song").putExtra("thumbNailUrl", "http://thumbs.example/yt42.jpg"));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.youtube_player_view).getVisibility());
        click(activity, R.id.next);

        // voice message: record, stop, play
        Button record = click(activity, R.id.action_buuton1);
        // While recording, the same button reads STOP. A second click stops the recording and it
        // reads RECORD again.
        assertEquals("STOP", record.getText().toString());
        Thread.sleep(200);
        click(activity, R.id.action_buuton1);
        assertEquals("RECORD", record.getText().toString());
        assertEquals("Play", click(activity, R.id.action_buuton2).getText().toString());
        // Waits up to five seconds for playback to write its first bytes to the shadow track.
        for (int i = 0; i < 250 && played.size() == 0; i++) {
            Thread.sleep(20);
        }
        // back to the song step, which shows the picked song again
        click(activity, R.id.back);
        // Returning to the song step shows the pick made earlier, not an empty step.
        assertEquals("Morning Song", ((TextView) activity.findViewById(R.id.extra_info)).getText().toString());
        // Two steps forward lead past the voice step to the text message step.
        click(activity, R.id.next);
        click(activity, R.id.next);

        ((EditText) activity.findViewById(R.id.message)).setText("Rise and shine");
        click(activity, R.id.next);
        // On the last step Next is disabled, and the first action button becomes Send.
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        assertEquals("Send", click(activity, R.id.action_buuton1).getText().toString());
        // Sending runs in the background. This waits up to five seconds for the flow to finish.
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
        }
        // Runs the waker-data service the send started, which posts the queued data to the server.
        AppStartTest.runStartedServices();

        List<JsonObject> all = server.wakerData();
        // The last entry is the one just sent.
        JsonObject sent = all.get(all.size() - 1);
        assertEquals(friend.getId(), sent.get("user_id").getAsLong());
        assertEquals(PreferencesCache.getInstance().getUser().getId(), sent.get("waker_id").getAsLong());
        assertEquals(7, sent.get("client_alert_id").getAsLong());
        assertEquals("Rise and shine", sent.get("text_message").getAsString());
        byte[] recorded = Base64.decode(sent.get("base_audio").getAsString(), Base64.NO_WRAP);
        // The decoded audio is whole 160-byte chunks ending in the known pattern, and it must
        // match byte for byte what playback wrote.
        assertTrue(recorded.length >= 160 && recorded.length % 160 == 0 && recorded[159] == (byte) 159);
        synchronized (played) {
            assertArrayEquals(recorded, played.toByteArray());
        }
        assertEquals("yt42", sent.getAsJsonObject("youtube_song").get("youtube_id").getAsString());
        assertEquals("Morning Song", sent.getAsJsonObject("youtube_song").get("name").getAsString());
        Calendar picked = Calendar.getInstance();
        picked.set(2030, Calendar.JANUARY, 31, 7, 5, 0);
        // Compared in whole seconds, because the stored time may carry milliseconds from the clock
        // when the picker was read.
        assertEquals(picked.getTimeInMillis() / 1000, sent.get("millis").getAsLong() / 1000);
        // A successful post empties the send queue.
        assertEquals(0, PreferencesCache.getInstance().getWakerDataToSend().size());

        // a recording still running when the flow closes stops with it
        ActivityController<ConstructAlertActivity> closed = Robolectric.buildActivity(ConstructAlertActivity.class, activity.getIntent()).setup();
        // Three Next clicks move date, then time, then song, and land on the voice step. The
        // following click starts recording.
        for (int step = 0; step < 3; step++) click(closed.get(), R.id.next);
        click(closed.get(), R.id.action_buuton1);
        closed.pause().stop().destroy();
        // Destroying the screen mid-recording still stops the recorder and encodes what was
        // captured.
        assertNotNull(closed.get().mAudioBase64String);
    }

    @Test
    public void wakerDataQueueKeepsOnlyWhatFailedToSend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.start();
        AppStartTest.runStartedServices(); // the user registers while the server is up
        // The server is stopped after registration, so the post below has nowhere to go.
        StandInServer.start().stop();
        PreferencesCache.getInstance().addWakerDataToSend(new WakerData(2, 7, null, "wake up", 1, null));
        UpdateWakerDataIntentService.sendUpdate(app);
        AppStartTest.runStartedServices();
        // The failed post leaves the entry queued instead of dropping it.
        assertEquals(1, PreferencesCache.getInstance().getWakerDataToSend().size());

        StandInServer server = StandInServer.start();
        UpdateWakerDataIntentService.sendUpdate(app);
        AppStartTest.runStartedServices();
        // Once a server is back, the same queued entry is sent and removed.
        assertEquals(0, PreferencesCache.getInstance().getWakerDataToSend().size());
        assertEquals("wake up", server.wakerData().get(0).get("text_message").getAsString()); // a new server
    }

    @Test
    public void alertTimeIsThePickedDayAndTimeAndCancelCloses() {
        // A blank user is cached so the screen has a current user without any server.
        PreferencesCache.getInstance().putUser(new User());
        ConstructAlertActivity activity = start(2);
        ((DatePicker) activity.findViewById(R.id.date_picker)).updateDate(2031, 0, 1);
        TimePicker timePicker = (TimePicker) activity.findViewById(R.id.time_picker);
        // Hour 0 in 12-hour view must still mean midnight, not noon.
        timePicker.setIs24HourView(false);
        timePicker.setHour(0);
        timePicker.setMinute(0);
        Calendar alert = Calendar.getInstance();
        alert.setTimeInMillis(activity.getMillisForAlert());
        // Month 0 is January. Seconds are zero, so the alert falls exactly on the picked minute.
        assertEquals("2031 0 1 0 0 0", alert.get(Calendar.YEAR) + " " + alert.get(Calendar.MONTH) + " "
                + alert.get(Calendar.DAY_OF_MONTH) + " " + alert.get(Calendar.HOUR_OF_DAY) + " "
                + alert.get(Calendar.MINUTE) + " " + alert.get(Calendar.SECOND));

        // On the first step, Back reads Cancel and closes the flow.
        assertEquals("Cancel", click(activity, R.id.back).getText().toString());
        assertTrue(activity.isFinishing());
    }
}
