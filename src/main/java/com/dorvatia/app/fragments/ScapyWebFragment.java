package com.dorvatia.app.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorvatia.app.R;
import com.dorvatia.app.core.AppCore;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.core.DorvaTiaApplication;
import com.dorvatia.app.model.ScapyState;
import com.dorvatia.app.model.event.JsActionEventAck;
import com.dorvatia.app.model.event.ScapyRequestEvent;
import com.dorvatia.app.model.javascript.ScapyDataLayer;
import com.dorvatia.app.model.javascript.ScapyJsInterface;
import com.dorvatia.app.webview.ScapyWebView;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * Hosts a ScapyWebView that loads one target URL and relays selector actions between app events
 * and the page's JavaScript interface. The page stays hidden behind a progress bar until the
 * JavaScript side acknowledges initialization.
 */
public class ScapyWebFragment extends Fragment implements ScapyWebView.OnProgressChangeCallback {

    private static final String TAG = ScapyWebFragment.class.getSimpleName();
    private static final String ARG_FRAGMENT_URL = "ScapyWebFragment.pageUrl";
    private static final String SAVE_INSTANCE_SCAPY_STATE = "ScapyWebFragment.scapy_state";

    // WebView
    protected View mWebViewContainer;
    protected ScapyWebView mWebView;

    // JavaScript interface
    protected ScapyJsInterface mJsInterface;

    // Progress bar
    protected ProgressBar mProgressBar;
    protected View mProgressBarContainer;

