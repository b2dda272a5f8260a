package core.app.main.data.analytics

import android.content.Context
import co.valmera.app.data.analytics.events.Analytics

/**
 * The chat's analytics events, handed on to the app's analytics with where the chat came from.
 */
object AnalyticsTracker2 {
    val voiceNoteSentEvent = "chat_voice_note_sent"
    val messageDeletedEvent = "chat_message_deleted"
    val groupLeftEvent = "chat_group_left"
    val leaveGroupClickEvent = "chat_leave_group_click"
    val deleteGroupClickEvent = "chat_delete_group_click"

    fun logChatEvent(context: Context, event: String, source: Int, conversationId: String?) {
        val props = HashMap<String, Any>()
        props["conversation_source"] = source
        conversationId?.let { props["conversation_id"] = it }
        Analytics.INSTANCE.trackEvent(event, props, context)
    }

    // Lists area: the chats list's events

    /**
     * The screen conversations are opened from.
     */
    val source = "chats_list"

    fun trackConversationOpen(context: Context, source: String, conversationSource: Int, conversationId: String?) {
        val props = HashMap<String, Any>()
        props["source"] = source
        props["conversation_source"] = conversationSource
        conversationId?.let { props["conversation_id"] = it }
        Analytics.INSTANCE.trackEvent("chat_conversation_open", props, context)
    }

    fun logAction(props: HashMap<String, Any>, context: Context) = Analytics.INSTANCE.trackEvent("chat_action", props, context)
}
