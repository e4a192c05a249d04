/*
 * Default DRM adapter that stores the activity and debug flag; check does nothing unless a
 * subclass overrides it, and drmSuccessTip shows a short toast.
 */
package com.dorrimex.drm.adapter;

import android.app.Activity;
import android.widget.Toast;

import com.dorrimex.drm.DRMManager;

import java.util.Locale;

public class DRMBaseAdapter {

  protected boolean isInit = false;
  protected boolean isDebug = false;
  protected Activity mActivity;
  public DRMManager.DRMCallBack drmCallBack;

  protected static final String TOP_TAG = "DRMManager";

  public void setDebug(boolean debug) {
    isDebug = debug;
  }

  public void initDRM(Activity activity) {
    mActivity = activity;
  }

  public String drmName() {
    return "Base";
  }

  public void drmSuccessTip() {
    // Requires initDRM first, since mActivity is set there; posting to the UI thread lets callers
    // on other threads show the toast, localized for country code CN.
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Locale locale = Locale.getDefault();
        if (locale.getCountry().equals("CN")) {
          Toast.makeText(mActivity, "应用内广告/内购已移除", Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(mActivity, "IAA/IAP has been removed", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  public void check(DRMManager.DRMCallBack drmCallBack) {

  }

}