    /**
     * Callback for ScapyWebView triggered when web content loading failed.
     */
    private ScapyWebView.WebViewCallback mWebViewCallback = new ScapyWebView.WebViewCallback() {
        @Override
        public void onDownloadFail() {
            // Shows the error, then finishes the hosting activity, so a failed load ends the whole
            // screen rather than just this fragment.
            Toast.makeText(getActivity(), getString(R.string.scapy_error_fail_load), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    };

    /**
     * Subscription to the data layer ACK events, unregistered when the fragment view is destroyed.
     */
    private Subscription mScapyEventSubscription = Subscriptions.empty();

    /**
     * Event listener ready when data layer sent an {@link JsActionEventAck} event
     * to indicate that an action has been done with the JavaScript interface.
     */
    private ScapyDataLayer.EventListener<JsActionEventAck> mEventListener = new ScapyDataLayer.EventListener<JsActionEventAck>(JsActionEventAck.class) {
        @Override
        protected void onReceive(JsActionEventAck ackEvent) {
            Logif.d(TAG, "[onReceive] receive a ACK message '%s' from js interface", ackEvent.getType().name());

            switch (ackEvent.getType()) {

                // Reaching 100% progress does not reveal the page. Only this acknowledgement swaps
                // the progress container for the web view container.
                case ACTION_INITIALIZE:
                    Logif.v(TAG, "Hiding progress bar & show webview...");
                    mWebViewContainer.setVisibility(View.VISIBLE);
                    mProgressBarContainer.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private Subscription mAppEventSubscription = Subscriptions.empty();
    private ScapyDataLayer.EventListener<ScapyRequestEvent> mAppRequestListener = new ScapyDataLayer.EventListener<ScapyRequestEvent>(ScapyRequestEvent.class) {
        @Override
        protected void onReceive(ScapyRequestEvent event) {
            switch (event.getRequestType()) {

                // An user clicked to delete a selector item
                // Perform the action via js interface for a correct DOM clean
                case DELETE:
                    mJsInterface.deleteSelector(event.getSelectorId());
                    break;

                // An user clicked to reset a selector item
                // Perform the action via js interface for a correct DOM clean
                case RESET:
                    mJsInterface.resetSelector(event.getSelectorId());
                    break;
            }
        }
    };

    /**
     * The URL travels in the arguments bundle, so it is still available when the fragment is
     * re-created. It is validated only when the view is first created.
     */
    public static ScapyWebFragment createInstance(String url) {
        // Add arguments to the new one fragment
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putString(ARG_FRAGMENT_URL, url);

        // Create a new instance of ScapyFragment and assign to him
        // some arguments, especially the url to load.
        ScapyWebFragment fragment = new ScapyWebFragment();
        fragment.setArguments(fragmentArgs);

        return fragment;
    }

    /**
     * Reports a screen view for the alert creation screen each time the fragment attaches. Nothing
     * is sent when the application returns no tracker.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //Get tracker.
        Tracker t = ((DorvaTiaApplication) activity.getApplication()).getTracker(DorvaTiaApplication.TrackerName.APP_TRACKER);

        if (t != null) {
            // Set screen name.
            t.setScreenName("/alert/create");

            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logif.d(TAG, "[onCreate]");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logif.i(TAG, "[onCreateView] create the main view");

        // Inflate the view and initialize view component references
        View mainView = inflater.inflate(R.layout.fragment_scapy, null);
        mWebViewContainer = mainView.findViewById(R.id.webViewContainer);
        mWebView = (ScapyWebView) mainView.findViewById(R.id.webView);
        mWebView.setOnProgressChangedCallback(this);
        mWebView.setWebViewCallback(mWebViewCallback);
        mJsInterface = mWebView.getJsInterface();

        // Read the WebView's current user agent string.
        String userAgentString = mWebView.getSettings().getUserAgentString();

        // Initialize progress bar references
        mProgressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
        mProgressBarContainer = mainView.findViewById(R.id.progressContainer);

        // Observe ScapyDataLayer data & events
        mScapyEventSubscription = ScapyDataLayer.getInstance().register(mEventListener);
        // Paired with the unregister calls in onDestroyView, so registrations follow the view's
        // lifetime rather than the fragment's.
        mAppEventSubscription = ScapyDataLayer.getInstance().register(mAppRequestListener);

        // Restore WebView from bundle state if needed (restore save instance view)
        if (savedInstanceState == null) {
            // On a fresh start, getUrlFromBundle finishes the activity and returns "" when the URL
            // is missing or invalid. That value is still passed to loadTargetUrl.
            String bundleUrl = getUrlFromBundle(getArguments());
            Logif.i(TAG, "[onCreateView] catch the url : %s", bundleUrl);
            mWebView.loadTargetUrl(bundleUrl, userAgentString);
        }

        // There is a save instance state.
        // Check if there is one ScapyState in it and force state with it
        // and reload the WebView at current position.
        else {
            Logif.i(TAG, "[onCreateView] Restore state");
            ScapyState oldState = ScapyDataLayer.getInstance().state();
            // The saved state is flagged as needing restoration and merged into the live data
            // layer state. The page is then reloaded at the saved state's URL, not the argument
            // URL.
            ScapyState currentState = savedInstanceState.getParcelable(SAVE_INSTANCE_SCAPY_STATE);

            currentState.setNeedRestoration(true);
            oldState.merge(currentState);

            mWebView.loadTargetUrl(currentState.getUrl(), userAgentString);
        }

        return mainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logif.d(TAG, "[onSaveInstanceState] save state");

        // Store the current data layer state in a bundle
        ScapyState currentState = ScapyDataLayer.getInstance().state();
        // Saves the data layer's whole current state under the key that onCreateView reads back on
        // re-creation.
        outState.putParcelable(SAVE_INSTANCE_SCAPY_STATE, currentState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ScapyDataLayer.getInstance().unregister(mScapyEventSubscription);
        ScapyDataLayer.getInstance().unregister(mAppEventSubscription);
    }

    /**
     * Extract the url we need to render in WebView
     * from a url bundle extra.
     *
     * @param bundle The bundle we want to extract url from.
     */
    protected String getUrlFromBundle(Bundle bundle) {
        // If the bundle contains an argument key for url target
        if (bundle.containsKey(ARG_FRAGMENT_URL)) {
            String url = bundle.getString(ARG_FRAGMENT_URL);

            if (AppCore.isValidUrl(url)) {
                return url;
            }

            Logif.e(TAG, "Error : url bad format !");
        }
        else {
            Logif.e(TAG, "Error : url not given...");
        }

        // Reached for both a missing and a malformed URL. The activity is finished, but the method
        // still returns normally, so the caller keeps running with an empty string.
        Toast.makeText(getActivity(), getString(R.string.error_scapy_arg_url), Toast.LENGTH_SHORT).show();
        getActivity().finish();

        return "";
    }

    /**
     * These selector commands go straight to the JavaScript interface, which is only set once
     * onCreateView has run.
     */
    public void validCurrentSelector() {
        mJsInterface.validCurrentSelector();
    }

    public void cancelCurrentSelector() {
        mJsInterface.cancelCurrentSelector();
    }

    public void clearAllSelectors() {
        mJsInterface.clearAllSelectors();
    }

    @Override
    public void onProgressChanged(int newProgress) {
        // At 100 the callback detaches itself, so later loads in this web view no longer move the
        // bar. The bar itself is never set to 100; it is hidden only by the initialization
        // acknowledgement.
        if (newProgress == 100) {
            mWebView.setOnProgressChangedCallback(null);
        }
        else {
            mProgressBar.setProgress(newProgress);
        }
    }
}
