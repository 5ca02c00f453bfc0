/*
 * Lets the user create a new alert configuration or edit a stored one, then saves, updates or
 * deletes it through background tasks. onCreate picks the mode from the start intent: an alert
 * object leads straight to a fresh ConfigAlert, while an id makes a loader fetch the stored
 * config. Both routes end in onModelReady, which fills the views and swaps the loading panel for
 * the content. The two option dialogs report back through callbacks that write into mConfigAlert,
 * and the title watcher keeps its title in step with the EditText. mAlert and mConfigAlert are the
 * shared state and are carried across configuration changes through the saved instance bundle.
 */
package com.dorvatia.app;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.core.DorvaTiaApplication;
import com.dorvatia.app.fragments.dialog.AlertConfigFrequencyDialog;
import com.dorvatia.app.fragments.dialog.AlertConfigMainDataDialog;
import com.dorvatia.app.loader.AlertConfLoader;
import com.dorvatia.app.model.alert.Alert;
import com.dorvatia.app.model.alert.AlertFrequency;
import com.dorvatia.app.model.alert.AlertSelector;
import com.dorvatia.app.model.alert.ConfigAlert;
import com.dorvatia.app.task.CreateAlertTask;
import com.dorvatia.app.task.DeleteAlertTask;
import com.dorvatia.app.task.UpdateAlertTask;

/**
 * Acts as its own loader callback and as the callback of both option dialogs, so every result
 * lands in the same mAlert and mConfigAlert pair.
 */
