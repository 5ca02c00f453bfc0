/*
 * Shows whether the scrap service is enabled and whether a network is reachable, through a header
 * made of a background, an icon and two labels, and lets the user turn the service on or off with
 * a switch. The enabled flag lives in AppPreferences and drives both the switch and the header.
 * The switch listener writes the flag and starts or stops ScrapService. A local broadcast
 * receiver, registered from onAttach to onDetach, re-reads the flag whenever ScrapService
 * announces a state change. mPreferences is set in onAttach, and the views and the
 * state-to-resources map are set in onCreateView; every update needs all three.
 */
package com.dorvatia.app.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dorvatia.app.R;
import com.dorvatia.app.core.AppPreferences;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.service.ScrapService;

import java.util.HashMap;
import java.util.Map;

public class ScapyServiceSwitchFragment extends Fragment {
  private static final String TAG = ScapyServiceSwitchFragment.class.getSimpleName();

  @InjectView(R.id.navDrawerTopContainer)
  protected View mServiceStateContainer;
  @InjectView(R.id.dorvaTiaStateIcon)
  protected ImageView mServiceStateIcon;
  @InjectView(R.id.dorvaTiaStateLabel1)
  protected TextView mServiceStateLabel;
  @InjectView(R.id.dorvaTiaStateLabel2)
  protected TextView mServiceStateDesc;
  @InjectView(R.id.navDrawerServiceSwitch)
  protected SwitchCompat mServiceSwitch;
  @InjectView(R.id.navDrawerServiceSwitchLabel)
  protected TextView mServiceSwitchLabel;

