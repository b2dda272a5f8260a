package co.valmera.app.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Dates as the backend writes them: a pattern whose 'Z' is a literal is read and written in UTC.
 */
class DateTimeUtils {

    companion object {
        const val DISPLAY_DATE_FORMAT = "dd MMM yyyy"

        private fun format(pattern: String): SimpleDateFormat {
            val format = SimpleDateFormat(pattern, Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            return format
        }

        fun formatDate(millis: Long, pattern: String): String = format(pattern).format(millis)

        /**
         * The date as a calendar of this device's zone; a date that does not match gives now.
         */
        fun parseDate(date: String?, pattern: String): Calendar {
            val calendar = Calendar.getInstance()
            val parsed = date?.let { runCatching { format(pattern).parse(it) }.getOrNull() }
            if (parsed != null) {
                calendar.time = parsed
            }
            return calendar
        }
    }
}
