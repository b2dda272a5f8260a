package co.valmera.app.utils

import android.content.Context

/**
 * The language and country the user chose for the app.
 */
class LocalePrefs(context: Context) {
    private val prefs = context.getSharedPreferences("locale_prefs", Context.MODE_PRIVATE)

    fun setLanguageCode(languageCode: String) = prefs.edit().putString("languageCode", languageCode).apply()

    fun setCountryCode(countryCode: String) = prefs.edit().putString("countryCode", countryCode).apply()

    fun getLanguageCode(): String? = prefs.getString("languageCode", null)

    fun getCountryCode(): String? = prefs.getString("countryCode", null)
}
