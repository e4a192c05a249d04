/*
 * Supplies default adapter behaviour: init stores the activity and channel name, while reported
 * events and lifecycle calls do nothing. The isInit and isDebug flags are there for subclasses to
 * check.
 */
package com.dorrimex.analytics.adapter;

import android.app.Activity;

import java.util.HashMap;

public class AnalyticsBaseAdapter
{
    protected boolean isInit = false;
    protected boolean isDebug = false;
    protected static final String TOP_TAG = "AnalyticsManager";

    protected Activity mActivity;
    protected String mChannelName;

    public void setDebug(boolean debug) { isDebug = debug; }
    /**
     * Subclasses call this first, so mActivity and mChannelName are set before their own setup
     * uses them.
     */
    public void initAnalytics(Activity activity, String channelName)
    {
        mActivity = activity;
        mChannelName = channelName;
    }

    public void reportEvent(String eventName, HashMap<String, Object> paramMap)
    {
        
    }

    public String analyticsName(){
        return "Base";
    }

    public void onPause(){};

    public void onResume(){};

    public void onDestroy(){};
}
