package com.dorvatia.app.task;

import android.os.AsyncTask;

import com.activeandroid.ActiveAndroid;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.AlertSelector;
import com.dorvatia.app.model.alert.ConfigAlert;

import java.util.regex.Pattern;

/**
 * Saves a newly configured alert and its selectors in one transaction. Returns true only when
 * everything was committed.
 */
public class CreateAlertTask extends AsyncTask<ConfigAlert, Void, Boolean> {
    @Override
    protected Boolean doInBackground(ConfigAlert... params) {

        ConfigAlert configAlert = params[0];
        Alert alert = configAlert.getAlert();

        String baseSelectorValue = alert.getBase().getValue();

        // Make each selector relative to the base selector
        for(AlertSelector selector : alert.getStackSelector()) {
            // Example: base "div.item" and selector "div.item > span.price" give "span.price". A
            // selector equal to the base becomes "", which the scan reads as the whole block. Only
            // the leading base is cut: "ul > li > ul > li" under "ul > li" gives "ul > li".
            String value = selector.getValue().replaceFirst("^" + Pattern.quote(baseSelectorValue), "").trim();
            if(value.startsWith(">")) {
                value = value.substring(1).trim();
            }
            selector.setValue(value);
        }

        boolean isOK = false;
        ActiveAndroid.beginTransaction();
        try {
            // Rows that others reference are saved before the rows that reference them.
            alert.getBase().save();
            alert.save();
            for( AlertSelector pair : alert.getStackSelector()) {
                pair.save();
            }
            configAlert.save();

            ActiveAndroid.setTransactionSuccessful();
            isOK = true;
        } finally {
            ActiveAndroid.endTransaction();
        }


        return isOK;
    }
}
