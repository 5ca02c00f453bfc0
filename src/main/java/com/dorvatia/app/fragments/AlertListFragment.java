/*
 * Shows every configured alert in a list backed by one loader, AlertConfListLoader with the
 * ALL_ALERTS constraint, under ALERT_LOADER_ID. The loader is restarted on each resume, and on
 * every data-provider update broadcast received while the fragment is resumed, and each result
 * replaces the adapter's data. The floating action button checks network connectivity on each tap
 * and opens either the alert creation dialog or a dialog saying a connection is needed. On attach,
 * a screen view hit is sent to the analytics tracker when one is available.
 */
package com.dorvatia.app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melnykov.fab.FloatingActionButton;
import com.dorvatia.app.R;
import com.dorvatia.app.adapter.AlertConfAdapter;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.core.DorvaTiaApplication;
import com.dorvatia.app.fragments.dialog.CreateAlertDialogFragment;
import com.dorvatia.app.fragments.dialog.NeedConnectionDialogFragment;
import com.dorvatia.app.loader.AlertConfListLoader;
import com.dorvatia.app.model.alert.ConfigAlert;
import com.dorvatia.app.provider.AlertItemDataProvider;

import java.util.List;

/**
 * A fragment listing all configured alerts.
 */
@SuppressWarnings("unused")
public class AlertListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<ConfigAlert>> {
    // ============================================
    // STATIC FIELDS
    // ============================================

    private static final String TAG = AlertListFragment.class.getSimpleName();

    /**
     * Identifier of the loader used to access database
     */
    private static final int ALERT_LOADER_ID = 1;

    /**
     * Tag under which the alert creation dialog is shown through the fragment manager.
     */
    private static final String CREATE_ALERT_DIALOG_FRAGMENT = "AlertListFragment.createAlertDialog";

    /**
     * Tag under which the no-connection dialog is shown through the fragment manager.
     */
    private static final String NEED_CONNECTION_DIALOG_FRAGMENT = "AlertListFragment.needConnectionDialog";

    // ============================================
    // INSTANCE FIELDS
    // ============================================

    // ---------------- Views

    /**
     * List adapter for {@link #mListView} view
     */
    private AlertConfAdapter mListAdapter;

    /**
     * Default empty view
     */
    private View mEmptyView;

    /**
     * View displaying the content
     */
    private ListView mListView;

    /**
     * Floating action button to add alerts
     */
    private FloatingActionButton mActionButton;


    // ---------------- Communication with ScrapService

    /**
     * Receiver of an {@link Intent} destined to this fragment
     */
    private BroadcastReceiver mScrapServiceBroadcastReceiver = new BroadcastReceiver() {
        // Reloads on any update broadcast, whatever alert id it carries, because the list covers
        // every alert rather than one of them.
        @Override
        public void onReceive(Context context, Intent intent) {

            String intentAction = intent.getAction();

            // Scrap intent's action filter
            if (intentAction.equals(AlertItemDataProvider.INTENT_ALERT_ITEM_DATAPROVIDER_UPDATE)) {

                Logif.d(TAG, "[onReceive] receive a broadcast message from ScrapService");

                // Null arguments are enough because onCreateLoader ignores them, and restartLoader
                // drops the current loader so a fresh query runs.
                getLoaderManager().restartLoader(ALERT_LOADER_ID, null, AlertListFragment.this);

            }
        }
    };

    /**
     * Intent filters of {@link #mScrapServiceBroadcastReceiver}
     */
    public final static IntentFilter mScrapServiceIntentFilter = new IntentFilter(AlertItemDataProvider.INTENT_ALERT_ITEM_DATAPROVIDER_UPDATE);

    // ============================================
    // CONSTRUCTORS
    // ============================================

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AlertListFragment() {
    }

    // ============================================
    // FRAGMENT LIFECYCLE MANAGEMENT
    // ============================================

    @Override
    public void onAttach(Activity activity) {
        // The application cast assumes the host application is a DorvaTiaApplication; any other
        // type throws ClassCastException here.
        super.onAttach(activity);

        // Setting Google Analytics context
        Tracker tracker = ((DorvaTiaApplication) activity.getApplication()).getTracker(DorvaTiaApplication.TrackerName.APP_TRACKER);
        // The tracker can be null, in which case no screen name is set and no hit is sent.
        if (tracker != null) {
            tracker.setScreenName("/alert/list");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init contextual menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without a parent; the fragment manager attaches the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_alert_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Init views
        mListAdapter = new AlertConfAdapter(getActivity());
        // The empty view is found in the fragment's own layout, so it belongs to this fragment's
        // view tree.
        mEmptyView = view.findViewById(R.id.alertListEmptyView);

        mListView = (ListView) view.findViewById(android.R.id.list);
        // The ListView shows mEmptyView instead of the list whenever the adapter reports no items,
        // for example before the first load or when no alert exists.
        mListView.setEmptyView(mEmptyView);

        mListView.setAdapter(mListAdapter);

        // Add a listener for the local floating action button
        mActionButton = (FloatingActionButton) view.findViewById(R.id.floatingActionButton);
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is read at the moment of each tap, so the dialog shown reflects the
                // current network and not the state when the view was built.
                ConnectivityManager connMgr = (ConnectivityManager)
                        getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // A null NetworkInfo means there is no active network; that case and a network
                // that is not connected both lead to the need-connection dialog.
                if (networkInfo != null && networkInfo.isConnected()) {

                    // Open the alert creation dialog
                    CreateAlertDialogFragment.newInstance().show(getFragmentManager(), CREATE_ALERT_DIALOG_FRAGMENT);

                } else {

                    // Display message to say no internet
                    NeedConnectionDialogFragment.newInstance().show(getFragmentManager(), NEED_CONNECTION_DIALOG_FRAGMENT);

                }
            }
        });

    }

    @Override
    public void onResume() {
        // Registering here and unregistering in onPause limits reloads to the time the fragment is
        // resumed.
        super.onResume();

        // Register to ScrapService messages
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mScrapServiceBroadcastReceiver, mScrapServiceIntentFilter);

        // (Re)Initialize the first loader
        getLoaderManager().restartLoader(ALERT_LOADER_ID, null, this);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister to ScrapService messages
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mScrapServiceBroadcastReceiver);

    }

    // ============================================
    // LOADER MANAGEMENT : LoaderManager.LoaderCallbacks<List<ConfigAlert>>
    // ============================================

    /**
     * Instantiate the loader of type {@link AlertConfListLoader}
     */
    @Override
    public Loader<List<ConfigAlert>> onCreateLoader(int id, Bundle args) {

        // We use only one loader
        return new AlertConfListLoader(getActivity(), AlertConfListLoader.Constraint.ALL_ALERTS);
    }

    @Override
    public void onLoadFinished(Loader<List<ConfigAlert>> loader, List<ConfigAlert> data) {
        // Only ALERT_LOADER_ID results are applied; results from any other id are ignored.
        switch (loader.getId()) {
            case ALERT_LOADER_ID:
                Logif.d(TAG, String.format("Receive loader results (%s alerts)", data.size()));
                // The new list replaces the adapter data before the invalidation notice, so the
                // list view rebuilds its rows from the new alerts.
                mListAdapter.setData(data);
                mListAdapter.notifyDataSetInvalidated();

                // Redraw
                mListView.invalidate();

                break;

            default:

                break;
        }
    }

    /**
     * Clear the reference of data from the loader.
     */
    @Override
    public void onLoaderReset(Loader<List<ConfigAlert>> loader) {
        // Empties the adapter's current list in place instead of replacing it.
        mListAdapter.getData().clear();
    }

}
