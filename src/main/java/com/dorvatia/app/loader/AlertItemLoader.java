/*
 * Loads the item container for one alert through AlertItemDataProvider on a background thread,
 * with the alert's selectors already loaded, and caches it. A cached container is delivered on
 * start without a new query. Reset or cancellation drops it, so the next start reloads.
 */
package com.dorvatia.app.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.dorvatia.app.model.data.AlertItemContainer;
import com.dorvatia.app.provider.AlertItemDataProvider;

/**
 * Loads the item container of an alert.
 */
public class AlertItemLoader extends AsyncTaskLoader<AlertItemContainer> {

    public AlertItemLoader(final Context context, final Long alertId) {
        super(context);

        mAlertId = alertId;
    }


    @Override
    public AlertItemContainer loadInBackground() {
        AlertItemDataProvider provider = new AlertItemDataProvider(getContext());
        AlertItemContainer currentAlertItemContainer = provider.query(mAlertId);
        // Selectors are loaded here, off the main thread, so code receiving the container can use
        // them directly.
        currentAlertItemContainer.getConfigAlert().getAlert().loadSelectors();

        // update the read state of the items once the alert has been scanned
        if (currentAlertItemContainer.getConfigAlert().getDateLastScan() != null) {
            // This write runs inside each background load, so a fresh load updates the read state
            // but a cached delivery does not.
            provider.setItemsRead(currentAlertItemContainer.getConfigAlert(), false);
        }

        return currentAlertItemContainer;
    }


    @Override
    public void deliverResult(final AlertItemContainer data) {
        mCurrentContainer = data;

        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (mCurrentContainer != null) {
            deliverResult(mCurrentContainer);
        } else {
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

        mCurrentContainer = null;
    }

    @Override
    public void onCanceled(final AlertItemContainer data) {
        super.onCanceled(data);

        mCurrentContainer = null;
    }

    private AlertItemContainer mCurrentContainer;
    private final Long mAlertId;

}
