/*
 * Robolectric tests of how alert creation begins. Either the alert list's + button opens the URL
 * dialog, or an ACTION_SEND text reaches MainActivity. Both lead to FirstLaunchActivity while the
 * Scapy tutorial is unseen, and straight to ScapyActivity once it has been seen. Each helper idles
 * the main looper after acting, so fragment commits and dialogs have run before the checks. The
 * last test drives the tutorial pager and checks the extras it forwards.
 */
package com.dorvatia.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorvatia.app.core.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the alert list's + button (or a shared link) through the tutorial to the start of Scapy.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertCreationStartTest {

    /**
     * The extra key under which the dialog and startScapy pass the page URL.
     */
    private static final String URL_KEY = "com.dorvatia.app.URL";
    private static final String URL = "http://shop.test/list";

    private Context app;

    @Before
    public void setUp() {
        // The tests rely on the tutorial flag being unset at the start, so the first URL goes to
        // FirstLaunchActivity.
        AppTestSupport.resetPreferences();
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivity main(Intent intent) {
        // setup() runs create, start, resume and makes the activity visible; idling then runs the
        // fragment commits from onCreate, so the alert list and its + button exist.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Taps the list's + button and types the URL into the dialog; returns the dialog. */
    private AlertDialog askUrl(MainActivity activity, String url) {
        activity.findViewById(R.id.floatingActionButton).performClick();
        shadowOf(getMainLooper()).idle();
        // Takes the newest dialog, which the + click is expected to have shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_alert_url)).setText(url);
        // The click goes through the listener set in CreateAlertDialogFragment.onStart, which
        // keeps the dialog open when the trimmed text is empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void plusButtonAsksUrlThenGoesToTutorialFirstThenScapy() {
        MainActivity activity = main(new Intent(app, MainActivity.class));

        // Two spaces trim to an empty string, so the field gets the error, the dialog stays shown
        // and no activity is started.
        AlertDialog dialog = askUrl(activity, "  ");
        EditText edit = (EditText) dialog.findViewById(R.id.edit_alert_url);
        assertEquals(app.getString(R.string.dialog_create_alert_error_empty), edit.getError().toString());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second + tap opens a new dialog; with the tutorial unseen, startScapy sends the URL
        // extra to FirstLaunchActivity.
        askUrl(activity, URL);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstLaunchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(URL, next.getStringExtra(URL_KEY));

        // Once the flag is set, the same path starts ScapyActivity directly, with the URL still
        // under the same key.
        AppPreferences.getInstance(app).setHasSeenTutorialScapy(true);
        askUrl(activity, URL);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScapyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(URL, next.getStringExtra(URL_KEY));
    }

    @Test
    public void plusButtonOfflineShowsNeedConnection() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the + button should add the need-connection dialog fragment and
        // not the create-alert one; both are looked up by their tags.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = main(new Intent(app, MainActivity.class));

        activity.findViewById(R.id.floatingActionButton).performClick();
        shadowOf(getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager()
                .findFragmentByTag("AlertListFragment.needConnectionDialog"));
        assertNull(activity.getSupportFragmentManager()
                .findFragmentByTag("AlertListFragment.createAlertDialog"));
    }

    @Test
    public void sharedLinkGoesToTutorialFirstThenScapy() {
        // MainActivity.onCreate acts on this intent only on first creation: ACTION_SEND, type
        // text/plain and a non-null EXTRA_TEXT lead to startScapy with the intent's extras.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, URL).setClass(app, MainActivity.class);

        Intent next = shadowOf(main(share)).getNextStartedActivity();
        assertEquals(FirstLaunchActivity.class.getName(), next.getComponent().getClassName());
        // The tutorial receives the extras unchanged, so the URL is still under EXTRA_TEXT there.
        assertEquals(URL, next.getStringExtra(Intent.EXTRA_TEXT));

        AppPreferences.getInstance(app).setHasSeenTutorialScapy(true);
        next = shadowOf(main(share)).getNextStartedActivity();
        assertEquals(ScapyActivity.class.getName(), next.getComponent().getClassName());
        // Here ScapyActivity is expected to receive the shared text under the URL key.
        assertEquals(URL, next.getStringExtra(URL_KEY));
    }

    private FirstLaunchActivity tutorial(Bundle extras) {
        Intent intent = new Intent(app, FirstLaunchActivity.class).putExtras(extras);
        FirstLaunchActivity activity = Robolectric.buildActivity(FirstLaunchActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static void assertScapyStarted(Activity from, String url) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ScapyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra(URL_KEY));
    }

    @Test
    public void tutorialPagesNextAndSkipLeadToScapyWithTheSameExtras() {
        Bundle extras = new Bundle();
        extras.putString(URL_KEY, URL);
        FirstLaunchActivity activity = tutorial(extras);
        // Opening the tutorial is expected to mark it seen at once, before any page is left.
        assertTrue(AppPreferences.getInstance(app).hasSeenTutorialScapy());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorial_view_pager);
        ViewGroup chips = (ViewGroup) activity.findViewById(R.id.tutorial_chips_container);
        // There are four pager pages but three chips: the fourth is the blank page that leaves the
        // tutorial. The current page's chip has alpha 0.87.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, chips.getChildCount());
        assertEquals(0.87f, chips.getChildAt(0).getAlpha(), 0.001f);

        // On pages 1 and 2, the new page's chip goes to 0.87 and the previous one to 0.26, and
        // Scapy is not started yet.
        for (int page = 1; page <= 2; page++) {
            activity.findViewById(R.id.tutorial_button_next).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            assertEquals(0.87f, chips.getChildAt(page).getAlpha(), 0.001f);
            assertEquals(0.26f, chips.getChildAt(page - 1).getAlpha(), 0.001f);
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // Next on the last page moves onto the blank page, which leaves the tutorial
        activity.findViewById(R.id.tutorial_button_next).performClick();
        shadowOf(getMainLooper()).idle();
        assertScapyStarted(activity, URL);

        // Skip, from a shared text
        Bundle shared = new Bundle();
        shared.putString(Intent.EXTRA_TEXT, URL);
        activity = tutorial(shared);
        // Skip leaves at once, and the ScapyActivity intent still carries the shared text under
        // the URL key.
        activity.findViewById(R.id.tutorial_button_skip).performClick();
        assertScapyStarted(activity, URL);
    }
}
