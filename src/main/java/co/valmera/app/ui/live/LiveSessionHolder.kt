package co.valmera.app.ui.live

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.ui.live.events.ChatMessageEvent
import co.valmera.app.ui.live.events.ConnectionStatusEvent
import co.valmera.app.ui.live.events.LiveChatMessage
import co.valmera.app.ui.live.events.LiveEvent
import co.valmera.app.ui.live.events.ParticipantCountEvent
import co.valmera.app.ui.live.events.SessionEndedEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

/**
 * The live session the app is in, kept past the screen that shows it (see
 * AgoraBaseActivity.setKeepInChannel).
 */
object LiveSessionHolder {
    val session = LiveSession()

    class LiveSession {
        var sessionId: String? = null
            private set
        private var current = newScope()

        /**
         * The session's coroutines; a cancelled scope is replaced for the next session.
         */
        val scope: CoroutineScope
            get() = current.takeIf { it.isActive } ?: newScope().also { current = it }

        fun setSessionId(id: String) {
            sessionId = id
        }

        /**
         * Lets go of the session's work.
         */
        fun release() {
            current.cancel()
        }

        /**
         * Forgets the session.
         */
        fun reset() {
            sessionId = null
        }

        private fun newScope() = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }

    // The live class's chat channel, as this app sees it: its connection, its members and its
    // messages. The messaging service that carries them between devices is not rebuilt; what it
    // reports comes in through join, leave, receive and endSession.

    class EventBus {
        private val subject = PublishSubject.create<LiveEvent>()

        fun send(event: LiveEvent) = subject.onNext(event)

        fun toObservable(): Observable<LiveEvent> = subject
    }

    private val eventBus = EventBus()
    private var connectionState = "DISCONNECTED"
    private var userId = 0
    var channelName: String? = null
        private set
    val participants = LinkedHashSet<Int>()
    val messages = ArrayList<LiveChatMessage>()

    /**
     * Whether students may write in the chat (the tutor's setting).
     */
    private val sessionFlag = MutableLiveData(true)
    private var sessionInfo: String? = null

    fun getInstance() = this

    fun getEventBus() = eventBus

    fun getConnectionState() = connectionState

    fun getParticipantCount() = participants.size

    fun getSessionFlag(): LiveData<Boolean> = sessionFlag

    fun getSessionInfo() = sessionInfo

    fun setChatAllowed(allowed: Boolean) {
        sessionFlag.value = allowed
    }

    /**
     * Joins the channel with the chat token; without a token the connection is aborted.
     */
    fun connect(rtmToken: String?, userId: Int, channelName: String, reconnect: Boolean) {
        setState(if (reconnect) "RECONNECTING" else "CONNECTING")
        if (rtmToken.isNullOrEmpty()) {
            setState("ABORTED")
            return
        }
        this.userId = userId
        // Another channel starts with no members or messages; reconnecting to the same one keeps them.
        if (channelName != sessionInfo) {
            participants.clear()
            messages.clear()
        }
        this.channelName = channelName
        sessionInfo = channelName
        join(userId)
        setState("CONNECTED")
    }

    fun disconnect() {
        leave(userId)
        channelName = null
        setState("DISCONNECTED")
    }

    /**
     * The connection was lost; only a new connect brings it back.
     */
    fun abort() = setState("ABORTED")

    fun join(memberId: Int) {
        if (participants.add(memberId)) eventBus.send(ParticipantCountEvent(participants.size))
    }

    fun leave(memberId: Int) {
        if (participants.remove(memberId)) eventBus.send(ParticipantCountEvent(participants.size))
    }

    /**
     * Sends this user's message to the channel; nothing is sent while not connected.
     */
    fun sendMessage(text: String): Boolean {
        if (connectionState != "CONNECTED") return false
        receive(LiveChatMessage(userId, text))
        return true
    }

    fun receive(message: LiveChatMessage) {
        messages.add(message)
        eventBus.send(ChatMessageEvent(message))
    }

    fun endSession(reason: String?) = eventBus.send(SessionEndedEvent(reason))

    private fun setState(state: String) {
        connectionState = state
        eventBus.send(ConnectionStatusEvent(state))
    }
}
