package co.valmera.app.ui.antmedia.ui.session.activities

/**
 * Restarts playback after an error by skipping to the next item, resetting its position and
 * preparing again.
 */
class PlayerErrorRecovery(private val activity: LiveSessionActivity) {
    suspend operator fun invoke(){
        // Go to the next item in the playlist
        activity.simpleExoplayer.next()

        // Seek to the default position of the current item
        activity.simpleExoplayer.seekToDefaultPosition()

        // Prepare the player again
        activity.simpleExoplayer.prepare()
    }
}
