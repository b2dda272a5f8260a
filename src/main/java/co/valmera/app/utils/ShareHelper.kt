package co.valmera.app.utils

import java.text.NumberFormat
import java.util.Locale

/**
 * Shows amounts of money as the app writes them, with the device's grouping.
 */
class ShareHelper private constructor() {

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

    companion object {
        private val INSTANCE = ShareHelper()

        fun getInstance(): ShareHelper = INSTANCE

        fun instance(): ShareHelper = INSTANCE
    }
}
