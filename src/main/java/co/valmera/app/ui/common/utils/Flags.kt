package co.valmera.app.ui.common.utils

import android.webkit.URLUtil
import co.valmera.app.utils.AppConstants

// The store web view's flags

fun isTrue(value: Boolean?): Boolean = value == true

/** The server's 1 (AppConstants.YesNoFlag.YES) for a setting that is on. */
fun Int?.isEnabled(): Boolean = this == AppConstants.YesNoFlag.YES.value

fun isSecureFlagEnabled(flag: Int): Boolean = flag.isEnabled()

fun Boolean.toYesNoFlag(): Int = if (this) AppConstants.YesNoFlag.YES.value else AppConstants.YesNoFlag.NO.value

/** An address, or the absolute path a download landed at. */
fun String?.isValidUrl(): Boolean = !isNullOrBlank() && (URLUtil.isValidUrl(this) || startsWith("/"))
