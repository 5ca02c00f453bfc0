package com.dorvatia.app.model.alert;

import android.content.Context;

import com.dorvatia.app.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Each constant adds mTimeJump units of the Calendar field mTimeScale to the last date. For
 * example, NOTIFY_EVERY_TWO_DAY adds 2 to Calendar.DATE.
 */
public enum AlertFrequency {
    /**
     * Adds 59 seconds, not one Calendar.MINUTE.
     */
    NOTIFY_EVERY_MINUTE(R.string.config_alert_seek_every_minute, Calendar.SECOND, 59),
    NOTIFY_EVERY_FIVE_MINUTES(R.string.config_alert_seek_every_five_minutes, Calendar.MINUTE, 5),
    NOTIFY_EVERY_QUARTER(R.string.config_alert_seek_every_quarter, Calendar.MINUTE, 15),
    NOTIFY_EVERY_HALF_HOUR(R.string.config_alert_seek_every_half_hour, Calendar.MINUTE, 30),
    NOTIFY_EVERY_HOUR(R.string.config_alert_seek_every_hour, Calendar.HOUR, 1),
    NOTIFY_EVERY_HALF_DAY(R.string.config_alert_seek_every_twice_a_day, Calendar.HOUR, 12),
    NOTIFY_EVERY_DAY(R.string.config_alert_seek_every_day, Calendar.DATE, 1),
    NOTIFY_EVERY_TWO_DAY(R.string.config_alert_seek_every_two_day, Calendar.DATE, 2),
    NOTIFY_EVERY_WEEK(R.string.config_alert_seek_every_week, Calendar.WEEK_OF_YEAR, 1),
    NOTIFY_EVERY_MONTH(R.string.config_alert_seek_every_month, Calendar.MONTH, 1)
    ;

    private final int mNameStringId;
    private final int mTimeScale;
    private final int mTimeJump;

    AlertFrequency(int frequencyNameResourceId, int timeScale, int timeJump) {
        this.mNameStringId = frequencyNameResourceId;
        this.mTimeScale = timeScale;
        this.mTimeJump = timeJump;
    }

    /**
     * Returns the frequency name such as
     * "every quarter", "every five minute", "once per minute"...
     *
     * @param context
     *      Used to translate the name using the string resources
     *
     * @return
     *      The name of the given frequency
     */
    public String getName(Context context) {
        return context.getString(mNameStringId);
    }

    /**
     * Return the next hypothetical Date when an alert with this frequency will be
     * triggered. For example, if a frequency if every five minute and the given date is
     * Thr, 1st Jan, 2015 00:10:01 then the next date will be Thr, 1st Jan, 2015 00:15:01
     *
     * @param date
     *      Current Date used to calculate the Next.
     */
    public Date getNextDate(Date date) {
        Calendar calendar = Calendar.getInstance();

        // With no previous date the base is one year before now. Even the largest jump (one month)
        // gives a date in the past.
        if (date == null) {
            calendar.setTime(new Date());
            calendar.add(Calendar.YEAR, -1);
        } else {
            calendar.setTime(date);
        }

        // Calendar.add rolls larger fields over. 23:50 plus 15 minutes gives 00:05 on the next
        // day.
        calendar.add(mTimeScale, mTimeJump);

        return calendar.getTime();
    }
}
