package co.valmera.app.utils

import android.content.Context
import android.content.Intent
import java.text.NumberFormat
import java.util.Locale

/**
 * Shares text with other apps, and shows amounts of money as the app writes them, with the
 * device's grouping.
 */
class ShareHelper private constructor() {

    /**
     * To WhatsApp when it is installed, else to whichever app the user picks.
     */
    fun shareOnWhatsapp(text: String?, context: Context) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            .setPackage("com.whatsapp").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) == null) {
            intent.setPackage(null)
        }
        context.startActivity(intent)
    }

    fun shareText(text: String?, context: Context) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Up to two decimals, none when the amount is whole, e.g. "5900" or "1,234.5".
     */
    fun formatAmount(amount: String): String = formatAmountWithDecimals(amount, 2)

    fun formatAmountWithDecimals(amount: String, decimals: Int): String {
        val format = NumberFormat.getNumberInstance(Locale.getDefault())
        format.maximumFractionDigits = decimals
        return amount.toDoubleOrNull()?.let { format.format(it) } ?: amount
    }

    fun formatPrice(amount: String): String = formatAmount(amount)

    // Course store: a course's share link and validity

    fun shareText(context: Context, text: String, title: String?) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, title))
    }

    /** The units of a course's validity, by its expiryDateType. */
    fun getExpiryTypes() = listOf("Days", "Weeks", "Months", "Years")

    // Coupons: a coupon's code shared with the app's link and the organisation's link (or the
    // amount off), to WhatsApp, or to any app when the organisation shares generically (1)

    fun shareCoupon(context: Context, link: String, orgLink: String?, code: String?) =
        shareOnWhatsapp(couponText(link, orgLink, code), context)

    fun shareCoupon(context: Context, link: String, orgLink: String?, code: String?, isGenericShare: Int) =
        if (isGenericShare == 1) shareText(couponText(link, orgLink, code), context) else shareCoupon(context, link, orgLink, code)

    private fun couponText(link: String, orgLink: String?, code: String?) =
        listOfNotNull("Use coupon code $code", orgLink, link).joinToString("\n")

    companion object {
        private val INSTANCE = ShareHelper()

        @JvmStatic
        fun getInstance(): ShareHelper = INSTANCE

        fun instance(): ShareHelper = INSTANCE
    }

    // Free resources: how a shared video is played

    enum class VideoType(val type: String) {
        YOUTUBE_HTML("youtube_html")
    }
}
