/*
 * Builds one Retrofit AlarmApi client for ENDPOINT with full logging, created on the first
 * getInstance call and shared after that. Callers reach it through getInstance().getRestAdapter().
 * A static helper also adds the current person's Facebook friend ids to a list the caller
 * supplies.
 */
package walking.nackon.com.superalarmmanager.network;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

import walking.nackon.com.superalarmmanager.AlarmApi;

public class AlertRestCaller  {

    /**
     * NetworkManager.sendCreateNewAlert also builds its OkHttp URL from this value, so changing it
     * moves both paths.
     */
    public static String ENDPOINT = "http://alarms.example:8080";
    private AlarmApi restAdapter;
    private static AlertRestCaller service;


    private AlertRestCaller() {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setLogLevel(RestAdapter.LogLevel.FULL).setErrorHandler(new ErrorHandler() {
                    // When a call fails, Retrofit throws the error body read as ErrorRetro, so
                    // callers catching exceptions from AlarmApi calls receive that object.
                    @Override
                    public Throwable handleError(RetrofitError cause) {
                        //retrieve the error body from response.
                        return (ErrorRetro) cause.getBodyAs(ErrorRetro.class);
                    }
                }).build();


        restAdapter = adapter.create(AlarmApi.class);

    }


    public static AlertRestCaller getInstance() {
        if (service == null) {
            service = new AlertRestCaller();
        }
        return service;
    }

    public AlarmApi getRestAdapter() {
        return restAdapter;
    }

    /**
     * Because the instance is shared, this replaces the API for every later caller of getInstance.
     */
    public void setRestAdapter(AlarmApi restAdapter) {
        this.restAdapter = restAdapter;
    }

    /**
     * Adds ids to the given list and does not replace it; does nothing when no profile is logged
     * in. The request blocks the calling thread, so call this off the main thread.
     */
    public static void facebookReqFriendsList(final ArrayList<String> ids) {

        if (Profile.getCurrentProfile() != null) {
            GraphRequest request = GraphRequest.newMyFriendsRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray objects, GraphResponse response) {
                            if (objects != null) {
                                for (int i = 0; i < objects.length(); i++) {
                                    try {
                                        ids.add(((JSONObject) objects.get(i)).getString("id"));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            Log.i("friendsList", ids.toString());
                        }
                    });
            request.executeAndWait();
        }
    }


}
