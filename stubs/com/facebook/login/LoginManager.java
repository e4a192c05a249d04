/*
 * Starts a login screen for a result, and turns that result into a login callback that sets the
 * current access token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LoginStatusCallback;

import java.util.Collection;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK (a sign-in service and its app events, not reached from here): the login screen is started for a result;
 * an OK result with a token (extras token, id, name, email) logs the user in, an OK result without
 * one is an error, any other result a cancel.
 */
public class LoginManager {
    public static final int REQUEST_CODE_LOGIN = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE_LOGIN, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data == null || TextUtils.isEmpty(data.getStringExtra("token"))) {
                    callback.onError(new FacebookException("The login result holds no access token"));
                } else {
                    JSONObject user = new JSONObject();
                    for (String field : new String[]{"id", "name", "email"}) {
                        try {
                            user.putOpt(field, data.getStringExtra(field));
                        } catch (Exception ignore) {
                        }
                    }
                    AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("token"), user));
                    callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                }
                return true;
            }
        });
    }

    /**
     * This stub only reports the current token, on the main looper, while the SDK asks Facebook's
     * servers for the user's login status.
     */
    public void retrieveLoginStatus(Context context, final LoginStatusCallback callback) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken != null) {
                    callback.onCompleted(accessToken);
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("permissions", TextUtils.join(",", permissions)), REQUEST_CODE_LOGIN);
    }

    /**
     * This stub clears only the access token, while the SDK's logout also clears the current
     * profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
