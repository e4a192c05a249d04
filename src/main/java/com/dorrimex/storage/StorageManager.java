/*
 * Keeps one lazily created registry of storage adapters and forwards each file request to them,
 * with a StorageCallBack that receives a JSONObject result. Adapters must be added with addAdapter
 * before initStorage runs, so that each one gets the debug flag and the Activity before any
 * request. Each request goes only to the first adapter in registration order. With no adapter
 * registered, the callback is invoked at once with null.
 */
package com.dorrimex.storage;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.dorrimex.storage.adapter.StorageBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StorageManager {

    private static final String TOP_TAG = "StorageManager";
    /**
     * Created on the first ins() call together with an empty adapter list; adapters register
     * through this instance.
     */
    private static StorageManager _ins;
    private List<StorageBaseAdapter> mAdapters;
    private boolean isDebug = false;

    public static StorageManager ins() {
        if (_ins == null) {
            _ins = new StorageManager();
            _ins.mAdapters = new ArrayList<>();
        }
        return _ins;
    }

    public void addAdapter(StorageBaseAdapter adapter) {
        mAdapters.add(adapter);
    }

    public void setDebug(boolean on) {
        isDebug = on;
    }

    public void initStorage(Activity activity) {
        if (isDebug) {
            Log.i(TOP_TAG, "initStorage");
        }
        // Overwrites any value given to setDebug with the app's debuggable flag, so setDebug only
        // affects the log line above. The result is pushed to every adapter before that adapter's
        // initStorage runs.
        isDebug = (0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        for (StorageBaseAdapter adapter : mAdapters) {
            adapter.setDebug(isDebug);
            adapter.initStorage(activity);
        }
    }

    public void getFileMetadata(String remoteFilePath, StorageCallBack callback) {
        if (isDebug) {
            Log.i(TOP_TAG, "getFileMetadata");
        }
        // The return inside the loop means only the first registered adapter serves the request;
        // the null callback below runs only when the list is empty.
        for (StorageBaseAdapter adapter : mAdapters) {
            adapter.getFileMetadata(remoteFilePath, callback);
            return;
        }
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    public void getFileUrl(String remoteFilePath, StorageCallBack callback) {
        if (isDebug) {
            Log.i(TOP_TAG, "getFileUrl");
        }
        for (StorageBaseAdapter adapter : mAdapters) {
            adapter.getFileUrl(remoteFilePath, callback);
            return;
        }
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    public void uploadFile(String remoteFilePath, String localFilePath, String param, StorageCallBack callback) {
        if (isDebug) {
            Log.i(TOP_TAG, "uploadFile");
        }
        for (StorageBaseAdapter adapter : mAdapters) {
            adapter.uploadFile(remoteFilePath, localFilePath, param, callback);
            return;
        }
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    public void deleteFile(String remoteFilePath, StorageCallBack callback) {
        if (isDebug) {
            Log.i(TOP_TAG, "deleteFile");
        }
        for (StorageBaseAdapter adapter : mAdapters) {
            adapter.deleteFile(remoteFilePath, callback);
            return;
        }
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    /**
     * Adapters pass null on every failure path, and also in some success cases, so null alone does
     * not tell the caller which case occurred.
     */
    public interface StorageCallBack {
        void onComplete(JSONObject o);
    }
}
