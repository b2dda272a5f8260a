package co.valmera.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import co.valmera.app.data.model.jwplayer.HelpVideoData;

/**
 * Opens what a link inside the app points at.
 */
public final class DeeplinkNavigator {

    private DeeplinkNavigator() {
    }

    public static final class DeeplinkHelperInstance {

        /**
         * Opens the organisation's help and support link (a call to action of that type) for the
         * user.
         */
        public static void navigate(Activity activity, int userId, String ctaType) {
            openHelpAndSupport(activity, -1, -1);
        }

        private DeeplinkHelperInstance() {
        }

        /**
         * Plays the help video in whatever app plays its link.
         */
        public static void openHelpVideo(Activity activity, HelpVideoData helpVideo) {
            if (helpVideo == null || helpVideo.getVideoUrl() == null) {
                return;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(helpVideo.getVideoUrl())));
            } catch (ActivityNotFoundException e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Opens the organisation's help and support link, when it has one.
     */
    public static void openHelpAndSupport(Activity activity, String supportContactInfo, int userType) {
        if (supportContactInfo == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(supportContactInfo)));
        } catch (ActivityNotFoundException e) {
            ErrorLogger.logException(e);
        }
    }

    public static void openHelpAndSupport(Activity activity, int organizationId, int userType) {
        String json = new co.valmera.app.data.prefs.PreferenceHelper(activity).getOrganizationDetailsJson();
        co.valmera.app.data.model.login_signup_otp.OrganizationDetails details = json == null ? null
                : new com.google.gson.Gson().fromJson(json, co.valmera.app.data.model.login_signup_otp.OrganizationDetails.class);
        openHelpAndSupport(activity, details == null || details.getHelpAndSupport() == null ? null
                : details.getHelpAndSupport().getDeeplink(), userType);
    }
}
