package co.valmera.app.ui.common.jwplayer.updatesubscriberservice

import android.app.IntentService
import android.content.Intent
import co.valmera.app.ValmeraApplication
import co.valmera.app.data.funnel.FunnelEventRequests

/**
 * Reports what a signed-in user watches and opens: PARAM_TYPE 1 a play count, 2 a duration, 3 the
 * last position, 4 the app's opening by a logged-in user.
 */
@Suppress("DEPRECATION")
class SubscriberUpdateService : IntentService("SubscriberUpdateService") {

    override fun onHandleIntent(intent: Intent?) {
        val type = intent?.getIntExtra(PARAM_TYPE, 0) ?: return
        val dataManager = (application as ValmeraApplication).applicationComponent.getDataManager()
        val event = FunnelEventRequests.createStudentEvent(null, null, intent.getIntExtra(PARAM_ID, 0), type, null,
            dataManager.orgId, null, null)
        try {
            dataManager.postFunnelEvent(dataManager.accessToken, event).blockingFirst()
        } catch (e: RuntimeException) {
            // an event that fails to reach the server is not retried
        }
    }

    companion object {
        const val PARAM_TYPE = "PARAM_TYPE"
        const val PARAM_ID = "PARAM_ID"
    }
}
