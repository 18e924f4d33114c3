// Stand-in for the Facebook SDK's GraphResponse: the JSON body of a GraphRequest (null when it failed).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJson;

    GraphResponse(JSONObject json) {
        mJson = json;
    }

    public JSONObject getJSONObject() {
        return mJson;
    }
}
