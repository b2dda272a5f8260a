package co.valmera.app.utils;

/**
 * Keys of the outside services the app talks to.
 */
public final class IntercomConfig {

    private IntercomConfig() {
    }

    /**
     * No YouTube key is built into this app: the organisation's details carry it (youtubeKey).
     */
    public static String getYoutubeKey() {
        return "";
    }

    /**
     * The support chat's account, from the build's settings ("valmera.freshchat.appId" and
     * "valmera.freshchat.appKey"); empty when the build has none.
     */
    public static String freshchatAppId = System.getProperty("valmera.freshchat.appId", "");
    public static String freshchatAppKey = System.getProperty("valmera.freshchat.appKey", "");
}
