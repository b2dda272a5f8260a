package co.valmera.app.ui.common.utils;

import android.util.Patterns;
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

    public static boolean isYes(int flag) {
        return isTrue(flag);
    }

    public static boolean isNo(int flag) {
        return flag == AppConstants.YesNoFlag.NO.getValue();
    }

    public static int toYesNo(boolean value) {
        return (value ? AppConstants.YesNoFlag.YES : AppConstants.YesNoFlag.NO).getValue();
    }

    // The start's screens.

    public static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * A flag the backend sent: 0 or 1, not the -1 of an unknown one.
     */
    public static boolean hasValue(int flag) {
        return flag != AppConstants.YesNoFlag.INVALID.getValue();
    }

    public static boolean isEmailValid(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }

    public static int visibilityOf(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    public static void enableView(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    /**
     * Draws the eye to a view, such as an error text that just appeared.
     */
    public static void highlightView(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(300).start();
    }

    public static boolean isValidText(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
