package com.dorvatia.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the scrap service on any broadcast delivered to this receiver.
 */
public class ScrapServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Starts the service on any received broadcast.
        ScrapService.startService(context);
    }
}
