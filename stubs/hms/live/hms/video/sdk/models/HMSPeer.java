// Stand-in for the 100ms live video SDK (not rebuilt): someone in the room, with their tracks.
package live.hms.video.sdk.models;

import live.hms.video.media.tracks.HMSTrack;
import live.hms.video.media.tracks.HMSVideoTrack;
import live.hms.video.sdk.models.role.HMSRole;

public class HMSPeer {
    private final String name;
    private HMSRole hmsRole;
    private final boolean local;
    private HMSVideoTrack videoTrack;
    private HMSTrack audioTrack;

    public HMSPeer(String name, HMSRole hmsRole, boolean local) {
        this.name = name;
        this.hmsRole = hmsRole;
        this.local = local;
    }

    public String getName() {
        return name;
    }

    public HMSRole getHmsRole() {
        return hmsRole;
    }

    public void setHmsRole(HMSRole hmsRole) {
        this.hmsRole = hmsRole;
    }

    public boolean isLocal() {
        return local;
    }

    public HMSVideoTrack getVideoTrack() {
        return videoTrack;
    }

    public void setVideoTrack(HMSVideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    public HMSTrack getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(HMSTrack audioTrack) {
        this.audioTrack = audioTrack;
    }
}
