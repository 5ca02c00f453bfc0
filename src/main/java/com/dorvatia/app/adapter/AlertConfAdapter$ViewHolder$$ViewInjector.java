/*
 * Binds the three text views of an alert row into an AlertConfAdapter ViewHolder: inject looks
 * each one up by id in the row view and casts it into its field, and reset sets all three fields
 * back to null.
 */
package com.dorvatia.app.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dorvatia.app.R;

public class AlertConfAdapter$ViewHolder$$ViewInjector<T extends AlertConfAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, and the description string names the field in the library's error
    // message.
    view = finder.findRequiredView(source, R.id.alertTitle, "field 'alertTitle'");
    target.alertTitle = finder.castView(view, R.id.alertTitle, "field 'alertTitle'");
    view = finder.findRequiredView(source, R.id.alertLastUpdateDate, "field 'alertLastUpdateDate'");
    target.alertLastUpdateDate = finder.castView(view, R.id.alertLastUpdateDate, "field 'alertLastUpdateDate'");
    view = finder.findRequiredView(source, R.id.alertCount, "field 'alertCount'");
    target.alertCount = finder.castView(view, R.id.alertCount, "field 'alertCount'");
  }

  @Override public void reset(T target) {
    target.alertTitle = null;
    target.alertLastUpdateDate = null;
    target.alertCount = null;
  }
}
