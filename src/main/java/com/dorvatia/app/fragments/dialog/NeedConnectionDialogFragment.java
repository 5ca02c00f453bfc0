/*
 * Builds a plain alert dialog that tells the user a network connection is needed, with a title, a
 * message and a single OK button.
 */
package com.dorvatia.app.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dorvatia.app.R;

/**
 * Dialog telling the user that a network connection is needed to create an alert.
 */
public class NeedConnectionDialogFragment extends DialogFragment {

    /* CREATION */

    public static NeedConnectionDialogFragment newInstance() {
        NeedConnectionDialogFragment fragment = new NeedConnectionDialogFragment();
        return fragment;
    }


    /* LIFECYCLE */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button gets a null listener, so tapping it just closes the dialog and nothing
        // else runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_need_connection_title);
        builder.setMessage(R.string.message_network_need);
        builder.setPositiveButton(R.string.action_ok, null);

        return builder.create();
    }
}
