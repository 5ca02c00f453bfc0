/*
 * Binds the alert frequency dialog's seven view fields to views found in a given source, and
 * clears them again. inject looks up each id, casts the view to the field's type where that type
 * is narrower than View, and stores it on the target. reset sets all seven fields back to null.
 */
package com.dorvatia.app.fragments.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.db.chart.view.LineChartView;
import com.dorvatia.app.R;

public class AlertConfigFrequencyDialog$$ViewInjector<T extends AlertConfigFrequencyDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.frequencyHeader, "field 'mHeaderView'");
    target.mHeaderView = view;
    view = finder.findRequiredView(source, R.id.frequencySeekBar, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.frequencySeekBar, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.frequencyValue, "field 'mSeekValTextView'");
    target.mSeekValTextView = finder.castView(view, R.id.frequencyValue, "field 'mSeekValTextView'");
    view = finder.findRequiredView(source, R.id.frequencyControlContainer, "field 'mSeekContainer'");
    target.mSeekContainer = view;
    // The confirm and close buttons use framework ids from android.R rather than app ids, so the
    // dialog layout has to declare those same ids.
    view = finder.findRequiredView(source, android.R.id.button1, "field 'mValidButton'");
    target.mValidButton = finder.castView(view, android.R.id.button1, "field 'mValidButton'");
    view = finder.findRequiredView(source, android.R.id.closeButton, "field 'mCloseButton'");
    target.mCloseButton = finder.castView(view, android.R.id.closeButton, "field 'mCloseButton'");
    view = finder.findRequiredView(source, R.id.frequencyChart, "field 'mSeekValChart'");
    target.mSeekValChart = finder.castView(view, R.id.frequencyChart, "field 'mSeekValChart'");
  }

  /**
   * Once every field is cleared, the target must be injected again before any view field is used.
   */
  @Override public void reset(T target) {
    target.mHeaderView = null;
    target.mSeekBar = null;
    target.mSeekValTextView = null;
    target.mSeekContainer = null;
    target.mValidButton = null;
    target.mCloseButton = null;
    target.mSeekValChart = null;
  }
}
