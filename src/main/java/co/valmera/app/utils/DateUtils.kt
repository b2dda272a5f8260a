package co.valmera.app.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    /**
     * A moment (milliseconds since the epoch) in the given format.
     */
    @JvmStatic
    fun formatDate(millis: Long, format: String): String = SimpleDateFormat(format, Locale.getDefault()).format(Date(millis))
}
