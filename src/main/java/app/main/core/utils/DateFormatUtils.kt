package app.main.core.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Dates and times as the backend writes them, as the lists show them.
 */
class DateFormatUtils {

    companion object {
        @JvmField
        val DEVICE_LOCALE: Locale = Locale.getDefault()

        /**
         * A test's moment, e.g. "16 Dec, 02:30 PM".
         */
        fun formatTestDateTime(dateTime: String?, pattern: String, locale: Locale): String =
            convert(dateTime, pattern, "dd MMM, hh:mm a", locale)

        /**
         * A class's or event's time of day, e.g. "02:30 PM".
         */
        fun formatDateTime(dateTime: String?, pattern: String, locale: Locale): String =
            convert(dateTime, pattern, "hh:mm a", locale)

        fun convertDate(date: String?, from: String, to: String): String = convert(date, from, to, DEVICE_LOCALE)

        private fun convert(date: String?, from: String, to: String, locale: Locale): String {
            if (date == null) return ""
            return try {
                SimpleDateFormat(to, locale).format(SimpleDateFormat(from, Locale.US).parse(date)!!)
            } catch (e: ParseException) {
                date
            }
        }
    }
}
