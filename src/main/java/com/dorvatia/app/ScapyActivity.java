/*
 * Runs a web fragment for a URL given at start, with a slider fragment and a sliding bar below it,
 * and reflects events from the ScapyDataLayer singleton in that bar. start turns shared text into
 * the URL extra. onCreate checks that URL, adds both fragments and subscribes an ack listener and
 * an error listener to the data layer. Each ack refreshes the cached ScapyState and switches the
 * bar between hidden, default and edit modes through changeScapyBarViewState, while errors show a
 * toast. The fab and the menu call into the web fragment, and a validated selector opens a label
 * dialog whose result goes back to the data layer as an ack.
 */
package com.dorvatia.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dorvatia.app.activity.ScapyHelpActivity;
import com.dorvatia.app.core.AppCore;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.dialog.ScapyLabelDialog;
import com.dorvatia.app.fragments.ScapySliderFragment;
import com.dorvatia.app.fragments.ScapyWebFragment;
import com.dorvatia.app.model.ScapyState;
import com.dorvatia.app.model.event.JsActionEventAck;
import com.dorvatia.app.model.event.JsActionEventError;
import com.dorvatia.app.model.javascript.JsActionType;
import com.dorvatia.app.model.javascript.JsSelector;
import com.dorvatia.app.model.javascript.ScapyDataLayer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

public class ScapyActivity extends ActionBarActivity implements ScapyHelpActivity {
    private static final String TAG = ScapyActivity.class.getSimpleName();

    private static final String FRAGMENT_TAG_SCAPY = "ScapyActivity.ScapyWebFragment";
    private static final String FRAGMENT_TAG_SCAPY_SLIDER = "ScapyActivity.ScapySliderFragment";

    /**
     * Start as empty subscriptions so the fields are never null before onCreate registers the
     * listeners; onDestroy hands them back to the data layer.
     */
    private Subscription mScapyEventSubscription = Subscriptions.empty();
    private Subscription mScapyErrorEventSubscription = Subscriptions.empty();

    /**
     * Read from the data layer in onCreate and again at the start of every ack, so the switch
     * cases see the latest JavaScript context.
     */
    protected ScapyState mScapyState;
    /**
     * Maps message codes sent from JavaScript to string resources; filled once in the static block
     * and read only by handleJavascriptUserMessage.
     */
    protected static final Map<String, Integer> USER_MSG_MAP = new HashMap<String, Integer>();

    protected ScapyWebFragment scapyWebFragment;
    protected ScapySliderFragment scapySliderFragment;

    /**
     * Set in onCreateOptionsMenu, so it stays null until the menu exists; every use in the ack
     * listener checks for null first.
     */
    private MenuItem menuCancelItem;

    /* Views */
    @InjectView(R.id.view_help_container)
    protected View mHelpViewContainer;
    @InjectView(R.id.toolbar)
    protected Toolbar mToolbar;
    @InjectView(R.id.ScapyDefaultBarContainer)
    protected View mDefaultBarContainer;
    @InjectView(R.id.sliding_layout)
    protected SlidingUpPanelLayout mSliderLayout;
    @InjectView(R.id.ScapyEditBarContainer)
    protected View mEditBarContainer;
    @InjectView(R.id.fab)
    protected View mButtonValid;
    @InjectView(R.id.currentScapySelectorType)
    protected ImageView mCurrentSelectorTypeIcon;
    @InjectView(R.id.currentScapySelectorCount)
    protected TextView mCurrentSelectorCount;


    static {
        USER_MSG_MAP.put("error-update-fail-bad-base", R.string.js_msg_cannot_simplify);
        USER_MSG_MAP.put("error-valid-fail-different-base", R.string.js_msg_cannot_valid);
    }

    /**
     * Static method to start Scapy.
     *
     * @param ctx
     * @param extras
     */
    public static void start(Context ctx, Bundle extras) {
        // A URL extra given by the caller wins; otherwise the shared text (EXTRA_TEXT) becomes the
        // URL, or null when there is none. The caller's bundle is changed in place.
        if (! extras.containsKey("com.dorvatia.app.URL")) {
            extras.putString("com.dorvatia.app.URL", extras.getString(Intent.EXTRA_TEXT));
        }

        Intent intent = new Intent(ctx, ScapyActivity.class);
        intent.putExtras(extras);

        ctx.startActivity(intent);
    }

