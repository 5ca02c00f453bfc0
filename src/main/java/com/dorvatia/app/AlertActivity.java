/*
 * Shows one alert. The alert id comes from the launch intent on first creation, or from the saved
 * loader bundle after recreation. A loader fetches the alert's ConfigAlert to fill the title and
 * last-scan subtitle, while an item list fragment for the same id fills the container. While the
 * activity is started, a local broadcast receiver restarts that loader whenever the data provider
 * reports an update for the shown alert. The menu opens the alert's document URL, and the floating
 * button opens the config screen for the id; mLoaderArgs carries the id between creation, saved
 * state and reloads.
 */
package com.dorvatia.app;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.melnykov.fab.FloatingActionButton;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.fragments.AlertItemListFragment;
import com.dorvatia.app.loader.AlertConfLoader;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.ConfigAlert;
import com.dorvatia.app.provider.AlertItemDataProvider;
import com.dorvatia.app.utils.DateUtils;
import com.dorvatia.app.utils.NotificationUtils;

public class AlertActivity extends ActionBarActivity
        implements LoaderManager.LoaderCallbacks<ConfigAlert> {

    /* ---------------------------------------------------------------------------------------------
     * STATIC variables and constants
     */
    private static final String TAG = AlertActivity.class.getSimpleName();
    /**
     * Key under which createActivityIntent stores the alert id and onCreate reads it back on first
     * creation.
     */
    private static final String INTENT_EXTRA_ALERT_ID = "intent.extras.alertconf";
    /**
     * Saved-state key for the whole loader bundle, so a recreated activity recovers the id without
     * reading the intent again.
     */
    private static final String INSTANCE_STATE_LOADER_ARGS = "AlertItemActivity.instanceState";

    private static final String LOADER_ARG_ALERT_ID = "loader.alertId";

    /**
     * One loader id shared by initLoader and both restartLoader calls, so they all address the
     * same AlertConfLoader.
     */
    private static final int LOADER_ALERT_ITEM_ID = 23;

    /**
     * Action of the local update broadcast, the same one that onReceive compares against.
     */
    public static final IntentFilter mScrapServiceIntentFilter =
            new IntentFilter(AlertItemDataProvider.INTENT_ALERT_ITEM_DATAPROVIDER_UPDATE);

    /* ---------------------------------------------------------------------------------------------
     * XML Injected variables
     */
    @InjectView(R.id.toolbar)
    protected Toolbar mToolbar;

    @InjectView(R.id.title)
    protected TextView mTitleText;

    @InjectView(R.id.subtitle)
    protected TextView mSubtitleText;

    @InjectView(R.id.floating_action_button)
    protected FloatingActionButton mFloatingButton;


    /* ---------------------------------------------------------------------------------------------
     * Private instance variables
     */
    private long mAlertId;

    /**
     * Last loaded configuration; it stays null until the first onLoadFinished, which is why the
     * menu handler and the receiver check it.
     */
    private ConfigAlert mConfigAlert;

    /**
     * Holds the alert id under LOADER_ARG_ALERT_ID. It is built from the intent on first creation
     * and restored from saved state otherwise, then written back out in onSaveInstanceState.
     */
    private Bundle mLoaderArgs;


    /* ---------------------------------------------------------------------------------------------
     * Static methods
     */

    public static Intent createActivityIntent(Context context, Alert alertItem) {
        // For an alert whose getId() is 42, the intent carries the long 42 under
        // INTENT_EXTRA_ALERT_ID, which onCreate later reads.
        Intent intent = new Intent(context, AlertActivity.class);
        Bundle extras = new Bundle();
        extras.putLong(INTENT_EXTRA_ALERT_ID, alertItem.getId());
        intent.putExtras(extras);
        return intent;
    }



    /* ---------------------------------------------------------------------------------------------
     * Inherited
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        // Must run after setContentView, since the injector looks the four views up in the
        // inflated layout and fails if they are absent.
        ButterKnife.inject(this);

        // Init toolbar
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above has
        // installed it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Clear old Notification if activity is launch because of a notification
        NotificationUtils.checkAndCleanNotifications(this, getIntent());

        // A null bundle means first creation, so the id is taken from the launch intent and the
        // fragment is added.
        if (savedInstanceState == null) {
            Intent intent = this.getIntent();
            // Expects the intent to carry extras; if the key is absent, getLong returns 0 and that
            // id is loaded.
            mAlertId = intent.getExtras().getLong(INTENT_EXTRA_ALERT_ID);
            mLoaderArgs = new Bundle();
            mLoaderArgs.putLong(LOADER_ARG_ALERT_ID, mAlertId);

            Logif.d(TAG, String.format("Start activity with alert %s", mAlertId));
            getLoaderManager().initLoader(LOADER_ALERT_ITEM_ID, mLoaderArgs, this);

            // Start the item list fragment
            AlertItemListFragment itemListFragment = AlertItemListFragment.newInstance(mAlertId);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, itemListFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Added only on first creation, because on recreation the fragment manager restores
            // the existing fragment and adding it again would stack a duplicate.
            fragmentTransaction.commit();

        } else {
            mLoaderArgs = savedInstanceState.getBundle(INSTANCE_STATE_LOADER_ARGS);
            mAlertId = mLoaderArgs.getLong(LOADER_ARG_ALERT_ID);
            // restartLoader rather than initLoader, so a fresh load of the restored id runs even
            // if a loader under this id survived with older data.
            getLoaderManager().restartLoader(LOADER_ALERT_ITEM_ID, mLoaderArgs, this);
        }

        // Set up OnClickListener on the floating button
        mFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlertActivity.this, ScapyConfigActivity.class);
                intent.putExtra(ScapyConfigActivity.EXTRA_ALERTCONF_ID, mAlertId);
                // mAlertId is read when the button is clicked, so it is the id set in onCreate on
                // either path.
                AlertActivity.this.startActivity(intent);
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the same bundle that onCreate restores under INSTANCE_STATE_LOADER_ARGS.
        outState.putBundle(INSTANCE_STATE_LOADER_ARGS, mLoaderArgs);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // [EVENT] Register to update event
        Logif.d(TAG, "[onStart] register to broadcast receiver");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Registration in onStart is paired with unregistration in onStop, so update broadcasts
        // are handled only while the activity is started.
        lbm.registerReceiver(mScrapServiceBroadcastReceiver, mScrapServiceIntentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // [EVENT] Unregister from update event
        Logif.d(TAG, "[onStop] unregister broadcast receiver");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(mScrapServiceBroadcastReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;

            // If no configuration has loaded yet, the item is still reported as handled but opens
            // nothing.
            case R.id.action_link_page:
                // Display a browser on the link of the page
                if (mConfigAlert != null) {
                    String url = mConfigAlert.getAlert().getDocumentUrl();
                    Intent webBrowserIntent = new Intent(Intent.ACTION_VIEW);
                    webBrowserIntent.setData(Uri.parse(url));
                    startActivity(webBrowserIntent);
                }
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_alert_items, menu);
        return true;
    }


    /* ---------------------------------------------------------------------------------------------
     * LoaderCallbacks
     */
    @Override
    public Loader<ConfigAlert> onCreateLoader(int id, Bundle args) {
        // Both onCreate and the receiver put the id under this key, so the loader always targets
        // the alert shown here.
        long alertId = args.getLong(LOADER_ARG_ALERT_ID);
        return new AlertConfLoader(this, alertId);
    }

    @Override
    public void onLoadFinished(Loader<ConfigAlert> loader, ConfigAlert configAlert) {
        Logif.v(TAG, "[onLoadFinished] loaded %s alertItems", configAlert.getId());
        mConfigAlert = configAlert;

        // When the last scan date is set, the elapsed-time text from DateUtils is formatted into
        // the last-scan string; otherwise the never-scanned string is shown.
        String subtitleText;
        if (mConfigAlert.getDateLastScan() != null) {
            String timeElapsed = DateUtils.timeElapsedSinceDate(this, mConfigAlert.getDateLastScan());
            subtitleText = getString(R.string.list_item_subtitle_lastscan, timeElapsed);
        } else {
            subtitleText = getString(R.string.list_item_subtitle_neverscan);
        }

        mTitleText.setText(mConfigAlert.getTitle());
        mSubtitleText.setText(subtitleText);
    }

    /**
     * Nothing is released on reset; mConfigAlert and the texts keep their last values.
     */
    @Override
    public void onLoaderReset(Loader<ConfigAlert> loader) {}



    /* ---------------------------------------------------------------------------------------------
     * BroadcastReceiver variables
     */
    private BroadcastReceiver mScrapServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AlertItemDataProvider.INTENT_ALERT_ITEM_DATAPROVIDER_UPDATE)) {
                // Defaults to -1 when the extra is missing, so such a broadcast matches only an
                // alert whose id is -1.
                long updateAlertConfId = intent.getLongExtra(
                        AlertItemDataProvider.EXTRA_ALERT_ITEM_DATAPROVIDER_ALERTCONF_ID, -1);

                // The alert may not be loaded yet when an update arrives
                if (mConfigAlert != null && updateAlertConfId == mConfigAlert.getId()) {
                    Logif.d(TAG, "[onReceive] receive a broadcast message from AlertItemDataProvider");

                    // Builds fresh args from mAlertId under the key onCreateLoader reads. The
                    // restart reruns AlertConfLoader, and onLoadFinished then refreshes the title
                    // and subtitle.
                    Bundle args = new Bundle();
                    args.putLong(AlertActivity.LOADER_ARG_ALERT_ID, mAlertId);
                    getLoaderManager().restartLoader(AlertActivity.LOADER_ALERT_ITEM_ID, args,
                            AlertActivity.this);
                }
            }
        }
    };
}
