package co.valmera.app.utils;

import android.content.Context;

/**
 * A user action by its name, to analytics; with a context, the signed-in user's details go with it.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEvent(String event) {
        AppConstants.trackEvent(event);
    }

    public static void logContextEvent(Context context, String event) {
        AppConstants.trackUserEvent(context, event);
    }
}