    /**
     * Handle a user message code sent from Javascript
     *
     * @param userMessageCode
     */
    public void handleJavascriptUserMessage(String userMessageCode) {
        // An unknown code only logs a warning, so a new message code needs its own entry in
        // USER_MSG_MAP to reach the user.
        if (USER_MSG_MAP.containsKey(userMessageCode)) {
            int resTranslate = USER_MSG_MAP.get(userMessageCode);
            String messageToDisplay = getString(resTranslate);
            Toast.makeText(this, messageToDisplay, Toast.LENGTH_LONG).show();
        } else {
            Logif.w(TAG, "Unknown javascript message ! '" + userMessageCode + "'");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scapy);
        // Injection must run before the toolbar and bar views are used below, since those fields
        // are null until then.
        ButterKnife.inject(this);

        setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The bar starts hidden with the fab gone; later acks switch it to default or edit mode.
        changeScapyBarViewState(false, false);

        // Both listeners are registered on every create, recreation included, and onDestroy
        // unregisters them.
        mScapyEventSubscription = ScapyDataLayer.getInstance().register(mAckListener);
        mScapyErrorEventSubscription = ScapyDataLayer.getInstance().register(mErrorListener);

        mScapyState = ScapyDataLayer.getInstance().state();

        final FragmentManager fragmentManager = getFragmentManager();

        // Only a fresh start reads the URL and builds fragments; after recreation the references
        // are taken back from the saved state below.
        if (savedInstanceState == null) {

            String url = "";
            boolean urlValid = false;

            // Look for a path passed in the Intent
            Intent intent = getIntent();
            if (intent.getExtras() != null && intent.getExtras().containsKey("com.dorvatia.app.URL")) {
                // A null value (no URL and no shared text given to start) reads as an empty URL
                url = intent.getExtras().getString("com.dorvatia.app.URL", "");

                if (! (url.startsWith("http://") || url.startsWith("https://"))) {
                    url = "http://" + url;
                }

                urlValid = AppCore.isValidUrl(url);

                // finish() does not return from onCreate; urlValid stays false, which is what
                // keeps the fragments from being added below.
                if (! urlValid) {
                    Logif.e(TAG, String.format("Error ! unvalid url given (%s)", url));
                    Toast.makeText(this, getString(R.string.error_scapy_arg_url), Toast.LENGTH_SHORT).show();
                    finish();
                }

            } else {
                Logif.e(TAG, "Error : empty parameters sent to ScapyActivity (SCAPY_EXTRA_PATH)");
                finish();
            }

            // Both fragments are added in one transaction, so they appear together in their two
            // containers.
            if (urlValid) {
                // Create fragment for Scapy core (depends on given URL)
                scapyWebFragment = ScapyWebFragment.createInstance(url);
                // Create fragment for Scapy UI
                scapySliderFragment = new ScapySliderFragment();

                // Save fragment
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.scapy_fragment_place, scapyWebFragment,
                        FRAGMENT_TAG_SCAPY);
                fragmentTransaction.add(R.id.scapy_slider_fragment_place, scapySliderFragment,
                        FRAGMENT_TAG_SCAPY_SLIDER);
                fragmentTransaction.commit();
            }

        } else {
            // Attach already existing fragment
            scapyWebFragment = (ScapyWebFragment) fragmentManager.getFragment(
                    savedInstanceState, FRAGMENT_TAG_SCAPY);

            scapySliderFragment = (ScapySliderFragment) fragmentManager.getFragment(
                    savedInstanceState, FRAGMENT_TAG_SCAPY_SLIDER);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the fragment references under the tags that onCreate reads back after recreation.
        getFragmentManager().putFragment(outState, FRAGMENT_TAG_SCAPY, scapyWebFragment);
        getFragmentManager().putFragment(outState, FRAGMENT_TAG_SCAPY_SLIDER, scapySliderFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScapyDataLayer.getInstance().unregister(mScapyEventSubscription);
        ScapyDataLayer.getInstance().unregister(mScapyErrorEventSubscription);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_scapy, menu);
        // Kept so the ack listener can show or hide the cancel action as selectors start and end.
        menuCancelItem = menu.findItem(R.id.action_scapy_cancel);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            /* Home/Up button */
            case android.R.id.home:
                // Up starts MainActivity with a plain intent and does not finish this activity.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;

            /* Menu action cancel */
            case R.id.action_scapy_cancel:
                scapyWebFragment.cancelCurrentSelector();
                break;

            case R.id.action_scapy_clear:
                scapyWebFragment.clearAllSelectors();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Receives JsActionEventAck events from the data layer and sets the bar, the cancel item and
     * the current selector info for each action type.
     */
    private ScapyDataLayer.EventListener<JsActionEventAck> mAckListener = new ScapyDataLayer.EventListener<JsActionEventAck>(JsActionEventAck.class) {
        @Override
        protected void onReceive(JsActionEventAck event) {
            mScapyState = ScapyDataLayer.getInstance().state();

            Logif.d(TAG, "[onReceive] receive a ACK message %s from js interface", event.getType().name());
            Logif.v(TAG, "[onReceive] context : %s", mScapyState.getJsContext().toString());

            // The cancel item is hidden on every ack, and only the cases that leave a current
            // selector show it again. Acks can come before the menu is made.
            if (menuCancelItem != null) {
                menuCancelItem.setVisible(false);
            }

            switch (event.getType()) {
                case ACTION_INITIALIZE:
                    break;


                // Restore rebuilds the bar from the saved context: edit mode when a current
                // selector exists, else default mode while the stack has entries. For example, no
                // current selector and a stack of two gives (false, true), which is the default
                // bar with the fab gone.
                case ACTION_RESTORE:
                    changeScapyBarViewState(
                            mScapyState.getJsContext().getCurrent() != null,
                            ! mScapyState.getJsContext().getStack().isEmpty()
                    );

                    if (mScapyState.getJsContext().getCurrent() != null) {
                        if (menuCancelItem != null) {
                            menuCancelItem.setVisible(true);
                        }
                        handleCurrentSelector(mScapyState.getJsContext().getCurrent());
                    }
                    break;

                // Reset and click both enter edit mode and show the current selector;
                // handleCurrentSelector dereferences it, so these acks need a current selector in
                // the context.
                case ACTION_RESET:
                case ACTION_CLICK:
                    changeScapyBarViewState(true, true);
                    if (menuCancelItem != null) {
                        menuCancelItem.setVisible(true);
                    }

                    JsSelector jsSelector = ScapyDataLayer.getInstance().state().getJsContext().getCurrent();
                    handleCurrentSelector(jsSelector);
                    break;

                // The last stack entry is taken as the selector just validated and passed to the
                // label dialog, so the stack must not be empty here. The braces give stack and
                // current their own scope inside the switch.
                case ACTION_VALID: {
                    List<JsSelector> stack = mScapyState.getJsContext().getStack();
                    JsSelector current = stack.get(stack.size() - 1);

                    showLabelDialog(current);

                    changeScapyBarViewState(
                            false,
                            ! ScapyDataLayer.getInstance().state().getJsContext().getStack().isEmpty()
                    );
                    break;
                }
                case ACTION_CANCEL:
                case ACTION_LABEL_VALIDATED:
                    // Edit mode ends; the bar stays in default mode while any selector remains on
                    // the stack, and hides when the stack is empty.
                    changeScapyBarViewState(
                            false,
                            ! ScapyDataLayer.getInstance().state().getJsContext().getStack().isEmpty()
                    );
                    break;

                case ACTION_CLEAR:
                    changeScapyBarViewState(false, false);
                    break;

                // Initialize and any other type change nothing but the log; the cancel item stays
                // hidden from the step above.
                default:
                    Logif.d(TAG, "[onReceive] detect ScapyState : %s", mScapyState.toString());
                    break;
            }
        }
    };

    /**
     * Chooses the icon and plural string by type: "link" and "image" have their own, and any other
     * type counts as text. The count both picks the plural form and fills the format, so in
     * English a count of 1 gives the singular text with 1 in it.
     */
    private void handleCurrentSelector(JsSelector selector) {
        String result;

        if (selector.getType().equals("link")) {
            mCurrentSelectorTypeIcon.setImageResource(R.drawable.ic_link_white_24px);
            result = getResources().getQuantityString(R.plurals.scapy_content_info_link_current_count, selector.getCount(), selector.getCount());

        } else if (selector.getType().equals("image")) {
            mCurrentSelectorTypeIcon.setImageResource(R.drawable.ic_landscape_white_24px);
            result = getResources().getQuantityString(R.plurals.scapy_content_info_image_current_count, selector.getCount(), selector.getCount());

        } else {
            mCurrentSelectorTypeIcon.setImageResource(R.drawable.ic_text_format_white_24px);
            result = getResources().getQuantityString(R.plurals.scapy_content_info_text_current_count, selector.getCount(), selector.getCount());
        }

        mCurrentSelectorCount.setText(result);
    }

    /**
     * Receives JsActionEventError events and shows a toast for the two known error numbers; any
     * other error number is ignored.
     */
    private ScapyDataLayer.EventListener<JsActionEventError> mErrorListener = new ScapyDataLayer.EventListener<JsActionEventError>(JsActionEventError.class) {
        @Override
        protected void onReceive(JsActionEventError event) {
            Context ctx = ScapyActivity.this;

            switch (event.getErrno()) {
                case ERRNO_UPDATE_FAIL_BAD_BASE:
                    Toast.makeText(ctx, getString(R.string.error_scapy_update_fail), Toast.LENGTH_LONG).show();
                    break;

                case ERRNO_VALID_FAIL_UNPOSSIBLE_BASE:
                    Toast.makeText(ctx, getString(R.string.error_scapy_valid_base_fail), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };


    /**
     * Intercept onClick event on valid button and call ScapyWebFragment
     */
    @SuppressWarnings("unused")
    @OnClick(R.id.fab)
    protected void onFabClick() {
        // The click only asks the web fragment to validate; the bar changes when the matching ack
        // comes back.
        scapyWebFragment.validCurrentSelector();
    }

    /**
     * Public method to switch Scapy bar to specific modes (hidden, default, edit state)
     *
     * @param enableEditMode
     * @param showFab
     */
    public void changeScapyBarViewState(boolean enableEditMode, boolean showFab) {
        Logif.v(TAG, "[changeScapyBarViewState] isEditModeEnabled : %s / hasSelectors : %s", enableEditMode, showFab);

        if (!enableEditMode && !showFab) {
            // Hide Up panel bar
            mSliderLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            mButtonValid.setVisibility(View.GONE);
            return;
        }

        if (enableEditMode)
        {
            // Show panel bar edit mode
            mSliderLayout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.scapy_slider_bar_edit_height));
            mSliderLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            // Dragging is turned off in edit mode, so the panel stays collapsed at the edit height
            // until the mode changes.
            mSliderLayout.setTouchEnabled(false);
            // Modify slide drawer view
            mDefaultBarContainer.setVisibility(View.GONE);
            mEditBarContainer.setVisibility(View.VISIBLE);
            // Show button to valid selector
            mButtonValid.setVisibility(View.VISIBLE);
            return;
        }

        // Show panel bar default mode
        mSliderLayout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.scapy_slider_bar_height));
        mSliderLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        // Default mode turns dragging back on, so the slider fragment's panel can be pulled up.
        mSliderLayout.setTouchEnabled(true);
        // Modify slide drawer view
        mDefaultBarContainer.setVisibility(View.VISIBLE);
        mEditBarContainer.setVisibility(View.GONE);
        // Hide button to valid selector
        mButtonValid.setVisibility(View.GONE);
    }


