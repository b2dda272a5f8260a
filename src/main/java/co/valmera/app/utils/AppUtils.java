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

    public static void logEvent(String event) {
        AppConstants.trackEvent(event);
    }

    public static void trackEvent(Context context, String event) {
        AppConstants.trackUserEvent(context, event);
    }
}
