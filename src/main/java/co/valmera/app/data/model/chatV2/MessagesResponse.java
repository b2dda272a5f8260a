package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of a conversation's messages, newest first, with the conversation itself and whether
 * older messages remain.
 */
public class MessagesResponse {
    @SerializedName("conversation")
    private Conversation conversation;
    @SerializedName("messages")
    private ArrayList<MessageV2> messages;
    @SerializedName("hasMore")
    private boolean hasMore;

    public Conversation getConversation() {
        return conversation;
    }

    public ArrayList<MessageV2> getMessages() {
        return messages;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
