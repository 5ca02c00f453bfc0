/*
 * Base type for one value extracted from an HTML element, either text or an image. Jackson chooses
 * the subclass from a "type" property of "text" or "image".
 */
package com.dorvatia.app.model.data;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import org.jsoup.nodes.Element;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type"
)
@JsonSubTypes({
        @JsonSubTypes.Type(value = AlertItemDataText.class, name = "text"),
        @JsonSubTypes.Type(value = AlertItemDataImage.class, name = "image")
})
public abstract class AlertItemData implements Parcelable {

    public abstract boolean extractFromElement(Element elem);

    public abstract boolean isEmpty();

    @Override
    public abstract String toString();

    protected abstract boolean equals(AlertItemData cmp);

    /**
     * Equal values have equal strings and classes.
     */
    @Override
    public int hashCode() {
        // Built from the class and toString, e.g. text "abc" hashes to the class hash times 31
        // plus "abc".hashCode(); a null string hashes as "null".
        return getClass().hashCode() * 31 + String.valueOf(toString()).hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        // Checking for the same class before the cast lets subclasses cast the argument in their
        // equals without testing its type.
        return this == o
                || (
                o != null
                        && getClass() == o.getClass()
                        && AlertItemData.class.isInstance(o)
                        && equals((AlertItemData)o)
        );
    }

}
