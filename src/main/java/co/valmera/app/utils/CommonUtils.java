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

    /**
     * The ids of the selected items, comma-separated, or null when none is selected.
     */
    public static String getSelectedIds(java.util.List<co.valmera.app.data.model.base.NameId> items) {
        StringBuilder ids = new StringBuilder();
        if (items != null) {
            for (co.valmera.app.data.model.base.NameId item : items) {
                if (item.isSelected()) {
                    ids.append(ids.length() > 0 ? "," : "").append(item.getId());
                }
            }
        }
        return ids.length() > 0 ? ids.toString() : null;
    }

    // A new tutor's sign-up

    /**
     * The signed-in user's id, as text.
     */
    public static String getCurrentIdString(android.content.Context context) {
        return String.valueOf(new co.valmera.app.data.prefs.PreferenceHelper(context).getUserId());
    }
}
