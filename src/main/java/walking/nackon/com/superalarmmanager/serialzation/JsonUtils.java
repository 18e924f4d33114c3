/*
 * Holds the app's shared Gson, which init builds, and helpers that turn alarms, user lists and id
 * lists to and from JSON. init must run before any helper writes or parses JSON, because the field
 * is null until then. The field also stays null if a Realm proxy class cannot be loaded.
 */
package walking.nackon.com.superalarmmanager.serialzation;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.realm.RealmObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.realmModel.Alarm;

public class JsonUtils {

    public static Gson gson;

    public static void init() {
        try {
            gson = new GsonBuilder()

                    .setExclusionStrategies(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipField(FieldAttributes f) {
                            // Drops only the fields declared on RealmObject itself, so the model's
                            // own fields are still written.
                            return f.getDeclaringClass().equals(RealmObject.class);
                        }

                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }
                    })

                    .registerTypeAdapter(Class.forName("io.realm.AlarmRealmProxy"), new AlarmSerielizer())
                    .registerTypeAdapter(Class.forName("io.realm.RadioStationRealmProxy"), new RadioSendSerielizer())
                    .registerTypeAdapter(Class.forName("io.realm.YouTubeSongRealmProxy"), new YouTubeSendSerielizer())

                    .create();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Gson getGson() {
        return gson;
    }

    public static Map<String, Object> getAlertAsMap(Alarm alarm) {
        Type typeOfHashMap = new TypeToken<Map<String, Object>>() {
        }.getType();
        // Converts by writing JSON and reading it back as a map. Gson's default map reading turns
        // numbers into Double, so an id of 5 comes back as 5.0.
        String json = getGson().toJson(alarm);

        return gson.fromJson(json, typeOfHashMap);
    }

    public static ArrayList<User> getWakersFromString(String wakers) {
        Type collectionType = new TypeToken<ArrayList<User>>() {
        }.getType();

        ArrayList<User> result = new ArrayList<>();

        // Null or empty input gives an empty list without touching Gson.
        if (!TextUtils.isEmpty(wakers)) {
            result = getGson().fromJson(wakers, collectionType);
        }

        return result;
    }

    public static ArrayList<Long> getLongArray(String serializredArray) {
        Type collectionType = new TypeToken<ArrayList<Long>>() {
        }.getType();

        ArrayList<Long> result = new ArrayList<>();

        if (!TextUtils.isEmpty(serializredArray)) {
            result = getGson().fromJson(serializredArray, collectionType);
        }

        return result;
    }


    public static String createLongArrayFromUsers(List<User> users) {
        // An empty list short-circuits to "[]". Otherwise users with ids 3 and 7 produce "[3,7]".
        // A null list throws here.
        if (users.size() == 0) {
            return "[]";
        } else {
            ArrayList<Long> idList = new ArrayList<>();

            for (User user : users) {
                idList.add(user.getId());
            }

            return getGson().toJson(idList);
        }
    }
}
