package com.dorvatia.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dorvatia.app.R;
import com.dorvatia.app.adapter.AlertItemAdapter;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.loader.AlertItemLoader;
import com.dorvatia.app.model.alert.ConfigAlert;
import com.dorvatia.app.model.data.AlertItemContainer;
import com.dorvatia.app.provider.AlertItemDataProvider;
import com.tjerkw.slideexpandable.library.adapter.AbstractSlideExpandableListAdapter;
import com.tjerkw.slideexpandable.library.adapter.SlideExpandableListAdapter;

/**
 * A fragment representing a list of alertItems associated with a ConfigAlert.
 */
public class AlertItemListFragment extends Fragment implements LoaderManager.LoaderCallbacks<AlertItemContainer> {

    // ============================================
    // STATIC FIELDS
    // ============================================

    private static final String TAG = AlertItemListFragment.class.getSimpleName();

    //------
    // Loaders
    //------

    private static final String INSTANCE_STATE_LOADER_ARGS = "loaders.instanceState";
    /**
     * Key for the alert id inside loader argument bundles. onCreate, the broadcast receiver and
     * onCreateLoader must all use this same key.
     */
    private static final String LOADER_ARG_ALERT_ID = "loaders.arguments.alert_id";

    //------
    // Fragment arguments
    //------

    /**
     * Arguments for fragment.
     * Note : use {@link #newInstance(long alertId)} instead
     * <ul>
     * <li>Bundle's argument to pass the configuration alert identitifer</li>
     * </ul>
     */
    private static final String ARGS_ALERT_ID = "arguments.alert_id";

    // ============================================
    // INSTANCE FIELDS
    // ============================================

    // ---================== VIEWS

    @InjectView(R.id.alertItemListView)
    protected ListView mAlertItemListView;

    /**
     * The generated injector looks this view up with findRequiredView, so the layout must contain
     * this id or injection fails.
     */
    @InjectView(R.id.alertItemEmptyList)
    protected View mAlertItemEmptyView;

    /**
     * Also required by the injector. This view and the empty view are toggled together in
     * updateNoItemView.
     */
    @InjectView(R.id.alertItemWaiting)
    protected View mAlertItemWaiting;

    // ---------------- Other

    /**
     * AlertItems list's adapter for {@link #mAlertItemListView} view
     */
    private AlertItemAdapter mAlertItemAdapter;

    /**
     * Identifier of the {@link ConfigAlert} to be retrieved
     */
    private long mConfigAlertId;

    /**
     * The {@link ConfigAlert} whose items are displayed
     */
    private ConfigAlert mConfigAlert;

    /**
     * Bundle arguments used for loaders
     */
    private Bundle mLoaderArgs;

    // ---------------- Communication with ScrapService

    /**
     * Receiver of an {@link Intent} destined to this fragment
     */
    private BroadcastReceiver mScrapServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String intentAction = intent.getAction();

