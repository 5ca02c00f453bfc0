/*
 * Runs a foreground Android service that periodically checks saved alerts for new items and posts
 * one summary notification when any are found. onCreate registers a private wake-up receiver and a
 * repeating RTC_WAKEUP alarm that fires it roughly every minute. On each wake-up with an active
 * connection and the preference on, scanAlerts keeps only the ConfigAlert rows that are due and
 * queues one LaunchAlertTask per row through Groundy. All tasks share one LocalAlertTaskCallback,
 * which counts results and calls onTasksFinished once successes plus failures reach the number
 * queued. onDestroy removes the receiver and cancels the alarm.
 */
package com.dorvatia.app.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;

import com.activeandroid.query.Select;
import com.dorvatia.app.AlertActivity;
import com.dorvatia.app.MainActivity;
import com.dorvatia.app.R;
import com.dorvatia.app.core.AppPreferences;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.AlertFrequency;
import com.dorvatia.app.model.alert.ConfigAlert;
import com.dorvatia.app.task.LaunchAlertTask;
import com.dorvatia.app.utils.NotificationUtils;
import com.telly.groundy.Groundy;
import com.telly.groundy.TaskHandler;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * Core service that periodically scans all alerts for new items
 */
public class ScrapService extends Service {

    /**
     * Local broadcast action that reports the running state: the boolean in EXTRA_TEXT is true
     * from startService and false from stopService.
     */
    public static final String INTENT_SCRAPSERVICE_STATE_CHANGE = "com.dorvatia.app.ScrapService.stateEvent";

    /**
     * Private action used by both the alarm's PendingIntent and the receiver's filter; onDestroy
     * rebuilds an identical Intent so the cancel matches the alarm.
     */
    private static final String INTENT_SCRAPSERVICE_WAKEUP = "com.dorvatia.app.ScrapService.wakeup";

    private static final String TAG = ScrapService.class.getSimpleName();

    /**
     * Number of per-alert lines the expanded inbox notification shows before the single "more
     * alerts" line is added.
     */
    private static final int NOTIFICATION_MAX_LINE_COUNT_EXPANDED = 4;

    /**
     * Interval in minutes; onCreate multiplies it by 60 * 1000, so 1 gives a 60000 ms repeat.
     */
    private static final long SERVICE_AWAKE_FREQUENCY = 1; // MN

    /**
     * Set in onStartCommand and read by the wake-up receiver and onTasksFinished.
     */
    protected AppPreferences mPreferences;

    /**
     * Returned by onBind so clients in the same process can reach this instance through
     * getService.
     */
    private final IBinder mBinder = new LocalBinder();

    private boolean isStopping;

    /**
     * Starts the service, then broadcasts true whether or not the service stays running, because
     * onStartCommand may stop itself when the preference is off.
     */
    public static void startService(Context context) {
        context.startService(new Intent(context, ScrapService.class));
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent broadcast = new Intent(INTENT_SCRAPSERVICE_STATE_CHANGE);
        broadcast.putExtra(Intent.EXTRA_TEXT, true);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Mirror of startService: stops the service and broadcasts false to local listeners.
     */
    public static void stopService(Context context) {
        context.stopService(new Intent(context, ScrapService.class));
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent broadcast = new Intent(INTENT_SCRAPSERVICE_STATE_CHANGE);
        broadcast.putExtra(Intent.EXTRA_TEXT, false);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Re-reads preferences on every start request; if scanning is disabled the service stops
     * itself, otherwise it goes to the foreground with an ongoing notification.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Must run before any wake-up broadcast is handled, because the receiver and
        // onTasksFinished dereference mPreferences.
        mPreferences = AppPreferences.getInstance(this);
        // Check if persistance is enabled
        if (!mPreferences.isScrapServiceEnabled()) {
            Logif.d(TAG, "[onStartCommand] Does not need service now, closing it...");
            isStopping = true;
            stopSelf();
        } else {
            isStopping = false;
            Logif.d(TAG, "[onStartCommand] Call ScrapService '%s'", this.toString());
            enablePersistanceWithNotification();
        }
        // Tells the system to not try to recreate the service after it has been killed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Registers the wake-up receiver and schedules the repeating alarm that drives every scan.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (!isStopping) {
            Logif.i(TAG, "[onCreate] Creation of scrapping service '%s'", this.toString());
            registerReceiver(broadcastReceiver, new IntentFilter(INTENT_SCRAPSERVICE_WAKEUP));


            // Create this basic time
            Calendar calendar = Calendar.getInstance();
            long currentTimeMillis = System.currentTimeMillis();
            calendar.setTimeInMillis(currentTimeMillis);

            Intent intentBroadcast = new Intent(INTENT_SCRAPSERVICE_WAKEUP);
            // Request code 0 and flags 0 here must match the PendingIntent built in onDestroy, or
            // the cancel there would not find this alarm.
            PendingIntent pIntentBroadcast = PendingIntent.getBroadcast(this, 0, intentBroadcast, 0);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The first trigger is the current time, so a scan can run right away, then every
            // 60000 ms; from API 19 the system may batch repeating alarms, so the spacing is not
            // exact.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), SERVICE_AWAKE_FREQUENCY * 60 * 1000, pIntentBroadcast);
        }


    }

