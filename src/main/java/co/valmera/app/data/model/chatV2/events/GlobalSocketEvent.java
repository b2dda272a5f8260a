package co.valmera.app.data.model.chatV2.events;

/**
 * An event of the app's socket that every open home screen hears: what it is about (its context,
 * e.g. "chat") and what happened (its type, e.g. "message").
 */
public class GlobalSocketEvent {
    private final String context;
    private final String type;

    public GlobalSocketEvent(String context, String type) {
        this.context = context;
        this.type = type;
    }

    public String getContext() {
        return context;
    }

    public String getType() {
        return type;
    }
}
