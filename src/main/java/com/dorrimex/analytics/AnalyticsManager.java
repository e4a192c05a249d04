/*
 * Fans analytics calls out to a list of adapters held by one shared instance. Adapters are
 * registered with addAdapter, and then initAnalytics passes each one the debug setting and the
 * key. reportEvent and the lifecycle methods forward to each adapter in registration order, and
 * debug logging follows the app's debuggable flag once initialization runs.
 */
package com.dorrimex.analytics;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.dorrimex.analytics.adapter.AnalyticsBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnalyticsManager  {

    private static final String TOP_TAG = "AnalyticsManager";
    private static AnalyticsManager _ins;

    private List<AnalyticsBaseAdapter> mAdapters;
    private boolean isDebug = false;

    /**
     * The adapter list is created together with the instance, so addAdapter works on the first
     * call without further setup.
     */
    public static AnalyticsManager ins() {
        if (_ins == null) {
            _ins = new AnalyticsManager();
            _ins.mAdapters = new ArrayList<AnalyticsBaseAdapter>();
        }
        return _ins;
    }

    /**
     * Adapters added after initAnalytics are not initialized by it, but they still receive events
     * and lifecycle calls.
     */
    public void addAdapter(AnalyticsBaseAdapter adapter) {
        mAdapters.add(adapter);
    }

    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    public void initAnalytics(Activity activity, String key) {
        // This log uses the value from setDebug, before it is replaced below.
        if (isDebug) {
            Log.i(TOP_TAG, "initAnalytics");
        }
        // This overrides any earlier setDebug value, so debug logging follows the build's
        // debuggable flag from here on.
        isDebug = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        for (AnalyticsBaseAdapter adapter: mAdapters) {
            adapter.setDebug(isDebug);
            adapter.initAnalytics(activity, key);
        }
    }

    public void reportEvent(String name, HashMap<String, Object> params) {
        if (isDebug) {
            Log.i(TOP_TAG, "reportEvent: " + name);
        }
        for (AnalyticsBaseAdapter adapter: mAdapters) {
            // The same params map is handed to every adapter.
            adapter.reportEvent(name,  params);
        }
    }

    public void onResume() {
        if (isDebug) {
            Log.i(TOP_TAG, "onResume");
        }
        for (AnalyticsBaseAdapter adapter: mAdapters) {
            adapter.onResume();
        }
    }

    public void onPause() {
        if (isDebug) {
            Log.i(TOP_TAG, "onPause");
        }
        for (AnalyticsBaseAdapter adapter: mAdapters) {
            adapter.onPause();
        }
    }

    public void onDestroy() {
        if (isDebug) {
            Log.i(TOP_TAG, "onDestroy");
        }
        for (AnalyticsBaseAdapter adapter: mAdapters) {
            adapter.onDestroy();
        }
    }

}
