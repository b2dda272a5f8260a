package e.a.a.r.d.n

import android.content.Context
import co.valmera.app.tracking.events.analytics.AnalyticsEventSender

/**
 * The install campaign's events, sent like the app's other analytics events.
 */
class UtmAnalytics private constructor() {

    fun logEvent(event: String, params: HashMap<String, Any?>, context: Context) {
        AnalyticsEventSender.INSTANCE.sendEvent(event, params, context)
    }

    companion object {
        @JvmStatic
        val instance = UtmAnalytics()
    }
}
