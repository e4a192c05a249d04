/*
 * Keeps one shared list of config adapters and forwards each call to every adapter in registration
 * order. Adapters register through addAdapter, initConfig hands each the activity and debug flag,
 * and fetch, callback changes and key lookups then fan out to that same list.
 */
package com.dorrimex.config;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.dorrimex.config.adapter.ConfigBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConfigManager {

  private static ConfigManager _ins;
  private boolean isDebug = false;

  private static final String TOP_TAG = "ConfigManager";

  /**
   * Lazily creates the single instance and its adapter list; the list is set only here, so the
   * manager must be reached through ins().
   */
  public static ConfigManager ins() {
    if (_ins == null) {
      _ins = new ConfigManager();

      _ins.mAdapters = new ArrayList<>();
    }

    return _ins;
  }

  private List<ConfigBaseAdapter> mAdapters;

  public void addAdapter(ConfigBaseAdapter adapter) {
    mAdapters.add(adapter);
  }

  public void setDebug(boolean debug) {
    isDebug = debug;
  }

  public void initConfig(Activity activity) {
    if (isDebug) {
      Log.i(TOP_TAG, "initConfig");
    }

    // Replaces any value from setDebug with the app's debuggable flag, so setDebug only affects
    // the log line above and calls made before this one.
    isDebug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

    for (ConfigBaseAdapter item : mAdapters) {
      item.setDebug(isDebug);
      item.initConfig(activity);
    }
  }

  public void addCallBack(ConfigCallBack configCallBack) {
    if (isDebug) {
      Log.i(TOP_TAG, "addCallBack");
    }

    if (mAdapters.size() <= 0) {
      return;
    }

    for (ConfigBaseAdapter item : mAdapters) {
      item.addCallBack(configCallBack);
    }
  }

  public void removeCallBack(ConfigCallBack configCallBack) {
    if (isDebug) {
      Log.i(TOP_TAG, "removeCallBack");
    }

    if (mAdapters.size() <= 0) {
      return;
    }

    for (ConfigBaseAdapter item : mAdapters) {
      item.removeCallBack(configCallBack);
    }
  }

  public void fetch(ConfigCallBack configCallBack) {
    if (isDebug) {
      Log.i(TOP_TAG, "fetch");
    }

    // With no adapters the callback fails at once; otherwise each adapter reports to it
    // separately.
    if (mAdapters.size() <= 0) {
      configCallBack.onFailed();
      return;
    }

    for (ConfigBaseAdapter item : mAdapters) {
      item.fetch(configCallBack);
    }
  }

  public String getConfig(String key) {
    if (isDebug) {
      Log.i(TOP_TAG, "getConfig: " + key);
    }

    if (mAdapters.size() <= 0) {
      return "";
    }

    String value = "";
    // Every adapter is queried in order and only the last answer is returned, e.g. adapters
    // answering "a" then "" give "".
    for (ConfigBaseAdapter item : mAdapters) {
      value = item.getConfig(key);
    }

    return value;
  }

  public interface ConfigCallBack {
    public void onComplete(JSONObject data);

    public void onFailed();
  }

}
