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
        // The players send the content id as text.
        val id = intent.extras?.get(PARAM_ID)?.toString()?.toIntOrNull() ?: 0
        val event = FunnelEventRequests.createStudentEvent(null, null, id, type, null,
            dataManager.orgId, null, null)
        // What the offline player reports: the remaining count (1), the remaining duration (2) and
        // the last position (2, 3), at the time it was watched.
        if (intent.hasExtra(PARAM_COUNT)) event.addProperty("count", intent.getIntExtra(PARAM_COUNT, 0))
        if (intent.hasExtra(PARAM_DURATION)) event.addProperty("duration", intent.getLongExtra(PARAM_DURATION, 0))
        if (intent.hasExtra(PARAM_LAST_SEEK)) event.addProperty("lastSeek", intent.getLongExtra(PARAM_LAST_SEEK, 0))
        intent.getStringExtra(PARAM_TIME_STAMP)?.let { event.addProperty("timeStamp", it) }
        try {
            dataManager.postFunnelEvent(dataManager.accessToken, event).blockingFirst()
        } catch (e: RuntimeException) {
            // an event that fails to reach the server is not retried
        }
    }

    companion object {
        const val PARAM_TYPE = "PARAM_TYPE"
        const val PARAM_ID = "PARAM_ID"
        const val PARAM_COUNT = "PARAM_COUNT"
        const val PARAM_DURATION = "PARAM_DURATION"
        const val PARAM_LAST_SEEK = "PARAM_LAST_SEEK"
        const val PARAM_TIME_STAMP = "PARAM_TIME_STAMP"
    }
}
