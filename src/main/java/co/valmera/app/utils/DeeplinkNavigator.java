package co.valmera.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;

/**
 * Opens what a link inside the app points at.
 */
public final class DeeplinkNavigator {

    private DeeplinkNavigator() {
    }

    public static final class DeeplinkHelperInstance {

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

        /**
         * Opens the address the link carries (its paramOne) in whatever app shows it.
         */
        public static void openDeeplink(Activity activity, DeeplinkModel deeplink, int userType) {
            if (deeplink.getParamOne() == null) {
                return;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink.getParamOne())));
            } catch (ActivityNotFoundException e) {
                ErrorLogger.logException(e);
            }
        }
    }
}
