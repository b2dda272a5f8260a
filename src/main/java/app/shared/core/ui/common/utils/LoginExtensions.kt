package app.shared.core.ui.common.utils

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Patterns
import android.view.View
import co.valmera.app.utils.AppConstants
import java.util.Locale

/**
 * The login screens' checks of what a user typed, and of the backend's 0/1 flags.
 */
fun String?.hasText(): Boolean = this != null && this.trim().isNotEmpty()

fun String?.isValidEmail(): Boolean = this != null && Patterns.EMAIL_ADDRESS.matcher(this.trim()).matches()

/**
 * A mobile number without its country code: 10 digits, the first not 0.
 */
fun String?.isValidMobile(): Boolean = this != null && Regex("[1-9][0-9]{9}").matches(this.trim())

/**
 * The organisation's own pattern for mobile numbers when it has one, else isValidMobile.
 */
fun String?.matchesMobileRegex(regex: Regex?): Boolean =
    if (regex == null) isValidMobile() else this != null && regex.matches(this.trim())

fun Int.isYes(): Boolean = this == AppConstants.YesNoFlag.YES.value

fun Int.isNo(): Boolean = this == AppConstants.YesNoFlag.NO.value

/**
 * A view's visibility: shown for true, gone for false.
 */
fun Boolean.toInt(): Int = if (this) View.VISIBLE else View.GONE

/**
 * The country the device is in (its network's, else its SIM's, else the locale's), as the
 * upper-case ISO code.
 */
fun Context.detectCountryCode(): String {
    val telephony = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    val country = telephony?.networkCountryIso.takeUnless { it.isNullOrEmpty() }
        ?: telephony?.simCountryIso.takeUnless { it.isNullOrEmpty() }
        ?: Locale.getDefault().country
    return country.uppercase(Locale.ROOT)
}
