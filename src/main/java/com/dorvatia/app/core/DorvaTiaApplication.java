/*
 * Sets up the process-wide libraries when the app starts and hands out analytics trackers.
 * onCreate registers the three model classes with ActiveAndroid before initializing it, then
 * starts the shared ImageLoader with default settings, which onTerminate destroys. getTracker
 * builds a tracker for each name on first request and caches it in mTrackers.
 */
package com.dorvatia.app.core;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.app.Application;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dorvatia.app.R;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.AlertSelector;
import com.dorvatia.app.model.alert.ConfigAlert;

import java.util.HashMap;
import java.util.Map;

public class DorvaTiaApplication extends Application {

    private static final String TAG = DorvaTiaApplication.class.getSimpleName();
	/**
	 * Cache of the trackers built so far, read and filled only inside the synchronized getTracker.
	 */
	private Map<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();

		Configuration.Builder configurationBuilder = new Configuration.Builder(this);
		configurationBuilder.addModelClasses(Alert.class);
        configurationBuilder.addModelClasses(AlertSelector.class);
        configurationBuilder.addModelClasses(ConfigAlert.class);
		ActiveAndroid.initialize(configurationBuilder.create());

        // Create imageloader configuration & init it
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

	}

    @Override
    public void onTerminate() {
        ImageLoader.getInstance().destroy();
        super.onTerminate();
    }

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Play services are checked on every call, so null comes back whenever they are unavailable,
     * even for a cached tracker. The first APP_TRACKER call builds from R.xml.app_tracker and
     * stores it, and later calls return the same object. ECOMMERCE_TRACKER takes the default
     * branch and returns null without caching.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {

        Tracker t;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        Logif.v(TAG, "[getTracker] GooglePlayServices status : %s", status);
        if(status != ConnectionResult.SUCCESS ) {
            Logif.w(TAG, "GooglePlay services unavailable, cannot find analytics tools");
            return null;
        }
        else if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            switch (trackerId) {
                case APP_TRACKER :
                    t = analytics.newTracker(R.xml.app_tracker);
                    break;
                case GLOBAL_TRACKER:
                    t = analytics.newTracker(R.xml.global_tracker);
                    break;
                default:
                    return null;

            }
            mTrackers.put(trackerId, t);
        }
        else
            return mTrackers.get(trackerId);
        return t;
    }

}
