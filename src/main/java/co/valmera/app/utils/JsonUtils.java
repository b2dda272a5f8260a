package co.valmera.app.utils;

import com.google.gson.JsonParser;

/**
 * Checks on JSON text.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * Whether the text is a JSON object or array.
     */
    public static boolean isJsonValid(String text) {
        try {
            return JsonParser.parseString(text).isJsonObject() || JsonParser.parseString(text).isJsonArray();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
