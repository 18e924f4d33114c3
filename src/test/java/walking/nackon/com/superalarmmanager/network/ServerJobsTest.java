/*
 * Robolectric tests of the app's calls to its server, run against StandInServer, which receives
 * the registered users, the alarm reports and the alarms sent to friends. SaveUser is driven by
 * hand as an IntentService, one pass per call. The tests then read the outcome from
 * PreferencesCache and from the server's stored users(), alarms() and createdAlarms(). Work that
 * finishes in the background is waited for with await, which alternates idling the main looper and
 * short sleeps. Two tests stop the server mid-test to make a call fail and then start it again, so
 * later tests find it running.
 */
package walking.nackon.com.superalarmmanager.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import walking.nackon.com.superalarmmanager.AppStartTest;
import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.activity.CreateAlertActivity;
import walking.nackon.com.superalarmmanager.activity.MainScreenActivity;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.realmModel.Alarm;
import walking.nackon.com.superalarmmanager.serialzation.JsonUtils;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.serialzation.RealmController;
import walking.nackon.com.superalarmmanager.server.StandInServer;

/** The app's jobs against its server: registration, ad flags, alarm reports, an alarm sent to a friend. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /** Up before the application starts, as on a device. */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandInServer.start().stop();
    }

    /** Idles the main looper until the condition holds (background network calls post back to it). */
    static void await(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of 50 ms, about 5 s in all; the loop ends as soon as the condition
        // holds.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The final check turns a timeout into a failed assertion rather than a silent pass.
        assertTrue(condition.call());
    }

    @Test
    public void firstStartRegistersTheUser() throws Exception {
        // One pass of the service the start asked for registers the user, with no retry.
        Intent save = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // handleIntent runs the service's work at once on the test thread, so its results can be
        // read on the next line.
        Robolectric.buildIntentService(SaveUser.class, save).create().handleIntent();
        User user = PreferencesCache.getInstance().getUser();
        assertTrue(user.getId() > 0);
        assertEquals(SaveUser.DEFAULT_USER_NAME, user.getName());
        // The newest stored user is the last in the list; an empty list would throw here.
        JsonObject stored = StandInServer.start().users().get(StandInServer.start().users().size() - 1);
        assertEquals(user.getId(), stored.get("id").getAsLong());
        assertFalse(stored.get("gcm").getAsString().isEmpty());
    }

    @Test
    public void facebookLoginWhileTheServerIsDownIsKeptForTheRetry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccessToken.setCurrentAccessToken(new AccessToken("token", "100000000000001", Collections.emptyList()));
        // Earlier service starts are cleared, so the next one read is the one saveUser starts.
        shadowOf(app).clearStartedServices();
        SaveUser.saveUser(app, true);
        // With the server stopped, the service's call fails, which is the case under test.
        StandInServer.start().stop();
        try {
            Robolectric.buildIntentService(SaveUser.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        } finally {
            // The server is restarted in finally, so a throwing pass does not leave it down for
            // the remaining tests.
            StandInServer.start();
        }
        // the retry the service starts sends the Facebook profile kept in the preferences
        assertEquals(SaveUser.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The name and Facebook id must already be stored in the preferences, although the server
        // call failed.
        assertEquals("Dana Levi", PreferencesCache.getInstance().getUser().getName());
        assertEquals("100000000000001", PreferencesCache.getInstance().getUser().getFace());
    }

    @Test
    public void adFlagsFromTheServerLandInPreferences() throws Exception {
        // The flags arrive from a background call, so the test waits until the interstitial flag
        // is set before it checks the banner flag.
        await(() -> PreferencesCache.getInstance().isInterstetialCommersialsOn());
        assertFalse(PreferencesCache.getInstance().isBannerCommersialsOn());
    }

    @Test
    public void schedulingReportsTheAlarm() throws Exception {
        AppStartTest.runStartedServices();
        Alarm alarm = new Alarm(0, 7, 30, 0, true, false, "Work", 2, 0, 300, null);
        alarm.setDays("[]");
        // The alarm is stored before the main screen opens, because launching that screen is what
        // schedules and reports it.
        RealmController.getInstance().createOrUpdateAlarm(new Alarm(), alarm, false);
        Robolectric.buildActivity(MainScreenActivity.class).setup();
        long id = RealmController.getInstance().getAlarms().get(0).getId();
        long userId = PreferencesCache.getInstance().getUser().getId();
        // The report must carry the alarm's client id, the user's id and the same millis value the
        // stored alarm holds.
        await(() -> StandInServer.start().alarms().stream().anyMatch(a -> a.get("alarm_client_id").getAsLong() == id
                && a.get("user_id").getAsLong() == userId
                && a.get("milis").getAsLong() == RealmController.getInstance().getAlarm(id).getAlarmInMillis()));
    }

    @Test
    public void alarmSentToAFriendReachesTheServer() throws Exception {
        AppStartTest.runStartedServices();
        User friend = JsonUtils.getGson().fromJson("{\"id\":42,\"name\":\"Noa\",\"allowedWakers\":\"[]\"}", User.class);
        // Friend 42 is placed in the cache so that the send screen can find it by id; its name
        // appears in the final toast.
        PreferencesCache.getInstance().setFriends(new HashSet<>(Collections.singletonList(friend)));
        Application app = RuntimeEnvironment.getApplication();
        CreateAlertActivity.startActivityToSend(app, 42);
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(CreateAlertActivity.class, started).setup().get();
        activity.findViewById(R.id.alarm_type_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.DialogFragment) activity.getFragmentManager().getFragments().get(0))
                .getView().findViewById(R.id.ringtone_button).performClick();
        activity.findViewById(R.id.play_choice_layout).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        Uri ringtone = Settings.System.DEFAULT_ALARM_ALERT_URI;
        // Registers a 1000 ms duration with no preparation delay for the ringtone URI, so a
        // MediaPlayer given that URI can be prepared under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Delivers the picker result as if the ringtone had been chosen.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));
        ((android.widget.EditText) activity.findViewById(R.id.alert_name_text_view)).setText("Wake up!");
        StandInServer.start().stop(); // unreachable: the alarm stays to be sent again
        activity.findViewById(R.id.done_alert).performClick();
        // The failure toast is matched exactly, trailing space included.
        await(() -> "Please Try again Later ".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after the failure so the send can be tried again.
        assertFalse(activity.isFinishing());
        StandInServer.start();
        activity.findViewById(R.id.done_alert).performClick();
        // Waits for both the server to receive the alarm and the screen to close.
        await(() -> StandInServer.start().createdAlarms().containsKey(42L) && activity.isFinishing());
        assertTrue(StandInServer.start().createdAlarms().get(42L).get(0).contains("Wake up!"));
        assertEquals(app.getString(R.string.alarm_sent) + " Noa", ShadowToast.getTextOfLatestToast());
    }
}
