/*
 * Refreshes the player state UI, then shows an indefinite tutor-muted-mic snackbar when the
 * tutor's mic is muted.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.R
import com.google.android.material.snackbar.Snackbar

class TutorMutedMicNotifier(private val activity: LiveSessionActivity) {
    suspend operator fun invoke() {
        activity.updatePlayerStateUi()
        // Comparing with currentSnackbarMessage keeps the same message from being shown again
        // while it is current.
        if (activity.mLiveSessionViewModel.isTutorMicMuted && activity.currentSnackbarMessage != activity.getString(R.string.tutor_muted_mic)) {
            // This also needs an existing infoSnackbar that is not shown.
            if (activity.infoSnackbar != null && !(activity.infoSnackbar?.isShown ?: false)) {
                activity.invokeShowSnackbar(activity.getString(R.string.tutor_muted_mic), Snackbar.LENGTH_INDEFINITE, 108)
            }
        }
    }
}
