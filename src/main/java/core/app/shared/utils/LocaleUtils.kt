package core.app.shared.utils

import android.content.Context
import java.util.Locale

/**
 * Applies a language and country to the app's resources.
 */
object LocaleUtils {

    @JvmStatic
    fun setLocale(context: Context, language: String, country: String) {
        val locale = Locale(language, country)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * Keeps the locale for the next starts, then applies it now.
     */
    @JvmStatic
    fun saveLocale(context: Context, language: String, country: String) {
        val prefs = LocalePrefs(context)
        prefs.setLanguage(language)
        prefs.setCountry(country)
        setLocale(context, language, country)
    }
}
