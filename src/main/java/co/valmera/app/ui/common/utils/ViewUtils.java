package co.valmera.app.ui.common.utils;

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

    public static boolean toBoolean(Integer flag) {
        return flag != null && isTrue(flag);
    }

    public static int toVisibility(boolean visible) {
        return visible ? android.view.View.VISIBLE : android.view.View.GONE;
    }

    /**
     * A mobile matches the organisation's pattern when it has one, else it is 10 digits.
     */
    public static boolean isValidMobile(String mobile, kotlin.text.Regex pattern) {
        return co.valmera.app.utils.InputValidator.isValidMobile(mobile, pattern);
    }

    public static boolean isValidEmail(String email) {
        return co.valmera.app.utils.InputValidator.isValidEmail(email);
    }
}
