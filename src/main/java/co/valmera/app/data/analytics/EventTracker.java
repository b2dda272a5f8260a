package co.valmera.app.data.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * Sends an event that a web page or a screen built (see AnalyticsHelper).
 */
public final class EventTracker {

    private EventTracker() {
    }

    public static void trackEvent(HashMap<String, Object> props, Context context) {
        AnalyticsHelper.trackEvent(props, context);
    }
}