public class ScapyConfigActivity extends ActionBarActivity implements
        LoaderManager.LoaderCallbacks<ConfigAlert>,
        AlertConfigFrequencyDialog.Callback,
        AlertConfigMainDataDialog.Callback {

    /**
     * Intent extra holding a parcelable Alert; its presence selects create mode in onCreate and is
     * checked before EXTRA_ALERTCONF_ID.
     */
    public static final String EXTRA_ALERT_OBJECT = "com.dorvatia.ScapyConfigActivity.AlertObject";

    /**
     * Intent extra with the long id of a stored config; selects edit mode and is read again from
     * the intent when onRestoreInstanceState has to reattach the loader.
     */
    public static final String EXTRA_ALERTCONF_ID = "com.dorvatia.ScapyConfigActivity.AlertConfId";

    /**
     * String extra read only together with EXTRA_ALERT_OBJECT and copied into the new config's
     * user agent.
     */
    public static final String EXTRA_USER_AGENT = "com.dorvatia.ScapyConfigActivity.UserAgent";
    /**
     * Instance state
     */
    private static final String INSTANCE_STATE_ALERT = "ScapyConfigActivity.mAlert";
    /**
     * Instance state
     */
    private static final String INSTANCE_STATE_EDITMODE = "ScapyConfigActivity.editMode";
    /**
     * Instance state
     */
    private static final String INSTANCE_STATE_ALERTCONF = "ScapyConfigActivity.mConfigAlert";
    /**
     * Instance state
     */
    private static final String INSTANCE_STATE_USER_AGENT = "ScapyConfigActivity.alertConfId";
    /**
     * Tags under which the two option dialogs are added to the fragment manager.
     */
    private static final String FRAGMENT_TAG_DIALOG_FREQUENCY = "Fragment.Dialog.Frequency";
    private static final String FRAGMENT_TAG_DIALOG_MAINDATA = "Fragment.Dialog.MainData";
    // Define for loaders
    private static final int LOADER_ID = 1;
    /**
     * Bundle key that carries the config id from onCreate or onRestoreInstanceState to
     * onCreateLoader.
     */
    private static final String LOADER_ARG_ALERT_ID = "AlertId";
    // Define frequencies
    private static final int SEEK_EVERY_MINUTES = 0;
    private static final int SEEK_EVERY_HOUR = 1;
    private static final int SEEK_EVERY_DAY = 2;
    private static final int SEEK_EVERY_WEEK = 3;
    private static final int SEEK_EVERY_MONTH = 4;
    private static final String TAG = ScapyConfigActivity.class.getSimpleName();
    /**
     * UI
     */
    @InjectView(R.id.toolbar)
    protected Toolbar mToolbar;
    @InjectView(R.id.activity_content)
    protected View mViewContentContainer;
    @InjectView(R.id.activity_loading)
    protected View mViewLoadingContainer;
    @InjectView(R.id.editTitle)
    protected EditText mEditAlertTitle;
    @InjectView(R.id.alertConfigFrequency)
    protected View mAlertFrequency;
    @InjectView(R.id.alertConfigFrequencyValue)
    protected TextView mAlertFrequencyValue;
    @InjectView(R.id.alertConfigMainInfoValue)
    protected TextView mAlertMainInfoValue;
    @InjectView(R.id.alertConfigMainInfo)
    protected View mAlertMainInfo;
    @InjectView(R.id.alertConfigColor)
    protected View mAlertColor;
    @InjectView(R.id.button_remove_alert)
    protected Button mAlertRemoveButton;
    /**
     * Members
     */
    protected AlertTitleTextWatcher mEditAlertTitleWatcher;
    // Main model object (Alert or ConfigAlert)
    private Alert mAlert;
    /**
     * Null until the model is ready: onModelReady builds it in create mode, while the loader or
     * the restored bundle supplies it in edit mode. Its getId() being null later decides between
     * create and update on save.
     */
    private ConfigAlert mConfigAlert;
    // Extra from create object
    private String mAlertUserAgent;
    /**
     * Indicates the mode (creation or edit) this activity is
     */
    private boolean isEditMode;
    // Opens the matching option dialog for the clicked option view
    private View.OnClickListener mOptionClickController = new View.OnClickListener() {
        // Each dialog is seeded with the current value from mConfigAlert and reports the user's
        // choice through onAlertFrequencyChange or onAlertMainDataChange; any other view id does
        // nothing.
        @Override
        public void onClick(View v) {
            DialogFragment dialog;
            switch (v.getId()) {
                case R.id.alertConfigFrequency:
                    dialog = AlertConfigFrequencyDialog.newInstance(mConfigAlert.getFrequency());
                    dialog.show(getFragmentManager(), FRAGMENT_TAG_DIALOG_FREQUENCY);
                    break;
                case R.id.alertConfigMainInfo:
                    dialog = AlertConfigMainDataDialog.newInstance(mAlert, mConfigAlert.getMainSelector());
                    dialog.show(getFragmentManager(), FRAGMENT_TAG_DIALOG_MAINDATA);
                    break;
                default:
                    break;
            }
        }
    };

    private DialogInterface.OnClickListener mConfirmDeleteDialogListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Positive starts the delete task on the current config, and its outcome is
                    // handled in LocalDeleteAlertTask.onPostExecute; negative only closes the
                    // dialog.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            DeleteAlertTask deleteTask = new LocalDeleteAlertTask(ScapyConfigActivity.this);
                            deleteTask.execute(mConfigAlert);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_config);

        // Dependency injection
        ButterKnife.inject(this);

        // Set the action bar
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);

        // Init for options menu
        mEditAlertTitleWatcher = new AlertTitleTextWatcher(mEditAlertTitle);
        mAlertFrequency.setOnClickListener(mOptionClickController);
        mAlertMainInfo.setOnClickListener(mOptionClickController);
        mAlertColor.setOnClickListener(mOptionClickController);

        // Initial state
        mViewContentContainer.setVisibility(View.GONE);
        // The content stays hidden behind the loading panel until onModelReady runs, which in edit
        // mode is only once the loader delivers.
        mViewLoadingContainer.setVisibility(View.VISIBLE);
        isEditMode = false;

        // On a restore nothing is read from the intent here; onRestoreInstanceState, which the
        // framework calls after onStart, rebuilds the model instead.
        if (savedInstanceState == null) {
            // Getting back the alert object
            Intent startIntent = getIntent();
            if (startIntent.getExtras().containsKey(EXTRA_ALERT_OBJECT)) {
                // We have the alert use it directly
                Logif.d(TAG, "Create config view from alert OBJECT param (alert CREATE)");
                mAlert = startIntent.getExtras().getParcelable(EXTRA_ALERT_OBJECT);
                mAlertUserAgent = startIntent.getExtras().getString(EXTRA_USER_AGENT);
                // mConfigAlert is still null at this point, so onModelReady builds a default
                // config around this alert.
                onModelReady();
            } else if (startIntent.getExtras().containsKey(EXTRA_ALERTCONF_ID)) {
                // Launch a loader to extract the associated alert
                Logif.d(TAG, "Create config view from alert ID param (alert EDIT)");
                isEditMode = true;
                // Launch the loader
                long alertId = startIntent.getExtras().getLong(EXTRA_ALERTCONF_ID);
                Bundle loaderArgs = new Bundle();
                loaderArgs.putLong(LOADER_ARG_ALERT_ID, alertId);
                // onLoadFinished later delivers the stored ConfigAlert and calls onModelReady;
                // until then the loading panel stays visible.
                getLoaderManager().initLoader(LOADER_ID, loaderArgs, this);
            } else {
                // No alert and no alert id has been provided. This Activity MUST be
                // provided with a valid alert object or id (to edit)
                throw new IllegalAccessError("ScapyConfigActivity need an alert object to start !");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Get tracker.
        Tracker t = ((DorvaTiaApplication) getApplication()).getTracker(
                DorvaTiaApplication.TrackerName.APP_TRACKER);
        // With no tracker available, the screen view is simply not sent.
        if (t != null) {
            // Set screen name.
            t.setScreenName("/alert/create");
            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    protected void onResume() {
        // Run on every resume so the remove button shows only in edit mode; isEditMode has already
        // been set by onCreate or onRestoreInstanceState by then.
        super.onResume();

        // Visibility
        mAlertRemoveButton.setVisibility(
                isEditMode
                        ? View.VISIBLE
                        : View.GONE
        );
    }

    private void onModelReady() {
        // Two cases. With no config yet (create mode), a default one is built around mAlert with
        // notifications on, an empty title and the first selector as main data. With a config
        // already loaded or restored, its title is pushed into the EditText, which also fires the
        // title watcher.
        if (mConfigAlert == null) {
            // The model is not ready. Setup it first !
            mConfigAlert = new ConfigAlert();
            mConfigAlert.setNotificationEnabled(true);
            mConfigAlert.setTitle("");
            mConfigAlert.setAlert(mAlert);
            mConfigAlert.setUserAgentUsed(mAlertUserAgent);
            mConfigAlert.setFrequency(ConfigAlert.DEFAULT_FREQUENCY);
            // firstElement needs the alert's selector stack to hold at least one element.
            mConfigAlert.setMainSelector(mAlert.getStackSelector().firstElement());
        } else {
            // Model is ready, the view must be set
            mEditAlertTitle.setText(mConfigAlert.getTitle());
        }

        // Init the frequency text
        mAlertFrequencyValue.setText(mConfigAlert.getFrequency().getName(this));

        // Init the main selector value
        AlertSelector selector = mConfigAlert.getMainSelector();
        // Both labels are read from mConfigAlert, so they show the same values whichever branch
        // above ran.
        mAlertMainInfoValue.setText(selector.getLabel());

        // At this point, we can show the UI
        mViewContentContainer.setVisibility(View.VISIBLE);
        mViewLoadingContainer.setVisibility(View.GONE);
    }

    /**
     * onSaveInstanceState - Save the current state of the UI
     * Called by the Android framework upon configuration changes.
     *
     * @param outState {@type Bundle}
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logif.v(TAG, "Save instance state...");
        outState.putBoolean(INSTANCE_STATE_EDITMODE, isEditMode);
        outState.putString(INSTANCE_STATE_USER_AGENT, mAlertUserAgent);
        // The config is saved only once it exists. In edit mode before the loader finishes, only
        // the mode and user agent are kept, and the restore reattaches the loader.
        if (mAlert != null) {
            // Save the alert object
            if (mConfigAlert != null) {
                // Config is set save it
                outState.putParcelable(INSTANCE_STATE_ALERTCONF, mConfigAlert);
                // For example, in create mode the config exists as soon as onModelReady has run,
                // so both objects are saved; before the loader delivers in edit mode, neither is.
                outState.putParcelable(INSTANCE_STATE_ALERT, mAlert);
            } else {
                // No config (so no Save)
                outState.putParcelable(INSTANCE_STATE_ALERT, mAlert);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logif.v(TAG, "Restore instance state...");
        super.onRestoreInstanceState(savedInstanceState);

        // Mode and user agent are always restored first, because the branches below may rebuild a
        // config that needs the user agent.
        isEditMode = savedInstanceState.getBoolean(INSTANCE_STATE_EDITMODE);
        mAlertUserAgent = savedInstanceState.getString(INSTANCE_STATE_USER_AGENT);
        // Manage model loading
        if (savedInstanceState.containsKey(INSTANCE_STATE_ALERTCONF)) {
            // A saved config wins, and mAlert is taken from it so both fields keep pointing at the
            // same alert.
            mConfigAlert = savedInstanceState.getParcelable(INSTANCE_STATE_ALERTCONF);
            mAlert = mConfigAlert.getAlert();
        } else if (savedInstanceState.containsKey(INSTANCE_STATE_ALERT)) {
            mAlert = savedInstanceState.getParcelable(INSTANCE_STATE_ALERT);
        } else {
            // Edit mode before the loader has delivered: reattach it, its result readies the model
            Bundle loaderArgs = new Bundle();
            // The id is read from the original intent again because it is not stored in the
            // bundle.
            loaderArgs.putLong(LOADER_ARG_ALERT_ID, getIntent().getExtras().getLong(EXTRA_ALERTCONF_ID));
            getLoaderManager().initLoader(LOADER_ID, loaderArgs, this);
            // Returning skips onModelReady, which would otherwise dereference a still-null mAlert.
            return;
        }

        onModelReady();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_alert_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save_alert:
                // Validation runs first and no task starts on failure. On success, a config with a
                // null id, one never stored, is created, and any other is updated; both paths fall
                // through to return super's result.
                if (!onCheckFields()) {
                    // Can't save this alert for now
                    return super.onOptionsItemSelected(item);
                }
                // Alert save commited here
                if (mConfigAlert.getId() == null) {
                    // Create a new alert stocked in database
                    LocalCreateAlertTask saveTask = new LocalCreateAlertTask();
                    saveTask.execute(mConfigAlert);
                } else {
                    // Update (edit) the alert stocked in database
                    LocalUpdateAlertTask saveTask = new LocalUpdateAlertTask();
                    saveTask.execute(mConfigAlert);
                }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the watcher's verdict; on failure the error text that validate has just set on the
     * EditText is shown as a toast, so an empty title yields false and the empty-title message.
     */
    private boolean onCheckFields() {
        boolean isValid = false;

        if (mEditAlertTitleWatcher.validate()) {
            // Everything's okay. Save this alert
            isValid = true;
        } else {
            // Show error
            Toast.makeText(ScapyConfigActivity.this, mEditAlertTitle.getError(),
                    Toast.LENGTH_SHORT).show();
        }

        return isValid;
    }

    @OnClick(R.id.button_remove_alert)
    protected void onRemoveAsked() {
        // Show confirmation dialog
        String message = getString(R.string.config_alert_dialog_message_confirm, mConfigAlert.getTitle());
        // Both buttons share mConfirmDeleteDialogListener, which tells them apart by its which
        // argument.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ScapyConfigActivity.this);
        dialogBuilder.setTitle(R.string.config_alert_dialog_title_delete);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(android.R.string.ok,
                mConfirmDeleteDialogListener);
        dialogBuilder.setNegativeButton(android.R.string.cancel,
                mConfirmDeleteDialogListener);
        dialogBuilder.create();
        dialogBuilder.show();
    }

    @Override
    public Loader<ConfigAlert> onCreateLoader(int id, Bundle args) {
        // args is the bundle given to initLoader, so it carries LOADER_ARG_ALERT_ID from either of
        // the two call sites.
        return new AlertConfLoader(this, args.getLong(LOADER_ARG_ALERT_ID));
    }

    @Override
    public void onLoadFinished(Loader<ConfigAlert> loader, ConfigAlert data) {
        // The config's own alert becomes mAlert, so the two fields stay linked as in the restore
        // path.
        mConfigAlert = data;
        mAlert = data.getAlert();
        onModelReady();
    }

    @Override
    public void onLoaderReset(Loader<ConfigAlert> loader) {
        // Only mAlert is dropped; mConfigAlert keeps the last delivered config.
        mAlert = null;
    }

    @Override
    public void onAlertFrequencyChange(AlertFrequency newAlertFrequency) {
        // The model is updated before the label, and the frequency's display name is resolved
        // against this activity.
        mConfigAlert.setFrequency(newAlertFrequency);
        mAlertFrequencyValue.setText(newAlertFrequency.getName(this));
    }

    @Override
    public void onAlertMainDataChange(AlertSelector newAlertMainData) {
        // The dialog returns a parcelled copy: keep the alert's own equal selector (the one saved)
        int index = mAlert.getStackSelector().indexOf(newAlertMainData);
        // indexOf matches by equals. For example, with three selectors in the stack and a copy
        // equal to the second, index is 1 and the alert's own second selector is stored. With no
        // match, index is -1 and the copy itself is kept.
        if (index >= 0) {
            newAlertMainData = mAlert.getStackSelector().get(index);
        }
        mConfigAlert.setMainSelector(newAlertMainData);
        mAlertMainInfoValue.setText(newAlertMainData.getLabel());
    }

    /**
     * Registers itself on the title EditText in its constructor and copies each valid edit into
     * mConfigAlert; its validate also serves as the save check in onCheckFields.
     */
    private class AlertTitleTextWatcher implements TextWatcher {

        private final EditText mEditText;

        private AlertTitleTextWatcher(EditText editText) {
            mEditText = editText;
            mEditText.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty title is not copied, so mConfigAlert keeps the last non-empty value while
            // the field shows its error. The null check covers edits made before the model exists.
            if (validate()) {
                if (mConfigAlert != null) {
                    String title = mEditText.getText().toString();
                    mConfigAlert.setTitle(title);
                }
            }
        }

        /**
         * Sets or clears the field's error as a side effect, so each call also refreshes what the
         * user sees. Only an empty string fails, so a single space passes.
         */
        public boolean validate() {
            boolean valid = true;
            String title = mEditText.getText().toString();

            if (title.isEmpty()) {
                mEditText.setError(getString(R.string.config_alert_title_error_empty));
                valid = false;
            } else {
                mEditText.setError(null);
            }

            return valid;
        }
    }

    /**
     * Task for creating a new alert
     */
    private class LocalCreateAlertTask extends CreateAlertTask {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it is shown for the task's
         * whole run.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is indeterminate and not cancelable, so the user waits until the save
            // finishes.
            progressDialog = ProgressDialog.show(ScapyConfigActivity.this,
                    getString(R.string.config_alert_dialog_title_create),
                    getString(R.string.config_alert_dialog_processing),
                    true,
                    false);
        }

        @Override
        protected void onPostExecute(Boolean isSaveSucceed) {
            super.onPostExecute(isSaveSucceed);
            Logif.i(TAG, String.format("Create alert task result : %s", isSaveSucceed));

            // Hide waiting panel
            progressDialog.dismiss();

            // On failure the activity stays open with its edits intact. On success an analytics
            // event is sent when a tracker exists, and MainActivity is started without finishing
            // this activity.
            if (!isSaveSucceed) {
                // Show error
                Toast.makeText(ScapyConfigActivity.this, R.string.error_database_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Everything was processed, launch the main activity
                Tracker t = ((DorvaTiaApplication) getApplication()).getTracker(
                        DorvaTiaApplication.TrackerName.APP_TRACKER);
                if (t != null) {
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.google_analytics_event_alert_catergory))
                            .setAction(getString(R.string.google_analytics_event_alert_create))
                            .setLabel(getString(R.string.google_analytics_event_alert_create_label))
                            .build());
                }
                Intent mainActivity = new Intent(ScapyConfigActivity.this, MainActivity.class);
                startActivity(mainActivity);
            }
        }
    }

    /**
     * Task to update an alert
     */
    private class LocalUpdateAlertTask extends UpdateAlertTask {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(ScapyConfigActivity.this,
                    getString(R.string.config_alert_dialog_title_edit),
                    getString(R.string.config_alert_dialog_processing),
                    true,
                    false);
        }

        @Override
        protected void onPostExecute(Boolean isSaveSucceed) {
            super.onPostExecute(isSaveSucceed);
            Logif.i(TAG, String.format("Update alert task result : %s", isSaveSucceed));

            // Hide waiting panel
            progressDialog.dismiss();

            // Unlike the create path, a successful update only finishes this activity.
            if (!isSaveSucceed) {
                // Show error
                Toast.makeText(ScapyConfigActivity.this, R.string.error_database_error,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Everything was processed, stop activity
                finish();
            }
        }
    }

    /**
     * Task to delete an alert
     */
    private class LocalDeleteAlertTask extends DeleteAlertTask {

        private ProgressDialog progressDialog;

        /**
         * The given context is handed to DeleteAlertTask; the dialog, intent and toast below go
         * through mContext rather than the outer activity.
         */
        public LocalDeleteAlertTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(mContext,
                    mContext.getString(R.string.config_alert_dialog_title_delete),
                    mContext.getString(R.string.config_alert_dialog_processing),
                    true,
                    false);
        }

        @Override
        protected void onPostExecute(Boolean isDeleted) {
            super.onPostExecute(isDeleted);

            progressDialog.dismiss();

            // On success MainActivity is started from mContext; on failure a short toast is shown
            // and the activity stays open.
            if (isDeleted) {
                Intent mainActivity = new Intent(mContext, MainActivity.class);
                mContext.startActivity(mainActivity);
            } else {
                Toast.makeText(mContext, "Echec de la suppression...", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
