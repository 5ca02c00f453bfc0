/*
 * Binds the five public fields of ScapySliderFragment's row holder to views under an inflated row
 * layout, by resource id, and clears them again. Every lookup is required, so a row layout missing
 * any id fails inside inject instead of leaving a null field. castView checks each view against
 * its field's widget type. reset nulls all five fields.
 */
package com.dorvatia.app.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.dorvatia.app.R;

public class ScapySliderFragment$ScapyCountListAdapter$ScapyViewHolder$$ViewInjector<T extends com.dorvatia.app.fragments.ScapySliderFragment.ScapyCountListAdapter.ScapyViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Called once per inflated row by the adapter, with the holder as target and the row view as
   * source.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.labelText, "field 'label'");
    target.label = finder.castView(view, R.id.labelText, "field 'label'");
    view = finder.findRequiredView(source, R.id.actionEditButton, "field 'buttonEdit'");
    target.buttonEdit = finder.castView(view, R.id.actionEditButton, "field 'buttonEdit'");
    view = finder.findRequiredView(source, R.id.actionEditSpinner, "field 'actionEditSpinner'");
    target.actionEditSpinner = finder.castView(view, R.id.actionEditSpinner, "field 'actionEditSpinner'");
    view = finder.findRequiredView(source, R.id.typeIcon, "field 'typeIcon'");
    target.typeIcon = finder.castView(view, R.id.typeIcon, "field 'typeIcon'");
    view = finder.findRequiredView(source, R.id.countLabel, "field 'countLabel'");
    target.countLabel = finder.castView(view, R.id.countLabel, "field 'countLabel'");
  }

  @Override public void reset(T target) {
    target.label = null;
    target.buttonEdit = null;
    target.actionEditSpinner = null;
    target.typeIcon = null;
    target.countLabel = null;
  }
}
