/*
 * Binds the EditText with id edit_scapy_label into a DialogHolder's label field and clears it on
 * reset; findRequiredView fails when that view is absent from the source.
 */
package com.dorvatia.app.dialog;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.dorvatia.app.R;

public class ScapyLabelDialog$DialogHolder$$ViewInjector<T extends ScapyLabelDialog.DialogHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_scapy_label, "field 'label'");
    target.label = finder.castView(view, R.id.edit_scapy_label, "field 'label'");
  }

  @Override public void reset(T target) {
    target.label = null;
  }
}
