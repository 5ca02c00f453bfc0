/*
 * Shows settings for the scrap service and for notifications, including sound and vibration, and
 * writes each change into AppPreferences. onAttach registers a local broadcast receiver and
 * onDetach unregisters it. onCreate loads the preferences. onCreateView inflates the layout and
 * injects the view fields. onViewCreated then attaches the click and change listeners and only
 * after that copies the stored values into the controls. Because the listeners are attached first,
 * any stored value that differs from a control's inflated state fires that control's listener at
 * setup. For example, a stored service value of true on an unchecked switch calls
 * ScrapService.startService.
 */
package com.dorvatia.app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorvatia.app.R;
import com.dorvatia.app.core.AppPreferences;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.core.DorvaTiaApplication;
import com.dorvatia.app.service.ScrapService;

/**
 * Fragment displaying app settings like Scrap service status,
 * push notification status, .. etc.
 */
public class SettingsFragment extends Fragment {

    // ============================================================================================
    // Constants
    // ============================================================================================

    private static final String TAG = SettingsFragment.class.getSimpleName();

    // ============================================================================================
    // Members
    // ============================================================================================

    @InjectView(R.id.settingGeneralService) protected View mServiceContainer;
    @InjectView(R.id.settingGeneralServiceSwitch) protected SwitchCompat mServiceSwitch;

    @InjectView(R.id.settingNotificationGlobal) protected View mNotificationContainer;
    @InjectView(R.id.settingNotificationGlobalCheck) protected SwitchCompat mNotificationSwitch;

    @InjectView(R.id.settingNotificationSound) protected View mNotificationSoundContainer;
    @InjectView(R.id.settingNotificationSoundCheck) protected CheckBox mNotificationSoundCheck;

    @InjectView(R.id.settingNotificationViber) protected View mNotificationViberContainer;
    @InjectView(R.id.settingNotificationViberCheck) protected CheckBox mNotificationViberCheck;

    // Broadcast:
    // Receive a broadcast event when ScrapService state changed.
    private BroadcastReceiver mServiceStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the stored flag instead of reading the intent. setChecked only fires the
            // service switch listener when the state really changes, so an unchanged value starts
            // or stops nothing.
            mServiceSwitch.setChecked(mPreferences.isScrapServiceEnabled());
        }
    };
    /**
     * Matches only ScrapService's state-change action, so the receiver reacts to nothing else.
     */
    private IntentFilter mServiceStateIntentFilter = new IntentFilter(ScrapService.INTENT_SCRAPSERVICE_STATE_CHANGE);

    /**
     * Assigned in onCreate; every listener and the receiver read and write settings through it.
     */
    private AppPreferences mPreferences;

    // ============================================================================================
    // Internal classes
    // ============================================================================================

    /**
     * Clickable listener set to each setting line to check
     * the corresponding setting item when user touch anywhere
     * on the line.
     */
    private class LineClickToCheck implements View.OnClickListener {

        /**
         * The control this line toggles: a SwitchCompat or a CheckBox, both handled through
         * Checkable.
         */
        private Checkable mCheckView;

        private LineClickToCheck(Checkable checkView) {
            mCheckView = checkView;
        }

        @Override
        public void onClick(View v) {
            // Inverts the current state. setChecked fires the control's own change listener, so
            // tapping the line saves the setting the same way as tapping the control.
            mCheckView.setChecked(!mCheckView.isChecked());
        }
    }

    // ============================================================================================
    // Fragment behaviour
    // ============================================================================================

    @Override
    public void onAttach(Activity activity) {
        // Registration here pairs with the unregister call in onDetach, so the receiver lives
        // exactly as long as the attachment.
        super.onAttach(activity);

        // Retrieve tracker and set current screen name
        Tracker tracker = ((DorvaTiaApplication) activity.getApplication()).getTracker(DorvaTiaApplication.TrackerName.APP_TRACKER);

        // The tracker lookup may return null; the screen view is then simply not sent.
        if (tracker != null) {
            tracker.setScreenName("/settings");
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }

        // Broadcast
        LocalBroadcastManager.getInstance(activity).registerReceiver(mServiceStateBroadcastReceiver, mServiceStateIntentFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences
        mPreferences = AppPreferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logif.v(TAG, "[onCreateView] Settings fragment view creating...");

        // Inflate layout and Inject view
        View view = inflater.inflate(R.layout.fragment_settings, null);
        // Fills every @InjectView field through the SettingsFragment injector; onViewCreated
        // dereferences them all.
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setting line listeners to check the corresponding settings item
        mServiceContainer.setOnClickListener(new LineClickToCheck(mServiceSwitch));
        // Each line container gets its own listener bound to the control it holds.
        mNotificationContainer.setOnClickListener(new LineClickToCheck(mNotificationSwitch));
        mNotificationSoundContainer.setOnClickListener(new LineClickToCheck(mNotificationSoundCheck));
        mNotificationViberContainer.setOnClickListener(new LineClickToCheck(mNotificationViberCheck));

        // Setting change listener to manage service & notification on/off state
        mServiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is written before the service call, so ScrapService sees the new
                // flag when it starts or stops.
                if (isChecked) {
                    mPreferences.setScrapServiceEnabled(true);
                    ScrapService.startService(getActivity());
                }
                else {
                    mPreferences.setScrapServiceEnabled(false);
                    ScrapService.stopService(getActivity());
                }
            }
        });

        mNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the sound and vibration containers are enabled or disabled here. Their
                // checkboxes keep their checked state, and a disabled container no longer toggles
                // on a line tap.
                mPreferences.setNotificationEnabled(isChecked);
                mNotificationSoundContainer.setEnabled(isChecked);
                mNotificationViberContainer.setEnabled(isChecked);
            }
        });

        // Setting change listener to manage notifications options (sound, viberations, ...)
        mNotificationSoundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored on its own and independent of the global notification flag.
                mPreferences.setNotificationSoundEnabled(isChecked);
            }
        });

        mNotificationViberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Like sound, vibration is saved as its own preference.
                mPreferences.setNotificationViberEnabled(isChecked);
            }
        });

        // Initialize values
        mServiceSwitch.setChecked(mPreferences.isScrapServiceEnabled());
        // Setting this can fire the notification listener, which rewrites the same value and sets
        // both containers' enabled state.
        mNotificationSwitch.setChecked(mPreferences.isNotificationEnabled());
        mNotificationSoundCheck.setChecked(mPreferences.isNotificationSoundEnabled());
        // Set explicitly because setChecked above fires no listener when the state is unchanged,
        // and the containers would then keep their layout default.
        mNotificationSoundContainer.setEnabled(mPreferences.isNotificationEnabled());

        mNotificationViberCheck.setChecked(mPreferences.isNotificationViberEnabled());
        // Uses the same global notification flag as the sound line, so both option lines are
        // always enabled or disabled together at setup.
        mNotificationViberContainer.setEnabled(mPreferences.isNotificationEnabled());
    }

    @Override
    public void onDetach() {
        // Unregisters the receiver added in onAttach, so no broadcast reaches a detached fragment.
        super.onDetach();

        // Broadcast
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mServiceStateBroadcastReceiver);
    }
}
