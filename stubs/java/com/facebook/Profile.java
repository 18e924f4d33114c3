// Stand-in for the Facebook SDK's Profile: the logged-in account's profile, read from the account file while a token is current.
package com.facebook;

import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

public class Profile {
    private final String mId;
    private final String mFirstName;
    private final String mLastName;
    private final String mName;
    private final String mPicture;

    private Profile(JSONObject account) {
        mId = account.optString("id");
        mFirstName = account.optString("first_name");
        mLastName = account.optString("last_name");
        mName = account.optString("name");
        mPicture = account.optString("picture");
    }

    public static Profile getCurrentProfile() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return null;
        }
        try {
            return new Profile(FacebookAccount.read());
        } catch (Exception e) {
            Log.w("Profile", "account file unreadable", e);
            return null;
        }
    }

    public String getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getName() {
        return mName;
    }

    /**
     * The SDK builds this address from the profile id on the Graph API, while this stub adds width
     * and height to the account file's picture url.
     */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(mPicture).buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height))
                .build();
    }
}
