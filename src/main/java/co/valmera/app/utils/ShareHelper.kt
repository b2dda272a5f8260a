package co.valmera.app.utils

import android.content.Context
import android.content.Intent

/**
 * Shares text with other apps.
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

    companion object {
        private val instance = ShareHelper()

        @JvmStatic
        fun getInstance(): ShareHelper = instance
    }
}
