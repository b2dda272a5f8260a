package co.valmera.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of day as the backend keeps them (HH:mm:ss).
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static Date parseTime(String time) {
        try {
            return new SimpleDateFormat("HH:mm:ss", Locale.US).parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    /**
     * "7" gives "07".
     */
    public static String addLeadingZero(String number) {
        return number.length() < 2 ? "0" + number : number;
    }

    /**
     * A moment as the backend reads it, e.g. 2026-12-20T09:30:00.
     */
    public static String formatDateTime(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(new Date(millis));
    }

    // Editing a course

    /**
     * A length of time in milliseconds as hours and minutes, e.g. 5,400,000 gives "1 Hr :30 Min".
     */
    public static String formatDuration(long millis) {
        long minutes = millis / 60000;
        return (minutes / 60) + " Hr :" + (minutes % 60) + " Min";
    }
}
