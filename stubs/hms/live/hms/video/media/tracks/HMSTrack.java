// Stand-in for the 100ms live video SDK (not rebuilt): a peer's audio or video track; source is
// "regular" (camera or mic) or "screen" (a screen share).
package live.hms.video.media.tracks;

public class HMSTrack {
    private final String trackId;
    private final String source;

    public HMSTrack(String trackId, String source) {
        this.trackId = trackId;
        this.source = source;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getSource() {
        return source;
    }
}
