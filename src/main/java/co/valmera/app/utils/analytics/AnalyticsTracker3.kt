/*
 * Sends analytics events through AnalyticsEventSender.INSTANCE. The one shared instance sends
 * offline-download clicks, the companion sends store and category events, and AnalyticsHolder
 * sends coupon actions. The instance and companion methods give the sender a new HashMap built
 * from the caller's params, not the caller's own map.
 */
package co.valmera.app.utils.analytics

import android.content.Context
import co.valmera.app.tracking.events.analytics.AnalyticsEventSender

/**
 * The home screens' analytics events about offline content.
 */
class AnalyticsTracker3 private constructor() {

    fun logOfflineDownloadsClick(context: Context, params: HashMap<String, Any>) {
        AnalyticsEventSender.INSTANCE.sendEvent("offline_downloads_click", HashMap<String, Any>(params), context)
    }

    companion object {
        @JvmStatic
        val instance = AnalyticsTracker3()

        // Course store: the course list's events

        fun logStoreEvent(context: Context, params: HashMap<String, Any>) {
            AnalyticsEventSender.INSTANCE.sendEvent("store_event", HashMap<String, Any>(params), context)
        }

        fun logCategoryEvent(context: Context, params: HashMap<String, Any>) {
            AnalyticsEventSender.INSTANCE.sendEvent("category_event", HashMap<String, Any>(params), context)
        }
    }

    // Coupons: the coupon screens' tracked actions

    object AnalyticsHolder {
        /**
         * Null values are dropped first because trackEvent takes only non-null values; e.g.
         * {ACTION=apply, code=null} goes out as {ACTION=apply}.
         */
        fun logEvent(context: Context, params: HashMap<String, Any?>) = trackEvent(context, HashMap(params.filterValues { it != null }.mapValues { it.value!! }))

        /**
         * The event's name is the map's "ACTION" entry as text, or "coupon_action" when there is
         * none; the map, ACTION included, is passed on as the parameters.
         */
        fun trackEvent(context: Context, params: HashMap<String, Any>) =
            AnalyticsEventSender.INSTANCE.sendEvent(params["ACTION"]?.toString() ?: "coupon_action", params, context)
    }
}
