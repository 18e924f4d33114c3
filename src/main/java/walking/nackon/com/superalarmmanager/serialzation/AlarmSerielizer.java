/*
 * Gson serializer that writes an Alarm as an object with the cached user's id, the alarm id as
 * alarm_client_id, its alarm time in milliseconds as milis, and its wakers as a JSON array of
 * longs.
 */
package walking.nackon.com.superalarmmanager.serialzation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;

import walking.nackon.com.superalarmmanager.realmModel.Alarm;

public class AlarmSerielizer implements JsonSerializer<Alarm> {

    @Override
    public JsonElement serialize(Alarm src, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject jsonObject = new JsonObject();

        // user_id is left out entirely when no user is cached.
        if (PreferencesCache.getInstance().getUser() != null)
        {
            jsonObject.addProperty("user_id", PreferencesCache.getInstance().getUser().getId());
        }

        jsonObject.addProperty("alarm_client_id", src.getId());
        jsonObject.addProperty("milis", src.getAlarmInMillis());

        JsonArray ja = new JsonArray();
        // wakers holds a JSON array of ids. A null or empty string gives an empty array, and
        // "[3,7]" gives [3,7].
        ArrayList<Long> longArray = JsonUtils.getLongArray(src.getWakers());
        for (Long id : longArray) {
            ja.add(id);
        }

        jsonObject.add("wakers", ja);

        return jsonObject;
    }

}
