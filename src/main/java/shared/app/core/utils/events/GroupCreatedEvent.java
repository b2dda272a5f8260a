/*
 * Carries one conversation id on the socket event bus when a chat group is made; the id is fixed
 * at construction.
 */
package shared.app.core.utils.events;

import co.valmera.app.data.model.chatV2.events.BaseSocketEvent;

/**
 * A chat group was made; its conversation opens.
 */
public class GroupCreatedEvent extends BaseSocketEvent {
    private final String conversationId;

    public GroupCreatedEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
