package co.valmera.app.data.tracking

import android.content.Context
import co.valmera.app.data.analytics.AnalyticsHelper
import co.valmera.app.data.analytics.events.Analytics

/**
 * The screens' events, with the signed-in user's details, to the app's analytics.
 */
object EventTracker {

    @JvmStatic
    fun logEvent(event: String, properties: HashMap<String, Any>, context: Context) {
        val props = HashMap<String, Any>(properties)
        AnalyticsHelper.INSTANCE.addDefaultParams(props, context)
        Analytics.INSTANCE.trackEvent(event, props, context)
    }
}