            // Scrap intent's action filter
            if (intentAction.equals(AlertItemDataProvider.INTENT_ALERT_ITEM_DATAPROVIDER_UPDATE)) {

                // If the extra is missing, -1 is used, so the broadcast only matches an alert
                // whose id is -1.
                long updateAlertConfId = intent.getLongExtra(AlertItemDataProvider.EXTRA_ALERT_ITEM_DATAPROVIDER_ALERTCONF_ID, -1L);

                // Only updates for the alert shown here reload the list. Broadcasts about other
                // alerts are ignored, and so are those that come before the first load.
                if (mConfigAlert != null && updateAlertConfId == mConfigAlert.getId()) {
                    Logif.d(TAG, "[onReceive] receive a broadcast message from AlertItemDataProvider");

                    Bundle args = new Bundle();
                    // The restart gets a fresh bundle and uses loader id 0, the same id as
                    // initLoader in onCreate, so the existing loader is replaced. mLoaderArgs is
                    // left as it was, so saved state keeps the initial arguments.
                    args.putLong(LOADER_ARG_ALERT_ID, mConfigAlertId);

                    // Restart the loader and retrieve the new data
                    getLoaderManager().restartLoader(0, args, AlertItemListFragment.this);
                }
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
     * Required empty public constructor
     */
    public AlertItemListFragment() {
    }

    /**
     * Use this factory method to create a new instance of this fragment
     *
     * @param alertId the id of the {@link ConfigAlert} to be represented by this fragment.
     * @return A new instance of fragment AlertItemListFragment.
     */
    public static AlertItemListFragment newInstance(long alertId) {
        AlertItemListFragment fragment = new AlertItemListFragment();

        Bundle args = new Bundle();
        // onCreate reads the id back from this bundle. Arguments survive fragment recreation,
        // which is why the id is passed here and not through a constructor.
        args.putLong(ARGS_ALERT_ID, alertId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This requires the fragment to have been built through newInstance. If the key is absent,
        // getLong returns 0.
        mConfigAlertId = getArguments().getLong(ARGS_ALERT_ID);

        // Initialise arguments for loaders ========================
        if (savedInstanceState == null) {

            // First creation of the fragment, load arguments
            mLoaderArgs = new Bundle();
            // This bundle is saved in onSaveInstanceState and restored on recreation, so
            // initLoader sees the same arguments both times.
            mLoaderArgs.putLong(LOADER_ARG_ALERT_ID, mConfigAlertId);

        } else {

            // View destroyed, retrieve last arguments sent to the loader
            mLoaderArgs = savedInstanceState.getBundle(INSTANCE_STATE_LOADER_ARGS);
        }

        // Initialise Loader
        getLoaderManager().initLoader(0, mLoaderArgs, this);
    }

    // ============================================
    // FRAGMENT LIFECYCLE
    // ============================================

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_alert_item_list, null);

        // Inject subviews to class member
        ButterKnife.inject(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Prepare AlertItems adapter
        mAlertItemAdapter = new AlertItemAdapter(getActivity());
        // The expandable adapter wraps mAlertItemAdapter. The loader callbacks update the wrapped
        // adapter, and the two ids name the toggle view and the sliding view inside each row.
        SlideExpandableListAdapter alertItemExpandableAdapter = new SlideExpandableListAdapter(mAlertItemAdapter,
                R.id.alertItemCollapseView, R.id.alertItemExpandView);
        mAlertItemListView.setAdapter(alertItemExpandableAdapter);
        // Swaps the arrow icon of a row when it expands or collapses.
        alertItemExpandableAdapter.setItemExpandCollapseListener(new LineItemClickListener(getActivity()));
    }

    @Override
    public void onStart() {
        // Registration here is paired with unregistration in onStop, so update broadcasts are only
        // handled while the fragment is started.
        super.onStart();

        // Receive messages from ScrapService
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mScrapServiceBroadcastReceiver, mScrapServiceIntentFilter);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Store the last arguments sent to the loader
        outState.putBundle(INSTANCE_STATE_LOADER_ARGS, mLoaderArgs);
        // Read back in onCreate when the fragment is recreated.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stop receiving messages from ScrapService
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mScrapServiceBroadcastReceiver);
    }

    // ============================================
    // LOADER AND ITS CALLBACKS
    // ============================================

    /**
     * Instantiate the loader of type {@link AlertItemLoader}
     *
     * @param args a {@link ConfigAlert} id packaged into {@link Bundle}.
     *             See {@link #LOADER_ARG_ALERT_ID}
     */
    @Override
    public Loader<AlertItemContainer> onCreateLoader(int id, Bundle args) {

        // If the key is absent, getLong returns 0.
        long alertId = args.getLong(LOADER_ARG_ALERT_ID);

        return new AlertItemLoader(getActivity(), alertId);
    }


    @Override
    public void onLoadFinished(Loader<AlertItemContainer> loader, AlertItemContainer alertItemContainer) {

        Logif.v(TAG, "[onLoadFinished] loaded %s alertItems", alertItemContainer.getData().size());

        // Refreshed on every load. Both the broadcast receiver and updateNoItemView read it.
        mConfigAlert = alertItemContainer.getConfigAlert();

        // prepare data for future display
        mAlertItemAdapter.setData(alertItemContainer);
        // Lets the list drop its current rows and rebuild from the new data.
        mAlertItemAdapter.notifyDataSetInvalidated();

        // Redraw both views with the new data
        mAlertItemListView.invalidate();
        // Runs after setData so that isEmpty reflects the new results.
        updateNoItemView();
    }

    /**
     * Clear the reference of data from the loader.
     */
    @Override
    public void onLoaderReset(Loader<AlertItemContainer> loader) {
        // Drops the reference to data the loader is about to release.
        mAlertItemAdapter.setData(null);
        updateNoItemView();
    }


    // ============================================
    // LOCAL METHODS
    // ============================================

    private void updateNoItemView() {
        // Both indicators are hidden first, so at most one is visible afterwards and neither is
        // visible when items exist.
        mAlertItemWaiting.setVisibility(View.GONE);
        mAlertItemEmptyView.setVisibility(View.GONE);

        // An alert with no last-scan date shows the waiting indicator even if the adapter is
        // empty. The empty view appears only after at least one scan has returned nothing.
        if (mConfigAlert.getDateLastScan() == null) {
            // Waiting data
            mAlertItemWaiting.setVisibility(View.VISIBLE);

        } else if (mAlertItemAdapter.isEmpty()) {
            // Nothing to display, waiting for new results
            mAlertItemEmptyView.setVisibility(View.VISIBLE);
        }
    }

    // ============================================
    // INNER CLASSES
    // ============================================

    /**
     * Expand/collapse callback for any alert item line
     */
    private class LineItemClickListener implements AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener {

        // ============================================
        // INSTANCE FIELDS
        // ============================================

        /**
         * Image resource for the collapsed state of a line
         */
        private Drawable mDrawableCollapsed;

        /**
         * Image resource for the expanded state of a line
         */
        private Drawable mDrawableExpanded;

        // ============================================
        // CONSTRUCTORS
        // ============================================

        /**
         * Default public constructor.
         */
        public LineItemClickListener(Context context) {

            // Loaded once per listener and shared by every row.
            mDrawableCollapsed = context.getResources().getDrawable(R.drawable.ic_arrow_collapsed);
            mDrawableExpanded = context.getResources().getDrawable(R.drawable.ic_arrow_expandeded);

        }

        // ============================================
        // OVERRIDDEN METHODS
        // ============================================

        @Override
        public void onExpand(View itemView, View linearLayout, int position) {

            // Every row layout must contain this ImageView.
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageViewCollapseState);
            imageView.setImageDrawable(mDrawableExpanded);

        }

        @Override
        public void onCollapse(View itemView, View linearLayout, int position) {

            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageViewCollapseState);
            imageView.setImageDrawable(mDrawableCollapsed);

        }

    }

}
