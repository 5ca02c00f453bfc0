package com.dorvatia.app.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dorvatia.app.R;
import com.dorvatia.app.ScapyConfigActivity;
import com.dorvatia.app.model.ScapyState;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.AlertFactory;
import com.dorvatia.app.model.javascript.ScapyDataLayer;
import com.dorvatia.app.task.ScapyCheckTask;

/**
 * Dialog to check webview content first :P.
 */
public class ScapyCheckDialogFragment extends DialogFragment {


    /* COMPONENTS */

    // Support :
    private static final String TAG = ScapyCheckDialogFragment.class.getSimpleName();


    /* CREATION */

    public static ScapyCheckDialogFragment newInstance() {
        ScapyCheckDialogFragment fragment = new ScapyCheckDialogFragment();
        return fragment;
    }


    /* LIFECYCLE */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launch the check task only when the network is available
        ConnectivityManager connMgr = (ConnectivityManager)
                getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this returns null, hence the null check before isConnected.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            // The task gets the data layer state as it is when the dialog is created.
            LocalScapyCheckTask localScapyCheckTask = new LocalScapyCheckTask(getActivity(), ScapyDataLayer.getInstance().state());
            localScapyCheckTask.execute();
        } else {
            Toast.makeText(getActivity(), R.string.message_network_need, Toast.LENGTH_LONG).show();
            // When offline, the dialog closes at once with a message and no check runs.
            dismiss();
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Utilise le constructeur de D.Builder pour créer la AlertDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_scapy_check, null);
        builder.setView(v);
        builder.setTitle(R.string.dialog_scapy_check_title);
        // Not cancelable, so the dialog stays up until the task's onPostExecute closes it.
        builder.setCancelable(false);

        // Create the AlertDialog object and return it
        return builder.create();
    }


    /* TASK IMPL */

    private class LocalScapyCheckTask extends ScapyCheckTask {

        public LocalScapyCheckTask(Context context, ScapyState scapyState) {
            super(context, scapyState);
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            // Every result ends in dismiss. Result codes not listed close the dialog silently.
            switch (result) {
                case CHECK_OK:
                    // Resultat ok, je passe donc à la configuration de l'alerte.
                    final Intent confActivityIntent = new Intent(getActivity(), ScapyConfigActivity.class);
                    // The pattern is built from the data layer state read again here, after the
                    // check.
                    Alert alert4ConfActivity = AlertFactory.createPattern(ScapyDataLayer.getInstance().state());
                    // ScapyConfigActivity receives the alert and the user agent under these extra
                    // keys.
                    confActivityIntent.putExtra(ScapyConfigActivity.EXTRA_ALERT_OBJECT, alert4ConfActivity);
                    confActivityIntent.putExtra(ScapyConfigActivity.EXTRA_USER_AGENT, ScapyDataLayer.getInstance().state().getDocumentUserAgent());
                    getActivity().startActivity(confActivityIntent);
                    break;

                case NOT_SAME_BASE:
                    Toast.makeText(getActivity(), R.string.error_scapy_different_base_count, Toast.LENGTH_SHORT).show();
                    break;

                case TECH_ERROR:
                    Toast.makeText(getActivity(), R.string.error_technical, Toast.LENGTH_SHORT).show();
            }

            // Closing myself and quit ! :P
            dismiss();
        }
    }


}
