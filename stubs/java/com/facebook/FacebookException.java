// Stand-in for the Facebook SDK's FacebookException: a failed login (the account file could not be read).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
