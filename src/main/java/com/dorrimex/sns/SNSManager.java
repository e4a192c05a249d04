/*
 * Routes social sign-in requests to registered adapters, each keyed by the name its snsName
 * returns. Adapters join the shared list through addAdapter, which the adapter classes call from
 * their static initializers. initSNS then hands each adapter the host Activity and the debug flag.
 * signIn picks one adapter by name, while signOut and onActivityResult go to every adapter.
 * initSNS must run before sign-in, only adapters already added by then get initialized, and the
 * host Activity must forward its activity results here.
 */
package com.dorrimex.sns;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.dorrimex.sns.adapter.SNSBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SNSManager {
    private static SNSManager _ins;
    private static final String TOP_TAG = "SNSManager";

    public interface SNSCallBack {
        void onComplete(JSONObject result);
    }

    /**
     * Lazily creates the single instance together with its adapter list on the first call, so an
     * adapter registering from a static initializer always finds a list to add to.
     */
    public static SNSManager ins() {
        if(_ins == null) {
            _ins = new SNSManager();
            _ins.mAdapters = new ArrayList<>();
        }

        return _ins;
    }

    // SNS Adapter 추가
    private List<SNSBaseAdapter> mAdapters;
    public void addAdapter(SNSBaseAdapter adapter) {
        mAdapters.add(adapter);
    }

    // Debug Mode
    private boolean isDebug = false;
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    // AOS - Activity Call
    public void initSNS(Activity activity) {
        // This log line uses the flag from setDebug, but the next step overwrites it with the
        // app's debuggable flag, so after initSNS debug logging follows the build and not
        // setDebug.
        if(isDebug) {
            Log.i(TOP_TAG, "initSNS");
        }

        // debuggable flag of the application
        isDebug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        for(SNSBaseAdapter ad : mAdapters) {
            ad.setDebug(isDebug);
            ad.initSNS(activity);
        }
    }

    // SNS로 가입하기
    public void signIn(String snsName, SNSCallBack callBack) {
        if(isDebug) {
            Log.i(TOP_TAG, "signIn");
        }

        // Names match exactly and case-sensitively, e.g. "Google" selects GoogleAdapter; an
        // unknown name falls through to a null result.
        for(SNSBaseAdapter ad : mAdapters) {
            if (ad.snsName().equals(snsName)) {
                ad.signIn(callBack);
                return;
            }
        }

        if(callBack != null) {
            callBack.onComplete(null);
        }
    }

    // 가입 해제
    public void signOut(SNSCallBack callBack) {
        if(isDebug) {
            Log.i(TOP_TAG, "signOut");
        }

        if(mAdapters.size() <= 0) {
            if(callBack != null) {
                callBack.onComplete(null);
            }
            return;
        }
        // Every adapter gets the same callback, so with two adapters registered the callback runs
        // twice, once per adapter.
        for(SNSBaseAdapter ad : mAdapters) {
            ad.signOut(callBack);
        }
    }

    // AOS - Activity Call
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(isDebug) {
            Log.i(TOP_TAG, "onActivityResult");
        }

        for(SNSBaseAdapter ad : mAdapters) {
            ad.onActivityResult(requestCode, resultCode, data);
        }
    }
}
