/*
 * Gson serializer for Alarm whose serialize method builds a new JsonObject and returns it without
 * reading any field of the source alarm, so each alarm becomes {}.
 */
package walking.nackon.com.superalarmmanager.serialzation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import walking.nackon.com.superalarmmanager.realmModel.Alarm;

public class AlarmSendSerielizer implements JsonSerializer<Alarm> {

    @Override
    public JsonElement serialize(Alarm src, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject jsonObject = new JsonObject();

        return jsonObject;
    }

}
