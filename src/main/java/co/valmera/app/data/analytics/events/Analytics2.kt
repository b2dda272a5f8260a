/*
 * Sends growth events by name to the tracking package's AnalyticsEventSender, and registers a
 * signed-up user with the AnalyticsManager client. Every event method, whether top-level or in the
 * nested objects, ends in logEvent, so they differ only in how callers reach them. @JvmStatic lets
 * Java call them as static methods.
 */
package co.valmera.app.data.analytics.events

import android.content.Context
import co.valmera.app.tracking.events.analytics.AnalyticsEventSender

/**
 * The app's growth events, sent like the others (AnalyticsEventSender). The screens reach it
 * statically, through `instance`/`INSTANCE` and through its nested holders.
 */
object Analytics2 {

    /**
     * Returns the object itself, so Analytics2.getInstance() from Java yields the same singleton.
     */
    @JvmStatic
    val instance: Analytics2
        get() = this

    @JvmStatic
    fun logEvent(eventName: String, params: HashMap<String, Any>, context: Context) =
        AnalyticsEventSender.INSTANCE.sendEvent(eventName, params, context)

    @JvmStatic
    fun track(eventName: String, params: HashMap<String, Any>, context: Context) = logEvent(eventName, params, context)

    @JvmStatic
    fun trackEvent(eventName: String, params: HashMap<String, Any>, context: Context) = logEvent(eventName, params, context)

    object Tracker {
        @JvmStatic
        fun logEvent(eventName: String, params: HashMap<String, Any>, context: Context) = Analytics2.logEvent(eventName, params, context)
    }

    object AnalyticsClasses {
        @JvmStatic
        fun logEvent(eventName: String, params: HashMap<String, Any>, context: Context) = Analytics2.logEvent(eventName, params, context)
    }

    object Analytics {
        @JvmStatic
        fun trackEvent(eventName: String, params: HashMap<String, Any>, context: Context) = Analytics2.logEvent(eventName, params, context)

        @JvmStatic
        fun sendBatchEvent(eventName: String, params: HashMap<String, Any>, context: Context) = Analytics2.logEvent(eventName, params, context)
    }

    @JvmField
    val Companion = CompanionHolder

    object CompanionHolder {
        fun track(eventName: String, params: HashMap<String, Any>, context: Context) = Analytics2.logEvent(eventName, params, context)
    }

    // Sign-up: the analytics client learns who the signed-up user is

    @JvmStatic
    fun identifyUser(userId: Int, userRole: Int, orgId: Int, context: Context) {
        // The ids are sent as boxed Ints under "Identity", "role" and "orgId"; no default
        // parameters are added here.
        co.valmera.app.utils.AnalyticsManager.getInstance().getClient(context)
            .onUserLogin(hashMapOf<String, Any>("Identity" to userId, "role" to userRole, "orgId" to orgId))
    }
}
