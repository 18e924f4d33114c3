// Stand-in for Firebase Auth's PhoneAuthProvider: a number in international form ("+" and 7-15 digits) is verified, any other fails; the result arrives on the main looper while the activity lives.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, final Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                if (phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
                    callbacks.onVerificationCompleted(new PhoneAuthCredential());
                } else {
                    callbacks.onVerificationFailed(new FirebaseException(
                            "The format of the phone number provided is incorrect: " + phoneNumber));
                }
            }
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        // Called where no code is read within the timeout; this stand-in always answers at once.
        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
