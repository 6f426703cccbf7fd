package com.prireto.jaguar.utils;

import android.content.Context;

import com.jaguar.incontrolremote.R;
import com.prireto.jaguar.app.models.UserPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("2013-01-18T07:21:00+0000") and the day and week bounds that
 * trips are grouped by. The bound methods move the Calendar they get to the bound they return.
 */
public final class DateUtils {

    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private DateUtils() {
    }

    /**
     * "Last updated" with the date in the user's format and the time; "Not updated yet" for null.
     */
    public static String formatLastUpdated(Context context, Date lastUpdated) {
        if (lastUpdated == null) {
            return context.getString(R.string.last_updated_never);
        }
        String format = UserPreferences.selectedDateFormat + " HH:mm";
        return context.getString(R.string.last_updated, new SimpleDateFormat(format, Locale.getDefault()).format(lastUpdated));
    }

    public static Date parseDate(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("No date", 0);
        }
        return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(date);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * 0 when the text is missing or not a server date.
     */
    public static long toMillis(String date) {
        try {
            return parseDate(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static Date getStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The start of the next day: the range of a day ends there, exclusive.
     */
    public static Date getEndOfDay(Calendar calendar) {
        getStartOfDay(calendar);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    public static Date getStartOfWeek(Calendar calendar) {
        getStartOfDay(calendar);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return calendar.getTime();
    }

    /**
     * The start of the next week: the range of a week ends there, exclusive.
     */
    public static Date getEndOfWeek(Calendar calendar) {
        getStartOfWeek(calendar);
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        return calendar.getTime();
    }
}
