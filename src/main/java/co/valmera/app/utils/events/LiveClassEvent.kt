package co.valmera.app.utils.events

/**
 * A live class was created, scheduled or cancelled (posted on the app's bus), so that lists of
 * them load again.
 */
class LiveClassEvent
