/*
 * Persists a captured pattern through ActiveAndroid: a document URL, an optional base selector and
 * a stack of AlertSelector rows that point back to it. The stack is not a column, so after a
 * database load it is filled by loadSelectors. The Parcelable path writes base, URL and stack in
 * one fixed order, and on the way back it relinks each selector to its alert.
 */
package com.dorvatia.app.model.alert;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Iterator;
import java.util.Stack;

@Table(name = "Alert")
public class Alert extends Model implements Parcelable {
    /**
     * Kept in memory only; it starts empty so that loadSelectors and the parcel constructor can
     * fill it in place.
     */
    protected Stack<AlertSelector> stackSelector = new Stack<>();
    @Column(name = "base")
    protected AlertSelector base = null;
    @Column(name = "document_url")
    protected String documentUrl = null;

    public Alert() {}

    public Stack<AlertSelector> getStackSelector() {
        return stackSelector;
    }

    public void setStackSelector(Stack<AlertSelector> stackSelector) {
        this.stackSelector = stackSelector;
    }

    public AlertSelector getBase() {
        return base;
    }

    public void setBase(AlertSelector base) {
        this.base = base;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }

    public void loadSelectors() {
        // Skips the query when selectors are already present, so repeated calls, or a stack set by
        // AlertFactory, are not doubled.
        if (this.stackSelector.isEmpty()) {
            // getMany returns the AlertSelector rows whose alert column references this model.
            this.stackSelector.addAll(this.getMany(AlertSelector.class, "alert"));
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("Alert #%s\n", getId()))
               .append(String.format("\turl: %s\n", documentUrl))
               .append(String.format("\tbase: %s\n", base))
               .append(String.format("\tselectors: %s found\n", getStackSelector().size()));

        for (AlertSelector asi : getStackSelector()) {
            builder.append(String.format("\t\t%s\n", asi.toString()));
        }

        return builder.toString();
    }

    /*PARCELABLE*/
    private Alert(Parcel in) {
        this();

        // required order
        base = in.readParcelable(AlertSelector.class.getClassLoader());
        documentUrl = in.readString();
        // Appends into the empty stack created by this(); the read order must mirror
        // writeToParcel.
        in.readTypedList(stackSelector, AlertSelector.CREATOR);

        Iterator<AlertSelector> it = stackSelector.iterator();
        while (it.hasNext()) {
            // Points each restored selector at this new instance, as AlertFactory does when it
            // builds an alert.
            it.next().setAlert(this);
        }
    }

    public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel in) {
            return new Alert(in);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // required order
        dest.writeParcelable(base, 0);
        dest.writeString(documentUrl);
        dest.writeTypedList(stackSelector);
    }
}
