package co.valmera.app.utils

/**
 * The check for screen-recording and screen-casting apps during a live session: its callback
 * hears which were found.
 */
object HarmfulAppChecker {
    interface Callback {
        fun onHarmfulAppsChecked(harmfulPackageNames: List<String>)
    }
}