    @Override
    public void onDestroy() {
        Logif.d(TAG, "Killing service '%s'...", this.toString());
        // Unregister receiver, no longuer needed
        unregisterReceiver(broadcastReceiver);
        // And cancel the wake-up alarm that onCreate set
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // cancel matches a PendingIntent by its Intent's action and request code, so this equal
        // broadcast Intent removes the alarm set in onCreate.
        alarmManager.cancel(PendingIntent.getBroadcast(this, 0, new Intent(INTENT_SCRAPSERVICE_WAKEUP), 0));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logif.v(TAG, "Service has been binded !");
        return mBinder;
    }

    /**
     * Handles each alarm broadcast on the main thread and only starts a scan when a network is
     * connected and the scan preference is still on.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logif.i(TAG, "BroadcastReceiver - Service wake up !");

            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // The preference is checked again here because the alarm keeps firing until onDestroy
            // cancels it.
            if (networkInfo != null && networkInfo.isConnected() && mPreferences.isScrapServiceEnabled()) {
                scanAlerts();
            } else {
                // The same warning is also logged when the connection is fine but the preference
                // is off.
                Logif.w(TAG, "No connection available !");
            }
        }
    };

    /**
     * Scan existing alerts and start all necessary tasks to check for new items
     */
    private void scanAlerts() {
        // Loads every ConfigAlert, removes from the list those not yet due, then queues one
        // download task per remaining row.
        Logif.i(TAG, "Start a scanning alerts...");

        // Retrieve all alerts
        List<ConfigAlert> configAlertList = new Select()
                .all()
                .from(ConfigAlert.class)
                .execute();

        Logif.d(TAG, String.format("Loaded %s alerts from db", configAlertList.size()));

        // Finding all configAlerts to download
        Iterator<ConfigAlert> configAlertIterator = configAlertList.iterator();
        while (configAlertIterator.hasNext()) {
            // Retrieve alert item
            ConfigAlert currentConfiguration = configAlertIterator.next();
            Date currentDate = new Date();
            Date lastUpdateDate = currentConfiguration.getDateLastScan();
            AlertFrequency frequency = currentConfiguration.getFrequency();
            // Next due time is derived from the last scan date; for example, if getNextDate
            // returns 11:00 and it is now 10:30, nextDate is after now and the row is dropped.
            Date nextDate = frequency.getNextDate(lastUpdateDate);

            // If next date is after the current date, do not download
            if (nextDate.after(currentDate)) {
                // Removing through the iterator keeps the loop valid while shrinking the list, so
                // afterwards configAlertList holds only the due alerts.
                configAlertIterator.remove();
            } else {
                Logif.i(TAG, String.format("Alert '%s' will be launch soon...", currentConfiguration.getTitle()));
            }
        }

        // If empty, do nothing and wait next call
        if (configAlertList.isEmpty()) {
            Logif.i(TAG, "All alerts are OK, no need to check...");
        } else {
            Logif.i(TAG, String.format("Detect %s alerts to check", configAlertList.size()));
            // Create a stack to handle all task handler
            Stack<TaskHandler> stackTaskHandler = new Stack<TaskHandler>();
            // The callback is sized to the filtered list, so it knows when every queued task has
            // reported back.
            LocalAlertTaskCallback localAlertTaskCallback = new LocalAlertTaskCallback(configAlertList.size());

            // Create async task and push on stack
            for (ConfigAlert currentConfigAlert : configAlertList) {
                Alert currentAlert = currentConfigAlert.getAlert();

                Groundy groundyBuilder = Groundy.create(LaunchAlertTask.class);
                groundyBuilder.allowNonUiCallbacks();
                groundyBuilder.callback(localAlertTaskCallback);
                // The URL and the config id are passed to the task; the callback reads the id back
                // through TASK_RESULT_ID_ALERT.
                groundyBuilder.arg(LaunchAlertTask.PARAM_URL, currentAlert.getDocumentUrl());
                groundyBuilder.arg(LaunchAlertTask.PARAM_ID_ALERT_CONF, currentConfigAlert.getId());

                TaskHandler taskHandler = groundyBuilder.queueUsing(this);
                stackTaskHandler.push(taskHandler);
            }
        }
    }

