// Stand-in for Google Play services analytics: trackers log their hits and send nothing, written for this app; only the members the app calls.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Reports Play services as available.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {}

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
