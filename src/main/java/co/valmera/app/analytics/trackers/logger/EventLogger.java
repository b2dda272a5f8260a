package co.valmera.app.analytics.trackers.logger;

import android.content.Context;

import co.valmera.app.data.analytics.events.Analytics2;
import co.valmera.app.utils.AppConstants;

import java.util.HashMap;

/**
 * Logs a one-off event of the user's, with its properties if any, to the analytics client; by its
 * name alone, or with a context, the signed-in user's details going with it.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEvent(Context context, String event, HashMap<String, Object> params) {
        Analytics2.logEvent(event, params != null ? params : new HashMap<>(), context);
    }

    public static void logEvent(String event) {
        AppConstants.trackEvent(event);
    }

    public static void logContextEvent(Context context, String event) {
        AppConstants.trackUserEvent(context, event);
    }
}
