package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service and its app events, not reached from here): a failed call.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
