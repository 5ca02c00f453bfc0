/*
 * A single-choice dialog where the user picks which of an alert's selectors is the main data, with
 * the pick sent to the hosting activity. The alert and the current main selector come in as
 * parcelable arguments. onCreateDialog lists the alert's selectors in stack order with the current
 * one checked. The item listener records each tap by index, and the positive button hands the
 * recorded selector to the activity through Callback.
 */
package com.dorvatia.app.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dorvatia.app.R;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.AlertSelector;

/**
 * Alert config dialog for selecting main data to be used.
 */
public class AlertConfigMainDataDialog extends DialogFragment {

    /* COMPONENTS */

    // Result callback :
    public interface Callback {
        /**
         * Receives the selector last tapped before the positive button was pressed, or the initial
         * one if no item was tapped.
         */
        void onAlertMainDataChange(AlertSelector newMainData);
    }

    // Support :
    private static final String TAG = AlertConfigMainDataDialog.class.getSimpleName();
    private static final String ARG_INIT_ALERT = "AlertConfigMainDataDialog.alert";
    private static final String ARG_INIT_MAININFO = "AlertConfigMainDataDialog.mainDataSelected";


    /* STATE */

    private Alert mAlert;
    /**
     * Starts as the argument value and is overwritten on each item tap, so it holds the selector
     * the positive button will send.
     */
    private AlertSelector mMainInfo;


    /* CREATION */

    public static DialogFragment newInstance(Alert alert, AlertSelector mainInfo) {
        AlertConfigMainDataDialog fragment = new AlertConfigMainDataDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_INIT_ALERT, alert);
        arguments.putParcelable(ARG_INIT_MAININFO, mainInfo);
        fragment.setArguments(arguments);
        return fragment;
    }


    /* LIFECYCLE */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get args
        mAlert = getArguments().getParcelable(ARG_INIT_ALERT);
        // Read from the arguments on each create, so a recreated fragment starts again from the
        // initial selection.
        mMainInfo = getArguments().getParcelable(ARG_INIT_MAININFO);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logif.v(TAG, "Click on option 'Frequency'...");

        // Instantiate items containers
        String[] possible_names = new String[mAlert.getStackSelector().size()];
        // Both indexes follow the iteration order of getStackSelector(), which is the order the
        // item listener uses to map a tapped position back to a selector.
        int name_idx = 0;
        int currently_checked_mainval = 0;

        // Init items
        for (AlertSelector osel : mAlert.getStackSelector()) {
            // An unlabeled selector gets a 1-based default name; for example, the third selector,
            // at index 2, is formatted with 3. A non-empty label replaces that name.
            possible_names[name_idx] = (String.format(getString(R.string.config_alert_selector_default_label), name_idx+1));
            if (!osel.getLabel().isEmpty())
                possible_names[name_idx] = osel.getLabel();

            // Matching uses equals; if several selectors match, the last one is checked, and if
            // none match, row 0 stays checked.
            if (osel.equals(mMainInfo))
                currently_checked_mainval = name_idx;

            name_idx++;
        }

        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.config_alert_maindata_dialog_title));
        builder.setPositiveButton(R.string.action_valid, mDialogClickListener);
        builder.setNegativeButton(R.string.action_cancel, mDialogClickListener);

        // Add items
        builder.setSingleChoiceItems(possible_names, currently_checked_mainval, mDialogChangeListener);

        return builder.create();
    }


    /* HANDLE ITEM CHOICE */

    private DialogInterface.OnClickListener mDialogChangeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the tapped row's position, equal to that selector's index in the stack.
            mMainInfo = mAlert.getStackSelector().get(which);
        }
    };


    /* HANDLE DIALOG CHOICE */

    private DialogInterface.OnClickListener mDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button calls back; the negative button dismisses without
            // reporting.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: // Valid action
                    if (getActivity() instanceof Callback) {
                        Callback listener = (Callback) (getActivity());
                        listener.onAlertMainDataChange(mMainInfo);
                    } else {
                        Logif.e(TAG, "Error : activity does not implements Callback !");
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE: // Cancel action
                    Logif.d(TAG, "Cancel frequency change, dismiss dialog...");
                    dialog.dismiss();
                    break;
            }
        }
    };


}
