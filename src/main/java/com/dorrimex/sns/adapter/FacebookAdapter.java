/*
 * Signs users in through the Facebook SDK and turns the Graph API profile into the shared result
 * JSON. initSNS registers a login callback on the SDK's LoginManager. signIn first asks for an
 * existing login status and falls back to the interactive login, whose result comes back through
 * onActivityResult into that callback. Both paths end in requestUserInfo, which fetches id, name
 * and email asynchronously and reports through the stored snsCallBack. Results are null when the
 * adapter is not initialized, an empty object on cancel or error, and an object with Status true
 * on success.
 */
package com.dorrimex.sns.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorrimex.sns.SNSManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoginStatusCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FacebookAdapter extends SNSBaseAdapter {
    private static final String TAG = "Facebook";
    static {
        // Registers one instance with the manager when the class loads, so this class must be
        // loaded before SNSManager.initSNS runs or it will never be initialized.
        SNSManager.ins().addAdapter(new FacebookAdapter());
    }

    // 페이스북
    private CallbackManager mFacebookCallback;
    private List<String> mFacebookPermissions = Collections.emptyList();

    @Override
    public void initSNS(Activity activity) {
        super.initSNS(activity);

        if(isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] initSNS");
        }

        // onActivityResult feeds this CallbackManager, which links the interactive login result
        // back to the callback registered below.
        mFacebookCallback = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFacebookCallback,
            new FacebookCallback<LoginResult>()
            {
                @Override
                public void onSuccess(LoginResult loginResult)
                {
                    if(FacebookAdapter.this.isDebug) {
                        Log.i(TOP_TAG, "[" + TAG + " - registerCallback] onSuccess");
                    }
                    FacebookAdapter.this.requestUserInfo(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    if(FacebookAdapter.this.isDebug) {
                        Log.i(TOP_TAG, "[" + TAG + " - registerCallback] onCancel");
                    }

                    // Cancel and error reply with an empty object rather than null, so
                    // optBoolean("Status") reads false while callers can still tell it apart from
                    // the not-initialized null.
                    if(snsCallBack != null) {
                        snsCallBack.onComplete(new JSONObject());
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if(FacebookAdapter.this.isDebug) {
                        Log.i(TOP_TAG, "[" + TAG + " - registerCallback] onError: " + error.toString());
                    }
                    if(snsCallBack != null) {
                        snsCallBack.onComplete(new JSONObject());
                    }
                }
            }
        );

        // These read permissions are requested by the interactive login in signIn's fallback path.
        mFacebookPermissions = Arrays.asList("email", "public_profile");
        isInit = true;
    }

    @Override
    public void signIn(SNSManager.SNSCallBack callBack) {
        if(isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] signIn");
        }

        if(! isInit) {
            Log.i(TOP_TAG, "[" + TAG + "] Not Init");
            if(callBack != null) {
                callBack.onComplete(null);
            }
            return;
        }

        // Stored in the shared field because every later step answers asynchronously; a second
        // signIn before the first finishes replaces it, so only the newest caller is answered.
        snsCallBack = callBack;
        LoginManager.getInstance().retrieveLoginStatus(mActivity, new LoginStatusCallback() {
            @Override
            public void onCompleted(AccessToken accessToken) {
                if(FacebookAdapter.this.isDebug) {
                    Log.i(TOP_TAG, "[" + TAG + " - retrieveLoginStatus] onCompleted");
                }
                FacebookAdapter.this.requestUserInfo(accessToken);
            }

            @Override
            public void onFailure() {
                if(FacebookAdapter.this.isDebug) {
                    Log.i(TOP_TAG, "[" + TAG + " - retrieveLoginStatus] onFailure");
                }
                // With no usable login status, this starts the interactive login. Its result
                // arrives only after the host forwards onActivityResult, and then reaches the
                // callback registered in initSNS.
                LoginManager.getInstance().logInWithReadPermissions(FacebookAdapter.this.mActivity, FacebookAdapter.this.mFacebookPermissions);
            }

            @Override
            public void onError(Exception exception) {
                if(FacebookAdapter.this.isDebug) {
                    Log.i(TOP_TAG, "[" + TAG + " - retrieveLoginStatus] onError: " + exception.getLocalizedMessage());
                }
                if(snsCallBack != null) {
                    snsCallBack.onComplete(new JSONObject());
                }
            }
        });
    }

    @Override
    public void signOut(SNSManager.SNSCallBack callBack) {
        if(isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] signOut");
        }

        if(! isInit) {
            Log.i(TOP_TAG, "[" + TAG + "] Not Init");
            if(callBack != null) {
                callBack.onComplete(null);
            }
            return;
        }

        // Logout is reported as a success at once with {"Status": true}; snsCallBack is left
        // untouched.
        LoginManager.getInstance().logOut();
        JSONObject result = new JSONObject();
        try {
            result.put("Status", true);
        }catch (Exception e) {e.printStackTrace();}
        if(callBack != null) {
            callBack.onComplete(result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] onActivityResult");
        }

        // The manager stays null until initSNS runs, so results arriving before initialization are
        // dropped.
        if(mFacebookCallback != null) {
            mFacebookCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String snsName() {
        return TAG;
    }

    // 페이스북 사용자 정보 가져오기
    private void requestUserInfo(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
            accessToken,
            new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    if(isDebug) {
                        Log.i(TOP_TAG, "[" + TAG + " - requestUserInfo] onCompleted " + (object != null ? object.toString() : "Error"));
                    }

                    JSONObject result = new JSONObject();
                    // A null object means the Graph request returned no profile; the result stays
                    // empty and Status reads as false.
                    if(object != null) {
                        try {
                            result.put("Status", true);
                            result.put("Token", accessToken.getToken());
                            // IDs are prefixed with the adapter name, e.g. id 12345 becomes
                            // "Facebook_12345". optString gives "" for a missing field, so a
                            // profile without an email still succeeds with an empty Email.
                            result.put("UserID",TAG + "_" + object.optString("id"));
                            result.put("Name", object.optString("name"));
                            result.put("Email", object.optString("email"));
                        }catch (Exception e) {e.printStackTrace();}
                    }

                    if(isDebug) {
                        Log.i(TOP_TAG, "[" + TAG + " - requestUserInfo] onCompleted : Status=" + result.optBoolean("Status") + ", UserID=" + result.optString("UserID"));
                    }

                    if(snsCallBack != null) {
                        snsCallBack.onComplete(result);
                    }
                }
            }
        );

        Bundle parameters = new Bundle();
        // A Graph me request returns only the fields listed here, so these three must match the
        // keys read in the callback above.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
