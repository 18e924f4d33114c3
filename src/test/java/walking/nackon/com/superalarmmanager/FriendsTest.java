/*
 * Drives the friends features end to end under Robolectric. Each screen test builds activities,
 * clicks their views, idles the main looper and runs started services through
 * AppStartTest.runStartedServices, then checks the screen, PreferencesCache and the users
 * StandInServer holds. Friends are seeded on the server as JSON users keyed by a Facebook id or a
 * phone number, with allowedWakers listing who may wake them. The last two tests check
 * phone-number normalization and the logged-in rule directly. Helpers at the bottom find the
 * friends page and wait for list rows, since lists fill from other threads.
 */
package walking.nackon.com.superalarmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import walking.nackon.com.superalarmmanager.activity.CreateAlertActivity;
import walking.nackon.com.superalarmmanager.activity.FindFriendsActivity;
import walking.nackon.com.superalarmmanager.activity.LoginActivity;
import walking.nackon.com.superalarmmanager.activity.MainScreenActivity;
import walking.nackon.com.superalarmmanager.activity.PhoneNumberVerificationActivity;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.network.SaveUser;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.server.StandInServer;

/** Jobs 11-14: friends page, find friends, profile, phone verification; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * The Robolectric application, used by the tests that build intents, read resources or save
     * the user.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stops the server after every test; each test that needs the server calls
     * StandInServer.start() at its top.
     */
    @After
    public void stopServer() throws Exception {
        StandInServer.start().stop();
    }

    /** The device's contacts, answering the phone numbers query. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true lets Robolectric bring the provider up for the contacts authority.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection, args and order and answers every query with the same two
         * numbers; addRow needs exactly one column in the projection, or MatrixCursor throws
         * IllegalArgumentException.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // With country code and trunk prefix dropped, this row becomes the user's own verified
            // number (500000001) and the next becomes the second seeded friend's (521234567); the
            // third seeded number appears in neither row.
            cursor.addRow(new Object[]{"+972 50-000-0001"});
            cursor.addRow(new Object[]{"052-123-4567"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void friendsPageRefreshesSetsWakersSchedulesAndDeletes() throws Exception {
        // Running started services right after start() lets the application's start-up services
        // finish, so PreferencesCache holds a user with a server id before friends list that id.
        StandInServer server = StandInServer.start();
        AppStartTest.runStartedServices();
        User me = PreferencesCache.getInstance().getUser();
        // The first friend lists this user's id in allowedWakers, so its row must offer
        // scheduling; the second lists nobody. saveUser hands back the stored object, whose id the
        // test reads later.
        JsonObject avi = server.saveUser(friend("Avi Cohen", "face", "100000000000002", "[" + me.getId() + "]"));
        JsonObject bella = server.saveUser(friend("Bella", "phoneNumber", "521234567", "[]"));
        // Only the cached copy is renamed; seeing the server's name in the row later shows that
        // the page refreshes friends from the server instead of showing the cache.
        avi.addProperty("name", "Avi"); // the cache holds an older copy
        PreferencesCache.getInstance().setFriends(new HashSet<>(Arrays.asList(
                new Gson().fromJson(avi, User.class), new Gson().fromJson(bella, User.class))));
        ActivityController<MainScreenActivity> main = Robolectric.buildActivity(MainScreenActivity.class).setup();
        idle();
        View page = friendsPage(main.get());
        // The user has neither a Facebook id nor a phone number yet, so the page shows the login
        // layout and hides the list.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.friends_recycle).getVisibility());

        me.setPhoneNumber("500000001"); // verified
        PreferencesCache.getInstance().putUser(me);
        // Pausing and resuming makes the page check the login state again, now true because of the
        // phone number.
        main.pause().resume();
        RecyclerView list = page.findViewById(R.id.friends_recycle);
        assertEquals(View.VISIBLE, list.getVisibility());
        View aviRow = row(list, "Avi Cohen", true);
        View bellaRow = row(list, "Bella", true);
        aviRow.findViewById(R.id.schedule_waker_layout).performClick();
        // Tapping schedule on a friend who allows this user opens CreateAlertActivity with that
        // friend's server id in USER_TO_SEND_EXTRA; a missing extra would read as the default 0
        // and fail the match.
        Intent send = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CreateAlertActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(avi.get("id").getAsLong(), send.getLongExtra(CreateAlertActivity.USER_TO_SEND_EXTRA, 0));
        // The second friend has not allowed this user, so that row has no click listener at all.
        assertFalse(bellaRow.findViewById(R.id.schedule_waker_layout).hasOnClickListeners());

        // The switch adds the second friend to this user's allowed wakers; idleFor advances the
        // main looper clock by 4 s, running tasks scheduled within that span, and the services
        // then carry the change to the server.
        bellaRow.findViewById(R.id.waker_switch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppStartTest.runStartedServices();
        // The server copy's allowedWakers is a JSON array string, here holding only the second
        // friend's id.
        assertEquals("[" + bella.get("id").getAsLong() + "]", serverUser(server, me.getId()).get("allowedWakers").getAsString());

        // Changing only the server copy and then resuming checks that both the new name and the
        // new permission arrive through the refresh.
        bella.addProperty("name", "Bella K"); // now she allows this user too
        bella.addProperty("allowedWakers", "[" + me.getId() + "]");
        server.saveUser(bella);
        main.pause().resume();
        bellaRow = row(list, "Bella K", true);
        assertTrue(bellaRow.findViewById(R.id.schedule_waker_layout).hasOnClickListeners());
        // An allowing friend's row shows the waker image with no colour filter.
        assertNull(((ImageView) bellaRow.findViewById(R.id.waker_image)).getColorFilter());

        // Deleting removes the friend from the cache, leaving one of the two, and its row must
        // leave the list.
        bellaRow.findViewById(R.id.delete_trash).performClick();
        idle();
        assertEquals(1, PreferencesCache.getInstance().getFriends().size());
        row(list, "Bella K", false);
    }

    @Test
    public void findFriendsMatchesFacebookAndContactsFiltersSharesAndAdds() throws Exception {
        StandInServer server = StandInServer.start();
        // Registers Contacts under the contacts authority, so the app's contact queries get the
        // two fixed numbers.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AppStartTest.runStartedServices();
        // The first user is keyed by a Facebook id and the other two by phone numbers; only the
        // second's number is among Contacts' rows.
        server.saveUser(friend("Avi", "face", "100000000000002", "[]"));
        server.saveUser(friend("Bella", "phoneNumber", "521234567", "[]"));
        server.saveUser(friend("Carl", "phoneNumber", "539999999", "[]"));
        // Logged in with Facebook and a verified number that is among the contacts too
        AccessToken.setCurrentAccessToken(new AccessToken("token", "100000000000001", Arrays.asList("public_profile", "user_friends")));
        User me = PreferencesCache.getInstance().getUser();
        me.setFace("100000000000001");
        me.setPhoneNumber("500000001");
        PreferencesCache.getInstance().putUser(me);
        // Sends the updated user to the server; the service run that follows completes the save
        // before the main screen starts.
        SaveUser.saveUser(app, false);
        AppStartTest.runStartedServices();
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        idle();

        // action_b on the friends page starts FindFriendsActivity, and the intent it started is
        // used to build a separate controller.
        friendsPage(main).findViewById(R.id.action_b).performClick();
        ActivityController<FindFriendsActivity> findScreen = Robolectric.buildActivity(FindFriendsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        FindFriendsActivity find = findScreen.get();
        findScreen.pause().resume(); // the contacts permission dialog came and went
        assertFalse(find.isFinishing());
        RecyclerView list = find.findViewById(R.id.friends_list);
        row(list, "Avi", true);
        row(list, "Bella", true);
        // Exactly two rows, both checked above, so neither this user's own number from Contacts
        // nor the third user adds a row.
        assertEquals(2, list.getAdapter().getItemCount());

        ((EditText) find.findViewById(R.id.search_line)).setText("bEL");
        // The typed text "bEL" is mixed case, yet the second user's row stays (it is tapped
        // below), so the filter ignores case; the row without the text must go.
        row(list, "Avi", false);
        // Share starts an ACTION_SEND intent whose text begins with the share string resource.
        find.findViewById(R.id.share_button).performClick();
        Intent share = shadowOf(find).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share)));

        // Tapping a card stores that user as a friend in PreferencesCache and closes the screen.
        row(list, "Bella", true).findViewById(R.id.clickable_card).performClick();
        assertEquals("Bella", PreferencesCache.getInstance().getFriendsAsList().get(0).getName());
        assertTrue(find.isFinishing());
    }

    @Test
    public void profileNeedsANameLogsInWithFacebookAndOpensPhoneVerification() throws Exception {
        StandInServer server = StandInServer.start();
        // Starts from the main screen with no user login yet, then runs the services it started.
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        idle();
        AppStartTest.runStartedServices();
        // The login button on the friends page opens LoginActivity, built from the intent the main
        // screen started.
        friendsPage(main).findViewById(R.id.login_button).performClick();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        LoginActivity login = controller.get();
        // Done with an empty name is refused with a toast, and the screen stays open.
        login.findViewById(R.id.done).performClick();
        assertEquals("Please enter a valid username", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The phone-number entry opens PhoneNumberVerificationActivity; the test then writes a
        // verified number into the cache itself.
        login.findViewById(R.id.login_phone_number).performClick();
        assertEquals(PhoneNumberVerificationActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        User me = PreferencesCache.getInstance().getUser();
        me.setPhoneNumber("500000001"); // verified there
        PreferencesCache.getInstance().putUser(me);
        // Resuming lets the screen see the cached number before the Facebook login.
        controller.pause().resume();
        login.findViewById(R.id.login_button).performClick();
        // Advances the main looper by 500 ms so tasks the login scheduled within that span run,
        // then the services save the profile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AppStartTest.runStartedServices();
        me = PreferencesCache.getInstance().getUser();
        // Facebook login fills face, name and pic, where pic is the Graph picture address built
        // from the Facebook id; the face reaches the server too.
        assertEquals("100000000000001", me.getFace());
        assertEquals("Dana Levi", me.getName());
        assertTrue(me.getPic().startsWith("https://graph.facebook.com/100000000000001/picture"));
        assertEquals("100000000000001", serverUser(server, me.getId()).get("face").getAsString());

        ((EditText) login.findViewById(R.id.name_edit_text)).setText("Dana L");
        // Done with a typed name sends the new name to the server and closes the screen.
        login.findViewById(R.id.done).performClick();
        AppStartTest.runStartedServices();
        assertEquals("Dana L", serverUser(server, me.getId()).get("name").getAsString());
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneVerificationRefusesEmptyRetriesFailedAndStoresVerified() throws Exception {
        StandInServer server = StandInServer.start();
        AppStartTest.runStartedServices();
        // LoginActivity is built directly here, without the main screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        login.findViewById(R.id.login_phone_number).performClick();
        Activity verify = Robolectric.buildActivity(PhoneNumberVerificationActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        EditText number = verify.findViewById(R.id.phone_number_edit_text);
        // An empty field is refused with a toast.
        verify.findViewById(R.id.verify_button).performClick();
        assertEquals("Please enter valid phone number", ShadowToast.getTextOfLatestToast());

        // This number is hidden while the request runs; after idling it is shown again and the
        // button is enabled, so a refused number leaves the screen ready for another try.
        number.setText("052-123-4567");
        verify.findViewById(R.id.verify_button).performClick();
        assertEquals(View.INVISIBLE, number.getVisibility());
        idle();
        assertEquals(View.VISIBLE, number.getVisibility());
        assertTrue(verify.findViewById(R.id.verify_button).isEnabled());

        // This number is accepted: the country code is dropped before it is stored in the cache
        // and on the server, and the screen finishes.
        number.setText("+972521234567");
        verify.findViewById(R.id.verify_button).performClick();
        idle();
        AppStartTest.runStartedServices();
        assertEquals("521234567", PreferencesCache.getInstance().getUser().getPhoneNumber());
        long id = PreferencesCache.getInstance().getUser().getId();
        assertEquals("521234567", serverUser(server, id).get("phoneNumber").getAsString());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void phoneNumbersLoseCountryCodeAndTrunkPrefix() {
        // A country code given with + or 00 and a leading 0 trunk prefix are both dropped, and
        // spaces, dashes and brackets removed, across three country codes.
        assertEquals("521234567", Utils.phoeNumberWithOutCountryCode("+972 52-123-4567"));
        assertEquals("521234567", Utils.phoeNumberWithOutCountryCode("00972521234567"));
        assertEquals("521234567", Utils.phoeNumberWithOutCountryCode("052-1234567"));
        assertEquals("6505551234", Utils.phoeNumberWithOutCountryCode("+1 (650) 555-1234"));
        assertEquals("2079460958", Utils.phoeNumberWithOutCountryCode("+44 20 7946 0958"));
        assertEquals("2079460958", Utils.phoeNumberWithOutCountryCode("020 7946 0958"));
    }

    @Test
    public void loggedInWithAFacebookIdOrAPhoneNumber() {
        // With no user stored, nobody is logged in; an empty Facebook id alone does not count,
        // while a phone number alone or a non-empty Facebook id alone does.
        assertFalse(Utils.isUserLogined());
        User user = new User();
        user.setFace("");
        PreferencesCache.getInstance().putUser(user);
        assertFalse(Utils.isUserLogined());
        user.setPhoneNumber("521234567");
        PreferencesCache.getInstance().putUser(user);
        assertTrue(Utils.isUserLogined());
        user.setPhoneNumber(null);
        user.setFace("100000000000001");
        PreferencesCache.getInstance().putUser(user);
        assertTrue(Utils.isUserLogined());
    }

    /**
     * One identifying field, with key being face or phoneNumber, plus the name and the
     * allowedWakers JSON array string; the server assigns the id.
     */
    private static JsonObject friend(String name, String key, String value, String allowedWakers) {
        JsonObject user = new JsonObject();
        user.addProperty("name", name);
        user.addProperty(key, value);
        user.addProperty("allowedWakers", allowedWakers);
        return user;
    }

    /**
     * Searches the server's users by id one by one; it returns null when none matches, so a
     * caller's .get would then throw NullPointerException.
     */
    private static JsonObject serverUser(StandInServer server, long id) {
        for (JsonObject user : server.users()) {
            if (user.get("id").getAsLong() == id) return user;
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View friendsPage(FragmentActivity main) {
        // Page 2 of the main ViewPager, found by the tag a FragmentPagerAdapter gives that
        // position.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2").getView();
    }

    /** Waits (loaders and filters work on other threads) until the row showing name is there or gone. */
    private static View row(RecyclerView list, String name, boolean there) throws InterruptedException {
        // Up to 200 rounds of idling and then sleeping 25 ms, about 5 s of waiting, before
        // failing.
        for (int tries = 0; tries < 200; tries++) {
            idle();
            View found = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.name_text_view);
                // If several visible rows show the name, the last one wins.
                if (text != null && name.equals(text.getText().toString())) found = list.getChildAt(i);
            }
            // Returns the row when it should be there, or null once it should be gone and is.
            if ((found != null) == there) return found;
            Thread.sleep(25);
        }
        throw new AssertionError(name + (there ? " not shown" : " still shown"));
    }
}
