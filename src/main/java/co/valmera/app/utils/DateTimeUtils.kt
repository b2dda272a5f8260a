package co.valmera.app.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Dates as the backend writes them: a pattern whose 'Z' is a literal is read and written in UTC.
 */
class DateTimeUtils {

    /**
     * The pattern a date (yyyy-MM-dd) and a time (HH:mm:ss) joined by comma_separated_full_date_time
     * are read with.
     */
    fun getFullDateTimePattern(): String = "yyyy-MM-dd, HH:mm:ss"

    /**
     * A moment in this device's zone as a form shows it, e.g. "Wed, 16 Dec 2026, 02:30 PM".
     */
    fun formatDateTime(millis: Long): String = format(millis, "EEE, dd MMM yyyy, hh:mm a")

    /**
     * A moment in this device's zone in the given pattern.
     */
    fun format(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(millis)

    companion object {
        @JvmField
        val INSTANCE = DateTimeUtils()

        const val DISPLAY_DATE_FORMAT = "dd MMM yyyy"

        private fun format(pattern: String): SimpleDateFormat {
            val format = SimpleDateFormat(pattern, Locale.US)
            if (pattern.contains("'Z'")) format.timeZone = TimeZone.getTimeZone("UTC")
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
