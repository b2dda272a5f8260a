/*
 * Carries a message change on the chat bus through plain getters and setters. No field is
 * required, so each may be null, and readers check the ones their event type uses.
 */
package co.valmera.app.data.model.chatV2.events;

import java.util.List;

import co.valmera.app.data.model.chatV2.MessageV2;

/**
 * A message added (with the sender's identifier key), or messages seen, in a conversation.
 */
public class MessageSocketEvent extends BaseSocketEvent {
    private MessageV2 message;
    /**
     * Can be read without touching message, which may be null.
     */
    private String messageIdentifierKey;
    private String conversationId;
    private String messageId;
    /**
     * Holds several ids at once, next to the single messageId; nothing here keeps the two
     * consistent.
     */
    private List<String> messageIdList;

    public MessageV2 getMessage() {
        return message;
    }

    public void setMessage(MessageV2 message) {
        this.message = message;
    }

    public String getMessageIdentifierKey() {
        return messageIdentifierKey;
    }

    public void setMessageIdentifierKey(String messageIdentifierKey) {
        this.messageIdentifierKey = messageIdentifierKey;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public List<String> getMessageIdList() {
        return messageIdList;
    }

    public void setMessageIdList(List<String> messageIdList) {
        this.messageIdList = messageIdList;
    }
}
