/*
 * Binds the eight view fields of a SettingsFragment to views in a given source, looked up by
 * resource id, and clears them again. inject asks the ButterKnife Finder for each required view,
 * passing a field description it uses to report a missing view. The two switches and the two
 * checkboxes are also passed through castView so they match their declared field types, while the
 * four line containers are stored as plain Views. reset nulls the same eight fields, so the
 * fragment keeps no references to a view hierarchy it no longer shows.
 */
package com.dorvatia.app.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.dorvatia.app.R;

public class SettingsFragment$$ViewInjector<T extends SettingsFragment> implements ButterKnife.Injector<T> {
  /**
   * Each required view is looked up before its field is assigned, so a missing id stops injection
   * at that field. The fields after it are then left untouched.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settingGeneralService, "field 'mServiceContainer'");
    target.mServiceContainer = view;
    view = finder.findRequiredView(source, R.id.settingGeneralServiceSwitch, "field 'mServiceSwitch'");
    // castView converts the found View to the field's SwitchCompat type, and the id and
    // description go with it for reporting.
    target.mServiceSwitch = finder.castView(view, R.id.settingGeneralServiceSwitch, "field 'mServiceSwitch'");
    view = finder.findRequiredView(source, R.id.settingNotificationGlobal, "field 'mNotificationContainer'");
    target.mNotificationContainer = view;
    view = finder.findRequiredView(source, R.id.settingNotificationGlobalCheck, "field 'mNotificationSwitch'");
    target.mNotificationSwitch = finder.castView(view, R.id.settingNotificationGlobalCheck, "field 'mNotificationSwitch'");
    view = finder.findRequiredView(source, R.id.settingNotificationSound, "field 'mNotificationSoundContainer'");
    target.mNotificationSoundContainer = view;
    view = finder.findRequiredView(source, R.id.settingNotificationSoundCheck, "field 'mNotificationSoundCheck'");
    target.mNotificationSoundCheck = finder.castView(view, R.id.settingNotificationSoundCheck, "field 'mNotificationSoundCheck'");
    view = finder.findRequiredView(source, R.id.settingNotificationViber, "field 'mNotificationViberContainer'");
    target.mNotificationViberContainer = view;
    view = finder.findRequiredView(source, R.id.settingNotificationViberCheck, "field 'mNotificationViberCheck'");
    target.mNotificationViberCheck = finder.castView(view, R.id.settingNotificationViberCheck, "field 'mNotificationViberCheck'");
  }

  /**
   * Undoes inject field by field; the fragment must not touch these fields again until the next
   * inject.
   */
  @Override public void reset(T target) {
    target.mServiceContainer = null;
    target.mServiceSwitch = null;
    target.mNotificationContainer = null;
    target.mNotificationSwitch = null;
    target.mNotificationSoundContainer = null;
    target.mNotificationSoundCheck = null;
    target.mNotificationViberContainer = null;
    target.mNotificationViberCheck = null;
  }
}
