/*
 * Applies one track add or remove event to the session's video views, keeping the view model's
 * screenTrack and tutorTrack in step with the renderers they feed. An added screen-share video
 * replaces the tutor video on the binding renderer. An added tutor video goes to
 * localGLSurfaceView only while no share is stored. A removed share is detached and the tutor
 * video is reattached, and a removed regular video clears tutorTrack.
 */
package co.valmera.app.ui.antmedia.ui.session.activities

import co.valmera.app.R
import co.valmera.app.ui.common.views.hide
import co.valmera.app.utils.AppLogger
import live.hms.video.media.tracks.HMSTrack
import live.hms.video.media.tracks.HMSVideoTrack
import live.hms.video.sdk.models.HMSPeer
import live.hms.video.sdk.models.enums.HMSTrackUpdate
import org.webrtc.SurfaceViewRenderer

class TrackUpdateAction(
    private val update: HMSTrackUpdate,
    private val peer: HMSPeer,
    private val activity: LiveSessionActivity,
    private val track: HMSTrack
) : () -> Unit {
    override fun invoke() {
        if (update == HMSTrackUpdate.TRACK_ADDED) {


            AppLogger.d(
                "@@LiveSessionActivity",
                "onTrackUpdate: TRACK_ADDED: peer: " + peer.name + "; role: " + peer.hmsRole.name + "; isLocal: " + peer.isLocal + "; video : " + peer.videoTrack + "; audio : " + peer.audioTrack
            )
            // Layout hiding is scheduled with zero delay rather than run inline, and this and the
            // resume run for every added track, whatever its source or role.
            activity.runDelayed(HideLayoutsAction(activity), 0)
            activity.invokeResumeSession()

            // Sources are matched as plain strings: "screen" here and "regular" on removal; a
            // non-screen track from a non-tutor gets only the common steps above.
            if (track.source == "screen") {
                AppLogger.d("@@LiveSessionActivity", "onTrackUpdate: TRACK_ADDED: source: SCREEN; trackId: " + track.trackId)
                // A screen track that is not video, such as audio, is not stored at all.
                if (track is HMSVideoTrack) {
                    activity.mLiveSessionViewModel.screenTrack = track
                    val renderer = activity.binding?.renderer
                    if (renderer != null) {
                        activity.mLiveSessionViewModel.screenTrack = track
                        // Detach the tutor video from the screen renderer before showing the shared screen
                        if (activity.mLiveSessionViewModel.tutorTrack != null) {
                            activity.mLiveSessionViewModel.tutorTrack?.removeSink(renderer)
                        }
                        track.addSink(renderer)
                    }
                }
            } else if (peer.hmsRole.name == "tutor" && track is HMSVideoTrack) {

                AppLogger.d("@@LiveSessionActivity", "onTrackUpdate: studenthandraise; switching to webrtc")
                val previousTutorTrack = activity.mLiveSessionViewModel.tutorTrack
                activity.mLiveSessionViewModel.tutorTrack = track
                // While a share is stored, the new tutor track is only remembered, not attached;
                // removing the share later attaches it to localGLSurfaceView.
                if (activity.mLiveSessionViewModel.screenTrack == null) {
                    if (!activity.mLiveSessionViewModel.isWebRtc) {
                        activity.mLiveSessionViewModel.screenTrack?.removeSink(
                            activity.findViewById<SurfaceViewRenderer>(R.id.localGLSurfaceView)
                        )
                        track.addSink(
                            activity.findViewById<SurfaceViewRenderer>(R.id.localGLSurfaceView)
                        )
                    } else {
                        // In WebRTC mode the binding renderer is hidden and the previous tutor
                        // track is detached first, so only the new track feeds the view.
                        activity.prepareWebRtcView()
                        activity.binding?.renderer?.hide()
                        if (previousTutorTrack != null) {
                            previousTutorTrack.removeSink(
                                activity.findViewById<SurfaceViewRenderer>(R.id.localGLSurfaceView)
                            )
                        }
                        track.addSink(activity.findViewById<SurfaceViewRenderer>(R.id.localGLSurfaceView))
                    }
                }

            }
        } else if (update == HMSTrackUpdate.TRACK_REMOVED) {
            AppLogger.d("@@LiveSessionActivity", "onTrackUpdate: TRACK_REMOVED; source: ${track.source}; id: ${track.trackId}")
            // Removing a share detaches it from the binding renderer and clears it, then puts the
            // stored tutor video back if there is one.
            if (track.source == "screen" && track is HMSVideoTrack) {
                if (activity.mLiveSessionViewModel.screenTrack != null) {
                    activity.binding?.renderer?.let { renderer ->
                        activity.mLiveSessionViewModel.screenTrack?.removeSink(renderer)
                    }
                    activity.mLiveSessionViewModel.screenTrack = null
                }

                // This runs even when the removed share was never stored; with no tutor track,
                // nothing is attached.
                activity.mLiveSessionViewModel.tutorTrack?.addSink(activity.findViewById<SurfaceViewRenderer>(R.id.localGLSurfaceView))

            } else if (track.source == "regular" && track is HMSVideoTrack) {
                // Only the reference is dropped; the track is not detached from any renderer here.
                activity.mLiveSessionViewModel.tutorTrack = null

            }
        }
    }

}
