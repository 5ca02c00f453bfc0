package com.dorvatia.app.model.javascript;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One selection made by the javascript side, as found in its JSON context: id, type ("text",
 * "link" or "image"), CSS selector value, number of elements it matches and the user's label.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class JsSelector implements Parcelable {

    // -----------------------------------
    // Attributes
    // -----------------------------------

    protected int id;
    protected String type;
    protected String value;
    protected int count;
    /**
     * Kept by the Java side across contexts (see JsContext.merge)
     */
    protected String label;

    // -----------------------------------
    // Constructors
    // -----------------------------------

    public JsSelector() {
    }

    // -----------------------------------
    // Methods
    // -----------------------------------

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    // -----------------------------------
    // Parcelable specific implementation
    // -----------------------------------

    public static final Parcelable.Creator<JsSelector> CREATOR = new Parcelable.Creator<JsSelector>() {
        public JsSelector createFromParcel(Parcel in) {
            return new JsSelector(in);
        }

        public JsSelector[] newArray(int size) {
            return new JsSelector[size];
        }
    };

    private JsSelector(Parcel in) {
        // Same order as writeToParcel
        id    = in.readInt();
        type  = in.readString();
        value = in.readString();
        count = in.readInt();
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(value);
        dest.writeInt(count);
        dest.writeString(label);
    }
}
