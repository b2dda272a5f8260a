/*
 * Carries a conversation change on the chat bus as a full Conversation, an id, or both. Either
 * field may be null, and nothing here fills or checks them, so readers test each before use.
 */
package co.valmera.app.data.model.chatV2.events;

import co.valmera.app.data.model.chatV2.Conversation;

/**
 * A conversation added, edited, with changed permissions, or deleted.
 */
public class ConversationSocketEvent extends BaseSocketEvent {
    private Conversation conversation;
    private String conversationId;

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
