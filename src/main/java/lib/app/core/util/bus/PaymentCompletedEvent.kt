package lib.app.core.util.bus

/**
 * A payment was made: screens that show what is due load it again (posted on the app's bus).
 */
class PaymentCompletedEvent
