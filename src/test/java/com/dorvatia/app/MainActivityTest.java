/*
 * Drives MainActivity under Robolectric and checks its start-up screen and how it handles the
 * clean-notification extra. Each test first resets the cached preferences. It then starts the
 * activity through start, which runs the full lifecycle and drains the main looper, so posted
 * fragment transactions and loader results are in place before any assertion. One test resolves
 * the launcher intent and walks the toolbar title, the drawer header switch, the two drawer
 * entries, the empty alert list and the switch to settings. The other posts two notifications and
 * checks that only the start carrying the extra removes the new-items one.
 */
package com.dorvatia.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatia.app.fragments.AlertListFragment;
import com.dorvatia.app.fragments.ScapyServiceSwitchFragment;
import com.dorvatia.app.fragments.SettingsFragment;
import com.dorvatia.app.navigation.NavDrawerItem;
import com.dorvatia.app.utils.NotificationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher intent opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Must run before any activity is built, so that AppPreferences binds to this test's
        // Application and its fresh defaults.
        AppTestSupport.resetPreferences();
    }

    /**
     * Builds the activity through create, start, resume and visible, then idles the main looper so
     * work posted during start-up has already run when the live activity is returned.
     */
    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherOpensToolbarDrawerAndEmptyAlertList() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Proves the manifest names MainActivity as the launcher activity, so the activity started
        // next is the one Android would open.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);

        MainActivity activity = start(launcher);

        assertNotNull(activity.getSupportActionBar());
        assertEquals(app.getString(R.string.drawer_item_alerts), activity.getSupportActionBar().getTitle());

        Fragment header = activity.getSupportFragmentManager().findFragmentById(R.id.drawer_header);
        assertTrue(header instanceof ScapyServiceSwitchFragment);
        assertTrue(header.getView().findViewById(R.id.navDrawerServiceSwitch) instanceof SwitchCompat);

        ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
        // Exactly two drawer entries, alerts at position 0 and settings at position 1; position 1
        // is what the tap below, and the other tests, use to open settings.
        assertEquals(2, drawer.getAdapter().getCount());
        assertEquals(app.getString(R.string.drawer_item_alerts), ((NavDrawerItem) drawer.getAdapter().getItem(0)).getTitle());
        assertEquals(app.getString(R.string.drawer_item_settings), ((NavDrawerItem) drawer.getAdapter().getItem(1)).getTitle());

        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(content instanceof AlertListFragment);
        // A fresh test has no stored alerts, so the list shows its empty view.
        assertEquals(View.VISIBLE, content.getView().findViewById(R.id.alertListEmptyView).getVisibility());

        // Tapping "settings" in the drawer puts the settings in the content
        shadowOf(drawer).performItemClick(1);
        // The fragment replacement is posted, so the looper must be idled before content_frame is
        // looked up again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);
    }

    @Test
    public void notificationTapClearsTheNewItemsNotification() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NotificationUtils.NOTIFICATION_NEW_ITEMS_ID, new Notification());
        // A second notification under id 1 shows that only the new-items id is cancelled, not
        // every notification.
        manager.notify(1, new Notification());

        start(new Intent(app, MainActivity.class));
        // A plain start without the extra leaves the new-items notification in place.
        assertNotNull(shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_NEW_ITEMS_ID));

        // The second start carries the clean-notification extra set to true, and that start
        // cancels NOTIFICATION_NEW_ITEMS_ID alone.
        start(new Intent(app, MainActivity.class).putExtra(NotificationUtils.INTENT_CLEAN_NOTIFICATION_ORDER, true));
        assertNull(shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_NEW_ITEMS_ID));
        assertNotNull(shadowOf(manager).getNotification(1));
    }
}
