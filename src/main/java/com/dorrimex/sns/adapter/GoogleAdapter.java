/*
 * Signs users in with Google Sign-In and reports the account in the same result JSON the other
 * adapters use. initSNS builds the sign-in client. signIn either reuses a cached account right
 * away or launches the sign-in screen, whose result returns through onActivityResult under
 * RC_GOOGLE_LOGIN. Both paths end in handleSignInResult, which answers through the stored
 * snsCallBack.
 */
package com.dorrimex.sns.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dorrimex.sns.SNSManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class GoogleAdapter extends SNSBaseAdapter {
    private static final String TAG = "Google";
    static {
        SNSManager.ins().addAdapter(new GoogleAdapter());
    }

    /**
     * This request code lets onActivityResult pick out this adapter's sign-in result from all the
     * activity results the manager forwards.
     */
    private static final int RC_GOOGLE_LOGIN = 10002;
    private GoogleSignInClient mGoogleSignInClient;


    @Override
    public void initSNS(Activity activity) {
        super.initSNS(activity);

        if(isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] initSNS");
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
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

        snsCallBack = callBack;

        // A cached account answers the callback synchronously, before signIn returns; otherwise
        // the answer waits for the forwarded activity result.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        if(account != null) {
            handleSignInResult(account);
        }else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            mActivity.startActivityForResult(signInIntent, RC_GOOGLE_LOGIN);
        }
    }

    @Override
    public void signOut(SNSManager.SNSCallBack callBack) {
        if(isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] signOut");
        }

        if (!isInit) {
            Log.i(TOP_TAG, "[" + TAG + "] Not Init");
            if (callBack != null) {
                callBack.onComplete(null);
            }
            return;
        }

        // The Task that signOut returns is not awaited, so Status true is reported before sign-out
        // has finished.
        mGoogleSignInClient.signOut();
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

        if(isInit) {
            if(requestCode == RC_GOOGLE_LOGIN) {
                GoogleSignInAccount account = null;
                try {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    // getResult throws ApiException when sign-in failed or was cancelled; account
                    // then stays null and the callback receives an empty object.
                    account = task.getResult(ApiException.class);
                } catch (ApiException e) {
                    e.printStackTrace();
                }
                handleSignInResult(account);
            }
        }
    }

    private void handleSignInResult(GoogleSignInAccount account) {
        JSONObject info = new JSONObject();
        if(account != null) {
            try {
                info.put("Status", true);
                info.put("Token", account.getIdToken());
                // For example, account id 42 gives UserID "Google_42", the same prefix scheme the
                // Facebook adapter uses.
                info.put("UserID", TAG + "_" + account.getId());
                info.put("Name", account.getDisplayName());
                info.put("Email", account.getEmail());
            }catch (Exception e) {e.printStackTrace();}
        }

        if(isDebug) {
            Log.i(TOP_TAG, "[" + TAG + "] handleSignInResult : Status=" + info.optBoolean("Status") + ", UserID=" + info.optString("UserID"));
        }

        if(snsCallBack != null) {
            snsCallBack.onComplete(info);
        }
    }

    @Override
    public String snsName() {
        return TAG;
    }
}
