package co.valmera.app.ui.common.utils;

import android.util.Patterns;
import android.view.View;

import co.valmera.app.utils.AppConstants;

import kotlin.text.Regex;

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

    public static boolean isNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static int toVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /**
     * Digits only; with the organisation's pattern, the whole number must fit it, else 10 digits.
     */
    public static boolean isValidMobile(String mobile, Regex pattern) {
        if (mobile == null || !mobile.matches("\\d+")) {
            return false;
        }
        return pattern != null ? pattern.matches(mobile) : mobile.length() == 10;
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isSignedUp(int signedUpFlag) {
        return signedUpFlag == AppConstants.YesNoFlag.YES.getValue();
    }

    public static boolean isNotSignedUp(int signedUpFlag) {
        return !isSignedUp(signedUpFlag);
    }

    public static boolean isTrue(Integer flag) {
        return flag != null && isTrue(flag.intValue());
    }

    public static boolean isTrue(Boolean value) {
        return value != null && value;
    }

    public static boolean isMatch(Boolean matched) {
        return isTrue(matched);
    }

    /**
     * Whether the organisation (by its isInternational flag) works outside the home country.
     */
    public static boolean isInternational(Integer flag) {
        return isTrue(flag);
    }

    public static boolean hasLength(Integer length, int expected) {
        return length != null && length == expected;
    }
}
