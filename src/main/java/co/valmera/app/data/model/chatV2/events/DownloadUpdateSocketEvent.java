package co.valmera.app.data.model.chatV2.events;

/**
 * The downloads changed as a whole (one was removed): lists of them are read again.
 */
public class DownloadUpdateSocketEvent extends BaseSocketEvent {
    public DownloadUpdateSocketEvent() {
        setType("download_update");
    }
}
