package co.valmera.app.ui.common.utils;

import android.view.View;

import co.valmera.app.utils.AppConstants;

/**
 * Reads the backend's 0/1 flags (AppConstants.YesNoFlag) as booleans.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static boolean isTrue(int flag) {
        return flag == AppConstants.YesNoFlag.YES.getValue();
    }

    public static boolean toBoolean(int flag) {
        return isTrue(flag);
    }

    public static boolean intToBoolean(int flag) {
        return isTrue(flag);
    }

    public static boolean isEnabledFlag(int flag) {
        return isTrue(flag);
    }

    public static boolean isNullOrEqual(Integer value, int other) {
        return value == null || value == other;
    }

    public static int toVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    public static int visibilityFor(boolean visible) {
        return toVisibility(visible);
    }

    public static boolean isEmptyText(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isFalse(int flag) {
        return flag == AppConstants.YesNoFlag.NO.getValue();
    }

    /**
     * An id the backend gave (ids start at 1).
     */
    public static boolean isValid(int id) {
        return id > 0;
    }

    public static boolean isInvalid(int id) {
        return !isValid(id);
    }
}
