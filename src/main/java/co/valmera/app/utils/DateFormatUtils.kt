package co.valmera.app.utils

/**
 * Rewrites dates from one pattern to another (see DateUtils3).
 */
class DateFormatUtils {

    companion object {
        fun convertDate(date: String?, from: String, to: String): String? =
            DateUtils3.Formatter.convertDateFormat(date, from, to)
    }
}
