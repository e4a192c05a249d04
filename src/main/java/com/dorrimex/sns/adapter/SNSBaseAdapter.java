/*
 * Defines the adapter contract with no-op defaults: initSNS stores the Activity, subclasses set
 * isInit once setup is done, and snsName is the key that SNSManager.signIn matches on.
 */
package com.dorrimex.sns.adapter;

import android.app.Activity;
import android.content.Intent;

import com.dorrimex.sns.SNSManager;

public class SNSBaseAdapter {
    protected Activity mActivity;
    protected boolean isInit = false;
    protected boolean isDebug = false;

    protected static final String TOP_TAG = "SNSManager";

    /**
     * Holds the caller of the latest signIn so that asynchronous results can be delivered later.
     */
    public SNSManager.SNSCallBack snsCallBack;

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void initSNS(Activity activity) {
        mActivity = activity;
    }
    public void signIn(SNSManager.SNSCallBack callBack) {}
    public void signOut(SNSManager.SNSCallBack callBack) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public String snsName() { return "Base"; }
}
