package co.valmera.app.utils

import android.content.Context
import android.content.pm.PackageManager

/**
 * The check for screen-recording and screen-casting apps during a live session or a video: its
 * callback hears which of the blocked packages are installed.
 */
class HarmfulAppChecker(private val context: Context) {
    interface Callback {
        fun onHarmfulAppsChecked(harmfulPackageNames: List<String>) {}

        /** Hears which of the blocked packages are installed; by default onHarmfulAppsChecked. */
        fun onResult(harmfulPackageNames: List<String>) = onHarmfulAppsChecked(harmfulPackageNames)
    }

    interface HarmfulPackageListener {
        fun onHarmfulPackagesFound(harmfulPackageNames: List<String>)
    }

    /** Tells listener which of blockedPackages are installed on the device (none: an empty list). */
    fun findHarmfulPackages(blockedPackages: ArrayList<String>, listener: HarmfulPackageListener) {
        listener.onHarmfulPackagesFound(blockedPackages.filter { isInstalled(it) })
    }

    /** Tells callback which of blockedPackages are installed on the device (none: an empty list). */
    fun checkHarmfulApps(blockedPackages: ArrayList<String>, callback: Callback) {
        callback.onResult(blockedPackages.filter { isInstalled(it) })
    }

    @Suppress("DEPRECATION")
    private fun isInstalled(packageName: String) = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
