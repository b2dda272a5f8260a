package co.valmera.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the backend sends them and as screens show them.
 */
public final class DateUtils {
    public static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy";
    public static final Companion Companion = new Companion();

    private DateUtils() {
    }

    /**
     * A moment (milliseconds since the epoch) in the given format.
     */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A date the backend sent in the given pattern, shown as "dd MMM yyyy, hh:mm a".
     */
    public static String formatDate(String date, String pattern) {
        return getFormattedDate(Companion.parse(date, pattern).getTime(), DISPLAY_DATE_FORMAT + ", hh:mm a");
    }

    public static String getFormattedDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static final class Companion {
        /**
         * The date in that pattern (read as UTC when the pattern ends in 'Z'), or now when it can't
         * be read.
         */
        public Calendar parse(String date, String pattern) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            if (pattern.endsWith("'Z'")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                calendar.setTime(format.parse(date));
            } catch (ParseException e) {
                ErrorLogger.logException(e);
            }
            return calendar;
        }
    }

    // Coupons: a date and time as the coupon forms show them

    public static final String DATE_TIME_FORMAT = DateUtils3.DATE_PATTERN + ", " + DateUtils3.TIME_PATTERN;

    public static String formatDateTime(long millis) {
        return DateUtils3.formatDateTime(millis);
    }

    // Tests: their times as the API has them (API_FORMAT, in UTC) and as the screens show them

    public static final String API_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final DateUtils INSTANCE = new DateUtils();

    public static final Formatter formatter = new Formatter();

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (pattern.endsWith("'Z'")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }

    public String getDefaultFormat() {
        return DISPLAY_DATE_FORMAT + ", hh:mm a";
    }

    /**
     * The date rewritten from one pattern to the other; one that does not match comes back as it is.
     */
    public String convertDate(String date, String from, String to) {
        if (date == null) {
            return null;
        }
        try {
            return format(to).format(format(from).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public String formatDate(String date, String from, String to) {
        return convertDate(date, from, to);
    }

    public static final class Formatter {

        /**
         * A moment (milliseconds since the epoch) in API_FORMAT.
         */
        public String formatTime(long millis) {
            return format(API_FORMAT).format(new Date(millis));
        }

        /**
         * The date in that pattern, or in the server's own "yyyy-MM-dd'T'HH:mm:ss" (this device's
         * zone); null when it is neither.
         */
        public Calendar parseDate(String date, String pattern) {
            for (String each : new String[]{pattern, "yyyy-MM-dd'T'HH:mm:ss"}) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(format(each).parse(date));
                    return calendar;
                } catch (ParseException | NullPointerException ignored) {
                    // the next pattern
                }
            }
            return null;
        }
    }

    // Editing a course

    public static final String PATTERN_3 = "dd MMM yyyy";

    /**
     * The date in the pattern; empty for no date.
     */
    public static String format(Date date, String pattern) {
        return date == null ? "" : getFormattedDate(date, pattern);
    }

    /**
     * A date written in one pattern, written in another; empty when it can't be read.
     */
    public static String convert(String date, String from, String to) {
        try {
            return date == null ? "" : format(new SimpleDateFormat(from, Locale.US).parse(date), to);
        } catch (java.text.ParseException e) {
            return "";
        }
    }
}
