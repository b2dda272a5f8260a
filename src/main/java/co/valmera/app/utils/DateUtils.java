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
}
