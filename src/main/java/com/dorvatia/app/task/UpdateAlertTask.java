/*
 * Saves one ConfigAlert off the UI thread inside an ActiveAndroid transaction. The result is true
 * once the save commits. If save throws, the finally block closes the transaction without
 * committing.
 */
package com.dorvatia.app.task;

import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.dorvatia.app.model.alert.ConfigAlert;

public class UpdateAlertTask extends AsyncTask<ConfigAlert, Void, Boolean> {
    @Override
    protected Boolean doInBackground(ConfigAlert... params) {
        // Only the first argument is used; any others passed to execute are ignored.
        ConfigAlert configAlert = params[0];

        boolean isSaved = false;

        ActiveAndroid.beginTransaction();
        try {
            configAlert.save();

            ActiveAndroid.setTransactionSuccessful();
            isSaved = true;
        } finally {
            ActiveAndroid.endTransaction();
        }

        return isSaved;
    }
}
