/*
 * Wraps a list dialog of edit actions in an Observable that emits one Integer and completes: the
 * index of the chosen item, or -1 when the dialog is dismissed without a choice.
 */
package com.dorvatia.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dorvatia.app.R;

import rx.Observable;
import rx.Subscriber;

public class ScapyActionDialog {

    public static Observable<Integer> create(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                AlertDialog dialog = builder.setItems(context.getResources().getStringArray(R.array.scapy_slider_edit_actions), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dismissal that follows the choice emits nothing more
                        ((Dialog) dialogInterface).setOnDismissListener(null);
                        subscriber.onNext(i);
                        subscriber.onCompleted();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Reached by a back press or an outside touch; after a choice this
                        // listener has been removed, so only one value and one completion are
                        // sent.
                        subscriber.onNext(-1);
                        subscriber.onCompleted();
                    }
                })
                .create();
                dialog.show();
            }
        });
    }
}
