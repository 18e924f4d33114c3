/*
 * Builds the JSON Gson writes for a YouTubeSong from its name, video id and thumbnail url, using
 * snake_case keys for the last two. creatorId is not written, and the Type and context arguments
 * are unused.
 */
package walking.nackon.com.superalarmmanager.serialzation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import walking.nackon.com.superalarmmanager.realmModel.YouTubeSong;

/**
 * Gson serializer for managed songs, with the keys of a waker's song: name, youtube_id, thumb_url.
 */
public class YouTubeSendSerielizer implements JsonSerializer<YouTubeSong> {

    @Override
    public JsonElement serialize(YouTubeSong src, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", src.getName());
        // youtube_id and thumb_url differ from the Java field names, so Gson's default field
        // mapping would not read this output back into a YouTubeSong.
        jsonObject.addProperty("youtube_id", src.getYoutubeId());
        jsonObject.addProperty("thumb_url", src.getThumbUrl());

        return jsonObject;
    }

}
