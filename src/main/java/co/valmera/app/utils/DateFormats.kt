package co.valmera.app.utils

/**
 * The date formats the screens show dates in.
 */
object DateFormats {
    @JvmField
    var dateFormat = "dd MMM yyyy"

    const val DISPLAY_FORMAT = "dd MMM yyyy"
}
