// Stand-in for the Facebook SDK's GraphRequest: the friends request answers, like the Graph API, {"data":[{"id":...}]} from the account file's friends, for a token granted user_friends.
package com.facebook;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken mToken;
    private final GraphJSONArrayCallback mCallback;

    private GraphRequest(AccessToken token, GraphJSONArrayCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, callback);
    }

    public GraphResponse executeAndWait() {
        JSONObject body = null;
        if (mToken != null && mToken.getPermissions().contains("user_friends")) {
            try {
                JSONArray ids = FacebookAccount.read().getJSONArray("friends");
                JSONArray data = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    data.put(new JSONObject().put("id", ids.getString(i)));
                }
                body = new JSONObject().put("data", data);
            } catch (Exception e) {
                // An unreadable file is only logged, and the callback gets a null array; the SDK
                // reports failures through GraphResponse.getError, which this response lacks.
                Log.w("GraphRequest", "account file unreadable", e);
            }
        }
        GraphResponse response = new GraphResponse(body);
        if (mCallback != null) {
            mCallback.onCompleted(body == null ? null : body.optJSONArray("data"), response);
        }
        return response;
    }
}
