/*
 * Default adapter driven by the config manager: it stores the activity and debug flag and keeps a
 * list of listeners that subclasses notify through onComplete and onFailed, while fetch does
 * nothing and getConfig returns empty text until overridden.
 */
package com.dorrimex.config.adapter;

import android.app.Activity;

import com.dorrimex.config.ConfigManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConfigBaseAdapter {

  protected boolean isInit = false;
  protected boolean isDebug = false;
  protected Activity mActivity;
  /**
   * Created on first add; it may hold null or repeated entries, and remove drops only the first
   * match.
   */
  private ArrayList<ConfigManager.ConfigCallBack> callBacks;

  protected static final String TOP_TAG = "ConfigManager";

  public void setDebug(boolean debug) {
    isDebug = debug;
  }

  public void initConfig(Activity activity) {
    mActivity = activity;
  }

  public void addCallBack(ConfigManager.ConfigCallBack configCallBack) {
    if (callBacks == null) {
      callBacks = new ArrayList<>();
    }

    callBacks.add(configCallBack);
  }

  public void removeCallBack(ConfigManager.ConfigCallBack configCallBack) {
    if (callBacks == null) {
      return;
    }

    callBacks.remove(configCallBack);
  }

  public void onComplete(JSONObject data) {
    if (callBacks == null) {
      return;
    }

    // Null entries, such as one added by a fetch with no callback, are skipped.
    for (ConfigManager.ConfigCallBack item : callBacks) {
      if (item != null) {
        item.onComplete(data);
      }
    }
  }

  public void onFailed() {
    if (callBacks == null) {
      return;
    }

    for (ConfigManager.ConfigCallBack item : callBacks) {
      if (item != null) {
        item.onFailed();
      }
    }
  }


  public String configName() {
    return "Base";
  }

  public void fetch(ConfigManager.ConfigCallBack callBack) {

  }

  public String getConfig(String key) {
    return "";
  }

}
