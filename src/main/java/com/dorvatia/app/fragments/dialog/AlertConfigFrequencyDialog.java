/*
 * A dialog where the user picks an alert frequency on a seek bar and sends the choice to the
 * hosting activity. The starting frequency arrives in the arguments as an enum name, and onAttach
 * loads the chart backgrounds. onCreateView binds the views, sets the seek bar to the frequency's
 * ordinal and draws a 25-point curve for it. Each seek bar move maps the progress back to an enum
 * value, stores it as the current frequency, relabels it, fades the chart background and swaps the
 * curve data. The confirm button passes the current frequency to the activity through Callback,
 * and both buttons dismiss the dialog.
 */
package com.dorvatia.app.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.LineChartView;
import com.db.chart.view.animation.Animation;
import com.db.chart.view.animation.easing.cubic.CubicEaseOut;
import com.dorvatia.app.R;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.model.alert.AlertFrequency;

import java.util.Arrays;

/**
 * Dialog for alert frequency change.
 *
 */
public class AlertConfigFrequencyDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

    /* COMPONENTS */

    // Result callback :
    public interface Callback {
        /**
         * Called on the host activity with the frequency showing when the confirm button was
         * pressed.
         */
        void onAlertFrequencyChange(AlertFrequency newFrequency);
    }

    // Support :
    private final static String TAG = AlertConfigFrequencyDialog.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the starting frequency's enum name.
     */
    private static final String ARG_INIT_FREQUENCY = "AlertConfigFrequencyDialog.currentFrequency";

    // View :
    @InjectView(android.R.id.button1) protected Button mValidButton;
    @InjectView(android.R.id.closeButton) protected Button mCloseButton;
    @InjectView(R.id.frequencyHeader) protected View mHeaderView;
    @InjectView(R.id.frequencySeekBar) protected SeekBar mSeekBar;
    @InjectView(R.id.frequencyValue) protected TextView mSeekValTextView;
    @InjectView(R.id.frequencyControlContainer) protected View mSeekContainer;
    @InjectView(R.id.frequencyChart) protected LineChartView mSeekValChart;
    /**
     * Loaded once per attach and handed out by reference, which lets startChartBackgroundChange
     * spot an unchanged background with a plain identity check.
     */
    protected Drawable mSeekBackgroundLock;
    protected Drawable mSeekBackgroundMonth;
    protected Drawable mSeekBackgroundDay;
    protected Drawable mSeekBackgroundHour;
    protected Drawable mSeekBackgroundMinute;

    // State :
    private AlertFrequency currentFrequency;


    /* CREATION */

    public static DialogFragment newInstance(AlertFrequency initialFrequency) {
        // The frequency is stored by enum name and restored with valueOf in onCreate, so the
        // argument survives recreation of the fragment; a null initialFrequency fails here on
        // name().
        AlertConfigFrequencyDialog fragment = new AlertConfigFrequencyDialog();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_INIT_FREQUENCY, initialFrequency.name());
        fragment.setArguments(arguments);
        return fragment;
    }


    /* LIFECYCLE */

    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreate and onCreateView, so these backgrounds are ready when
        // onCreateView sets the chart's first background.
        super.onAttach(activity);

        // Init Background image
        mSeekBackgroundLock = getResources().getDrawable(R.drawable.shape_chart_bg_lock);
        mSeekBackgroundMonth = getResources().getDrawable(R.drawable.shape_chart_bg_month);
        mSeekBackgroundDay = getResources().getDrawable(R.drawable.shape_chart_bg_day);
        mSeekBackgroundHour = getResources().getDrawable(R.drawable.shape_chart_bg_hour);
        mSeekBackgroundMinute = getResources().getDrawable(R.drawable.shape_chart_bg_minute);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // valueOf throws if the stored name matches no constant; after this, currentFrequency is
        // the one value that the seek bar, label, chart and confirm button all read.
        super.onCreate(savedInstanceState);

        // Get args
        currentFrequency = AlertFrequency.valueOf(getArguments()
                .getString(ARG_INIT_FREQUENCY));

        // Billing service intent (not used further)
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog originDialog = super.onCreateDialog(savedInstanceState);
        // With the title bar removed, the layout's own header is the top of the dialog; the
        // feature must be requested on the window before its content is set.
        originDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return originDialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Instantiate view :
        View fragmentView = inflater.inflate(R.layout.dialog_alert_config_frequency, null);
        // Must run before any injected field below is touched, since those fields stay null until
        // injection.
        ButterKnife.inject(this, fragmentView);

        // -- Init seekbar :
        mSeekBar.setMax(AlertFrequency.values().length - 1);
        // This setProgress runs before the change listener is attached below, so it triggers
        // neither onProgressChanged nor a background transition.
        mSeekBar.setProgress(currentFrequency.ordinal());
        mSeekValTextView.setText(currentFrequency.getName(getActivity()));

        // -- Init chart :
        String[] fake_label = new String[25];
        // The 25 empty labels fix the number of points in the line set, so every array later
        // passed to updateValues must also have 25 entries.
        Arrays.fill(fake_label, "");

        LineSet lineSet = new LineSet();
        lineSet.addPoints(fake_label, getChartForFrequency(currentFrequency));
        lineSet.setLineColor(this.getResources().getColor(R.color.chart_line_color));
        lineSet.setFill(this.getResources().getColor(R.color.chart_fill_color));
        lineSet.setLineThickness(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics()));
        lineSet.setLineSmooth(true);

        mSeekValChart.setBackground(getChartBackgroundForFrequency(currentFrequency));
        // The y axis spans -1 to 3 in steps of 1 while the curves stay between 0 and 2, which
        // leaves a margin above and below the line.
        mSeekValChart.setAxisBorderValues(-1, 3, 1);
        mSeekValChart.setYLabels(AxisController.LabelPosition.NONE);
        mSeekValChart.setXLabels(AxisController.LabelPosition.NONE);
        mSeekValChart.setXAxis(false);
        mSeekValChart.setYAxis(false);

        // This line set becomes set index 0, which onProgressChanged updates in place.
        mSeekValChart.addData(lineSet);
        mSeekValChart.show(new Animation().setEasing(new CubicEaseOut()));

        // -- Connection des events
        mValidButton.setOnClickListener(dialogClickListener);
        mCloseButton.setOnClickListener(dialogClickListener);
        // Registered last, after the seek bar, label and chart are fully set up, because each
        // callback updates all three.
        mSeekBar.setOnSeekBarChangeListener(this);

        return fragmentView;
    }


    /* HANDLE DIALOG CHOICE */

    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only the confirm button reports back; the close button only logs, and both then
            // reach the dismiss below.
            switch (v.getId()) {
                case android.R.id.button1:
                    // The result goes to the hosting activity; if that activity does not implement
                    // Callback, nothing is sent and an error is logged.
                    if (getActivity() instanceof Callback) {
                        Callback listener = (Callback) (getActivity());
                        listener.onAlertFrequencyChange(currentFrequency);
                    } else {
                        Logif.e(TAG, "Error : activity does not implements Callback !");
                    }
                    break;
                case android.R.id.closeButton:
                    Logif.d(TAG, "Cancel frequency change, dismiss dialog...");
                    break;
            }
            dismiss();
        }
    };


    /* HANDLE SEEKBAR CHOICE */

    private void startChartBackgroundChange(AlertFrequency newFrequency) {
        Drawable old_background = mSeekValChart.getBackground();
        // After a first change the background is the transition: its target is what shows
        if (old_background instanceof TransitionDrawable) {
            // Index 1 is the target layer of the previous transition, the background now showing,
            // so the comparison below is against what the user sees.
            old_background = ((TransitionDrawable) old_background).getDrawable(1);
        }
        Drawable new_background = getChartBackgroundForFrequency(newFrequency);

        // Identity works here because getChartBackgroundForFrequency returns the same field
        // instances each time. For example, moving from NOTIFY_EVERY_FIVE_MINUTES to
        // NOTIFY_EVERY_QUARTER gives the hour background both times and starts no transition,
        // while moving to NOTIFY_EVERY_MINUTE fades from hour to minute over 800 ms.
        if (old_background != new_background) {
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{old_background, new_background});
            mSeekValChart.setBackground(transition);

            transition.startTransition(800);
        }
    }

    /**
     * Handles user drags and programmatic changes alike, since fromUser is not checked. Progress
     * stays within 0..values().length-1 as set in onCreateView, so the index lookup stays in
     * bounds.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Set label and value
        AlertFrequency newFrequency = AlertFrequency.values()[progress];
        mSeekValTextView.setText(newFrequency.getName(getActivity()));
        // Stored on every move, so confirm sends whatever the bar last showed.
        currentFrequency = newFrequency;

        // Set chart look :
        // -- Animate background change
        startChartBackgroundChange(newFrequency);

        // -- Modify chart value
        mSeekValChart.updateValues(0, getChartForFrequency(newFrequency));
        // updateValues replaces the values of set 0, and notifyDataUpdate makes the chart redraw
        // with them.
        mSeekValChart.notifyDataUpdate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /* CHART DATA */

    private Drawable getChartBackgroundForFrequency(AlertFrequency frequency) {
        // Groups the frequencies into minute, hour, day and month backgrounds; a constant outside
        // the listed cases leaves value null.
        Drawable value = null;

        switch (frequency) {
            case NOTIFY_EVERY_MINUTE:
                value = mSeekBackgroundMinute;
                break;
            case NOTIFY_EVERY_FIVE_MINUTES:
            case NOTIFY_EVERY_QUARTER:
            case NOTIFY_EVERY_HALF_HOUR:
            case NOTIFY_EVERY_HOUR:
                value = mSeekBackgroundHour;
                break;
            case NOTIFY_EVERY_HALF_DAY:
            case NOTIFY_EVERY_DAY:
                value = mSeekBackgroundDay;
                break;
            case NOTIFY_EVERY_TWO_DAY:
            case NOTIFY_EVERY_WEEK:
            case NOTIFY_EVERY_MONTH:
                value = mSeekBackgroundMonth;
                break;
        }

        return value;
    }

    private float[] getChartForFrequency(AlertFrequency frequency) {
        float[] values;

        // Constants share curve shapes in pairs or fours: a single hump peaking at 2.0 in the
        // middle, a 0/1.5 zigzag, four peaks of 2.0, or a double hump dipping to 0.01 at index 12;
        // any other constant gets a flat line at 2.0.
        switch (frequency) {
            case NOTIFY_EVERY_MINUTE:
            case NOTIFY_EVERY_HOUR:
            case NOTIFY_EVERY_DAY:
            case NOTIFY_EVERY_MONTH:
                values = new float[]{0.350f, 0.130f, 0.020f, 0.010f, 0.110f, 0.310f, 0.580f, 0.900f, 1.240f, 1.540f, 1.790f, 1.940f, 2.000f, 1.940f, 1.790f, 1.540f, 1.240f, 0.900f, 0.580f, 0.310f, 0.110f, 0.010f, 0.020f, 0.130f, 0.350f};
                break;
            case NOTIFY_EVERY_FIVE_MINUTES:
            case NOTIFY_EVERY_TWO_DAY:
                values = new float[]{ 0.000f, 1.500f, 0.000f, 1.500f, 0.000f, 1.500f, 0.000f, 1.500f, 0.000f, 1.500f, 0.000f, 1.500f, 0.000f, 1.500f, 0.000f, 1.500f, 0.000f, 1.500f, 0.000f, 1.500f, 0.000f, 1.500f, 0.000f, 1.500f, 0.000f};
                break;
            case NOTIFY_EVERY_QUARTER:
            case NOTIFY_EVERY_WEEK:
                values = new float[]{0.010f, 0.400f, 1.600f, 2.000f, 1.600f, 0.400f, 0.010f, 0.400f, 1.600f, 2.000f, 1.600f, 0.400f, 0.010f, 0.400f, 1.600f, 2.000f, 1.600f, 0.400f, 0.010f, 0.400f, 1.600f, 2.000f, 1.600f, 0.400f, 0.010f};
                break;
            case NOTIFY_EVERY_HALF_HOUR:
            case NOTIFY_EVERY_HALF_DAY:
                values = new float[]{0.090f, 0.400f, 0.850f, 1.350f, 1.750f, 1.980f, 1.960f, 1.710f, 1.280f, 0.790f, 0.350f, 0.060f, 0.010f, 0.060f, 0.350f, 0.790f, 1.280f, 1.710f, 1.960f, 1.980f, 1.750f, 1.350f, 0.850f, 0.400f, 0.090f};
                break;
            default:
                values = new float[]{2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f, 2.000f};
                break;
        }

        return values;
    }


}
