// Stand-in for the 100ms live video SDK (not rebuilt): what a joined room reports to the app.
package live.hms.video.sdk;

import live.hms.video.error.HMSException;
import live.hms.video.media.tracks.HMSTrack;
import live.hms.video.sdk.models.HMSMessage;
import live.hms.video.sdk.models.HMSPeer;
import live.hms.video.sdk.models.HMSRoleChangeRequest;
import live.hms.video.sdk.models.enums.HMSTrackUpdate;

public interface HMSUpdateListener {
    void onTrackUpdate(HMSTrackUpdate type, HMSTrack track, HMSPeer peer);

    void onMessageReceived(HMSMessage message);

    void onRoleChangeRequest(HMSRoleChangeRequest request);

    void onError(HMSException error);
}
