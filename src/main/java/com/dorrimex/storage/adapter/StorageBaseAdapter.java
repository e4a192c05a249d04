/*
 * Default adapter that records the Activity and the debug flag. Its storage operations do nothing
 * and never call back, so a subclass must override each one and set isInit itself.
 */
package com.dorrimex.storage.adapter;

import android.app.Activity;

import com.dorrimex.storage.StorageManager;

public class StorageBaseAdapter {

    protected static final String TOP_TAG = "StorageManager";
    /**
     * Never set here; subclasses set it once their backend is ready and check it before each
     * request.
     */
    protected boolean isInit = false;
    protected boolean isDebug = false;
    protected Activity mActivity;

    public void setDebug(boolean on) {
        isDebug = on;
    }

    public void initStorage(Activity activity) {
        mActivity = activity;
    }

    public void getFileMetadata(String remoteFilePath, final StorageManager.StorageCallBack callback){}

    public void getFileUrl(String remoteFilePath, final StorageManager.StorageCallBack callback){}

    public String storageName(){
        return "Base";
    }

    public void uploadFile(String remoteFilePath, String localFilePath, String param, final StorageManager.StorageCallBack callback) {}

    public void deleteFile(String remoteFilePath, final StorageManager.StorageCallBack callback) {}
}
