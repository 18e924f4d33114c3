/*
 * Keeps the app's settings and cached server data in the private SharedPreferences file
 * "alarm.prefs", behind one shared instance. init must run first, because every accessor reads
 * mSharedPref, which stays null until then. Numbers and flags are stored directly. The user,
 * friends, snoozed alarm and waker queue are stored as JSON strings, and all but the user go
 * through JsonUtils.getGson(), so JsonUtils.init must also have run. Some setters save with apply,
 * which updates memory at once and writes to disk in the background; others use commit, which
 * writes synchronously on the caller's thread.
 */
package walking.nackon.com.superalarmmanager.serialzation;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import walking.nackon.com.superalarmmanager.Applcation;
import walking.nackon.com.superalarmmanager.jsonModel.SnoozedAlarm;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.jsonModel.WakerData;

public class PreferencesCache {

    /**
     * Created eagerly when the class loads, so getInstance builds a new one only if this public
     * field has been set to null. Such a fresh instance has no SharedPreferences until init runs
     * again.
     */
    public static PreferencesCache instance = new PreferencesCache();


    public static void init(Applcation applcation) {
        // MODE_PRIVATE limits the file to this app.
        instance.mSharedPref = applcation.getApplicationContext().getSharedPreferences("alarm.prefs", Context.MODE_PRIVATE);
        // The setters that assign this field replace it with a fresh editor. putUser and the
        // commit-based setters use their own local editor instead.
        instance.editor = instance.mSharedPref.edit();
    }

    public static PreferencesCache getInstance() {
        if (instance == null) {
            instance = new PreferencesCache();
        }

        return instance;
    }

    SharedPreferences.Editor editor;
    SharedPreferences mSharedPref;
    /**
     * Plain Gson with none of the Realm exclusion or proxy adapters from JsonUtils; only the user
     * is written and read through it.
     */
    Gson mGson = new Gson();

    /**
     * Held only in memory and never written to SharedPreferences, so it resets to false when the
     * process restarts.
     */
    private boolean mRiskFactore;
    private ArrayList<String> mContacts;

    private PreferencesCache() {
    }

    /**
     * Key names under which each value is stored in the file. Changing a string leaves data
     * already saved under the old name unreachable.
     */
    private static final String SHARED_KEY_COLOR = "color_shared_key";
    private static final String SHARED_KEY_LAST_ALERT_REPORTED = "shared_key_last_alert_reported";
    private static final String SHARED_KEY_SNOOZED_AT = "shared_key_last_alert_reported";
    private static final String SHARED_KEY_USER_PREFS = "shared_key_user_prefs";
    private static final String SHARED_KEY_FRIENDS_LIST = "shared_key_friends_list";
    private static final String SHARED_KEY_ALL_FRIENDS_LIST = "shared_key_all_friends_list";
    private static final String SHARED_KEY_WAKER_DATA_TO_SEND = "shared_key_waker_data_to_send";
    private static final String SHARED_KEY_MINIMUM_VOLUME = "shared_key_minimum_volume";
    private static final String SHARED_KEY_MAXIMUM_VOLUME = "shared_key_maximum_volume";
    private static final String SHARED_KEY_CLOCK_SELECTION = "shared_key_clock_selection";
    private static final String SHARED_KEY_READ_ALARM = "shared_key_read_alarm";
    private static final String SHARED_KEY_SOFT_SNOOZE = "shared_key_soft_snooze";
    private static final String SHARED_KEY_CONTACTS = "shared_key_contacts";
    private static final String SHARED_KEY_SNOOZED_ALARM = "shared_key_snoozed_alarm";
    private static final String SHARED_KEY_COMMERSIAL_INTERSTATIAL = "shared_key_commersial_interstatial";
    private static final String SHARED_KEY_COMMERSIAL_BANNER = "shared_key_commersial_banner";

    public void putUser(User user) {
        // A null user is ignored, which leaves any previously saved user in place.
        if (user != null) {
            SharedPreferences.Editor editor = mSharedPref.edit();
            String jsonUser = mGson.toJson(user);
            editor.putString(SHARED_KEY_USER_PREFS, jsonUser);
            editor.apply();
        }
    }

    public User getUser() {
        String jsonUser = mSharedPref.getString(SHARED_KEY_USER_PREFS, "");
        // An absent key reads as the empty string and yields null, so callers such as
        // AlarmSerielizer must check for null.
        return TextUtils.isEmpty(jsonUser) ? null : mGson.fromJson(jsonUser, User.class);
    }


