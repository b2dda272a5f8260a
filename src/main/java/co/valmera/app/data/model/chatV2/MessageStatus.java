package co.valmera.app.data.model.chatV2;

/**
 * How far a message has got: not yet taken by the server, sent, received by the other side, seen.
 */
public enum MessageStatus {
    NOT_SENT(0), SENT(1), RECEIVED(2), SEEN(3);

    private final int status;

    MessageStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
