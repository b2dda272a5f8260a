package co.valmera.app.data.model

/**
 * A language the app can be shown in: its name and its language and country codes.
 */
data class LocaleModel(val language: String, val languageCode: String, val countryCode: String)
