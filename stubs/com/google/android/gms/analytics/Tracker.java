// Stand-in for Google Play services analytics: trackers log their hits and send nothing, written for this app; only the members the app calls.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the screen name and logs each hit (with the screen name added) instead of sending it.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    private final String mName;
    private String mScreenName;

    Tracker(String name) {
        mName = name;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        if (mScreenName != null) {
            params.put("&cd", mScreenName);
        }
        Log.i(TAG, mName + " hit (not sent): " + params);
    }
}
