// Stand-in for Firebase's FirebaseException: why a phone verification failed.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
