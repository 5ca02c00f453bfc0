/*
 * Holds the text of an HTML element as read by jsoup, compared and printed by that text alone.
 */
package com.dorvatia.app.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.jsoup.nodes.Element;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertItemDataText extends AlertItemData {

    @JsonProperty("text")
    protected String text;

    public AlertItemDataText() {

    }

    @Override
    public boolean extractFromElement(Element elem) {
        // text() gives the element's combined, whitespace-normalized text, including its children.
        // An element with no text yields an empty string, which isEmpty reports.
        this.text = elem.text();
        return true;
    }

    @Override
    public boolean isEmpty() {
        return this.text == null || this.text.isEmpty();
    }

    @Override
    protected boolean equals(AlertItemData cmp) {
        // Assumes text is non-null, as it is after extractFromElement; AlertItemData.equals has
        // already checked the argument's class.
        return this.text.equals(((AlertItemDataText)cmp).text);
    }

    @Override
    public String toString() {
        // May return null before extraction; hashCode in AlertItemData handles that case.
        return this.text;
    }

    /*PARCELABLE*/
    private AlertItemDataText(Parcel in) {
        this.text = in.readString();
    }

    public static final Parcelable.Creator<AlertItemDataText> CREATOR = new Parcelable.Creator<AlertItemDataText>() {
        @Override
        public AlertItemDataText createFromParcel(Parcel in) {
            return new AlertItemDataText(in);
        }

        @Override
        public AlertItemDataText[] newArray(int size) {
            return new AlertItemDataText[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
    }
}
