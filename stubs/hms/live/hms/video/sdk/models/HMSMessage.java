// Stand-in for the 100ms live video SDK (not rebuilt): a message sent in the room.
package live.hms.video.sdk.models;

public class HMSMessage {
    private final String message;
    private final String type;

    public HMSMessage(String message, String type) {
        this.message = message;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
