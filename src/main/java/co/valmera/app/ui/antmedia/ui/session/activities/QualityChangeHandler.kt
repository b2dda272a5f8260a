package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.utils.AppLogger

class QualityChangeHandler(private val activity: LiveSessionActivity) : Function2<Boolean, String, Unit> {
    override fun invoke(immediate: Boolean, selectedQuality: String) {
        onQualitySelected(immediate, selectedQuality)
    }

    /**
     * Selections that are not immediate do nothing here; an immediate one is saved as the last
     * selected quality and then restarts the player.
     */
    fun onQualitySelected(immediate: Boolean, selectedQuality: String) {

        if (immediate) {
            //change quality wala code
            // based on variable "selectedQuality"
            AppLogger.d("@@LiveSessionActivity", "onVideoSizeChanged: saving lastSelectedQuality: $selectedQuality")
            activity.dataManager.saveLastSelectedQuality(selectedQuality)
            // The player is restarted only if simpleExoplayer has been created, but the saved
            // quality is kept either way.
            if (activity::simpleExoplayer.isInitialized) {
                // Go to the next item in the playlist
                activity.simpleExoplayer.next()

                // Seek to the default position of the current item
                activity.simpleExoplayer.seekToDefaultPosition()

                // Prepare the player again
                activity.simpleExoplayer.prepare()
            }

        }
    }
}
