/*
 * Runs the background scan end to end against a local MockWebServer. Alerts are stored through
 * CreateAlertTask, ScrapService is started, and its repeating alarm is fired by hand. Results are
 * read back from the database, the item JSON file, local broadcasts and the notification manager.
 * The pages map holds the HTML served for each request path, so a test can change a page between
 * scans, and an unknown path gets a 500. wakeUp fires the alarm and then blocks on a Barrier task
 * queued behind the scans, so assertions only see finished work.
 */
package com.dorvatia.app.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvatia.app.AlertActivity;
import com.dorvatia.app.AppTestSupport;
import com.dorvatia.app.MainActivity;
import com.dorvatia.app.core.AppPreferences;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.AlertFrequency;
import com.dorvatia.app.model.alert.AlertSelector;
import com.dorvatia.app.model.alert.ConfigAlert;
import com.dorvatia.app.model.data.AlertItem;
import com.dorvatia.app.model.data.AlertItemDataImage;
import com.dorvatia.app.provider.AlertItemDataProvider;
import com.dorvatia.app.task.CreateAlertTask;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.telly.groundy.Groundy;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background scan, from the boot receiver to the new-items notification.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundScanTest {

    /**
     * Concurrent because the server's dispatcher thread reads it while the test thread writes it.
     */
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetPreferences();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The body is looked up when each request arrives, so a later put changes what the next
        // scan fetches. A missing path answers 500, which the broken-alert test relies on.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = pages.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body);
            }
        });
        // Port 0 picks a free port. saveAlert builds alert URLs from server.url, so alerts can
        // only be saved after this.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void bootStartsServiceWhoseAlarmScansDueAlertAndNotifiesIt() throws Exception {
        // Two blocks, each with a title span and an image, so the first scan finds two items.
        pages.put("/news", page(block("One", "/1"), block("Two", "/2")));
        ConfigAlert news = saveAlert("News", "/news", AlertFrequency.NOTIFY_EVERY_HOUR);
        final List<Long> updates = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records the alert id carried by each item-update broadcast, or -1 when the extra
                // is absent.
                updates.add(intent.getLongExtra(AlertItemDataProvider.EXTRA_ALERT_ITEM_DATAPROVIDER_ALERTCONF_ID, -1));
            }
        }, new IntentFilter(AlertItemDataProvider.INTENT_ALERT_ITEM_DATAPROVIDER_UPDATE));

        // The boot broadcast reaches the app's receiver, which only records a service start. The
        // service is then created by hand from the recorded intent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScrapService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the service is built from the
        // recorded intent with start id 1.
        ScrapService service = Robolectric.buildService(ScrapService.class, started).create().startCommand(0, 1).get();
        assertEquals(1337, shadowOf(service).getLastForegroundNotificationId());
        // The alarm repeats every minute although this alert is hourly; the later test shows the
        // scan itself skips alerts that are not due.
        assertEquals(60 * 1000, alarms().peekNextScheduledAlarm().interval);

        wakeUp();

        // The request carries the user agent stored on the alert config.
        assertEquals("DorvaTest/1.0", server.takeRequest().getHeader("User-Agent"));
        ConfigAlert saved = AppTestSupport.reload(news);
        assertNotNull(saved.getDateLastScan());
        // Both items count as new on a first scan.
        assertEquals(2, saved.getCountNewItems());
        List<AlertItem> items = AppTestSupport.storedItems(news);
        assertEquals(2, items.size());
        assertEquals("/1", items.get(0).getBlockLink());
        Stack<AlertSelector> selectors = news.getAlert().getStackSelector();
        // Item data is keyed by selector id. Index 0 is the title span, read as text. Index 1 is
        // the img, read as an image whose URL is the src exactly as written in the page.
        assertEquals("One", items.get(0).getData().get(selectors.get(0).getId()).toString());
        AlertItemDataImage image = (AlertItemDataImage) items.get(1).getData().get(selectors.get(1).getId());
        assertEquals("/Two.png", image.getUrl());
        // The scan announced the update for this alert through a local broadcast.
        assertTrue(updates.contains(news.getId()));

        Notification notification = shadowOf(notifications).getNotification(55);
        assertEquals("New items in News: 2", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent holds a back stack. Its last intent opens this alert's own screen and
        // carries the clear-all extra.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent target = stack[stack.length - 1];
        assertEquals(AlertActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(target.hasExtra("NotificationUtils.clearAll"));
        // Sound and vibration are on by default, so both are set on the notification.
        assertNotNull(notification.sound);
        assertNotNull(notification.vibrate);
    }

    @Test
    public void laterScanMergesStoredItemsAndSkipsAlertsNotDue() throws Exception {
        pages.put("/news", page(block("One", "/1"), block("Two", "/2")));
        pages.put("/weekly", page());
        ConfigAlert news = saveAlert("News", "/news", AlertFrequency.NOTIFY_EVERY_MINUTE);
        saveAlert("Weekly", "/weekly", AlertFrequency.NOTIFY_EVERY_WEEK);
        // Both alerts are due on the first scan, so there are two requests.
        startService();
        wakeUp();
        assertEquals(2, server.getRequestCount());

        // Changes the read state of the stored items before the second scan. The checks below
        // expect One and Two to be not new afterwards.
        new AlertItemDataProvider(app).setItemsRead(AppTestSupport.reload(news), false);
        Date oneDiscovered = byTitle(AppTestSupport.storedItems(news), news).get("One").getDiscoverDate();
        ConfigAlert scanned = AppTestSupport.reload(news);
        // Backdating the last scan by one minute makes the minutely alert due on the next alarm.
        // The weekly alert, scanned just now, stays not due.
        scanned.setDateLastScan(new Date(System.currentTimeMillis() - 60 * 1000));
        scanned.save();
        // The new page drops Two, puts Three first and keeps One, so one scan covers additions,
        // kept items and vanished items.
        pages.put("/news", page(block("Three", "/3"), block("One", "/1")));
        pages.put("/fresh", page(block("Four", "/4")));
        // A new weekly alert has never been scanned, so it is due at once despite its frequency.
        saveAlert("Fresh", "/fresh", AlertFrequency.NOTIFY_EVERY_WEEK);
        // Clears the first scan's notification, so the one read below comes from the second scan.
        notifications.cancelAll();

        wakeUp();

        // Four requests in all: news and weekly first, then news and fresh. The weekly page is not
        // fetched again.
        assertEquals(4, server.getRequestCount());
        Map<String, AlertItem> merged = byTitle(AppTestSupport.storedItems(news), news);
        // Three items: Two stays stored although it left the page, One keeps its first discovery
        // date, and only Three is new.
        assertEquals(3, merged.size());
        assertTrue(merged.get("Three").isNew());
        assertFalse(merged.get("One").isNew());
        assertEquals(oneDiscovered, merged.get("One").getDiscoverDate());
        assertFalse(merged.get("Two").isNew());
        assertEquals(1, AppTestSupport.reload(news).getCountNewItems());
        // News and Fresh both have new items, so the text counts alerts instead of naming one.
        assertEquals("2 alerts have new items",
                shadowOf(notifications).getNotification(55).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void severalAlertsGiveInboxNotificationAfterFailedPageReportsBack() throws Exception {
        AppPreferences preferences = AppPreferences.getInstance(app);
        // With both off, the notification at the end must carry neither a sound nor a vibrate
        // pattern.
        preferences.setNotificationSoundEnabled(false);
        preferences.setNotificationViberEnabled(false);
        pages.put("/a", page(block("One", "/1")));
        // Five alerts share one page, so each has one new item.
        for (int i = 1; i <= 5; i++) {
            saveAlert("Alert " + i, "/a", AlertFrequency.NOTIFY_EVERY_HOUR);
        }
        // Its path is not in pages, so the server answers 500 and this alert is never marked as
        // scanned, while the other alerts still complete.
        ConfigAlert broken = saveAlert("Broken", "/missing", AlertFrequency.NOTIFY_EVERY_HOUR);
        startService();

        wakeUp();

        assertNull(AppTestSupport.reload(broken).getDateLastScan());
        Notification notification = shadowOf(notifications).getNotification(55);
        assertEquals("5 alerts have new items", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // Five lines for five alerts, yet the last reads "More alerts…" instead of naming the
        // fifth alert.
        assertEquals(5, lines.length);
        assertEquals("Alert 1: 1 new item", lines[0].toString());
        assertEquals("More alerts…", lines[4].toString());
        // With several alerts, the tap leads to the main screen through a single saved intent
        // instead of a back stack.
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(target.hasExtra("NotificationUtils.clearAll"));
        assertNull(notification.sound);
        assertNull(notification.vibrate);
    }

    @Test
    public void nothingRunsOfflineOrDisabledAndNoNotificationWhenTurnedOff() throws Exception {
        pages.put("/a", page(block("One", "/1")));
        ConfigAlert news = saveAlert("News", "/a", AlertFrequency.NOTIFY_EVERY_HOUR);
        startService();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline wake-up.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        wakeUp();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        AppPreferences preferences = AppPreferences.getInstance(app);
        preferences.setScrapServiceEnabled(false);
        // Scanning is disabled, so again nothing is fetched; the zero request count covers both
        // this and the offline wake-up.
        wakeUp();
        assertEquals(0, server.getRequestCount());

        preferences.setScrapServiceEnabled(true);
        // With notifications off, the scan still runs and counts the new item but posts no
        // notification.
        preferences.setNotificationEnabled(false);
        wakeUp();
        assertEquals(1, server.getRequestCount());
        assertEquals(1, AppTestSupport.reload(news).getCountNewItems());
        assertNull(shadowOf(notifications).getNotification(55));

        preferences.setScrapServiceEnabled(false);
        // A fresh start with scanning disabled makes the service stop itself, and once it is
        // destroyed no alarm is left scheduled.
        ScrapService stopping = Robolectric.buildService(ScrapService.class).create().startCommand(0, 2).destroy().get();
        assertTrue(shadowOf(stopping).isStoppedBySelf());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    // ---------------------------------------------------------------------------------------------

    /** Stands last in the Groundy queue: the scans queued before it and their callbacks are done. */
    static class Barrier extends GroundyTask {
        /**
         * Static because Groundy builds the task itself from its class. wakeUp replaces the latch
         * before each queueing.
         */
        static CountDownLatch done;

        @Override
        protected TaskResult doInBackground() {
            // Counting down releases wakeUp. This relies on queueUsing running queued tasks one
            // after another.
            done.countDown();
            return succeeded();
        }
    }

    /**
     * Fires the alarm's pending intent as AlarmManager would, and idles the looper so the service
     * queues its scans. It then queues a Barrier, waits up to 20 seconds for it, and idles again
     * so callbacks posted to the main thread have run.
     */
    private void wakeUp() throws Exception {
        // peekNextScheduledAlarm is null when no alarm is set, so the service must have been
        // started before this is called.
        alarms().peekNextScheduledAlarm().operation.send();
        shadowOf(getMainLooper()).idle();
        // A new latch for each call, set before queueing, so a countdown from an earlier Barrier
        // cannot release this wait.
        Barrier.done = new CountDownLatch(1);
        Groundy.create(Barrier.class).queueUsing(app);
        assertTrue(Barrier.done.await(20, TimeUnit.SECONDS));
        shadowOf(getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Creates and starts the service so that it schedules the alarm wakeUp fires.
     */
    private void startService() {
        Robolectric.buildService(ScrapService.class).create().startCommand(0, 1);
    }

    /**
     * Builds an alert with a base selector for each card and two selectors under it, title first
     * and picture second. Selector 0 is therefore the title, which both the ConfigAlert and
     * byTitle use. CreateAlertTask runs on the calling thread through Runnable::run, so the alert
     * is stored when this method returns.
     */
    private ConfigAlert saveAlert(String title, String path, AlertFrequency frequency) {
        Alert alert = new Alert();
        alert.setDocumentUrl(server.url(path).toString());
        alert.setBase(AppTestSupport.selector(null, "div.list > a.entry > div.card", null));
        Stack<AlertSelector> stack = new Stack<>();
        stack.push(AppTestSupport.selector(alert, "div.list > a.entry > div.card > span.t", "title"));
        stack.push(AppTestSupport.selector(alert, "div.list > a.entry > div.card > img", "picture"));
        alert.setStackSelector(stack);
        ConfigAlert config = new ConfigAlert(title, frequency, true, stack.get(0));
        config.setAlert(alert);
        config.setUserAgentUsed("DorvaTest/1.0");
        new CreateAlertTask().executeOnExecutor(Runnable::run, config);
        return config;
    }

    private static String page(String... blocks) {
        // Every page wraps its blocks in div.list and carries an inline script. With no blocks the
        // list is empty, as for /weekly.
        return "<html><body><script>var x = 1;</script><div class=\"list\">" + String.join("", blocks) + "</div></body></html>";
    }

    private static String block(String title, String link) {
        // The image src is built from the title, so block "Two" gives "/Two.png".
        return "<a class=\"entry\" href=\"" + link + "\"><div class=\"card\"><span class=\"t\">" + title
                + "</span><!-- ad --><img src=\"/" + title + ".png\"></div></a>";
    }

    private static Map<String, AlertItem> byTitle(List<AlertItem> items, ConfigAlert config) {
        Map<String, AlertItem> result = new HashMap<>();
        for (AlertItem item : items) {
            // Keys each item by its text under the title selector, so two items with the same
            // title would keep only the last one.
            result.put(item.getData().get(config.getAlert().getStackSelector().get(0).getId()).toString(), item);
        }
        return result;
    }
}
