/*
 * Loads alert configs from the ActiveAndroid table in the background, either every row or only
 * those with notifications enabled, and caches the last delivered list. onStartLoading hands back
 * the cached list if there is one and otherwise starts a load. Reset and cancellation clear the
 * cache so the next start queries again.
 */
package com.dorvatia.app.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.activeandroid.query.Select;
import com.dorvatia.app.model.alert.ConfigAlert;

import java.util.List;

/**
 * Loads list of alert configs.
 */
public class AlertConfListLoader extends AsyncTaskLoader<List<ConfigAlert>> {
    private final Constraint mConstraint;

    public enum Constraint {
        ACTIVE_ALERTS, ALL_ALERTS;
    }

    public AlertConfListLoader(final Context context) {
        this(context, Constraint.ALL_ALERTS);
    }

    public AlertConfListLoader(final Context context, final Constraint constraint) {
        super(context);

        mConstraint = constraint;
    }

    @Override
    public List<ConfigAlert> loadInBackground() {
        // ACTIVE_ALERTS takes the filtered query; every other constraint falls through to the full
        // query.
        switch (mConstraint) {
            case ACTIVE_ALERTS:
                return loadActiveAlerts();

            case ALL_ALERTS:
            default:
                return loadAllAlerts();
        }
    }

    @Override
    public void deliverResult(final List<ConfigAlert> data) {
        // Caching here lets a restarted loader deliver the same list without touching the
        // database.
        mCurrentAlerts = data;

        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (mCurrentAlerts != null) {
            deliverResult(mCurrentAlerts);
        }
        else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        mCurrentAlerts = null;
    }

    @Override
    public void onCanceled(final List<ConfigAlert> data) {
        super.onCanceled(data);

        mCurrentAlerts = null;
    }

    protected static List<ConfigAlert> loadAllAlerts() {
        return new Select().all().from(ConfigAlert.class).execute();
    }

    protected static List<ConfigAlert> loadActiveAlerts() {
        // The filter compares the notification_enabled column with 1, so rows holding any other
        // value are left out.
        return new Select().from(ConfigAlert.class)
            .where("notification_enabled = ?", 1)
            .execute();
    }

    private List<ConfigAlert> mCurrentAlerts;
}
