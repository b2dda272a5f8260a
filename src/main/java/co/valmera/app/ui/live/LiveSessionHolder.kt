package co.valmera.app.ui.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

/**
 * The live session the app is in, kept past the screen that shows it (see
 * AgoraBaseActivity.setKeepInChannel).
 */
object LiveSessionHolder {
    val session = LiveSession()

    class LiveSession {
        var sessionId: String? = null
            private set
        private var current = newScope()

        /**
         * The session's coroutines; a cancelled scope is replaced for the next session.
         */
        val scope: CoroutineScope
            get() = current.takeIf { it.isActive } ?: newScope().also { current = it }

        fun setSessionId(id: String) {
            sessionId = id
        }

        /**
         * Lets go of the session's work.
         */
        fun release() {
            current.cancel()
        }

        /**
         * Forgets the session.
         */
        fun reset() {
            sessionId = null
        }

        private fun newScope() = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }
}
