package co.valmera.app.data.model.chatV2.events;

/**
 * An event of the app's socket that every open home screen hears: its type and what happened.
 */
public class GlobalSocketEvent {
    private final String type;
    private final String action;

    public GlobalSocketEvent(String type, String action) {
        this.type = type;
        this.action = action;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }
}
