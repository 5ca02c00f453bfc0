/*
 * Asks for a label in a dialog and delivers it through an Observable that emits one String and
 * completes. Each subscription inflates the layout, binds its EditText into a DialogHolder, puts
 * the default label in the hint and shows the dialog. The OK button, the keyboard Done action and
 * any other dismissal all lead to the dismiss listener, which is the only place a value is
 * emitted.
 */
package com.dorvatia.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dorvatia.app.R;

import rx.Observable;
import rx.Subscriber;

public class ScapyLabelDialog {

    /**
     * label is filled by ButterKnife.inject, and it has to stay non-private for the injector to
     * assign it.
     */
    protected static class DialogHolder {
        @InjectView(R.id.edit_scapy_label)
        public EditText label;
    }

    public static Observable<String> create(final Context context,final String defaultLabel) {

        return Observable.create(
                new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(final Subscriber<? super String> subscriber) {
                        // Inflated with no parent, because the AlertDialog attaches the view
                        // itself through setView.
                        View viewDialog = LayoutInflater.from(context).inflate(R.layout.dialog_scapy_label, null);
                        final DialogHolder dialogHolder = new DialogHolder();
                        ButterKnife.inject(dialogHolder, viewDialog);
                        dialogHolder.label.setHint(defaultLabel);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        final AlertDialog dialog = builder
                                .setView(viewDialog)
                                .setTitle(R.string.dialog_scapy_label_title)
                                .setNeutralButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only dismisses; the label is read and emitted by the
                                        // dismiss listener, so this button needs no logic of its
                                        // own.
                                        dialog.dismiss();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Blank input falls back to the hint: typing three spaces
                                        // emits defaultLabel, while non-blank text is emitted as
                                        // typed, surrounding spaces included.
                                        String label = dialogHolder.label.getText().toString();
                                        if (label.trim().isEmpty())
                                            label = dialogHolder.label.getHint().toString();
                                        subscriber.onNext(label);
                                        subscriber.onCompleted();
                                    }
                                })
                                .create();
                        dialog.show();
                        // Returning true consumes Done so the editor does nothing more with it;
                        // other actions return false and keep their normal handling.
                        dialogHolder.label.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    dialog.dismiss();
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        dialogHolder.label.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean hasFocus) {
                                // Once the field gains focus, the soft keyboard is forced visible
                                // for this dialog's window.
                                if(hasFocus)
                                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        });
                    }
                }
        );
    }

}