  /**
   * Only intents with this ScrapService action reach the receiver, and only those sent in-process
   * through LocalBroadcastManager, since that is where it is registered.
   */
  private IntentFilter mServiceStateIntentFilter = new IntentFilter(
          ScrapService.INTENT_SCRAPSERVICE_STATE_CHANGE);
  /**
   * Refreshes the header and resyncs the switch from preferences. setChecked fires
   * mServiceSwitchChangeListener only when the checked value actually changes, so a flag that
   * already matches the switch causes no extra start or stop.
   */
  private BroadcastReceiver mServiceStateBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      updateServiceViewsState();
      mServiceSwitch.setChecked(mPreferences.isScrapServiceEnabled());
    }
  };

  private AppPreferences mPreferences;
  /**
   * NO_NETWORK is chosen only when the service is enabled but no connection is up; a disabled
   * service shows SERVICE_STOPPED whatever the network.
   */
  private enum ServiceState {
    NO_NETWORK, SERVICE_STOPPED, SERVICE_RUNNING
  }
  /**
   * Filled in onCreateView with one entry per ServiceState; updateServiceView reads it without a
   * null check, so every state needs an entry.
   */
  private Map<ServiceState, ServiceStateViewData> mServiceStateData;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Fetched here, before onCreateView, so the switch listener and the receiver can read the
    // flag.
    mPreferences = AppPreferences.getInstance(activity);

    // Registered against the activity so the receiver lasts from attach to detach, across any view
    // recreation in between; onDetach unregisters it with the same manager.
    LocalBroadcastManager.getInstance(activity).registerReceiver(
            mServiceStateBroadcastReceiver,
            mServiceStateIntentFilter);
  }

  @Override
  public View onCreateView(
          LayoutInflater inflater,
          ViewGroup container,
          Bundle savedInstanceState) {
    Logif.v(TAG, "[onCreateView] Creating fragment view");
    View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    // Must precede any view access; it fills the six @InjectView fields through the matching
    // ViewInjector.
    ButterKnife.inject(this, view);

    // The listener is attached before onViewCreated calls setChecked. If the saved flag is true on
    // a fresh switch, that first setChecked(true) runs the listener, which saves true again and
    // calls ScrapService.startService.
    mServiceSwitch.setOnCheckedChangeListener(mServiceSwitchChangeListener);

    // Resources are resolved once per view creation. SERVICE_RUNNING gets dorvatia_home_bg with
    // the ok icon and labels, while the two other states share dorvatia_home_bg_off and differ
    // only in icon and text.
    mServiceStateData = new HashMap<>(3);
    mServiceStateData.put(ServiceState.NO_NETWORK, new ServiceStateViewData(getActivity(),
                    R.drawable.dorvatia_home_bg_off, R.drawable.home_header_network_off,
                    R.string.home_header_network_off_label1, R.string.home_header_network_off_label2));
    mServiceStateData.put(ServiceState.SERVICE_STOPPED, new ServiceStateViewData(getActivity(),
                    R.drawable.dorvatia_home_bg_off, R.drawable.home_header_off, R.string.home_header_off_label1,
                    R.string.home_header_off_label2));
    mServiceStateData.put(ServiceState.SERVICE_RUNNING, new ServiceStateViewData(getActivity(),
                    R.drawable.dorvatia_home_bg, R.drawable.home_header_ok, R.string.home_header_ok_label1,
                    R.string.home_header_ok_label2));

    return view;
  }


  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Header first, then the switch; the views and the map from onCreateView are ready by this
    // point.
    updateServiceViewsState();
    mServiceSwitch.setChecked(mPreferences.isScrapServiceEnabled());
  }

  @Override
  public void onDetach() {
    super.onDetach();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
            mServiceStateBroadcastReceiver);
  }

  private CompoundButton.OnCheckedChangeListener mServiceSwitchChangeListener =
          new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              Logif.v(TAG, "User press switch service : new state => %s", Boolean.toString(isChecked));
              // The preference is saved before the service call, so updateServiceViewsState below,
              // and anything else reading the flag, sees the new value.
              if (isChecked) {
                mPreferences.setScrapServiceEnabled(true);
                ScrapService.startService(getActivity());
              } else {
                mPreferences.setScrapServiceEnabled(false);
                ScrapService.stopService(getActivity());
              }
              updateServiceViewsState();
            }
          };

  /**
   * The switch label shows drawer_switch_service_on while the flag is false and
   * drawer_switch_service_off while it is true. Example: enabled with no active network gives the
   * "off" label and the NO_NETWORK header.
   */
  private void updateServiceViewsState() {
    boolean isServiceActive =  mPreferences.isScrapServiceEnabled();

    if (!isServiceActive) {
      mServiceSwitchLabel.setText(R.string.drawer_switch_service_on);
      updateServiceView(ServiceState.SERVICE_STOPPED);
    } else {
      mServiceSwitchLabel.setText(R.string.drawer_switch_service_off);
      if (isOnline()) {
        updateServiceView(ServiceState.SERVICE_RUNNING);
      } else {
        updateServiceView(ServiceState.NO_NETWORK);
      }
    }

  }

  /**
   * Copies one map entry onto the four header views; the same Drawable instances are reused every
   * time that state is shown.
   */
  private void updateServiceView(ServiceState serviceState) {
    ServiceStateViewData stateViewData = mServiceStateData.get(serviceState);
    mServiceStateContainer.setBackground(stateViewData.background);
    mServiceStateIcon.setImageDrawable(stateViewData.icon);
    mServiceStateLabel.setText(stateViewData.label);
    mServiceStateDesc.setText(stateViewData.description);
  }

  /**
   * A null active network means offline. Connecting counts as online, so a network that is still
   * coming up already shows SERVICE_RUNNING.
   */
  public boolean isOnline() {
    ConnectivityManager cm = (ConnectivityManager) getActivity()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    return netInfo != null && netInfo.isConnectedOrConnecting();
  }

  /**
   * Resources for one ServiceState, loaded eagerly from the given context: two drawables and two
   * strings resolved from their ids.
   */
  private class ServiceStateViewData {
    public Drawable icon;
    public String label, description;
    public Drawable background;

    private ServiceStateViewData(Context context, int backgroundId, int iconId, int labelId,
                                 int descriptionId) {
      icon = context.getResources().getDrawable(iconId);
      label = context.getString(labelId);
      description = context.getString(descriptionId);
      background = context.getResources().getDrawable(backgroundId);
    }
  }

}
