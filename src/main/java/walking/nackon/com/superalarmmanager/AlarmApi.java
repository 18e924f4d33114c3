/*
 * Declares the server's REST endpoints as a Retrofit interface. Each constant is a path or
 * query-parameter name, and each method maps to one HTTP call: its @Body argument is serialized as
 * the request body, and the response is deserialized into the return type. The methods return
 * values rather than taking callbacks, so Retrofit runs them synchronously and each call blocks
 * its thread until the response arrives. The friend lookups append a sub-path to the user path,
 * giving /user/friends_update and /user/friends.
 */
package walking.nackon.com.superalarmmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import walking.nackon.com.superalarmmanager.jsonModel.StationModel;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.jsonModel.WakerData;

public  interface AlarmApi  {

    String ALARM_SVC_PATH = "/alarm";
    String USER_SVC_PATH = "/user";
    String VOICE_SVC_PATH = "/voice";
    String VOICE_ID_PARAM = "voiceId";
    String USER_ID_PARAM = "userId";
    String STATIONS_SVC_PATH = "/station";
    String STATIONS_BY_COUNTRY_SVC_PATH = "/stationByCountry";
    String STATION_COUNTRY_PARAM = "country";
    String FRIENDS_UPDATE = "/friends_update";
    String FRIENDS = "/friends";
    String COMERSIALS_SVC_PATH = "/comersialsMap";
    String CREATE_ALARM = "/createAlarm";
    String POST_GCM_SVC_PATH = "/post";
    String UPDATE_WAKER_DATA_PATH = "/wakerdata";


    @POST(USER_SVC_PATH)
    public User addUser(@Body User user);

    @POST(ALARM_SVC_PATH)
    public String saveAlarm(@Body Map<String, Object> alarm);

    @GET(COMERSIALS_SVC_PATH)
    public HashMap<String, Boolean> getComersials();

    /**
     * The creator id travels as the userId query parameter, while the email string is sent as the
     * request body.
     */
    @POST(CREATE_ALARM)
    public String sendCreateNewAlert(@Query(USER_ID_PARAM) long creatorId, @Body String email);

    @GET(USER_SVC_PATH)
    public User getUser(@Query(USER_ID_PARAM) long creatorId);

    @GET(STATIONS_SVC_PATH)
    public List<StationModel> getStations();



    @POST(USER_SVC_PATH + FRIENDS_UPDATE)
    public List<User> getFriendsUpdate(@Body ArrayList<String> friends);

    @POST(USER_SVC_PATH + FRIENDS)
    public List<User> getFriends(@Body HashMap<String, List<String>> friendsWrapper);

    @GET(STATIONS_BY_COUNTRY_SVC_PATH)
    public List<StationModel> getStationsByCountry(@Query(STATION_COUNTRY_PARAM) String country);

    @POST(UPDATE_WAKER_DATA_PATH)
    public String sendWakerData(@Body WakerData data);

}
