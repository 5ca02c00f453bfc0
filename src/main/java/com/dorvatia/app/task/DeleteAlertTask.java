/*
 * Deletes a stored alert and the item data kept for it. The config alert, each selector, the alert
 * and its base selector are deleted inside one ActiveAndroid transaction. The item data file is
 * deleted through AlertItemDataProvider only after that transaction commits. The Boolean result
 * reports only whether the database deletion committed.
 */
package com.dorvatia.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.AlertSelector;
import com.dorvatia.app.model.alert.ConfigAlert;
import com.dorvatia.app.model.data.AlertItemContainer;
import com.dorvatia.app.provider.AlertItemDataProvider;

public class DeleteAlertTask extends AsyncTask<ConfigAlert, Void, Boolean> {

    private static final String TAG = DeleteAlertTask.class.getSimpleName();

    protected final Context mContext;

    public DeleteAlertTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(ConfigAlert... params) {

        Logif.i(TAG, String.format("Try to delete alert #%s", params[0].getAlert().getId()));

        ConfigAlert configAlert = params[0];
        Alert alert = configAlert.getAlert();
        // Fills the selector stack so that the loop below deletes every selector row and not just
        // those already in memory.
        alert.loadSelectors();

        boolean isOK = false;
        // Holds the config alert object so that the provider can remove its file after the rows
        // are gone.
        AlertItemContainer container = new AlertItemContainer();
        container.setConfigAlert(configAlert);

        ActiveAndroid.beginTransaction();
        try {
            configAlert.delete();
            for (AlertSelector selector : alert.getStackSelector()) {
                selector.delete();
            }
            alert.delete();
            alert.getBase().delete();

            ActiveAndroid.setTransactionSuccessful();
            isOK = true;

        } finally {
            ActiveAndroid.endTransaction();
            // A failed file deletion is only logged and leaves the result true.
            if (isOK) {
                AlertItemDataProvider provider = new AlertItemDataProvider(mContext);

                if (!provider.delete(container)) {
                    Logif.w(TAG, "Failed to delete alert item file");
                }
            }
        }

        return isOK;
    }

}
