package co.valmera.app.utils;

import java.util.Locale;

/**
 * Small helpers the lists share.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /**
     * Whether text holds query, ignoring case.
     */
    public static boolean containsQuery(String text, String query) {
        return text != null && query != null
                && text.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
    }
}
