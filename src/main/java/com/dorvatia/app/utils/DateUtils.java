/*
 * Formats the time since a date as a localized plural string in the largest unit whose count is
 * non-zero. Months are counted as 30 days.
 */
package com.dorvatia.app.utils;

import android.content.Context;

import com.dorvatia.app.R;

import java.util.Date;

public class DateUtils {
    public static String timeElapsedSinceDate(Context context, Date from) {
        long delta = System.currentTimeMillis() - from.getTime();
        int deltaInt;
        //MONTHS
        if ((deltaInt = (int)(delta / (30L * 24 * 60 * 60 * 1000))) > 0) {
            return context.getResources().getQuantityString(R.plurals.date_elapsed_month, deltaInt, deltaInt);
        }
        //DAYS
        if ((deltaInt = (int)(delta / (24 * 60 * 60 * 1000))) > 0) {
            return context.getResources().getQuantityString(R.plurals.date_elapsed_day, deltaInt, deltaInt);
        }
        //HOURS
        if ((deltaInt = (int)(delta / (60 * 60 * 1000))) > 0) {
            return context.getResources().getQuantityString(R.plurals.date_elapsed_hour, deltaInt, deltaInt);
        }
        //MINUTES
        if ((deltaInt = (int)(delta / (60 * 1000))) > 0) {
            return context.getResources().getQuantityString(R.plurals.date_elapsed_minute, deltaInt, deltaInt);
        }
        //SECONDS
        deltaInt = (int)(delta / 1000);
        return context.getResources().getQuantityString(R.plurals.date_elapsed_second, deltaInt, deltaInt);
    }
}
