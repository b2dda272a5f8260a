package co.valmera.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateUtils3 {
    /**
     * How the app shows a date, e.g. "16 Dec 2026".
     */
    public static final String DEFAULT_DATE_FORMAT = "dd MMM yyyy";

    private DateUtils3() {
    }

    public static final class Formatter {

        private Formatter() {
        }

        /**
         * Rewrites date from one pattern to another; a date that does not match from comes back
         * as it is.
         */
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
    }

    /**
     * The organisation's date formats, as the home screens set them from the preferences.
     */
    public static String primaryFormat = DEFAULT_DATE_FORMAT;
    public static String secondaryFormat = "dd/MM/yyyy";
}
