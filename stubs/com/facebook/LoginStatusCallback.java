package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service and its app events, not reached from here): told whether a user is logged in.
 */
public interface LoginStatusCallback {
    void onCompleted(AccessToken accessToken);

    void onFailure();

    void onError(Exception exception);
}
