/*
 * Reconnects only when the mic is off and the network is flagged unstable, setting micEnabled back
 * to true before calling reconnect.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

class ReconnectIfIdle(private val activity: LiveSessionActivity) : () -> Unit {
    override fun invoke() {
        var shouldStartMicAgain = false;
        if (!activity.micEnabled && !activity.networkStable) {
            activity.micEnabled = true
            shouldStartMicAgain = true
        }

        if (shouldStartMicAgain) {
            activity.reconnect()
        }
    }


}
