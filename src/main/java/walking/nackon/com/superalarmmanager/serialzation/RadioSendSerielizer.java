/*
 * Turns a RadioStation into a JSON object for Gson by reading its four getters and adding them as
 * properties under fixed keys. The Type and context arguments go unused, so the output depends on
 * the station alone.
 */
package walking.nackon.com.superalarmmanager.serialzation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import walking.nackon.com.superalarmmanager.realmModel.RadioStation;

/**
 * Gson serializer for managed radio stations: name, url, thumb and nationality.
 */
public class RadioSendSerielizer implements JsonSerializer<RadioStation> {

    @Override
    public JsonElement serialize(RadioStation src, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject jsonObject = new JsonObject();
        // The keys match StationModel's field names, so Gson's default field mapping reads this
        // output back as a StationModel; a null getter value is stored as JsonNull.
        jsonObject.addProperty("name", src.getName());
        jsonObject.addProperty("url", src.getUrl());
        jsonObject.addProperty("thumb", src.getThumb());
        jsonObject.addProperty("nationality", src.getNationality());

        return jsonObject;
    }

}
