// Stand-in for Google Play services analytics: trackers log their hits and send nothing, written for this app; only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Makes trackers. The app keeps the trackers it made, so each call gives a new instance.
 */
public final class GoogleAnalytics {

    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context);
    }

    /**
     * A tracker configured by an xml resource; it is named after the resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(mContext.getResources().getResourceEntryName(configResId));
    }
}
