package core.app.shared.utils

import android.content.Context

/**
 * The language and country the user's app runs in, kept apart from the session so that a logout
 * keeps them.
 */
class LocalePrefs(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)

    fun getLanguage(): String? = prefs.getString(KEY_LANGUAGE, null)

    fun getCountry(): String? = prefs.getString(KEY_COUNTRY, null)

    fun setLanguage(language: String) {
        prefs.edit().putString(KEY_LANGUAGE, language).apply()
    }

    fun setCountry(country: String) {
        prefs.edit().putString(KEY_COUNTRY, country).apply()
    }

    fun setLanguageCode(language: String) = setLanguage(language)

    fun setCountryCode(country: String) = setCountry(country)

    companion object {
        const val PREF_FILE = "valmera_locale"
        private const val KEY_LANGUAGE = "language"
        private const val KEY_COUNTRY = "country"
    }
}
