package co.valmera.app.utils;

import co.valmera.app.data.model.base.NameId;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateUtils2 {

    private static final Pattern VIDEO_ID = Pattern.compile("(?:youtu\\.be/|[?&]v=|/embed/|/shorts/)([\\w-]{11})");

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
     * The id of a YouTube video from any of its links (watch?v=, youtu.be/, embed/, shorts/); a
     * link without one comes back as it is.
     */
    public static String extractVideoId(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = VIDEO_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : url;
    }

    /**
     * What an instalment comes to: tax is added on top only when the fee excludes it, e.g. 5000 at
     * 18 gives 5900.
     */
    public static double getAmountWithTax(double discountedAmount, int taxType, double taxValue) {
        if (taxType == AppConstants.TaxType.FEES_EXCLUDING_TAX.getValue()) {
            return Math.round((discountedAmount + discountedAmount * taxValue / 100.0) * 100) / 100.0;
        }
        return discountedAmount;
    }


    public static java.util.Date parseTime(String time) {
        return TimeUtils.parseTime(time);
    }

    public static String padWithZero(String number) {
        return TimeUtils.addLeadingZero(number);
    }

    public static String padNumber(String number) {
        return TimeUtils.addLeadingZero(number);
    }

    /**
     * The tags' names, comma-separated.
     */
    public static String getTagsText(ArrayList<NameId> tags) {
        StringBuilder text = new StringBuilder();
        if (tags != null) {
            for (NameId tag : tags) {
                text.append(text.length() > 0 ? ", " : "").append(tag.getName());
            }
        }
        return text.toString();
    }

    public static boolean isValidEmail(String email) {
        return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * A number from 0 to 100.
     */
    public static boolean isValidPercent(String percent) {
        try {
            double value = Double.parseDouble(percent.trim());
            return value >= 0 && value <= 100;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * A moment (milliseconds since the epoch) in the given pattern.
     */
    public static String formatDate(Long millis, String pattern) {
        return millis == null ? null : new SimpleDateFormat(pattern, Locale.getDefault()).format(new java.util.Date(millis));
    }

    /**
     * How long until a time of today (in pattern), e.g. "2h 15m"; empty once it has passed.
     */
    public static String getTimeLeft(android.content.Context context, String time, String pattern) {
        if (time == null) {
            return "";
        }
        try {
            java.util.Calendar at = java.util.Calendar.getInstance();
            java.util.Calendar parsed = java.util.Calendar.getInstance();
            parsed.setTime(new SimpleDateFormat(pattern, Locale.US).parse(time));
            at.set(java.util.Calendar.HOUR_OF_DAY, parsed.get(java.util.Calendar.HOUR_OF_DAY));
            at.set(java.util.Calendar.MINUTE, parsed.get(java.util.Calendar.MINUTE));
            at.set(java.util.Calendar.SECOND, parsed.get(java.util.Calendar.SECOND));
            long minutes = (at.getTimeInMillis() - System.currentTimeMillis()) / 60000;
            if (minutes <= 0) {
                return "";
            }
            return minutes >= 60 ? (minutes / 60) + "h " + (minutes % 60) + "m" : minutes + "m";
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Midnight of the day days after (future) or before today.
     */
    public static long getMillisFromToday(int days, boolean future) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, future ? days : -days);
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * The date in pattern as a calendar; a date that does not match gives now.
     */
    public static java.util.Calendar parseToCalendar(String date, String pattern) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(date));
        } catch (ParseException | NullPointerException ignored) {
            // now
        }
        return calendar;
    }

    public static String formatMillis(Long millis, String pattern) {
        return formatDate(millis, pattern);
    }

    /**
     * A count as the reports show it, e.g. 1200 as "1.2K".
     */
    public static String formatCount(int count) {
        return count >= 1000 ? String.format(Locale.getDefault(), "%.1fK", count / 1000f) : String.valueOf(count);
    }

    // Notifications

    /**
     * A title as the form shows it: trimmed, its first letter in capitals.
     */
    public static String formatTitle(String title) {
        if (title == null || title.trim().isEmpty()) {
            return "";
        }
        String trimmed = title.trim();
        return trimmed.substring(0, 1).toUpperCase(Locale.getDefault()) + trimmed.substring(1);
    }

    /**
     * A date in the pattern (read as UTC when the pattern ends in a literal 'Z'); a date that does
     * not match gives now.
     */
    public static java.util.Date parseDate(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (pattern.endsWith("'Z'")) {
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        }
        try {
            return format.parse(date);
        } catch (ParseException | NullPointerException e) {
            return new java.util.Date();
        }
    }

    /**
     * Now, in UTC, in the given pattern.
     */
    public static String getFormattedCurrentTime(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date());
    }

    // Enquiries

    public static boolean isNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    // Tests: times taken, in seconds

    public static int getMinutes(long seconds) {
        return (int) (seconds / 60);
    }

    public static int getSeconds(long seconds) {
        return (int) (seconds % 60);
    }

    /**
     * A time taken given in seconds, e.g. "700" as "11 min 40 sec"; anything else as it is.
     */
    public static String formatTimeTaken(String seconds, android.content.Context context) {
        try {
            long total = Long.parseLong(seconds.trim());
            return context.getString(co.valmera.app.R.string.time_taken_min_sec, getMinutes(total), getSeconds(total));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }
}
