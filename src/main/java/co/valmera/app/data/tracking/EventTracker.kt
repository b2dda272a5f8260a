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

    // Profile

    /**
     * A profile event: its ACTION property names it, and userId says whose profile it was.
     */
    @JvmStatic
    fun logEvent(context: Context, properties: HashMap<String, Any>, userId: Int) {
        val props = HashMap<String, Any>(properties)
        props["userId"] = userId
        logEvent(properties["ACTION"]?.toString() ?: "profile_event", props, context)
    }

    @JvmStatic
    fun logWebEngageEvent(event: String, properties: HashMap<String, Any>, context: Context) {
        logEvent(event, properties, context)
    }
}
