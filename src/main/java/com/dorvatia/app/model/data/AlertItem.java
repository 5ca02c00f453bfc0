/*
 * Represents one scraped item as a map of numbered AlertItemData values, plus a new flag, a
 * discovery date and an optional block link. Jackson maps it to JSON, and it passes between
 * components as a Parcelable. equals treats two items as the same when their links and all their
 * values match, ignoring the flag and the date. DataComparator orders items by value count and key
 * presence. The parcel form stores the map in a Bundle keyed by the decimal string of each Long
 * key.
 */
package com.dorvatia.app.model.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertItem implements Parcelable {
    protected Map<Long, AlertItemData> data;
    protected boolean isNew;
    protected Date discoverDate;
    protected String blockLink;

    public AlertItem() {
        data = new HashMap<>();
        isNew = true;
        discoverDate = new Date();
        blockLink = null;
    }

    @JsonProperty("values")
    public Map<Long, AlertItemData> getData() {
        return data;
    }

    @JsonProperty("values")
    public void setData(Map<Long, AlertItemData> data) {
        this.data = data;
    }

    @JsonProperty("is_new")
    public boolean isNew() {
        return isNew;
    }

    @JsonProperty("is_new")
    public void setNew(boolean aNew) {
        this.isNew = aNew;
    }

    @JsonProperty("discover_date")
    public Date getDiscoverDate() {
        return discoverDate;
    }

    @JsonProperty("discover_date")
    public void setDiscoverDate(Date discoverDate) {
        this.discoverDate = discoverDate;
    }

    @JsonProperty("block_link")
    public String getBlockLink() {
        return blockLink;
    }

    @JsonProperty("block_link")
    public void setBlockLink(String blockLink) {
        this.blockLink = blockLink;
    }

    @Override
    public String toString() {
        StringBuilder builderString = new StringBuilder();

        // Entries are joined with no separator between them, e.g. {1: foo, 2: bar} gives
        // "1|foo2|bar"; HashMap order is not fixed.
        Iterator<Long> it = data.keySet().iterator();
        while (it.hasNext()) {
            Long key = it.next();
            builderString.append(key).append("|").append(data.get(key));
        }

        return builderString.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof AlertItem)) {
            return false;
        }

        final AlertItem cmp = (AlertItem) o;

        final Map<Long, AlertItemData> currentData = getData();
        final Map<Long, AlertItemData> comparedData = cmp.getData();

        // Null links match only each other; a non-null link must equal the other's by
        // String.equals.
        if ((blockLink == null && cmp.blockLink != null)
                || (blockLink != null && !blockLink.equals(cmp.blockLink))) {
            return false;
        }

        // Checking the size first means the key loop below also proves the other map has no extra
        // keys.
        if (currentData.size() != comparedData.size()) {
            return false;
        }

        Iterator<Long> it = currentData.keySet().iterator();
        Long pos;
        while (it.hasNext()) {
            pos = it.next();

            // Each value is compared with AlertItemData.equals, so a text and an image with the
            // same string still differ.
            if (!comparedData.containsKey(pos) || !comparedData.get(pos).equals(currentData.get(pos))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Orders by entry count first, e.g. 3 entries against 2 gives 1. For equal counts it returns 1
     * at the first key missing from obj2, -1 at the first differing value, and 0 otherwise. It
     * ignores link, flag and date.
     */
    public static class DataComparator implements Comparator<AlertItem> {

        @Override
        public int compare(final AlertItem obj1, final AlertItem obj2) {
            final Map<Long, AlertItemData> currentData = obj1.getData();
            final Map<Long, AlertItemData> comparedData = obj2.getData();

            if (currentData.size() != comparedData.size()) {
                return currentData.size() - comparedData.size();
            }

            Iterator<Long> it = currentData.keySet().iterator();
            Long pos;
            while (it.hasNext()) {
                pos = it.next();

                if (!comparedData.containsKey(pos)) {
                    return 1;
                } else if (!comparedData.get(pos).equals(currentData.get(pos))) {
                    return -1;
                }
            }

            return 0;
        }
    }

    /*PARCELABLE*/
    private AlertItem(Parcel in) {
        this.isNew = in.readInt() == 1;
        // Read in the same order writeToParcel wrote them: flag, date, link, then the Bundle.
        this.discoverDate = new Date(in.readLong());
        this.blockLink = in.readString();

        this.data = new HashMap<>();
        Bundle bundle = in.readBundle(AlertItemData.class.getClassLoader());
        String key;
        Iterator<String> it = bundle.keySet().iterator();
        while (it.hasNext()) {
            key = it.next();
            // Bundle keys are strings, so each is parsed back to a Long, e.g. "7" becomes 7L.
            this.data.put(
                Long.parseLong(key), bundle.getParcelable(key)
            );
        }
    }

    public static final Parcelable.Creator<AlertItem> CREATOR = new Parcelable.Creator<AlertItem>() {
        @Override
        public AlertItem createFromParcel(Parcel in) {
            return new AlertItem(in);
        }

        @Override
        public AlertItem[] newArray(int size) {
            return new AlertItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isNew ? 1 : 0);
        // discoverDate must be non-null here; the constructor sets it, but setDiscoverDate can
        // clear it.
        dest.writeLong(this.discoverDate.getTime());
        dest.writeString(this.blockLink);

        Bundle bundle = new Bundle();
        Iterator<Long> it = this.data.keySet().iterator();
        Long key;
        while (it.hasNext()) {
            key = it.next();
            // A Bundle needs String keys, so the Long key is written as its decimal text.
            bundle.putParcelable(key.toString(), this.data.get(key));
        }

        dest.writeBundle(bundle);
    }
}
