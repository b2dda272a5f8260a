package co.valmera.app.analytics.events

import android.content.Context
import co.valmera.app.data.analytics.events.Analytics

/**
 * The screens' analytics events, passed on as they are.
 */
object Analytics2 {
    @JvmStatic
    fun logEvent(event: String, properties: HashMap<String, Any>, context: Context) =
        Analytics.INSTANCE.trackEvent(event, properties, context)
}
