package co.valmera.app.ui.common.appSharability.data

import java.io.Serializable

/**
 * The analytics event a sharing is logged under, with its properties.
 */
data class AnalyticsEventData(val eventName: String?, val properties: HashMap<String, Any>?) : Serializable