    public int getClockColor() {
        // The second argument is returned only while no color has been saved.
        return mSharedPref.getInt(SHARED_KEY_COLOR, -7876143);
    }

    public void setClockColor(int color) {
        editor = mSharedPref.edit();
        editor.putInt(SHARED_KEY_COLOR, color);
        editor.apply();
    }

    public long getLastAlarmTime() {
        // Returns 0 until setLastAlarmTime has stored a value.
        return mSharedPref.getLong(SHARED_KEY_LAST_ALERT_REPORTED, 0);
    }

    public void setLastAlarmTime(long timeInMS) {
        editor = mSharedPref.edit();
        editor.putLong(SHARED_KEY_LAST_ALERT_REPORTED, timeInMS);
        editor.apply();
    }

    public void setSnoozedAlarm(SnoozedAlarm snoozedAlarm) {
        editor = mSharedPref.edit();
        editor.putString(SHARED_KEY_SNOOZED_ALARM, JsonUtils.getGson().toJson(snoozedAlarm));
        editor.apply();
    }

    public SnoozedAlarm getSnoozedAlarm() {
        // The null default separates a missing entry from a stored one, so after resetSnoozed this
        // returns null without calling Gson.
        String snoozedAlarm = mSharedPref.getString(SHARED_KEY_SNOOZED_ALARM, null);
        return snoozedAlarm != null ? JsonUtils.getGson().fromJson(snoozedAlarm, SnoozedAlarm.class) : null;
    }

    public void resetSnoozed() {
        editor = mSharedPref.edit();
        editor.remove(SHARED_KEY_SNOOZED_ALARM);
        editor.apply();
    }

    public HashSet<User> getFriends() {
        Type type = new TypeToken<HashSet<User>>() {
        }.getType();
        String friendsJsonString = mSharedPref.getString(SHARED_KEY_FRIENDS_LIST, "");
        // Missing data gives a new empty set rather than null.
        return TextUtils.isEmpty(friendsJsonString) ? new HashSet<User>() : JsonUtils.getGson().fromJson(friendsJsonString, type);
    }

    public ArrayList<User> getFriendsAsList() {
        // Copies the set into a list, whose order follows the HashSet's iteration order rather
        // than insertion order.
        return new ArrayList<>(getFriends());
    }

    public void setFriends(HashSet<User> users) {
        editor = mSharedPref.edit();
        String friendsJsonString = JsonUtils.getGson().toJson(users);
        editor.putString(SHARED_KEY_FRIENDS_LIST, friendsJsonString);
        editor.apply();
    }

    public void setAllFriends(ArrayList<User> users) {
        editor = mSharedPref.edit();
        String friendsJsonString = JsonUtils.getGson().toJson(users);
        editor.putString(SHARED_KEY_ALL_FRIENDS_LIST, friendsJsonString);
        editor.apply();
    }

    public ArrayList<User> getAllFriends() {
        Type type = new TypeToken<ArrayList<User>>() {
        }.getType();
        String friendsJsonString = mSharedPref.getString(SHARED_KEY_ALL_FRIENDS_LIST, "");
        return TextUtils.isEmpty(friendsJsonString) ? new ArrayList<User>() : JsonUtils.getGson().fromJson(friendsJsonString, type);
    }

    public User getFriendById(long id) {
        // Searches only the friends set, not the list kept under the all-friends key. The search
        // is linear and returns the first match, or null when no id matches.
        ArrayList<User> friends = getFriendsAsList();

        for (User user : friends) {
            if (id == user.getId()) {
                return user;
            }
        }

        return null;
    }

    public ArrayList<WakerData> getWakerDataToSend() {
        Type type = new TypeToken<ArrayList<WakerData>>() {
        }.getType();
        // The "[]" default makes a never-written queue parse to an empty list instead of null.
        return JsonUtils.getGson().fromJson(mSharedPref.getString(SHARED_KEY_WAKER_DATA_TO_SEND, "[]"), type);
    }

    public void addWakerDataToSend(WakerData wakerData) {
        // Appends by reading the whole stored list, adding one entry and rewriting the full JSON
        // array. commit makes the write finish before this returns.
        ArrayList<WakerData> wakerDataToSend = getWakerDataToSend();
        wakerDataToSend.add(wakerData);
        SharedPreferences.Editor edit = mSharedPref.edit();
        edit.putString(SHARED_KEY_WAKER_DATA_TO_SEND, JsonUtils.getGson().toJson(wakerDataToSend));
        edit.commit();
    }

