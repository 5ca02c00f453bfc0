/*
 * Groups the items found for one ConfigAlert with the time they were last updated, for JSON
 * through Jackson and for parcels. The configuration is excluded from JSON and replaced by its id.
 * The parcel carries only the date and the item list, so a container read from a parcel has no
 * ConfigAlert until setConfigAlert is called.
 */
package com.dorvatia.app.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.dorvatia.app.model.alert.ConfigAlert;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertItemContainer implements Parcelable {
    @JsonIgnore
    private ConfigAlert configAlert;

    private Date lastUpdate;
    private List<AlertItem> data;

    @JsonProperty("alert_conf_id")
    public long getAlertConfId() {
        // Requires configAlert to be set; Jackson calls this when writing, so serializing a
        // container without one throws a NullPointerException.
        return configAlert.getId();
    }

    public AlertItemContainer() {
        data = new ArrayList<>();
    }

    public AlertItemContainer(ConfigAlert configAlert, Date lastUpdate) {
        this();

        this.configAlert = configAlert;
        this.lastUpdate = lastUpdate;
    }

    public AlertItemContainer(ConfigAlert configAlert) {
        // Stamps the container with the current time.
        this(configAlert, new Date());
    }

    public ConfigAlert getConfigAlert() {
        return configAlert;
    }

    public void setConfigAlert(ConfigAlert configAlert) {
        this.configAlert = configAlert;
    }

    @JsonProperty("last_update")
    public Date getLastUpdate() {
        return lastUpdate;
    }

    @JsonProperty("last_update")
    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @JsonProperty("items")
    public List<AlertItem> getData() {
        return data;
    }

    @JsonProperty("items")
    public void setData(List<AlertItem> data) {
        this.data = data;
    }

    /*PARCELABLE*/
    private AlertItemContainer(Parcel in) {
        this();

        this.lastUpdate = new Date(in.readLong());
        // Fills the list created by this(); reads must follow the write order, date then items.
        in.readTypedList(data, AlertItem.CREATOR);
    }

    public static final Parcelable.Creator<AlertItemContainer> CREATOR = new Parcelable.Creator<AlertItemContainer>() {
        @Override
        public AlertItemContainer createFromParcel(Parcel in) {
            return new AlertItemContainer(in);
        }

        @Override
        public AlertItemContainer[] newArray(int size) {
            return new AlertItemContainer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // lastUpdate must be non-null here; the no-argument constructor leaves it unset.
        dest.writeLong(this.lastUpdate.getTime());
        dest.writeTypedList(this.data);
    }
}
