/*
 * Binds the views of ScapyConfigActivity's layout to its fields and wires the remove button's
 * click to onRemoveAsked, using Butter Knife's Finder. inject looks up each id in source and
 * assigns the view to the matching field, casting it where the field has a narrower type than
 * View. reset clears the same ten fields again so the activity no longer holds the views.
 */
package com.dorvatia.app;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

// Generated code from Butter Knife. Do not modify!
public class ScapyConfigActivity$$ViewInjector<T extends ScapyConfigActivity> implements ButterKnife.Injector<T> {
  /**
   * Every lookup goes through findRequiredView, and the quoted description names the field and
   * method it serves, so an error about an absent id says what needed it. Views stored in plain
   * View fields are assigned without a cast.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.activity_content, "field 'mViewContentContainer'");
    target.mViewContentContainer = view;
    view = finder.findRequiredView(source, R.id.activity_loading, "field 'mViewLoadingContainer'");
    target.mViewLoadingContainer = view;
    view = finder.findRequiredView(source, R.id.editTitle, "field 'mEditAlertTitle'");
    target.mEditAlertTitle = finder.castView(view, R.id.editTitle, "field 'mEditAlertTitle'");
    view = finder.findRequiredView(source, R.id.alertConfigFrequency, "field 'mAlertFrequency'");
    target.mAlertFrequency = view;
    view = finder.findRequiredView(source, R.id.alertConfigFrequencyValue, "field 'mAlertFrequencyValue'");
    target.mAlertFrequencyValue = finder.castView(view, R.id.alertConfigFrequencyValue, "field 'mAlertFrequencyValue'");
    view = finder.findRequiredView(source, R.id.alertConfigMainInfoValue, "field 'mAlertMainInfoValue'");
    target.mAlertMainInfoValue = finder.castView(view, R.id.alertConfigMainInfoValue, "field 'mAlertMainInfoValue'");
    view = finder.findRequiredView(source, R.id.alertConfigMainInfo, "field 'mAlertMainInfo'");
    target.mAlertMainInfo = view;
    view = finder.findRequiredView(source, R.id.alertConfigColor, "field 'mAlertColor'");
    target.mAlertColor = view;
    view = finder.findRequiredView(source, R.id.button_remove_alert, "field 'mAlertRemoveButton' and method 'onRemoveAsked'");
    target.mAlertRemoveButton = finder.castView(view, R.id.button_remove_alert, "field 'mAlertRemoveButton'");
    // The click goes through a DebouncingOnClickListener, so rapid repeat taps are collapsed
    // before onRemoveAsked runs and opens the delete confirmation dialog.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRemoveAsked();
        }
      });
  }

  /**
   * Nulls exactly the fields that inject set; the click listener attached to the remove button
   * view is not removed here.
   */
  @Override public void reset(T target) {
    target.mToolbar = null;
    target.mViewContentContainer = null;
    target.mViewLoadingContainer = null;
    target.mEditAlertTitle = null;
    target.mAlertFrequency = null;
    target.mAlertFrequencyValue = null;
    target.mAlertMainInfoValue = null;
    target.mAlertMainInfo = null;
    target.mAlertColor = null;
    target.mAlertRemoveButton = null;
  }
}
