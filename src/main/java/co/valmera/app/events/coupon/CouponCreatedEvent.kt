package co.valmera.app.events.coupon

/**
 * Posted on the notification bus once a coupon has been created or edited.
 */
class CouponCreatedEvent
