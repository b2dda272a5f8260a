/*
 * Handles the result of a harmful-app check for the live session screen. When the scope is still
 * active and the list is non-empty, it logs a "recording" analytics event naming the packages and
 * shows the activity's warning dialog listing them one per line. Otherwise it dismisses any dialog
 * that is showing and lets the activity continue.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import android.os.Bundle
import co.valmera.app.R
import com.google.firebase.analytics.FirebaseAnalytics
import co.valmera.app.utils.AppLogger
import co.valmera.app.utils.HarmfulAppChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class HarmfulPackageCallback(
    private val scope: CoroutineScope,
    private val activity: LiveSessionActivity
) : HarmfulAppChecker.HarmfulPackageListener {
    override fun onHarmfulPackagesFound(harmfulPackageNames: List<String>) {
        // An inactive scope with a non-empty list also takes the else branch, so the session still
        // proceeds.
        if (scope.isActive && harmfulPackageNames.isNotEmpty()) {
            FirebaseAnalytics.getInstance(activity).logEvent(
                "recording",
                Bundle().apply {
                    // joinToString uses its default ", " separator, so ["a", "b"] is logged as "a,
                    // b".
                    putString("app_name", harmfulPackageNames.joinToString())
                }
            )

            activity.prepareWarningDialog()
            activity.alertDialog?.setTitle(R.string.warning)
            activity.alertDialog?.setMessage(
                "${activity.getString(R.string.please_uninstall_following_apps)}${
                    harmfulPackageNames.joinToString(
                        separator = "\n"
                    )
                }"
            )
            activity.alertDialog?.show()
        } else {
            AppLogger.log("No harmful Package Found!")
            if (activity.alertDialog?.isShowing == true) {
                activity.alertDialog?.dismiss()
            }
            activity.proceedAfterHarmfulAppCheck()
        }
    }
}
