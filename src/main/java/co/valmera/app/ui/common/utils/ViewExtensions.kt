package co.valmera.app.ui.common.utils

import android.view.View

/** VISIBLE when true, else GONE. */
fun Boolean.toVisibility(): Int = if (this) View.VISIBLE else View.GONE

fun Boolean?.isTrue(): Boolean = this == true

fun Any?.isNotNull(): Boolean = this != null

fun CharSequence?.isNotNullOrEmpty(): Boolean = !this.isNullOrEmpty()

/** The server's 1/0 flags. */
fun Int?.asBoolean(): Boolean = this == 1

fun isAtLeast(value: Int, min: Int): Boolean = value >= min

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** An id other than AppConstants.Validity.INVALID. */
fun Int.isValid(): Boolean = this != co.valmera.app.utils.AppConstants.Validity.INVALID.value

/** Milliseconds as "m:ss", or "h:mm:ss" from an hour on. */
fun Long.toTimeString(): String {
    val seconds = coerceAtLeast(0L) / 1000
    return if (seconds >= 3600) String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    else String.format("%d:%02d", seconds / 60, seconds % 60)
}

/** AppConstants.Validity.INVALID, as an adapter's position of a title it doesn't hold. */
fun Int.isInvalid(): Boolean = !isValid()

fun Int?.isGreaterThan(other: Int): Boolean = this != null && this > other

fun String?.isNotBlankString(): Boolean = !isNullOrBlank()

/** The server's 1 for a status that is good (a video still shared). */
fun Int.isSuccess(): Boolean = this == co.valmera.app.utils.AppConstants.YesNoFlag.YES.value

/** Whether the text holds %-escapes, as a link handed on inside another link does. */
fun String.isEncoded(): Boolean = android.net.Uri.decode(this) != this

fun String.decodeParam(): String = android.net.Uri.decode(this)

// Editing a course

fun Int?.isTrue(): Boolean = this == 1

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/** Whether the server's flag is set to no (0). */
fun isSet(flag: Int?): Boolean = flag == 0

/** Whether the number goes beyond the limit. */
fun Int?.matches(limit: Int): Boolean = (this ?: 0) > limit

fun toFlag(value: Boolean): Int = if (value) 1 else 0
