// Stand-in for the Agora RTC SDK (io.agora.rtc), whose native video engine is not served here and
// could not run under Robolectric: the called members only.
package io.agora.rtc;

public final class Constants {
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    private Constants() {
    }
}
