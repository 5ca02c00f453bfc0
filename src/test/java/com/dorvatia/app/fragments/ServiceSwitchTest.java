/*
 * Starts the main activity with scanning on by default and flips the service from both switches in
 * turn. The header switch, its label and the state text sit in the drawer header, and the settings
 * switch is in the settings fragment opened from the drawer, so both are on screen at once. Each
 * flip is followed by idling the main looper, because the other switch and the labels change only
 * once the state broadcast is delivered there. Robolectric's records of started and stopped
 * services show that each flip reaches ScrapService.
 */
package com.dorvatia.app.fragments;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvatia.app.AppTestSupport;
import com.dorvatia.app.MainActivity;
import com.dorvatia.app.R;
import com.dorvatia.app.core.AppPreferences;
import com.dorvatia.app.service.ScrapService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer header switch and the settings switch drive the scan service and follow each
 * other through its state broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSwitchTest {

    private Application app;

    @Before
    public void setUp() {
        AppTestSupport.resetPreferences();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void headerAndSettingsSwitchesDriveServiceAndFollowEachOther() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        SwitchCompat header = (SwitchCompat) activity.findViewById(R.id.navDrawerServiceSwitch);
        TextView state = (TextView) activity.findViewById(R.id.dorvaTiaStateLabel1);
        assertTrue(header.isChecked());
        assertEquals("Scanning is on", state.getText().toString());
        // Start-up itself starts ScrapService, because scanning begins enabled.
        assertEquals(ScrapService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        shadowOf((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(1);
        shadowOf(getMainLooper()).idle();
        SwitchCompat settings = (SwitchCompat) activity.findViewById(R.id.settingGeneralServiceSwitch);
        assertTrue(settings.isChecked());

        header.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(AppPreferences.getInstance(app).isScrapServiceEnabled());
        // Turning the header switch off both stores the preference and stops the service, and the
        // settings switch follows.
        assertEquals(ScrapService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(settings.isChecked());
        assertEquals("Scanning is off", state.getText().toString());
        assertEquals("Turn on alerts scanning",
                ((TextView) activity.findViewById(R.id.navDrawerServiceSwitchLabel)).getText().toString());

        // With no active network, turning scanning back on still starts the service, but the state
        // text then reports the missing network instead of "on".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Cleared so that the next started service is the one from this click, not the one
        // recorded at start-up.
        shadowOf(app).clearStartedServices();
        // The click goes to the settings line, not to its switch, and the line toggles the
        // setting.
        activity.findViewById(R.id.settingGeneralService).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(AppPreferences.getInstance(app).isScrapServiceEnabled());
        assertEquals(ScrapService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(header.isChecked());
        assertEquals("No network", state.getText().toString());
    }
}
