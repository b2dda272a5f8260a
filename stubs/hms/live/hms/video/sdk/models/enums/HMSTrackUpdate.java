// Stand-in for the 100ms live video SDK (not rebuilt): what happened to a track.
package live.hms.video.sdk.models.enums;

public enum HMSTrackUpdate {
    TRACK_ADDED, TRACK_REMOVED, TRACK_MUTED, TRACK_UNMUTED
}
