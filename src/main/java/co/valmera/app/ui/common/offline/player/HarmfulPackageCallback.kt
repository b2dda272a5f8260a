/*
 * Handles the result of the harmful app check for the player screen. If the scope is still active
 * and at least one package name came back, it logs the names to Firebase Analytics and pauses the
 * player. It then shows a warning that cannot be cancelled, whose button closes the activity.
 * Otherwise it only writes a log line.
 */
package co.valmera.app.ui.common.offline.player

import android.app.AlertDialog
import android.os.Bundle
import co.valmera.app.utils.HarmfulAppChecker
import co.valmera.app.R
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal class HarmfulPackageCallback(private val scope: CoroutineScope, private val activity: OnlineExoPlayerActivity) : HarmfulAppChecker.Callback {
    override fun onResult(harmfulPackageNames: List<String>) {
        // The scope is the launching coroutine's, so it goes inactive once the activity's scope is
        // cancelled in exitSession.
        if (scope.isActive && harmfulPackageNames.isNotEmpty()) {
            FirebaseAnalytics.getInstance(activity).logEvent("recording", Bundle().apply {
                putString("app_name", harmfulPackageNames.joinToString())
            })
            activity.pausePlayer()
            AlertDialog.Builder(activity).run {
                setTitle(R.string.warning)
                // The names follow the message text directly, one per line.
                setMessage(activity.getString(R.string.please_uninstall_following_apps) + harmfulPackageNames.joinToString("\n"))
                setCancelable(false)
                setPositiveButton(R.string.okay) { dialog, _ ->
                    dialog?.dismiss()
                    activity.finish()
                }
                show()
            }
        } else {
            timber.log.Timber.i("No harmful Package Found!")
        }
    }
}
