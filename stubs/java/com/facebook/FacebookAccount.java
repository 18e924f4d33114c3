// Stand-in for the Facebook SDK's account storage: reads the device's account (res/raw/facebook_account.json) and keeps the login in preferences.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import walking.nackon.com.superalarmmanager.R;

public final class FacebookAccount {
    private FacebookAccount() {
    }

    // The real SDK finds the application context itself (FacebookSdk); so does this stand-in.
    static SharedPreferences prefs() {
        return ActivityThread.currentApplication()
                .getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE);
    }

    /** The account: id, name, first_name, last_name, picture (url), friends (Facebook ids). */
    public static JSONObject read() throws IOException, JSONException {
        InputStream in = ActivityThread.currentApplication().getResources().openRawResource(R.raw.facebook_account);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            in.close();
        }
    }
}
