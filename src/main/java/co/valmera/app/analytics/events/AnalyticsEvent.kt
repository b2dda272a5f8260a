package co.valmera.app.analytics.events

/**
 * The funnel events the app reports, by the id the backend knows each by.
 */
enum class AnalyticsEvent(val eventId: Int) {
    APP_LAUNCH(1),
    STORE_OVERVIEW(2),

    // Course store: a course's purchase
    CART_ADD(3),
    SUBSCRIBE_COURSE(4),
    PAYMENT_FAILED(5)
}
