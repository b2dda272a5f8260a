package co.valmera.app.ui.live.events

/**
 * What happens in the live class's chat channel (LiveSessionHolder's event bus).
 */
abstract class LiveEvent

/**
 * The channel's connection: DISCONNECTED, CONNECTING, CONNECTED, RECONNECTING or ABORTED.
 */
class ConnectionStatusEvent(val state: String) : LiveEvent()

class ParticipantCountEvent(val count: Int) : LiveEvent()

class SessionEndedEvent(val reason: String?) : LiveEvent()

class ChatMessageEvent(val message: LiveChatMessage) : LiveEvent()

class LiveChatMessage(val userId: Int, val text: String)
