// Stand-in for the Facebook SDK's LoginButton: a Button whose click logs in the device's account (res/raw/facebook_account.json) with the read permissions set and reports it to the registered callback.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAccount;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {
    private List<String> mPermissions = new ArrayList<>();
    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setOnClickListener is not overridden here, so a listener the app sets later replaces
        // this login listener; the SDK button keeps its own login handling alongside an app's
        // listener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        mPermissions = new ArrayList<>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The CallbackManager is ignored, and the result reaches this callback during the click
        // itself; onCancel is never called, unlike the SDK, which returns through
        // CallbackManager.onActivityResult.
        mCallback = callback;
    }

    private void logIn() {
        AccessToken token;
        try {
            token = new AccessToken(UUID.randomUUID().toString(), FacebookAccount.read().getString("id"), mPermissions);
        } catch (Exception e) {
            if (mCallback != null) {
                mCallback.onError(new FacebookException("Login failed: " + e));
            }
            return;
        }
        AccessToken.setCurrentAccessToken(token);
        if (mCallback != null) {
            mCallback.onSuccess(new LoginResult(token));
        }
    }
}
