package shared.app.core.utils.events;

/**
 * A chat group was made; its conversation opens.
 */
public class GroupCreatedEvent {
    private final String conversationId;

    public GroupCreatedEvent(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
