/*
 * Dismisses the new-items notification when an intent carries the clear order; only the extra
 * key's presence is checked, never its value.
 */
package com.dorvatia.app.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public class NotificationUtils {
    public static final int NOTIFICATION_NEW_ITEMS_ID = 55;
    public static final String INTENT_CLEAN_NOTIFICATION_ORDER = "NotificationUtils.clearAll";

    public static void checkAndCleanNotifications(Context context, Intent intent) {
        // getExtras returns null when the intent has no extras, so that check must come before
        // containsKey.
        if (intent.getExtras() != null && intent.getExtras().containsKey(INTENT_CLEAN_NOTIFICATION_ORDER)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(NOTIFICATION_NEW_ITEMS_ID);
        }
    }
}