    public void setWakerDataToSend(ArrayList<WakerData> wakerDataToSend) {
        SharedPreferences.Editor edit = mSharedPref.edit();
        // Replaces the whole stored queue; passing an empty list stores "[]".
        edit.putString(SHARED_KEY_WAKER_DATA_TO_SEND, JsonUtils.getGson().toJson(wakerDataToSend));
        edit.commit();
    }

    public int getMinimumVolume() {
        // Defaults to 4 when no minimum has been saved.
        return mSharedPref.getInt(SHARED_KEY_MINIMUM_VOLUME, 4);
    }

    public int getMaximumVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The default is 80% of the music stream's maximum, rounded: a maximum of 15 gives 12, and
        // a maximum of 7 gives round(5.6) = 6. A saved value always takes precedence.
        int maxDesired = Math.round(max * 0.8f);
        return mSharedPref.getInt(SHARED_KEY_MAXIMUM_VOLUME, maxDesired);
    }

    public int getClockSelection() {
        // Defaults to 1 until setClockSelection stores a value.
        return mSharedPref.getInt(SHARED_KEY_CLOCK_SELECTION, 1);
    }

    public void setMinimumVolume(int minimumVolume) {
        SharedPreferences.Editor edit = mSharedPref.edit();
        edit.putInt(SHARED_KEY_MINIMUM_VOLUME, minimumVolume);
        edit.commit();
    }

    public void setMaximumVolume(int maximumVolume) {
        SharedPreferences.Editor edit = mSharedPref.edit();
        edit.putInt(SHARED_KEY_MAXIMUM_VOLUME, maximumVolume);
        edit.commit();
    }

    public void setClockSelection(int clockSelection) {
        SharedPreferences.Editor edit = mSharedPref.edit();
        edit.putInt(SHARED_KEY_CLOCK_SELECTION, clockSelection);
        edit.commit();
    }

    public boolean isVoiceActivated() {
        // Off by default.
        return mSharedPref.getBoolean(SHARED_KEY_READ_ALARM, false);
    }

    public boolean isSoftSnoozeEnabled() {
        // On by default, unlike the other flags here.
        return mSharedPref.getBoolean(SHARED_KEY_SOFT_SNOOZE, true);
    }

    public void setSoftSnoozeEnabled(boolean enabled) {
        SharedPreferences.Editor edit = mSharedPref.edit();
        edit.putBoolean(SHARED_KEY_SOFT_SNOOZE, enabled);
        edit.commit();
    }

    public void setVoiceActivated(boolean on) {
        SharedPreferences.Editor edit = mSharedPref.edit();
        edit.putBoolean(SHARED_KEY_READ_ALARM, on);
        edit.commit();
    }

    public boolean isInterstetialCommersialsOn() {
        // Both ad flags default to false until their setters store true.
        return mSharedPref.getBoolean(SHARED_KEY_COMMERSIAL_INTERSTATIAL, false);
    }

    public void setInterStatialComercialsOn(boolean on) {
        SharedPreferences.Editor edit = mSharedPref.edit();
        edit.putBoolean(SHARED_KEY_COMMERSIAL_INTERSTATIAL, on);
        edit.commit();
    }

    public boolean isBannerCommersialsOn() {
        return mSharedPref.getBoolean(SHARED_KEY_COMMERSIAL_BANNER, false);
    }

    public void setBannerComercialsOn(boolean on) {
        SharedPreferences.Editor edit = mSharedPref.edit();
        edit.putBoolean(SHARED_KEY_COMMERSIAL_BANNER, on);
        edit.commit();
    }


    public Set<String> getContacts() {
        // A missing key yields a new empty set. The returned set may be the one SharedPreferences
        // keeps internally, so callers should copy it before changing it.
        return mSharedPref.getStringSet(SHARED_KEY_CONTACTS, new HashSet<String>());
    }

    public void setContacts(Set<String> contacts) {
        SharedPreferences.Editor edit = mSharedPref.edit();
        edit.putStringSet(SHARED_KEY_CONTACTS, contacts);
        edit.commit();
    }

    public void setRiskFactore(boolean riskFactore) {
        mRiskFactore = riskFactore;
    }

    public boolean getRiskFactore() {
        return mRiskFactore;
    }
}
