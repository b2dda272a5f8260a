package co.valmera.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

/**
 * Versions of the browser components on this device, which the backend gets with each request.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The installed Chrome's version, or "" when Chrome is not installed.
     */
    public static String getChromeVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.android.chrome", 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The version of the WebView in use, or "" when there is none.
     */
    public static String getWebViewVersionNumber(Context context) {
        PackageInfo info = WebView.getCurrentWebViewPackage();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The same values as AppConstants.UserInfoType, under the name some screens use.
     */
    public static final class UserInfoType {
        public static final AppConstants.UserInfoType MOBILE = AppConstants.UserInfoType.MOBILE;
        public static final AppConstants.UserInfoType EMAIL = AppConstants.UserInfoType.EMAIL;
        public static final AppConstants.UserInfoType BOTH = AppConstants.UserInfoType.BOTH;

        private UserInfoType() {
        }
    }

    /**
     * The same values as AppConstants.YesNo, under the name some screens use.
     */
    public static final class YesNo {
        public static final AppConstants.YesNo YES = AppConstants.YesNo.YES;
        public static final AppConstants.YesNo NO = AppConstants.YesNo.NO;

        private YesNo() {
        }
    }

    /**
     * A user action, sent with the screen EventTracker last tracked.
     */
    public static void trackAction(String action) {
        AppConstants.trackUserEvent(co.valmera.app.data.analytics.EventTracker.getInstance().getContext(), action);
    }

    public static void logEvent(String event) {
        AppConstants.trackEvent(event);
    }

    public static void trackEvent(Context context, String event) {
        AppConstants.trackUserEvent(context, event);
    }

    public static boolean isAlphaNumeric(String text) {
        return text != null && text.matches("[A-Za-z0-9]*");
    }

    /**
     * A batch code from a batch's name: its letters and digits, lower case, at most 10.
     */
    public static String toBatchCode(String name) {
        String code = name.replaceAll("[^A-Za-z0-9]", "").toLowerCase(java.util.Locale.US);
        return code.length() > 10 ? code.substring(0, 10) : code;
    }

    public static String formatDate(java.util.Date date, String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(date);
    }

    public static String formatMillis(long millis, String pattern) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern, java.util.Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date(millis));
    }
}
