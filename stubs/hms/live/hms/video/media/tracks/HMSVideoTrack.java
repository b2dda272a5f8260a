// Stand-in for the 100ms live video SDK (not rebuilt): a video track, drawn into the views it is
// attached to.
package live.hms.video.media.tracks;

import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.List;

public class HMSVideoTrack extends HMSTrack {
    private final List<SurfaceViewRenderer> sinks = new ArrayList<>();

    public HMSVideoTrack(String trackId, String source) {
        super(trackId, source);
    }

    public void addSink(SurfaceViewRenderer sink) {
        if (!sinks.contains(sink)) {
            sinks.add(sink);
        }
    }

    public void removeSink(SurfaceViewRenderer sink) {
        sinks.remove(sink);
    }

    public List<SurfaceViewRenderer> getSinks() {
        return sinks;
    }
}
