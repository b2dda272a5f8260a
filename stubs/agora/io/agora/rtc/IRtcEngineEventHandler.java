// Stand-in for the Agora RTC SDK (io.agora.rtc), whose native video engine is not served here and
// could not run under Robolectric: the called members only. The engine tells its handler what happens in the
// channel.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public static class RtcStats {
        public int users;
    }

    public static class LocalVideoStats {
    }

    public static class RemoteVideoStats {
        public int uid;
    }

    public static class RemoteAudioStats {
        public int uid;
    }

    public static class LastmileProbeResult {
    }

    public void onWarning(int warn) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onRtcStats(RtcStats stats) {
    }
}
