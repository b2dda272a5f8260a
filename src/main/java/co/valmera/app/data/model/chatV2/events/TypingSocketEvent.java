/*
 * Names the conversation and the typing user's name; there are no setters, so the fields keep
 * whatever the event was built with.
 */
package co.valmera.app.data.model.chatV2.events;

/**
 * Someone typing in a conversation.
 */
public class TypingSocketEvent extends BaseSocketEvent {
    private String conversationId;
    private String userName;

    public String getConversationId() {
        return conversationId;
    }

    public String getUserName() {
        return userName;
    }
}
