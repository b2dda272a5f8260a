package co.valmera.app.data.model.chatV2.events;

/**
 * An event that the app's sockets and its download tracker put on the app's socket buses: its type
 * says what happened.
 */
public class BaseSocketEvent {
    private final String type;

    public BaseSocketEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
