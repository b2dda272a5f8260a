package co.valmera.app.data.model.chatV2.events;

/**
 * An event the chat connection delivers on the application's chat bus; its type says what
 * happened ("add", "seen", "edit", "delete" ...).
 */
public class BaseSocketEvent {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
