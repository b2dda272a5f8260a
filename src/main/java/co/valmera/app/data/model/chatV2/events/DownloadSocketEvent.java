package co.valmera.app.data.model.chatV2.events;

/**
 * A download's new state (Download.STATE_*), for the item of that content id.
 */
public class DownloadSocketEvent extends BaseSocketEvent {
    private final String id;
    private final int status;

    public DownloadSocketEvent(String id, int status) {
        setType("download");
        this.id = id;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
