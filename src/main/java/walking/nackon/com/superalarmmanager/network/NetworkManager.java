/*
 * Wraps the app's server calls, mostly through the shared AlertRestCaller client. The Sync methods
 * and isComersialOn block the caller and turn any failure into an empty list or map, so an error
 * looks the same as an empty result. saveAlarm runs on AsyncTask's thread pool and only logs
 * failures. saveUser and updateWakerDataOnServer pass errors on to the caller, and
 * sendCreateNewAlert posts directly with OkHttp.
 */
package walking.nackon.com.superalarmmanager.network;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;

import walking.nackon.com.superalarmmanager.jsonModel.StationModel;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.jsonModel.WakerData;
import walking.nackon.com.superalarmmanager.serialzation.JsonDownloader;

public class NetworkManager {


    public static User saveUser(User user) throws Exception {
        return AlertRestCaller.getInstance().getRestAdapter().addUser(user);
    }

    /**
     * After an error the map is empty, so a lookup of any key returns null rather than false.
     */
    public static HashMap<String,Boolean> isComersialOn(){
      HashMap<String,Boolean> result;
        try{
            result = AlertRestCaller.getInstance().getRestAdapter().getComersials();
        }catch (Exception e){
            result = new HashMap<>();
        }
        return result;
    }

    /**
     * Returns at once and sends the map later on a pool thread, so the caller should not change
     * the map after the call.
     */
    public static void saveAlarm(final Map<String, Object> map) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertRestCaller.getInstance().getRestAdapter().saveAlarm(map);
                } catch (Exception e) {
                    Log.i("theFlow", e.toString());
                }
            }
        });
    }


    public static ArrayList<User> getFriendsSync(final ArrayList<String> ids, Set<String> phoneNumbers) {
        ArrayList<User> friends = new ArrayList<>();
        // The server is skipped only when both are empty. Example: no Facebook ids and two cached
        // numbers still sends a request with an empty facebook list and both numbers.
        if (ids.size() > 0 || phoneNumbers.size() > 0) {
            try {

                HashMap<String, List<String>> friendsWrapper = new HashMap<String, List<String>>();
                friendsWrapper.put("facebook", ids);
                friendsWrapper.put("phone_number", new ArrayList<>(phoneNumbers));
                friends.addAll(AlertRestCaller.getInstance().getRestAdapter().getFriends(friendsWrapper));
            } catch (Exception ignored) {

            }
        }
        return friends;

    }

    public static ArrayList<User> updateFriendsSync(ArrayList<String> friendsToUpdate) {
        ArrayList<User> result;
        try {
            result = new ArrayList<>(AlertRestCaller.getInstance().getRestAdapter().getFriendsUpdate(friendsToUpdate));
        } catch (Exception ignored) {
            result = new ArrayList<>();
        }
        return result;
    }

    public static ArrayList<StationModel> getStationsSync() {
        ArrayList<StationModel> stations;
        try {
            JsonDownloader downloader = new JsonDownloader();
            // Reads the country field from a public IP lookup service's JSON, parsed as a generic
            // map.
            String json = downloader.getJsonStringFromUrl("http://ip-api.com/json");
            Type collectionType = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map<String, Object> result = new Gson().fromJson(json, collectionType);
            String country = (String) result.get("country");
            // Uses the country's stations when a country is known and the server has some;
            // otherwise it uses the full list. Example: a country with zero stations leads to a
            // second call for all stations.
            if (!TextUtils.isEmpty(country)) {
                stations = new ArrayList<>(AlertRestCaller.getInstance().getRestAdapter().getStationsByCountry(country));
                if (stations.size() == 0) {
                    stations = new ArrayList<>(AlertRestCaller.getInstance().getRestAdapter().getStations());
                }
            } else {
                stations = new ArrayList<>(AlertRestCaller.getInstance().getRestAdapter().getStations());
            }


        } catch (Exception ignored) {
            // A failure in the lookup or in either server call gives an empty list.
            stations = new ArrayList<>();
        }
        return stations;

    }

    public static void updateWakerDataOnServer(WakerData wakerData) {
        AlertRestCaller.getInstance().getRestAdapter().sendWakerData(wakerData);
    }

    /**
     * Returns whether the server took the alarm.
     */
    public static boolean sendCreateNewAlert(long userToSendId, String alarm) {
        // Sends the alarm text as a plain-text POST with the target user id in the query string,
        // using a new OkHttpClient for each call.
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("text/plain"), alarm);
        Request request = new Request.Builder()
                .url(AlertRestCaller.ENDPOINT + "/createAlarm?userId=" + userToSendId)
                .post(requestBody)
                .build();

        try {
            // isSuccessful reads the status code stored on the response, so it still works after
            // close; an IOException gives false.
            Response response = client.newCall(request).execute();
            response.close();
            return response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
