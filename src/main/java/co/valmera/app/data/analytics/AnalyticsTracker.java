package co.valmera.app.data.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * Logs a user action, named by the map's ACTION (see EventTracker).
 */
public class AnalyticsTracker {

    public static void logEvent(Context context, HashMap<String, Object> params) {
        EventTracker.sendEvent(params, context);
    }
}
