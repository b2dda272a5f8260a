// Stand-in for the Agora RTC SDK (io.agora.rtc), whose native video engine is not served here and
// could not run under Robolectric: the called members only.
package io.agora.rtc;

public final class Constants {
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    private Constants() {
    }
}
