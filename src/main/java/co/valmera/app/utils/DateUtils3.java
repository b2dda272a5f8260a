package co.valmera.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils3 {
    /**
     * How the app shows a date, e.g. "16 Dec 2026".
     */
    public static final String DEFAULT_DATE_FORMAT = "dd MMM yyyy";

    /**
     * The zone of the backend's dates.
     */
    public static final TimeZone timeZone = TimeZone.getTimeZone("UTC");

    public static final Formatter formatter = new Formatter();

    private DateUtils3() {
    }

    public static final class Formatter {

        private Formatter() {
        }

        /**
         * Rewrites date from one pattern to another; a date that does not match from comes back
         * as it is.
         */
        /**
         * The date in pattern (read as UTC when the pattern ends in a literal 'Z') as a calendar;
         * null for one that does not match.
         */
        public static java.util.Calendar parseDate(String date, String pattern) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                if (pattern.endsWith("'Z'")) {
                    format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                }
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                calendar.setTime(format.parse(date));
                return calendar;
            } catch (ParseException | NullPointerException e) {
                return null;
            }
        }

        /**
         * A time in milliseconds as the forms show it (formatDateTime).
         */
        public static String format(long millis) {
            return formatDateTime(millis);
        }

        public static String formatDate(java.util.Date date, String pattern) {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        }

        /**
         * The date rewritten from one pattern to the other; one that does not match comes back as
         * it is.
         */
        public String format(String date, String from, String to) {
            return convertDateFormat(date, from, to);
        }

        public static String convertDateFormat(String date, String from, String to) {
            if (date == null) {
                return null;
            }
            try {
                return new SimpleDateFormat(to, Locale.getDefault())
                        .format(new SimpleDateFormat(from, Locale.US).parse(date));
            } catch (ParseException e) {
                return date;
            }
        }

        /**
         * A date of the pattern, read in that zone, as the app shows a date; null stays null.
         */
        public String formatDate(String date, String pattern, TimeZone zone) {
            if (date == null) {
                return null;
            }
            SimpleDateFormat from = new SimpleDateFormat(pattern, Locale.US);
            from.setTimeZone(zone);
            try {
                return new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.getDefault()).format(from.parse(date));
            } catch (ParseException e) {
                return date;
            }
        }
    }

    /**
     * The organisation's date formats, as the home screens set them from the preferences.
     */
    public static String primaryFormat = DEFAULT_DATE_FORMAT;
    public static String secondaryFormat = "dd/MM/yyyy";

    // Notifications: a date and time as the forms show them, DATE_PATTERN and TIME_PATTERN joined
    // by ", " (the string comma_separated_full_date_time)

    public static final String DATE_PATTERN = "dd MMM yyyy";
    public static final String TIME_PATTERN = "hh:mm a";

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat(DATE_PATTERN + ", " + TIME_PATTERN, Locale.getDefault()).format(new java.util.Date(millis));
    }

    /**
     * Rewrites a date shown in this device's zone from one pattern to another; a pattern that ends
     * in a literal 'Z' is written in UTC. A date that does not match comes back as it is.
     */
    public static String convertDateFormat(String date, String from, String to) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat target = new SimpleDateFormat(to, Locale.US);
        if (to.endsWith("'Z'")) {
            target.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            return target.format(new SimpleDateFormat(from, Locale.getDefault()).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    // Chat window

    public static final DateUtils3 INSTANCE = new DateUtils3();

    public static final String DATE_FORMAT = DEFAULT_DATE_FORMAT;

    public static final String TIME_FORMAT = "hh:mm a";

    /**
     * A time in milliseconds since the epoch in the pattern, in this device's zone; null for none.
     */
    public String formatTimestamp(Long timestamp, String pattern) {
        return timestamp == null ? null : new SimpleDateFormat(pattern, Locale.getDefault()).format(new java.util.Date(timestamp));
    }

    // Course store: a course's purchase date

    public static final String DISPLAY_FORMAT = DEFAULT_DATE_FORMAT;
    // Live classes: a class's time as the go-live form shows it

    public static String getFormattedDateTime(long millis) {
        return formatDateTime(millis);
    }

    public static String getFormattedDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new java.util.Date(millis));
    }

    // Store: answer sheets

    public static String formatDate(java.util.Date date, String pattern) {
        return Formatter.formatDate(date, pattern);
    }
}