    /**
     * The default label is the selector's own non-empty label, else a type-specific string, with
     * text used for any type that is neither image nor link.
     */
    private void showLabelDialog(final JsSelector selector) {
        String defaultLabel;

        // Complete default value
        if (selector.getLabel() != null && ! selector.getLabel().isEmpty()) {
            defaultLabel = selector.getLabel();

        } else if (selector.getType().equals("image")) {
            defaultLabel = getString(R.string.scapy_selector_default_label_image);

        } else if (selector.getType().equals("link")) {
            defaultLabel = getString(R.string.scapy_selector_default_label_link);

        } else {
            defaultLabel = getString(R.string.scapy_selector_default_label_text);
        }

        // Initialize dialog and observable
        Observable<String> observable = ScapyLabelDialog.create(this, defaultLabel);

        // Subscribe to to Label observer
        observable.subscribe(new Action1<String>() {
            // Each emitted label is stored on the selector, and an ACTION_LABEL_VALIDATED ack with
            // no payload is sent through the data layer; the ack listener's case for it then sets
            // the bar from the stack.
            public void call(String label) {
                selector.setLabel(label);
                JsActionEventAck event = new JsActionEventAck(JsActionType.ACTION_LABEL_VALIDATED, null);
                ScapyDataLayer.getInstance().send(event);
            }
        });
    }

    @Override
    public void showScapyHelp() {
        Logif.i(TAG, "[showScapyHelp] Help container set visible");
        // Shows the help container over the screen; hideScapyHelp removes it again with GONE.
        mHelpViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideScapyHelp() {
        Logif.i(TAG, "[hideScapyHelp] Help container set invisible");
        mHelpViewContainer.setVisibility(View.GONE);
    }
}
