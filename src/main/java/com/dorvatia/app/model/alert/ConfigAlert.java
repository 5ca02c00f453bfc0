/*
 * Holds the user's settings for one Alert as an ActiveAndroid row: title, check frequency,
 * notification switch and chosen main selector. It also keeps scan results such as the last scan
 * date and the new item count. Across a Parcel the alert travels first and the main selector last.
 * On the way back, the selector can then be matched to the equal instance inside the restored
 * alert's stack rather than kept as a detached copy.
 */
package com.dorvatia.app.model.alert;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;
import java.util.Iterator;

@Table(name = "AlertConf")
public class ConfigAlert extends Model implements Parcelable {

    /**
     * Neither constructor applies this value; callers choose when to use it.
     */
    public static final AlertFrequency DEFAULT_FREQUENCY = AlertFrequency.NOTIFY_EVERY_TWO_DAY;

    @Column(name = "alert")
    protected Alert alert;

    @Column(name = "title")
    protected String title;

    @Column(name = "frequency")
    protected AlertFrequency frequency;

    @Column(name = "notification_enabled")
    protected boolean notificationEnabled;

    @Column(name = "main_selector")
    protected AlertSelector mainSelector;

    /**
     * Indexed column; it may be null, which the parcel encodes as -1.
     */
    @Column(index = true, name = "date_last_scan")
    protected Date dateLastScan;

    @Column(name = "count_new_items")
    protected int countNewItems;

    @Column(name = "user_agent_used")
    protected String userAgentUsed;

    public ConfigAlert() {}

    /**
     * Leaves alert, scan date, counter and user agent at Java defaults (null, null, 0, null);
     * setAlert supplies the alert.
     */
    public ConfigAlert(String title, AlertFrequency frequency, boolean notificationEnabled, AlertSelector mainSelector) {
        this.setTitle(title);
        this.setFrequency(frequency);
        this.setNotificationEnabled(notificationEnabled);
        this.setMainSelector(mainSelector);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AlertFrequency getFrequency() {
        return frequency;
    }

    public void setFrequency(AlertFrequency frequency) {
        this.frequency = frequency;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public Date getDateLastScan() {
        return dateLastScan;
    }

    public void setDateLastScan(Date dateLastScan) {
        this.dateLastScan = dateLastScan;
    }

    public int getCountNewItems() {
        return countNewItems;
    }

    public void setCountNewItems(int countNewItems) {
        this.countNewItems = countNewItems;
    }

    public AlertSelector getMainSelector() {
        return mainSelector;
    }

    public void setMainSelector(AlertSelector mainSelector) {
        this.mainSelector = mainSelector;
    }

    public Alert getAlert() {
        return alert;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    public String getUserAgentUsed() {
        return userAgentUsed;
    }

    public void setUserAgentUsed(String userAgentUsed) {
        this.userAgentUsed = userAgentUsed;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(String.format("\t\ttitle: %s\n", title))
                .append(String.format("\t\tfrequency: %s\n", frequency))
                .append(String.format("\t\tnotifiaction: %s\n", notificationEnabled));

        return builder.toString();
    }

    /*PARCELABLE*/
    private ConfigAlert(Parcel in) {
        this.title = in.readString();
        this.alert = in.readParcelable(Alert.class.getClassLoader());
        // Reverses frequency.name(), so renaming an enum constant breaks reading parcels written
        // under the old name.
        this.frequency = AlertFrequency.valueOf(in.readString());
        this.notificationEnabled = in.readInt() == 1;
        long time = in.readLong();
        // -1 is the marker writeToParcel uses for a null date; any negative value is read back as
        // null.
        this.dateLastScan = time >= 0 ? new Date(time) : null;
        this.countNewItems = in.readInt();

        // Read last because writeToParcel writes it last, after the alert whose stack the match
        // below needs.
        Parcelable selectedOldSelector = in.readParcelable(AlertSelector.class.getClassLoader());
        // Without an alert there is no stack to match: the copy itself is the main selector
        if (alert == null) {
            this.mainSelector = (AlertSelector) selectedOldSelector;
            return;
        }

        // WARN: find the main selector using AlertSelector equality's method
        Iterator<AlertSelector> it = alert.getStackSelector().iterator();
        // Stops at the first selector equal to the parceled copy; if none matches, mainSelector
        // stays null.
        while (this.mainSelector == null && it.hasNext()) {
            AlertSelector currentScapyAlertSelector = it.next();
            if (currentScapyAlertSelector.equals(selectedOldSelector)) {
                // Using the stack's own instance makes the main selector and the stack share one
                // object, so later changes to it show in both.
                this.mainSelector = currentScapyAlertSelector;
            }
        }
    }

    public static final Parcelable.Creator<ConfigAlert> CREATOR = new Parcelable.Creator<ConfigAlert>() {
        @Override
        public ConfigAlert createFromParcel(Parcel in) {
            return new ConfigAlert(in);
        }

        @Override
        public ConfigAlert[] newArray(int size) {
            return new ConfigAlert[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeParcelable(this.alert, 0);

        // frequency must be non-null here, since name() is called on it.
        dest.writeString(this.frequency.name());
        dest.writeInt(this.notificationEnabled ? 1 : 0);
        // A null date is written as -1 so the long slot is always present and the reader stays
        // aligned.
        dest.writeLong(this.dateLastScan == null ? -1 : this.dateLastScan.getTime());
        dest.writeInt(this.countNewItems);

        // Written as a full copy; the reader swaps it for the equal stack instance when an alert
        // is present.
        dest.writeParcelable(this.mainSelector, 0);
    }
}
