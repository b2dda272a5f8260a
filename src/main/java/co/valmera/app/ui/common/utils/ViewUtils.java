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

    public static boolean isFlagSet(int flag) {
        return isTrue(flag);
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
