/*
 * Checks that the application hands out one cached Tracker per tracker name and that opening
 * screens logs screen views. After the main activity starts, tapping the settings entry should
 * leave exactly two log lines under the tag Tracker, whose cd parameters name the screens in
 * order.
 */
package com.dorvatia.app.core;

import android.widget.ListView;

import com.dorvatia.app.AppTestSupport;
import com.dorvatia.app.MainActivity;
import com.dorvatia.app.R;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screen-view tracking through DorvaTiaApplication.getTracker.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void setUp() {
        AppTestSupport.resetPreferences();
    }

    @Test
    public void trackersAreCachedPerNameAndScreensAreTracked() {
        DorvaTiaApplication app = (DorvaTiaApplication) RuntimeEnvironment.getApplication();
        Tracker tracker = app.getTracker(DorvaTiaApplication.TrackerName.APP_TRACKER);
        assertNotNull(tracker);
        // The second call returns the same instance, so trackers are cached per name. The
        // ecommerce name yields no tracker at all.
        assertSame(tracker, app.getTracker(DorvaTiaApplication.TrackerName.APP_TRACKER));
        assertNotNull(app.getTracker(DorvaTiaApplication.TrackerName.GLOBAL_TRACKER));
        assertNull(app.getTracker(DorvaTiaApplication.TrackerName.ECOMMERCE_TRACKER));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        List<String> screens = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            // Keeps the text after the last "&cd=", up to the first comma or closing brace. A
            // message without that parameter does not match and stays whole, so it would fail the
            // comparisons below.
            screens.add(item.msg.replaceAll(".*&cd=([^,}]*).*", "$1"));
        }
        // Two screens in order: the alert list from start-up, then settings from the drawer tap.
        assertEquals(2, screens.size());
        assertEquals("/alert/list", screens.get(0));
        assertEquals("/settings", screens.get(1));
    }
}
