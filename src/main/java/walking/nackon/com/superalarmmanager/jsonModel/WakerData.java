/*
 * Holds the data for a waker sent against an alert: user, alert and waker ids, a text message, a
 * string-to-string song map, Base64 audio and a millis value. Gson maps each field to the JSON key
 * in its SerializedName annotation, so the server sees that key and not the field name.
 * NetworkManager.updateWakerDataOnServer passes an instance to the REST API.
 */
package walking.nackon.com.superalarmmanager.jsonModel;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class WakerData {
    @SerializedName(value = "user_id")
    long mUserId;
    @SerializedName(value = "client_alert_id")
    long mClientAlertId;
    @SerializedName(value = "youtube_song")
    HashMap<String, String> youtubeSong;
    @SerializedName(value = "text_message")
    String mTextMessage;
    @SerializedName(value = "waker_id")
    long mWakerId;
    @SerializedName(value = "base_audio")
    String base64Audio;
    @SerializedName(value = "millis")
    long millis;

    /**
     * Gson uses this no-argument constructor to create an instance when reading JSON, then sets
     * the fields by reflection.
     */
    public WakerData() {
    }

    /**
     * Leaves millis at zero; only setMillis sets it, and nothing in this class reads it back.
     */
    public WakerData(long userId, long clientAlertId, HashMap<String, String> youtubeSong, String textMessage, long wakerId, String base64Audio) {
        this.mUserId = userId;
        this.mClientAlertId = clientAlertId;
        this.youtubeSong = youtubeSong;
        this.mTextMessage = textMessage;
        this.mWakerId = wakerId;
        this.base64Audio = base64Audio;

    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        this.mUserId = userId;
    }

    public long getClientAlertId() {
        return mClientAlertId;
    }

    public void setClientAlertId(long clientAlertId) {
        this.mClientAlertId = clientAlertId;
    }

    public HashMap<String, String> getYoutubeSong() {
        return youtubeSong;
    }

    public void setYoutubeSong(HashMap<String, String> youtubeSong) {
        this.youtubeSong = youtubeSong;
    }

    public String getTextMessage() {
        return mTextMessage;
    }

    public void setTextMessage(String textMessage) {
        this.mTextMessage = textMessage;
    }

    public long getWakerId() {
        return mWakerId;
    }

    public void setWakerId(long wakerId) {
        this.mWakerId = wakerId;
    }

    public String getBase64Audio() {
        return base64Audio;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }

    public void setBase64Audio(String base64Audio) {
        this.base64Audio = base64Audio;
    }
}
