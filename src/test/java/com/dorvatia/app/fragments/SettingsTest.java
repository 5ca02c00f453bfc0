/*
 * Opens the settings screen through the drawer of a freshly built main activity and checks its
 * notification lines. Sound and vibration start checked. A click on each line flips its box, and a
 * click on the global line turns notifications off and greys out both sub-lines. A greyed line's
 * box must also ignore a raw touch. A second activity, built on the same stored preferences, shows
 * that all three values persisted and that the service switch kept its default.
 */
package com.dorvatia.app.fragments;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorvatia.app.AppTestSupport;
import com.dorvatia.app.MainActivity;
import com.dorvatia.app.R;
import com.dorvatia.app.core.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen from the drawer; each line toggles its control and the values persist.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AppTestSupport.resetPreferences();
    }

    @Test
    public void linesToggleTheirControlsAndValuesPersist() {
        Activity activity = openSettings();
        CheckBox sound = (CheckBox) activity.findViewById(R.id.settingNotificationSoundCheck);
        CheckBox viber = (CheckBox) activity.findViewById(R.id.settingNotificationViberCheck);
        assertTrue(sound.isChecked());
        assertTrue(viber.isChecked());

        // Sound and vibration are toggled before the global line, because once notifications are
        // off their lines are disabled; reversing the order would leave them unchanged.
        activity.findViewById(R.id.settingNotificationSound).performClick();
        activity.findViewById(R.id.settingNotificationViber).performClick();
        activity.findViewById(R.id.settingNotificationGlobal).performClick();

        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(sound.isChecked());
        assertFalse(preferences.isNotificationSoundEnabled());
        assertFalse(preferences.isNotificationViberEnabled());
        assertFalse(preferences.isNotificationEnabled());
        assertFalse(activity.findViewById(R.id.settingNotificationSound).isEnabled());
        assertFalse(activity.findViewById(R.id.settingNotificationViber).isEnabled());
        // The CheckBox of a greyed line looks disabled and a tap on it changes nothing
        assertFalse(StateSet.stateSetMatches(new int[]{android.R.attr.state_enabled}, sound.getDrawableState()));
        // Sends a real touch sequence rather than performClick, so the touch goes through the
        // CheckBox's normal event path.
        tap(sound);
        assertFalse(sound.isChecked());
        assertFalse(preferences.isNotificationSoundEnabled());

        Activity again = openSettings();
        // The global line uses a SwitchCompat and the two sub-lines use CheckBoxes.
        assertFalse(((SwitchCompat) again.findViewById(R.id.settingNotificationGlobalCheck)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.settingNotificationSoundCheck)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.settingNotificationViberCheck)).isChecked());
        assertFalse(again.findViewById(R.id.settingNotificationViber).isEnabled());
        // The service switch was never touched, so it keeps its default of on.
        assertTrue(((SwitchCompat) again.findViewById(R.id.settingGeneralServiceSwitch)).isChecked());
    }

    private static void tap(View view) {
        // Down and up share one timestamp and fall at point (1, 1) inside the view, which makes a
        // tap. The looper is idled afterwards so any posted click handling has run.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
    }

    private static Activity openSettings() {
        // Each call builds a new activity, so only the stored preferences, not the views, carry
        // values from one call to the next.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(1);
        shadowOf(getMainLooper()).idle();
        return activity;
    }
}
