// Stand-in for Google Play services analytics: trackers log their hits and send nothing, written for this app; only the members the app calls.
package com.google.android.gms.common;

/**
 * Status codes of Play services.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {}
}
