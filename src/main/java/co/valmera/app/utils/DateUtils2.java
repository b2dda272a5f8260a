package co.valmera.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateUtils2 {

    private DateUtils2() {
    }

    /**
     * A time of day as the backend sends it (HH:mm:ss, or HH:mm) for display, e.g. "14:05:00"
     * gives "02:05 PM". Anything else comes back as it is.
     */
    public static String formatTime(String time) {
        if (time == null) {
            return null;
        }
        SimpleDateFormat display = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        for (String pattern : new String[]{"HH:mm:ss", "HH:mm"}) {
            try {
                return display.format(new SimpleDateFormat(pattern, Locale.US).parse(time));
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return time;
    }

    /**
     * A moment (milliseconds since the epoch) in the given pattern.
     */
    public static String formatDate(Long millis, String pattern) {
        return millis == null ? null : new SimpleDateFormat(pattern, Locale.getDefault()).format(new java.util.Date(millis));
    }
}
