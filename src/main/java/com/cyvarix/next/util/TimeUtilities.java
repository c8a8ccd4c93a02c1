package com.cyvarix.next.util;

import android.text.TextUtils;
import android.text.format.Time;
import android.util.TimeFormatException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A utility class to hold shared code for handling time and time display.
 */
public final class TimeUtilities {

    /**
     * Constant value that denotes an invalid timestamp.
     */
    public static final int INVALID_TIMESTAMP = 0;

    /**
     * The date format for the date and time display.  used by formatArticleDate
     */
    private static final DateFormat sDateTimeFormat = new SimpleDateFormat("MMMM d, yyyy - h:mm a z", Locale.US);
    /**
     * The date time for the date and time display without tz.  used by formatArticleDate2
     */
    private static final DateFormat sDateTimeFormat2 = new SimpleDateFormat("MMMM d, yyyy - h:mm a", Locale.US);
    /**
     * The date format for date only display.
     */
    private static final DateFormat sDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
    /**
     * The date format for the UTC specific formatting from millisecond timestamp.
     */
    private static final DateFormat sUtcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    /**
     * The date format for reporting
     */
    private static final DateFormat sUtcDateFormatReport = new SimpleDateFormat("MM-dd-yyyy' 'HH:mm", Locale.US);

    static {
         // Only this formatter is fixed to UTC. All the others format in the device's default time
         // zone.
         sUtcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    /**
     * Private constructor to prevent instantiation of this class.
     */
    private TimeUtilities() { }

    /**
     * Given an article's ISO time format string, convert into a timestamp.
     *
     * @param displayTime The time as an RFC 3339 string.
     * @return The time as a normalized timestamp.
     */
    public static long getTimestampFromISO8601String(String displayTime)
        throws TimeFormatException {
        // Empty or unparseable input returns 0, the same as INVALID_TIMESTAMP, instead of
        // throwing. For example, "1970-01-01T00:00:01Z" gives 1000.
        long timestamp = 0;
        try {
            if (!TextUtils.isEmpty(displayTime)) {
                    Time time = new Time();
                    time.parse3339(displayTime);
                    timestamp = time.normalize(false);
            }
        } catch (Exception e) {
            // ignore unparseable input
        }
        return timestamp;
    }

    /**
     * Given a time in timestamp format, convert into a display string.
     *
     * @param timestamp The time as a normalized timestamp: milliseconds since January 1, 1970 0:00.
     * @return The time formatted in UTC.
     */
    public static String getDisplayDateInUTCFromTimestamp(long timestamp) {
        String formattedTime;
        Date date = new Date(timestamp);
        synchronized (sUtcDateFormat) { //instances might not be thread safe
            formattedTime = sUtcDateFormat.format(date);
        }
        return formattedTime;

    }

    /**
     * Formats as "MM-dd-yyyy HH:mm" in the default time zone, because only sUtcDateFormat is set
     * to UTC.
     */
    public static String getReportingDateInUTCFromTimestamp(long timestamp) {
        String formattedTime;
        Date date = new Date(timestamp);
        synchronized (sUtcDateFormatReport) { //instances might not be thread safe
            formattedTime = sUtcDateFormatReport.format(date);
        }
        return formattedTime;

    }

    /**
     * Given a time in timestamp format (milliseconds), format it for display
     * in a user interface. Includes Time if it exists
     *
     * @param in The time as a normalized timestamp.
     * @return The time formatted for display in a user interface.
     */
    public static String formatArticleDate(long in) {
        Date date = new Date(in);
        String out;
        // Hour 0 in the default zone is taken to mean the timestamp has no time of day, so only
        // the date is shown. A real time between 12:00 and 12:59 a.m. is therefore shown as a date
        // alone.
        if (date.getHours() == 0) {
            synchronized (sDateFormat) { //instances might not be thread safe
                out = sDateFormat.format(date);
            }
        } else {
            synchronized (sDateTimeFormat) { //instances might not be thread safe
                out = sDateTimeFormat.format(date);
            }
            // The US locale produces "AM" and "PM". These become "a.m." and "p.m.", so 1:05 PM is
            // shown as "1:05 p.m.".
            out = out.replace("AM", "a.m.").replace("PM", "p.m.");
        }
        return out;
    }


    /**
     * Same as formatArticleDate, but the time-of-day form leaves out the time zone name.
     */
    public static String formatArticleDate2(long in) {
        Date date = new Date(in);
        String out;
        if (date.getHours() == 0) {
            synchronized (sDateFormat) { //instances might not be thread safe
                out = sDateFormat.format(date);
            }
        } else {
            synchronized (sDateTimeFormat2) { //instances might not be thread safe
                out = sDateTimeFormat2.format(date);
            }
            out = out.replace("AM", "a.m.").replace("PM", "p.m.");
        }
        return out;
    }

    /**
     * Given a time in timestamp format (milliseconds), format it for display
     * in a user interface.
     *
     * @param in The time as a normalized timestamp.
     * @return The time formatted for display in a user interface.
     * @throws NumberFormatException if in is not a number
     */
    public static String formatArticleDate(final String in) throws NumberFormatException {
        // Null or non-numeric input throws NumberFormatException. The value is read as
        // milliseconds.
        long ms = Long.parseLong(in);
        String formattedDate = formatArticleDate(ms);
        return formattedDate;
    }

}
