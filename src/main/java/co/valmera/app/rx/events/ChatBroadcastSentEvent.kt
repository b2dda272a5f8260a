package co.valmera.app.rx.events

/** Posted on the app's bus (ValmeraApplication.notificationBus); the web views tell their page. */
class ChatBroadcastSentEvent
