package co.valmera.app.utils

/**
 * Amounts of money with a given number of decimals (see ShareHelper).
 */
class Formatter private constructor() {

    fun formatAmount(amount: String, decimals: Int): String =
        ShareHelper.getInstance().formatAmountWithDecimals(amount, decimals)

    companion object {
        private val INSTANCE = Formatter()

        fun getInstance(): Formatter = INSTANCE
    }
}
