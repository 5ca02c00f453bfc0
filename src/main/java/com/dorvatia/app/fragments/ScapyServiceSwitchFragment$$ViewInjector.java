/*
 * Binds the six view fields of ScapyServiceSwitchFragment to views found under a source by
 * resource id, and clears them again. inject looks up each id as a required view, so the Finder
 * fails with the quoted field description when an id is absent. castView then checks the view
 * against the field's type. reset nulls every field so the fragment drops its references once its
 * views go away.
 */
package com.dorvatia.app.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.dorvatia.app.R;

public class ScapyServiceSwitchFragment$$ViewInjector<T extends com.dorvatia.app.fragments.ScapyServiceSwitchFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The container field is a plain View, so it is assigned directly; the other five go through
    // castView to reach their specific widget types.
    view = finder.findRequiredView(source, R.id.navDrawerTopContainer, "field 'mServiceStateContainer'");
    target.mServiceStateContainer = view;
    view = finder.findRequiredView(source, R.id.dorvaTiaStateIcon, "field 'mServiceStateIcon'");
    target.mServiceStateIcon = finder.castView(view, R.id.dorvaTiaStateIcon, "field 'mServiceStateIcon'");
    view = finder.findRequiredView(source, R.id.dorvaTiaStateLabel1, "field 'mServiceStateLabel'");
    target.mServiceStateLabel = finder.castView(view, R.id.dorvaTiaStateLabel1, "field 'mServiceStateLabel'");
    view = finder.findRequiredView(source, R.id.dorvaTiaStateLabel2, "field 'mServiceStateDesc'");
    target.mServiceStateDesc = finder.castView(view, R.id.dorvaTiaStateLabel2, "field 'mServiceStateDesc'");
    view = finder.findRequiredView(source, R.id.navDrawerServiceSwitch, "field 'mServiceSwitch'");
    target.mServiceSwitch = finder.castView(view, R.id.navDrawerServiceSwitch, "field 'mServiceSwitch'");
    view = finder.findRequiredView(source, R.id.navDrawerServiceSwitchLabel, "field 'mServiceSwitchLabel'");
    target.mServiceSwitchLabel = finder.castView(view, R.id.navDrawerServiceSwitchLabel, "field 'mServiceSwitchLabel'");
  }

  @Override public void reset(T target) {
    target.mServiceStateContainer = null;
    target.mServiceStateIcon = null;
    target.mServiceStateLabel = null;
    target.mServiceStateDesc = null;
    target.mServiceSwitch = null;
    target.mServiceSwitchLabel = null;
  }
}
