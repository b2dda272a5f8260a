package co.valmera.app.ui.antmedia.ui.session.activities

class ReplayPlayerAction(private val activity: LiveSessionActivity) : () -> Unit {
    override fun invoke() {
        // simpleExoplayer is lateinit, so this check makes the action a no-op when the player was
        // never created.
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
