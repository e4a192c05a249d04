/*
 * Implements the storage operations on Firebase Storage. A static initializer registers one
 * instance with StorageManager when the class is initialized, and initStorage obtains the
 * FirebaseStorage instance and sets isInit. Each operation resolves the remote path as a child of
 * the storage root, starts a Firebase task and answers the StorageCallBack from its success or
 * failure listener, with a JSONObject or null. Before initStorage, every operation logs Not Init
 * and calls back with null immediately. Upload stores the caller's param string as custom metadata
 * under the key Param, which getFileMetadata later parses back into JSON.
 */
package com.dorrimex.storage.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dorrimex.storage.StorageManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAdapter extends StorageBaseAdapter {

    private FirebaseStorage mStorage;
    private static final String TAG = "Google";
    /**
     * Used for all three retry limits: 10000 ms gives Firebase up to 10 seconds of retries for
     * each download, upload or other operation before the task fails.
     */
    private static final long FIREBASE_STORAGE_TIMEOUT = 10000L;

    static {
        // Registration happens only when this class is initialized, so the class must be loaded
        // before StorageManager.initStorage is called. Otherwise this adapter is neither in the
        // list nor initialized.
        StorageManager.ins().addAdapter(new GoogleAdapter());
    }

    @Override
    public void initStorage(Activity activity) {
        // Stores the Activity in the base class; the isDebug value checked below was already set
        // by StorageManager before this call.
        super.initStorage(activity);
        if (isDebug) {
            Log.i(TOP_TAG, "[" + TAG + " - initStorage]");
        }
        mStorage = FirebaseStorage.getInstance();
        mStorage.setMaxDownloadRetryTimeMillis(FIREBASE_STORAGE_TIMEOUT);
        mStorage.setMaxUploadRetryTimeMillis(FIREBASE_STORAGE_TIMEOUT);
        mStorage.setMaxOperationRetryTimeMillis(FIREBASE_STORAGE_TIMEOUT);
        // Set last, after the retry limits, so requests that check isInit only use mStorage once
        // it is fully configured.
        isInit = true;
    }

    @Override
    public void getFileMetadata(String remoteFilePath, final StorageManager.StorageCallBack callback) {
        if (isDebug) {
            Log.i(TOP_TAG, "[" + TAG + " - getFileMetadata] " + remoteFilePath);
        }
        if (isInit) {
            StorageReference storageRef = mStorage.getReference();

            // child() resolves the remote path relative to the storage root. The request runs
            // asynchronously, so this method returns before either listener fires, and the
            // listeners, registered without an executor, run on the main thread.
            StorageReference fileRef = storageRef.child(remoteFilePath);

            // Get metadata properties
            fileRef.getMetadata()
                    .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
                        @Override
                        public void onSuccess(StorageMetadata metadata) {

                            JSONObject o = null;
                            try {
                                // Reads the string written by uploadFile. A missing or empty value
                                // leaves o null, and text that is not a JSON object is logged and
                                // also yields null, so a successful lookup can reach the callback
                                // with null just like a failure.
                                String param = metadata.getCustomMetadata("Param");
                                if (!TextUtils.isEmpty(param)) {
                                    o = new JSONObject(param);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (isDebug) {
                                Log.i(TOP_TAG, "[" + TAG + " - getFileMetadata] onSuccess: " + o);
                            }
                            if (callback != null) {
                                callback.onComplete(o);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            if (isDebug) {
                                Log.i(TOP_TAG, "[" + TAG + " - getFileMetadata] onFailure: " + exception.getMessage());
                            }
                            // Every failure, whatever its exception, reaches the caller as null;
                            // the exception message is only logged when debug is on.
                            if (callback != null) {
                                callback.onComplete(null);
                            }
                        }
                    });
        } else {
            // Logged even when debug is off; the callback still fires synchronously with null so
            // the caller does not wait on a request that never started.
            Log.i(TOP_TAG, "[" + TAG + "] Not Init");
            if (callback != null) {
                callback.onComplete(null);
            }
        }
    }

    @Override
    public void getFileUrl(String remoteFilePath, final StorageManager.StorageCallBack callback) {
        if (isDebug) {
            Log.i(TOP_TAG, "[" + TAG + " - getFileUrl] " + remoteFilePath);
        }
        if (isInit) {
            StorageReference storageRef = mStorage.getReference();

            StorageReference fileRef = storageRef.child(remoteFilePath);

            fileRef.getDownloadUrl()
                    .addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            if (isDebug) {
                                Log.i(TOP_TAG, "[" + TAG + " - getFileUrl] onSuccess: " + uri.toString());
                            }
                            // The result is a single Url key holding the download URL as a string.
                            JSONObject o = new JSONObject();
                            try {
                                o.put("Url", uri.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (callback != null) {
                                callback.onComplete(o);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            // Handle any errors
                            if (isDebug) {
                                Log.i(TOP_TAG, "[" + TAG + " - getFileUrl] onFailure: " + exception.getMessage());
                            }
                            if (callback != null) {
                                callback.onComplete(null);
                            }
                        }
                    });
        } else {
            Log.i(TOP_TAG, "[" + TAG + "] Not Init");
            if (callback != null) {
                callback.onComplete(null);
            }
        }
    }

    @Override
    public String storageName() {
        // Identifies this adapter by its log tag, Google.
        return TAG;
    }

    @Override
    public void uploadFile(String remoteFilePath, String localFilePath, String param, final StorageManager.StorageCallBack callback) {
        if (isDebug) {
            Log.i(TOP_TAG, "[" + TAG + " - uploadFile] " + remoteFilePath + " Path: " + localFilePath + " Param: " + param);
        }
        if (isInit) {
            // The local path is checked on disk first; a missing file calls back with null without
            // contacting Firebase.
            File file = new File(localFilePath);
            if (file.exists()) {
                Uri f = Uri.fromFile(file);
                // Param travels as custom metadata so that getFileMetadata can return it later. It
                // is stored as given, so it must be JSON object text for that later read to yield
                // a result.
                StorageMetadata metadata = new StorageMetadata.Builder()
                        .setCustomMetadata("Param", param)
                        .build();
                StorageReference storageRef = mStorage.getReference();
                final StorageReference fileRef = storageRef.child(remoteFilePath);
                fileRef.putFile(f, metadata)
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                if (isDebug) {
                                    Log.i(TOP_TAG, "[" + TAG + " - uploadFile] onSuccess");
                                }
                                // Success is reported as {"Status": true}; a failed upload task
                                // gives null rather than a false status.
                                JSONObject p = new JSONObject();
                                try {
                                    p.put("Status", true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (callback != null) {
                                    callback.onComplete(p);
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                // Handle unsuccessful uploads
                                if (isDebug) {
                                    Log.i(TOP_TAG, "[" + TAG + " - uploadFile] onFailure: " + exception.getMessage());
                                }
                                if (callback != null) {
                                    callback.onComplete(null);
                                }
                            }
                        });
            } else {
                if (isDebug) {
                    Log.i(TOP_TAG, "[" + TAG + " - uploadFile] File " + localFilePath + " is not Exist");
                }
                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        } else {
            Log.i(TOP_TAG, "[" + TAG + "] Not Init");
            if (callback != null) {
                callback.onComplete(null);
            }
        }
    }

    @Override
    public void deleteFile(String remoteFilePath, final StorageManager.StorageCallBack callback) {
        if (isDebug) {
            Log.i(TOP_TAG, "[" + TAG + " - deleteFile] " + remoteFilePath);
        }
        if (isInit) {
            StorageReference storageRef = mStorage.getReference();
            final StorageReference fileRef = storageRef.child(remoteFilePath);

            // Deletes the remote object. Success yields {"Status": true} as for uploads, and any
            // failure yields null.
            fileRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (isDebug) {
                        Log.i(TOP_TAG, "[" + TAG + " - deleteFile] onSuccess");
                    }
                    JSONObject o = new JSONObject();
                    try {
                        o.put("Status", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onComplete(o);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    if (isDebug) {
                        Log.i(TOP_TAG, "[" + TAG + " - deleteFile] onFailure: " + exception.getMessage());
                    }
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                }
            });
        } else {
            Log.i(TOP_TAG, "[" + TAG + "] Not Init");
            if (callback != null) {
                callback.onComplete(null);
            }
        }

    }
}
