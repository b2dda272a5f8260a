package co.valmera.app.utils

import android.content.Context
import java.util.Locale

object LocaleUtils {

    /**
     * Shows the app in the given language from now on.
     */
    @JvmStatic
    fun setLocale(context: Context, languageCode: String, countryCode: String) {
        val locale = Locale(languageCode, countryCode)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
