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
}
