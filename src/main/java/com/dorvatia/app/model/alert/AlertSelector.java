/*
 * Stores one alert's selector as an ActiveAndroid row through its three column fields. It moves
 * between components as a parcel that holds only the value and then the label. The private
 * constructor and the creator read the parcel back in that same order.
 */
package com.dorvatia.app.model.alert;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One CSS selector of an alert with its user label. Two selectors are equal when their value and
 * label are equal, whatever their database id or alert.
 */
@Table(name = "AlertSelector")
public class AlertSelector extends Model implements Parcelable {
    /**
     * A Model-typed column pointing at the owning alert; it stays null until setAlert is called.
     */
    @Column(name = "alert")
    protected Alert alert = null;
    @Column(name = "value")
    protected String value = null;
    @Column(name = "label")
    protected String label = null;

    /**
     * ActiveAndroid needs a no-argument constructor to build rows from query results; the parcel
     * constructor also starts from it.
     */
    public AlertSelector() {}

    public Alert getAlert() {
        return alert;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlertSelector)) {
            return false;
        }

        AlertSelector other = (AlertSelector) o;
        return (value == null ? other.value == null : value.equals(other.value))
                && (label == null ? other.label == null : label.equals(other.label));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals: the value's hash times 31 plus the label's hash, a
        // null counting as 0. A selector with both fields null hashes to 0.
        int result = value != null ? value.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return String.format("AlertSelector #%s (label: %s, value: %s)", getId(), label, value);
    }

    /*PARCELABLE*/
    private AlertSelector(Parcel in) {
        this();

        // required order; the alert is not written; Alert's parcel sets it back on its selectors
        value = in.readString();
        label = in.readString();
    }

    public static final Parcelable.Creator<AlertSelector> CREATOR = new Parcelable.Creator<AlertSelector>() {
        @Override
        public AlertSelector createFromParcel(Parcel in) {
            return new AlertSelector(in);
        }

        @Override
        public AlertSelector[] newArray(int size) {
            return new AlertSelector[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // required order
        dest.writeString(value);
        // Label is written after value to match the reading order in the private constructor;
        // changing the order on one side only would swap the two fields on the way back.
        dest.writeString(label);
    }
}
