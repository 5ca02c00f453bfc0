package com.dorvatia.app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.activeandroid.query.Select;
import com.dorvatia.app.model.alert.ConfigAlert;

/**
 * Loads a single alert config.
 */
public class AlertConfLoader extends AsyncTaskLoader<ConfigAlert> {
    /**
     * Built on the framework AsyncTaskLoader, not the support one, so it must be driven by the
     * framework LoaderManager.
     */
    public AlertConfLoader(final Context context, final long configAlertId) {
        super(context);

        mConfigAlertId = configAlertId;
    }

    @Override
    public ConfigAlert loadInBackground() {
        // Expects the row with mConfigAlertId to exist, since the result is used without a null check.
        // Selectors are loaded here, off the main thread, so the delivered config already has
        // them.
        ConfigAlert configAlert = new Select().from(ConfigAlert.class).where("Id = ?", mConfigAlertId).executeSingle();

        configAlert.getAlert().loadSelectors();

        return configAlert;
    }

    @Override
    public void deliverResult(final ConfigAlert data) {
        mCurrentAlert = data;

        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();

        if (mCurrentAlert != null) {
            deliverResult(mCurrentAlert);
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

        mCurrentAlert = null;
    }

    @Override
    public void onCanceled(final ConfigAlert data) {
        super.onCanceled(data);

        mCurrentAlert = null;
    }

    private ConfigAlert mCurrentAlert;
    private long mConfigAlertId;
}
