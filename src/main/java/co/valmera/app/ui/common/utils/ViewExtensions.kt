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
