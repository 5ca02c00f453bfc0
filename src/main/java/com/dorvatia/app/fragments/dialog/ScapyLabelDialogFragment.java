/*
 * Shows a dialog for editing the label of one selector in the shared scapy state and writes the
 * result back when the dialog goes away. onCreate reads the selector id and default index from the
 * arguments, takes the state from the ScapyDataLayer singleton and builds a fallback label.
 * onCreateDialog prefills the edit field with the current label, and onResume focuses it. The OK
 * button, cancel and dismissal all route to onDialogClose, which stores the label and sends a
 * validation ack through the data layer.
 */
package com.dorvatia.app.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dorvatia.app.R;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.model.ScapyState;
import com.dorvatia.app.model.event.JsActionEventAck;
import com.dorvatia.app.model.javascript.JsActionType;
import com.dorvatia.app.model.javascript.JsSelector;
import com.dorvatia.app.model.javascript.ScapyDataLayer;

public class ScapyLabelDialogFragment extends DialogFragment {

    private static final String TAG = ScapyLabelDialogFragment.class.getSimpleName();

    private static final String FRAGMENT_ARG_INFO_DEFAULT_INDEX = "ScapyLabelDialogFragment.defaultIndex";
    private static final String FRAGMENT_ARG_SELECTOR_ID = "ScapyLabelDialogFragment.selectorId";

    private ScapyState mScapyState;

    private String mCurrentSelectorLabel;
    private String mDefaultLabel;
    private EditText editLabel;
    private int mSelectorId;
    // OK and cancel are followed by the dismissal: the label is taken once
    private boolean mClosed;

    /**
     * Values go into the arguments bundle rather than fields so they are restored when the system
     * recreates the fragment.
     */
    public static ScapyLabelDialogFragment newInstance(ScapyState scapyState, int selectorId, int defaultIndex) {

        ScapyLabelDialogFragment fragment = new ScapyLabelDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putInt(FRAGMENT_ARG_SELECTOR_ID, selectorId);
        arguments.putInt(FRAGMENT_ARG_INFO_DEFAULT_INDEX, defaultIndex);
        fragment.setArguments(arguments);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mScapyState = ScapyDataLayer.getInstance().state();
        mSelectorId = getArguments().getInt(FRAGMENT_ARG_SELECTOR_ID);

        // The label shown in the field is read once here, so a later change to the selector is not
        // seen until the fragment is created again; the fallback label is formatted from a string
        // resource with the default index.
        Integer defaultIndex = getArguments().getInt(FRAGMENT_ARG_INFO_DEFAULT_INDEX);
        mCurrentSelectorLabel = mScapyState.findSelector(mSelectorId).getLabel();
        mDefaultLabel = getString(R.string.config_alert_selector_default_label, defaultIndex);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View parentView = inflater.inflate(R.layout.dialog_scapy_label, null);

        this.editLabel = (EditText) parentView.findViewById(R.id.edit_scapy_label);
        editLabel.setText(mCurrentSelectorLabel);

        editLabel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Forcing the soft keyboard visible on focus gain pairs with the requestFocus in
                // onResume, so the keyboard opens when the dialog is shown.
                if (hasFocus) {
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        builder.setView(parentView);
        builder.setTitle(R.string.dialog_scapy_label_title);
        builder.setNeutralButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onDialogClose();
            }
        });

        return builder.create();
    }


    @Override
    public void onResume() {
        super.onResume();
        editLabel.requestFocus();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onDialogClose();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onDialogClose();
    }

    /**
     * Each of the three close paths calls this method; after the first, mClosed makes it return at
     * once, so exactly one ack is sent per dialog.
     */
    protected void onDialogClose() {
        if (mClosed) {
            return;
        }
        mClosed = true;
        String newLabel = editLabel.getText().toString();

        Logif.d(TAG, "Close the dialog & save the new label");

        JsSelector selector = mScapyState.findSelector(mSelectorId);
        // An empty field falls back to the default label; whitespace-only text is not empty and is
        // kept as typed.
        if (!newLabel.isEmpty()) {
            selector.setLabel(newLabel);
        } else {
            selector.setLabel(mDefaultLabel);
        }

        // The ack carries a null payload and is sent on every close path, cancel included.
        JsActionEventAck jsActionEventAck = new JsActionEventAck(JsActionType.ACTION_LABEL_VALIDATED, null);
        ScapyDataLayer.getInstance().send(jsActionEventAck);
    }
}
