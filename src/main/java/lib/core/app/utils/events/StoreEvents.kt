package lib.core.app.utils.events

/** The user chose to buy from a store page. */
class BuyNowEvent

/** The session changed (signed out or its token renewed): open dialogs close. */
class SessionEvent
