/*
 * Backs config lookups with Firebase Remote Config and registers itself with the config manager
 * when the class is initialized. initConfig must run first: it sets up the Remote Config instance
 * and marks the adapter ready, after which fetch pulls and activates remote values for all listed
 * callbacks and getConfig reads single keys.
 */
package com.dorrimex.config.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dorrimex.config.ConfigManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;

import org.json.JSONObject;

public class GoogleAdapter extends ConfigBaseAdapter {

  static {
    // Runs once per class load, so forcing the class to load again never adds a second adapter.
    ConfigManager.ins().addAdapter(new GoogleAdapter());
  }

  private static final String TAG = "Google";
  private FirebaseRemoteConfig mFirebaseRemoteConfig;

  @Override
  public void initConfig(Activity activity) {
    super.initConfig(activity);

    if (isDebug) {
      Log.i(TOP_TAG, "[Google] initConfig");
    }

    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setFetchTimeoutInSeconds(3600).build();

    mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

    isInit = true;
  }

  @Override
  public void fetch(ConfigManager.ConfigCallBack callBack) {
    if (isDebug) {
      Log.i(TOP_TAG, "[Google] fetch");
    }

    if (!isInit) {
      Log.i(TOP_TAG, "[Google] Not Init");
      if (callBack != null) {
        callBack.onFailed();
      }
      return;
    }

    // The callback joins the shared list for this round, so callbacks added earlier through
    // addCallBack are notified too, and one registered both ways is called twice.
    addCallBack(callBack);

    // The listener is scoped to mActivity, so the Tasks library drops it if that activity stops
    // before the fetch completes.
    mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(mActivity, new OnCompleteListener<Boolean>() {
      @Override
      public void onComplete(Task<Boolean> task) {
        if (task.isSuccessful()) {
          try {
            JSONObject jData = new JSONObject();

            Map<String, FirebaseRemoteConfigValue> allConfig = mFirebaseRemoteConfig.getAll();
            for (Map.Entry<String, FirebaseRemoteConfigValue> entry : allConfig.entrySet()) {
              // Every activated key is copied as text, so numbers and booleans arrive as strings
              // in the JSON.
              jData.put(entry.getKey(), entry.getValue().asString());
            }

            GoogleAdapter.this.onComplete(jData);
          } catch (Exception e) {
            e.printStackTrace();
            GoogleAdapter.this.onFailed();
          }

        } else {
          GoogleAdapter.this.onFailed();
        }

        // Removes one occurrence after notifying, leaving any copy added through addCallBack in
        // place.
        removeCallBack(callBack);
      }
    });
  }

  @Override
  public String getConfig(String key) {
    if (isDebug) {
      Log.i(TOP_TAG, "[Google] getConfig: " + key);
    }

    if (!isInit) {
      Log.i(TOP_TAG, "[Google] Not Init");
      return "";
    }

    String value = mFirebaseRemoteConfig.getString(key);
    // Null and empty results are both returned as empty text.
    if (TextUtils.isEmpty(value)) {
      value = "";
      if (isDebug) {
        Log.i(TOP_TAG, "[Google - getConfig] failed - " + key);
      }
    } else {
      if (isDebug) {
        Log.i(TOP_TAG, "[Google - getConfig] success - " + key + " : " + value);
      }
    }

    return value;
  }

  @Override
  public String configName() {
    return TAG;
  }

}
