package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service and its app events, not reached from here): told how a login ended.
 */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
