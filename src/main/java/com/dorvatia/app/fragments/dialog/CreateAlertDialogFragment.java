package com.dorvatia.app.fragments.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dorvatia.app.MainActivity;
import com.dorvatia.app.R;
import com.dorvatia.app.core.Logif;

/**
 * Dialog asking for the URL of the page to watch. OK starts Scapy on that page (through the
 * tutorial while it has not been seen); an empty field keeps the dialog open with an error.
 */
public class CreateAlertDialogFragment extends DialogFragment {

    /* COMPONENTS */

    // Support :
    private static final String TAG = CreateAlertDialogFragment.class.getSimpleName();

    private EditText mEditUrl;


    /* CREATION */

    public static CreateAlertDialogFragment newInstance() {
        CreateAlertDialogFragment fragment = new CreateAlertDialogFragment();
        return fragment;
    }


    /* LIFECYCLE */

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_create_alert, null);
        mEditUrl = (EditText) v.findViewById(R.id.edit_alert_url);

        builder.setView(v);
        builder.setTitle(R.string.dialog_create_alert_title);
        // The positive listener is set in onStart, so that a refused URL does not close the dialog
        builder.setPositiveButton(R.string.action_ok, null);
        builder.setNegativeButton(R.string.action_cancel, null);

        return builder.create();
    }

    @Override
    public void onStart() {
        // The dialog is shown by super.onStart, so its buttons exist afterwards
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onValidUrl();
            }
        });
    }


    /* HANDLE DIALOG CHOICE */

    private void onValidUrl() {
        String url = mEditUrl.getText().toString().trim();

        if (url.isEmpty()) {
            mEditUrl.setError(getString(R.string.dialog_create_alert_error_empty));
            return;
        }

        Logif.d(TAG, "Start creating an alert on '%s'", url);

        Bundle extras = new Bundle();
        extras.putString("com.dorvatia.app.URL", url);
        MainActivity.startScapy(getActivity(), extras);

        dismiss();
    }
}
