/*
 * Shows help tips as an overlay above a hosting ScapyHelpActivity, driven by acknowledgement
 * events from ScapyDataLayer that are registered on attach and unsubscribed on detach. For a
 * configure, click or label-validated ack, while some tip is still to be seen, the matching title
 * and text are filled in and the tip slides down over a fading-in shadow, unless that tip was
 * already seen, and that tip is then marked seen. Tapping the shadow or the close button slides
 * the tip up, and the activity hides the help once that animation ends. The skip button marks
 * every tip as seen, and a menu action clears all marks. Showing and hiding do nothing unless the
 * host is a ScapyHelpActivity.
 */
package com.dorvatia.app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.dorvatia.app.R;
import com.dorvatia.app.activity.ScapyHelpActivity;
import com.dorvatia.app.core.AppPreferences;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.model.ScapyState;
import com.dorvatia.app.model.event.JsActionEventAck;
import com.dorvatia.app.model.javascript.ScapyDataLayer;
import com.dorvatia.app.widget.animation.AnimationHideAdapter;
import com.dorvatia.app.widget.animation.AnimationShowAdapter;

import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * A simple {@link android.app.Fragment} subclass.
 */
public class ScapyHelpFragment extends Fragment {
    // ============================================
    // STATIC FIELDS
    // ============================================

    private static final String TAG = ScapyHelpFragment.class.getSimpleName();
    // ============================================
    // INSTANCE FIELDS
    // ============================================

    // ---------------- Views

    /**
     * Help container
     */
    private View mContentContainer;

    /**
     * Help title for Scapy messages
     */
    private TextView mTitleTextView;

    /**
     * Help message content
     */
    private TextView mContentTextView;

    /**
     * Button to skip all tips
     */
    private Button mButtonSkip;

    /**
     * Button to hide current help tip
     */
    private Button mButtonClose;

    /**
     * Shadow container
     */
    private View mShadowFrame;

    // ---------------- Other instance fields

    /**
     * Activity hosting the fragment and managing it
     */
    private ScapyHelpActivity mScapyActivity;

    private ScapyState mScapyState;

    /**
     * Sliding animation used to hide {@link #mContentContainer}
     */
    private Animation mAnimationSlideUp;

    /**
     * Sliding animation used to show {@link #mContentContainer}
     */
    private Animation mAnimationSlideDown;

    /**
     * Animation used to fade in {@link #mShadowFrame}
     */
    private Animation mAnimationFadeIn;

    /**
     * Animation used to fade out {@link #mShadowFrame}
     */
    private Animation mAnimationFadeOut;

    /**
     * Application preferences
     */
    private AppPreferences mAppPrefs;

    /**
     * Callback click listener for closing current tip
     */
    private View.OnClickListener mClickForCloseListener = new View.OnClickListener() {
        // Shared by the shadow frame and the close button, so both dismiss the tip the same way.
        @Override
        public void onClick(View v) {
            onHideHelp();
        }
    };

    /**
     * Starts as an empty subscription, so the field is never null when onDetach reads it.
     */
    private Subscription mScapyEventSubscription = Subscriptions.empty();

    /**
     * The listener is built with JsActionEventAck.class as the event type it handles, and it
     * writes to views created in onCreateView.
     */
    private ScapyDataLayer.EventListener<JsActionEventAck> mEventListener = new ScapyDataLayer.EventListener<JsActionEventAck>(JsActionEventAck.class) {
        @Override
        protected void onReceive(JsActionEventAck ackEvent) {
            Logif.d(TAG, "[onReceive] receive a ACK message %s from js interface", ackEvent.getType().name());

            // Stays null for any ack type outside the three handled cases, so no preference is
            // marked for those.
            AppPreferences.PrefKeyScapyHelp currentPrefKey = null;

            // When no tip is left to see, the whole switch is skipped and the event is only
            // logged.
            if (mAppPrefs.isStillScapyHelpToSee()) {

                switch (ackEvent.getType()) {
                    case ACTION_CONFIGURE:
                        currentPrefKey = AppPreferences.PrefKeyScapyHelp.SCAPY_HELP_CONFIGURE;

                        // A tip is shown only once. For example, the first ACTION_CLICK fills the
                        // click texts, shows the tip and marks SCAPY_HELP_CLICK; a later
                        // ACTION_CLICK finds it seen and shows nothing.
                        if (!mAppPrefs.hasScapyHelpSeen(currentPrefKey)) {
                            mTitleTextView.setText(getString(R.string.scapy_help_action_configure_title));
                            mContentTextView.setText(getString(R.string.scapy_help_action_configure_content));
                            onShowHelp();
                        }

                        break;

                    case ACTION_CLICK:
                        currentPrefKey = AppPreferences.PrefKeyScapyHelp.SCAPY_HELP_CLICK;

                        if (!mAppPrefs.hasScapyHelpSeen(currentPrefKey)) {
                            mTitleTextView.setText(getString(R.string.scapy_help_action_click_title));
                            mContentTextView.setText(getString(R.string.scapy_help_action_click_content));
                            onShowHelp();
                        }

                        break;

                    case ACTION_LABEL_VALIDATED:
                        currentPrefKey = AppPreferences.PrefKeyScapyHelp.SCAPY_HELP_VALIDATED;

                        if (!mAppPrefs.hasScapyHelpSeen(currentPrefKey)) {
                            mTitleTextView.setText(getString(R.string.scapy_help_action_validated_title));
                            mContentTextView.setText(getString(R.string.scapy_help_action_validated_content));
                            onShowHelp();
                        }

                        break;

                    default:
                        break;
                }

                // Marking happens whether or not the tip was shown just now, so a tip already seen
                // is simply marked again.
                if (currentPrefKey != null) {
                    mAppPrefs.setScapyHelpAsSeen(currentPrefKey);
                }
            }

        }
    };


