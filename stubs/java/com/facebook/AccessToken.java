// Stand-in for the Facebook SDK's AccessToken: the login session LoginButton creates, kept in preferences; null until login.
package com.facebook;

import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        mToken = token;
        mUserId = userId;
        mPermissions = new HashSet<>(permissions);
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = FacebookAccount.prefs();
        String token = prefs.getString("token", null);
        if (token == null) {
            return null;
        }
        return new AccessToken(token, prefs.getString("user_id", null),
                prefs.getStringSet("permissions", new HashSet<String>()));
    }

    /**
     * A null token throws here, unlike the Facebook SDK, where null clears the current token.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        FacebookAccount.prefs().edit()
                .putString("token", token.mToken)
                .putString("user_id", token.mUserId)
                .putStringSet("permissions", token.mPermissions)
                .apply();
    }
}
