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
}
