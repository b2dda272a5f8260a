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

// Editing a course (w12b)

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
