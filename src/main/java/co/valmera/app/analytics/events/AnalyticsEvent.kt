package co.valmera.app.analytics.events

/**
 * The funnel events the app reports, by the id the backend knows each by.
 */
enum class AnalyticsEvent(val eventId: Int) {
    APP_LAUNCH(1),
    STORE_OVERVIEW(2)
}
