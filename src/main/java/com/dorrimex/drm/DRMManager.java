/*
 * Singleton that holds DRM adapters and passes initialization and check requests to each in
 * registration order. initDRM must come first, giving every adapter the activity and the app's
 * debuggable flag; check then hands the same callback to all adapters.
 */
package com.dorrimex.drm;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.dorrimex.drm.adapter.DRMBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DRMManager {

  private static DRMManager _ins;
  private boolean isDebug = false;

  private static final String TOP_TAG = "DRMManager";

  public static DRMManager ins() {
    if (_ins == null) {
      _ins = new DRMManager();

      _ins.mAdapters = new ArrayList<>();
    }

    return _ins;
  }

  private List<DRMBaseAdapter> mAdapters;

  public void addAdapter(DRMBaseAdapter adapter) {
    mAdapters.add(adapter);
  }

  public void setDebug(boolean debug) {
    isDebug = debug;
  }

  public void initDRM(Activity activity) {
    if (isDebug) {
      Log.i(TOP_TAG, "initDRM");
    }

    // Replaces any setDebug value with the debuggable flag, so setDebug only affects the log
    // above.
    isDebug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

    for (DRMBaseAdapter item : mAdapters) {
      item.setDebug(isDebug);
      item.initDRM(activity);
    }
  }

  public void check(DRMCallBack drmCallBack) {
    if (isDebug) {
      Log.i(TOP_TAG, "check");
    }

    if (mAdapters.size() <= 0) {
      // With no adapters the callback receives null data at once.
      drmCallBack.onCheck(null);
      return;
    }

    for (DRMBaseAdapter item : mAdapters) {
      item.check(drmCallBack);
    }
  }

  public interface DRMCallBack {
    public void onCheck(JSONObject data);
  }

}
