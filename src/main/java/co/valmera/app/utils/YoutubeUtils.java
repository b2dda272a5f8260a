package co.valmera.app.utils;

/**
 * Video-site links.
 */
public final class YoutubeUtils {

    private YoutubeUtils() {
    }

    /**
     * The video's id in a video-site link (watch, short, embed or youtu.be), or null when the text
     * is no such link.
     */
    public static String getVideoId(String link) {
        String id = DateUtils2.extractVideoId(link.trim());
        return id == null || id.equals(link.trim()) ? null : id;
    }
}
