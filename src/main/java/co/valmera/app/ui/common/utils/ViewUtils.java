package co.valmera.app.ui.common.utils;

import android.view.View;

import android.util.Patterns;
import android.view.View;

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

    public static boolean toBoolean(Integer flag) {
        return flag != null && isTrue(flag);
    }

    public static boolean isNullOrEqual(Integer value, int other) {
        return value == null || value == other;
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
     * An id or a list position that is set: not the -1 that stands for none.
     */
    public static boolean isValid(int id) {
        return id >= 0;
    }

    /**
     * The address marked as the one to ship to.
     */
    public static boolean isDefaultSelected(Integer isDefault) {
        return isDefault != null && isDefault == 1;
    }

    public static boolean isInvalid(int id) {
        return !isValid(id);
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

    /**
     * Whether value is greater than limit.
     */
    public static boolean checkValue(Integer value, int limit) {
        return value != null && value > limit;
    }

    public static boolean isValidString(String text) {
        return hasText(text);
    }

    /**
     * Ids the server gives start at 1; -1 and 0 stand for none.
     */
    public static boolean isValidId(int id) {
        return id > 0;
    }

    public static boolean isValidText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    // Notifications

    public static boolean isNotNull(Object value) {
        return value != null;
    }

    // Free resources: a video passed as a link or as its bare id

    public static boolean isVideoLink(String text) {
        return text != null && (text.startsWith("http://") || text.startsWith("https://"));
    }

    /**
     * The video's id in a link: its v parameter (as a YouTube watch link has), else the link's
     * last path segment.
     */
    public static String getVideoIdFromLink(String link) {
        android.net.Uri uri = android.net.Uri.parse(link);
        String id = uri.getQueryParameter("v");
        return id != null ? id : uri.getLastPathSegment();
    }

    // Lists area: a share line's text with its markup (bold, line breaks) shown

    @SuppressWarnings("deprecation")
    public static CharSequence formatText(String text) {
        return android.text.Html.fromHtml(text == null ? "" : text);
    }

    // Chat and the web view

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isFlagEnabled(int flag) {
        return flag == 1;
    }

    /**
     * Keeps the app bar where it is while the content scrolls.
     */
    public static void disableScrolling(com.google.android.material.appbar.AppBarLayout appBarLayout) {
        if (appBarLayout.getChildCount() > 0) {
            android.view.View bar = appBarLayout.getChildAt(0);
            com.google.android.material.appbar.AppBarLayout.LayoutParams params =
                    (com.google.android.material.appbar.AppBarLayout.LayoutParams) bar.getLayoutParams();
            params.setScrollFlags(0);
            bar.setLayoutParams(params);
        }
    }

    /**
     * Shows the page once it has loaded (an error may have hidden it).
     */
    public static void afterPageLoad(android.webkit.WebView webView) {
        if (webView != null) {
            webView.setVisibility(android.view.View.VISIBLE);
        }
    }

    // Home screens

    public static boolean isNonEmpty(String text) {
        return isNotEmpty(text);
    }

    /**
     * A count that is there and above the bound; a missing count is not.
     */
    public static boolean isGreaterThan(Integer value, int bound) {
        return value != null && value > bound;
    }

    public static boolean isEnabled(Integer flag) {
        return isTrue(flag);
    }

    public static boolean isPresent(Object value) {
        return value != null;
    }

    // Offline downloads and player (offline area)

    public static boolean isPdf(String mimeType) {
        return "application/pdf".equalsIgnoreCase(mimeType);
    }

    public static int booleanToVisibility(boolean visible) {
        return toVisibility(visible);
    }

    // Course store: listing, details and content

    public static boolean isNotNullOrEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static boolean isOne(Integer flag) {
        return flag != null && flag == 1;
    }

    public static boolean isZero(Integer flag) {
        return flag != null && flag == 0;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isValid(Integer id) {
        return id != null && isValid(id.intValue());
    }

    /**
     * A value that is set: not null and not the -1 that stands for none.
     */
    public static boolean isSet(Long value) {
        return value != null && value != -1L;
    }

    public static int toFlag(boolean value) {
        return value ? 1 : 0;
    }

    // Tutor batch screens: a student's homework

    public static boolean isEmptyPath(String path) {
        return path == null || path.trim().isEmpty();
    }

    // Coupons: a flag that may not be stored yet

    public static boolean isFlagEnabled(Integer flag) {
        return flag != null && flag == 1;
    }

    // Sign-up

    /**
     * A user who may sign up as a parent or as a student.
     */
    public static boolean isParentUserType(Integer userType) {
        return userType != null && userType == AppConstants.UserType.PARENT.getValue();
    }

    public static boolean isYesFlag(int flag) {
        return flag == AppConstants.YesNoFlag.YES.getValue();
    }

    /**
     * Shakes the error so that the eye finds it.
     */
    public static void animateError(View view) {
        view.animate().translationX(12f).setDuration(60).withEndAction(() ->
                view.animate().translationX(0f).setDuration(60).start()).start();
    }

    // Tests

    public static int getVisibility(boolean visible) {
        return visibilityOf(visible);
    }

    // Store: answer sheets

    public static boolean isLimitReached(int count, int limit) {
        return count >= limit;
    }
}
