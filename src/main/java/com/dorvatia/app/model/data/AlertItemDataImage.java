/*
 * Holds an image's src and title, taken from an HTML element with jsoup. Two images are compared
 * on both fields, and an image is shown by its title, or by its URL when the title is empty.
 */
package com.dorvatia.app.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.jsoup.nodes.Element;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertItemDataImage extends AlertItemData {

    @JsonProperty("url")
    protected String url;

    @JsonProperty("title")
    protected String title;

    public AlertItemDataImage() {}

    @Override
    public boolean extractFromElement(Element elem) {
        // jsoup's attr returns an empty string for a missing attribute, so both fields end
        // non-null and extraction always reports success.
        url = elem.attr("src");
        title = elem.attr("title");

        return true;
    }

    @Override
    public boolean isEmpty() {
        // Empty only when both URL and title are null or empty; either one alone is enough
        // content.
        return (url == null || url.isEmpty())
                && (title == null || title.isEmpty());
    }

    @Override
    protected boolean equals(AlertItemData cmp) {
        // Expects non-null url and title, as they are after extractFromElement; both must match.
        return url.equals(((AlertItemDataImage)cmp).url)
                && title.equals(((AlertItemDataImage)cmp).title);
    }

    @Override
    public String toString() {
        // Falls back to the url when the title is missing or empty.
        return title != null && !title.isEmpty() ? title : url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    /*PARCELABLE*/
    private AlertItemDataImage(Parcel in) {
        // Read in the order writeToParcel writes: url, then title.
        this.url = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<AlertItemDataImage> CREATOR = new Parcelable.Creator<AlertItemDataImage>() {
        @Override
        public AlertItemDataImage createFromParcel(Parcel in) {
            return new AlertItemDataImage(in);
        }

        @Override
        public AlertItemDataImage[] newArray(int size) {
            return new AlertItemDataImage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.title);
    }
}