    // ============================================
    // FRAGMENT LIFECYCLE MANAGEMENT
    // ============================================

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity is read after super.onAttach; if the host is not a ScapyHelpActivity,
        // mScapyActivity stays null and onShowHelp and onHideHelp do nothing.
        if (getActivity() instanceof ScapyHelpActivity) {
            mScapyActivity = ((ScapyHelpActivity) getActivity());
        }

        // The subscription is kept so that onDetach can end it; a new one is made on each attach.
        mScapyEventSubscription = ScapyDataLayer.getInstance().register(mEventListener);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init contextual menu
        setHasOptionsMenu(true);

        // Get shared app prefs
        mAppPrefs = AppPreferences.getInstance(getActivity());

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated without a parent; the fragment manager attaches it.
        View v = inflater.inflate(R.layout.fragment_scapy_help, null);

        // Prevent clics from propragating to phony background
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mContentContainer = v.findViewById(R.id.content_container);
        // The tip body also consumes its touches, so taps on the tip itself are not handled by
        // views behind it.
        mContentContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Retrieve views
        mTitleTextView = (TextView) v.findViewById(android.R.id.title);
        mContentTextView = (TextView) v.findViewById(android.R.id.text1);

        mShadowFrame = v.findViewById(R.id.shadow_frame);
        // Tapping the shadow dismisses the tip in the same way as the close button.
        mShadowFrame.setOnClickListener(mClickForCloseListener);

        mButtonClose = (Button) v.findViewById(android.R.id.button2);
        mButtonClose.setOnClickListener(mClickForCloseListener);

        mButtonSkip = (Button) v.findViewById(android.R.id.button1);
        mButtonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All tips are marked seen before the hide starts, so later acks show nothing
                // until the marks are cleared from the menu.
                mAppPrefs.setAllScapyHelpAsSeen();
                onHideHelp();

            }
        });

        // Animation for content
        mAnimationSlideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        // When the slide-up ends, the hide adapter's own end handling runs first, then the
        // activity is asked to hide the help.
        mAnimationSlideUp.setAnimationListener(new AnimationHideAdapter(mContentContainer) {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);

                mScapyActivity.hideScapyHelp();
            }
        });

        mAnimationSlideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        // The show adapters are attached to the slide-down and fade-in animations, and the hide
        // adapters to the slide-up and fade-out ones.
        mAnimationSlideDown.setAnimationListener(new AnimationShowAdapter(mContentContainer));

        // Animation for shadow
        mAnimationFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mAnimationFadeIn.setAnimationListener(new AnimationShowAdapter(mShadowFrame));

        mAnimationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        mAnimationFadeOut.setAnimationListener(new AnimationHideAdapter(mShadowFrame));

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the host reference turns onShowHelp and onHideHelp into no-ops after detach.
        mScapyActivity = null;

        // Ends the subscription to ScapyDataLayer events unless it is already unsubscribed, so
        // acks are no longer handled after detach.
        if (!mScapyEventSubscription.isUnsubscribed()) {
            mScapyEventSubscription.unsubscribe();
        }
    }

    // ============================================
    // OVERRIDDEN METHODS
    // ============================================
    // -- OPTION MENU MANAGEMENT
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.action_scapy_switch_tips:

                Logif.d(TAG, "[onOptionsItemSelected] Reset all scapy_help_seen marks");

                // Clearing the seen marks lets each tip appear again on its next matching ack.
                mAppPrefs.clearScapyHelpSeen();

                consumed = true;
                break;

            default:

                // Any other menu item is passed to the default handling, which decides whether it
                // is consumed.
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }


    // ============================================
    // LOCAL METHODS
    // ============================================

    public void onHideHelp() {
        // Without a ScapyHelpActivity host nothing animates, and the slide-up end never calls
        // hideScapyHelp.
        if (mScapyActivity != null) {

            mContentContainer.startAnimation(mAnimationSlideUp);
            mShadowFrame.startAnimation(mAnimationFadeOut);
        }
    }

    public void onShowHelp() {
        if (mScapyActivity != null) {

            // The activity is asked to show the help before the slide-down and fade-in animations
            // start on the content and shadow.
            mScapyActivity.showScapyHelp();

            mContentContainer.startAnimation(mAnimationSlideDown);
            mShadowFrame.startAnimation(mAnimationFadeIn);
        }
    }
}
