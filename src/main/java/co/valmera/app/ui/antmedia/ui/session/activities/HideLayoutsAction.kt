package co.valmera.app.ui.antmedia.ui.session.activities

import android.view.View

/**
 * Once the tutor's video comes in: the placeholder and the muted-video notice go away.
 */
class HideLayoutsAction(private val activity: LiveSessionActivity) : () -> Unit {
    override fun invoke() {
        activity.getBinding()?.apply {
            playerPlaceholder.placeholderIv.visibility = View.GONE
            playerPlaceholder.placeholderTv.visibility = View.GONE
            tutorMutedVideoText.visibility = View.GONE
        }
    }
}
