/*
 * Binds the views of a ScapyActivity layout to the activity's fields and wires the fab click, then
 * clears those fields again. inject looks each id up in source through the finder, which fails for
 * any required view that is missing. castView converts the view to the declared type of typed
 * fields such as the toolbar and the sliding layout. reset nulls the same eight fields, so the
 * activity stops holding the views.
 */
package com.dorvatia.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ScapyActivity$$ViewInjector<T extends ScapyActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_help_container, "field 'mHelpViewContainer'");
    target.mHelpViewContainer = view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.ScapyDefaultBarContainer, "field 'mDefaultBarContainer'");
    target.mDefaultBarContainer = view;
    view = finder.findRequiredView(source, R.id.sliding_layout, "field 'mSliderLayout'");
    target.mSliderLayout = finder.castView(view, R.id.sliding_layout, "field 'mSliderLayout'");
    view = finder.findRequiredView(source, R.id.ScapyEditBarContainer, "field 'mEditBarContainer'");
    target.mEditBarContainer = view;
    // The description names both the field and onFabClick, because this one view fills a field and
    // also gets the click listener.
    view = finder.findRequiredView(source, R.id.fab, "field 'mButtonValid' and method 'onFabClick'");
    target.mButtonValid = view;
    // ButterKnife's debouncing listener ignores further clicks until it re-enables itself, and
    // then calls the activity's onFabClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onFabClick();
        }
      });
    view = finder.findRequiredView(source, R.id.currentScapySelectorType, "field 'mCurrentSelectorTypeIcon'");
    target.mCurrentSelectorTypeIcon = finder.castView(view, R.id.currentScapySelectorType, "field 'mCurrentSelectorTypeIcon'");
    view = finder.findRequiredView(source, R.id.currentScapySelectorCount, "field 'mCurrentSelectorCount'");
    target.mCurrentSelectorCount = finder.castView(view, R.id.currentScapySelectorCount, "field 'mCurrentSelectorCount'");
  }

  /**
   * Sets every field that inject filled back to null; the click listener on the fab view is not
   * removed here.
   */
  @Override public void reset(T target) {
    target.mHelpViewContainer = null;
    target.mToolbar = null;
    target.mDefaultBarContainer = null;
    target.mSliderLayout = null;
    target.mEditBarContainer = null;
    target.mButtonValid = null;
    target.mCurrentSelectorTypeIcon = null;
    target.mCurrentSelectorCount = null;
  }
}
