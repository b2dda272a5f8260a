// Stand-in for the 100ms live video SDK (not rebuilt): a message sent in the room.
package live.hms.video.sdk.models;

public class HMSMessage {
    private final String message;

    public HMSMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
