package co.valmera.app.events

/**
 * A notification was sent: screens that list notifications load them again (posted on the app's
 * notification bus).
 */
class NotificationSentEvent
