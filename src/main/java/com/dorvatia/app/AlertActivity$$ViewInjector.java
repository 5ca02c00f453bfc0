/*
 * Binds the four views an AlertActivity uses to its annotated fields and later clears them. inject
 * looks up each id in the given source, requires it to be present, and casts it to the field's
 * type. reset nulls the same four fields.
 */
package com.dorvatia.app;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class AlertActivity$$ViewInjector<T extends com.dorvatia.app.AlertActivity> implements ButterKnife.Injector<T> {
  /**
   * If any id is missing, findRequiredView fails with the quoted field description and binding
   * stops at that field. The target's fields must be reachable from this package because they are
   * assigned directly.
   */
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.title, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'mSubtitleText'");
    target.mSubtitleText = finder.castView(view, R.id.subtitle, "field 'mSubtitleText'");
    view = finder.findRequiredView(source, R.id.floating_action_button, "field 'mFloatingButton'");
    target.mFloatingButton = finder.castView(view, R.id.floating_action_button, "field 'mFloatingButton'");
  }

  /**
   * Only drops the references held by the target; the views themselves are left untouched.
   */
  @Override public void reset(T target) {
    target.mToolbar = null;
    target.mTitleText = null;
    target.mSubtitleText = null;
    target.mFloatingButton = null;
  }
}
