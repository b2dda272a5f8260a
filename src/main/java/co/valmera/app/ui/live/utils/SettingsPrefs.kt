package co.valmera.app.ui.live.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Where the live stream settings are kept.
 */
object SettingsPrefs {
    private const val PREFS = "live_stream_settings"

    fun getPreferences(context: Context): SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