    /**
     * Builds and posts the summary notification after the last task of a scan reports back.
     */
    private void onTasksFinished(List<Long> listAlertSuccess, int diffNewItemsCount) {
        Logif.i(TAG, String.format("ScrapService end with %s succeed alert parsed", listAlertSuccess));

        // Notify only if 1 task has succeed and at least 1 new item has been detected
        if (!listAlertSuccess.isEmpty() && diffNewItemsCount != 0) {
            // The text comes from stored counts, not from this scan's delta, so alerts still
            // holding unread new items from earlier scans are listed too.
            List<ConfigAlert> listConfigAlertNewItems = new Select()
                    .from(ConfigAlert.class)
                    .where("count_new_items > 0").execute();

            // Notify only if notification is enabled
            if (!listConfigAlertNewItems.isEmpty() && mPreferences.isNotificationEnabled()) {
                int countAlertWithNewItemFound = listConfigAlertNewItems.size();

                Logif.d(TAG, String.format("Detect %s alerts with new items, create notification for these...", countAlertWithNewItemFound));

                // Get notification sound
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // Build notification
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setContentTitle(getString(R.string.notification_new_alerts_title))
                        .setColor(getResources().getColor(R.color.primary))
                        .setSmallIcon(R.drawable.ic_notification_small);

                // Vibrate
                if (mPreferences.isNotificationViberEnabled()) {
                    // Vibration pattern: wait 0 ms, vibrate 200 ms, pause 80 ms, vibrate 200 ms.
                    builder.setVibrate(new long[]{0, 200, 80, 200});
                }

                // Sound
                if (mPreferences.isNotificationSoundEnabled()) {
                    builder.setSound(soundUri);
                }

                Intent notificationIntent;

                // If there is only 1 alert with new items, create a special notification for that
                if (countAlertWithNewItemFound == 1) {
                    ConfigAlert configAlertNewItem = listConfigAlertNewItems.get(0);

                    notificationIntent = AlertActivity.createActivityIntent(this, configAlertNewItem.getAlert());
                    notificationIntent.putExtra(NotificationUtils.INTENT_CLEAN_NOTIFICATION_ORDER, true);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    // Puts MainActivity's declared parent chain under AlertActivity, so Back from
                    // the notification returns through the main screen.
                    stackBuilder.addParentStack(MainActivity.class);
                    stackBuilder.addNextIntent(notificationIntent);
                    // FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with
                    // request code 0, so the notification opens the latest alert.
                    PendingIntent pNotificationIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    builder.setContentIntent(pNotificationIntent);
                    builder.setContentText(Html.fromHtml(getString(R.string.notification_new_alerts_subtitle_unique,
                            configAlertNewItem.getCountNewItems(),
                            configAlertNewItem.getTitle())));
                } else { // Show notification where all alerts with new items are shown
                    notificationIntent = new Intent(this, MainActivity.class);
                    notificationIntent.putExtra(NotificationUtils.INTENT_CLEAN_NOTIFICATION_ORDER, true);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addNextIntent(notificationIntent);
                    PendingIntent pNotificationIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                    builder.setContentIntent(pNotificationIntent);
                    // The plural resource receives the count twice: once to pick the plural form
                    // and once as the format argument.
                    builder.setContentText(Html.fromHtml(getResources().getQuantityString(R.plurals.notification_new_alerts_subtitle, countAlertWithNewItemFound, countAlertWithNewItemFound)));

                    // Show extended notification with the first NOTIFICATION_MAX_LINE_COUNT_EXPANDED alerts
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    int lineNumber = 0;
                    Iterator<ConfigAlert> configAlertIterator = listConfigAlertNewItems.iterator();
                    // Example: with 6 alerts, 4 lines are added and the iterator still has items,
                    // so the "more" line follows; with exactly 4, the iterator is exhausted and no
                    // extra line is added.
                    while (configAlertIterator.hasNext() && lineNumber < NOTIFICATION_MAX_LINE_COUNT_EXPANDED) {
                        ConfigAlert configAlertNewItem = configAlertIterator.next();

                        int countNewItems = configAlertNewItem.getCountNewItems();

                        inboxStyle.addLine(Html.fromHtml(getResources().getQuantityString(R.plurals.notification_new_alerts_content_line,
                                countNewItems,
                                configAlertNewItem.getTitle(),
                                countNewItems)));
                        lineNumber++;
                    }

                    // Check if all alerts is not shown, if not, add the last line with more alerts
                    if (configAlertIterator.hasNext()) {
                        inboxStyle.addLine(getString(R.string.notification_new_alerts_last_content_line));
                    }

                    builder.setStyle(inboxStyle);
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Fixed id, so each new summary replaces the previous one instead of stacking.
                notificationManager.notify(NotificationUtils.NOTIFICATION_NEW_ITEMS_ID, builder.build());
            }
        }
    }

    /**
     * Binder that hands clients in the same process a direct reference to the running service.
     */
    public class LocalBinder extends Binder {
        public ScrapService getService() {
            return ScrapService.this;
        }
    }

    /**
     * One instance per scan collects task results; Groundy calls its annotated methods for each
     * LaunchAlertTask it was attached to.
     */
    private class LocalAlertTaskCallback {
        /**
         * Number of tasks queued for this scan; completion is declared when results reach it.
         */
        private final int mTaskCount;
        private Stack<Long> successIdStack;
        private Stack<Long> failIdStack;
        /**
         * Running sum of new-item deltas from successful tasks only; failures add nothing.
         */
        private int diffNewItemsCount;

        public LocalAlertTaskCallback(int taskCount) {
            mTaskCount = taskCount;
            successIdStack = new Stack<>();
            failIdStack = new Stack<>();
            diffNewItemsCount = 0;
        }

        @OnSuccess(LaunchAlertTask.class)
        public void onDownloadSuccess(@Param(LaunchAlertTask.TASK_RESULT_ID_ALERT) Long idAlert,
                                      @Param(LaunchAlertTask.TASK_RESULT_DIFF_NEW_ITEMS_COUNT) int diffNewItemsCount) {
            Logif.v(TAG, String.format("An alert task succeed (id #%s)", idAlert));

            // Add this id to stack
            successIdStack.push(idAlert);
            // this. is needed because the parameter has the same name as the field.
            this.diffNewItemsCount += diffNewItemsCount;

            checkIfLastTask();
        }

        /**
         * Failures still count toward completion, so one failed download does not block the
         * summary for the others.
         */
        @OnFailure(LaunchAlertTask.class)
        public void onDownloadFail(@Param("com.telly.groundy.key.ERROR") String errorMessage,
                                   @Param(LaunchAlertTask.TASK_RESULT_ID_ALERT) Long idAlert) {
            Logif.w(TAG, String.format("An alert task failed (id #%s)", idAlert));
            Logif.w(TAG, "Groundy message : " + errorMessage);

            // Add this id to stack
            failIdStack.push(idAlert);

            checkIfLastTask();
        }

        private void checkIfLastTask() {
            // If count of element in succes + fail reaches the task count, that means service has finished
            if (successIdStack.size() + failIdStack.size() >= mTaskCount) {
                // Stack implements List, so the success stack is passed directly as the list of
                // succeeded ids.
                onTasksFinished(successIdStack, diffNewItemsCount);
            }
        }
    }

    /**
     * Builds the low-priority ongoing notification and promotes the service to the foreground with
     * it.
     */
    public void enablePersistanceWithNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(getResources().getColor(R.color.primary))
                .setTicker(getString(R.string.dorvatia_service_starting))
                .setContentTitle(getString(R.string.dorvatia_service_state_started_title))
                .setContentText(getString(R.string.dorvatia_service_state_started_subtitle))
                .setOngoing(true);

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Create the PendingIntent
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setContentIntent(pIntent);

        // FLAG_NO_CLEAR, added after build, keeps "clear all" from removing this notification
        // while the service runs in the foreground.
        Notification notification = builder.build();
        // Make this service run in the foreground, supplying the ongoing
        // notification to be shown to the user while in this state.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Id 1337 is the foreground notification; it differs from NOTIFICATION_NEW_ITEMS_ID, so new-item notifications
        // never replace it.
        startForeground(1337, notification);
    }
}
