/*
 * Sends side panel events by name straight to the tracking package's AnalyticsEventSender. The
 * private constructor leaves only the static method.
 */
package co.valmera.app.data.analytics.events;

import android.content.Context;

import co.valmera.app.tracking.events.analytics.AnalyticsEventSender;

import java.util.HashMap;

/**
 * The side panel's analytics events.
 */
public final class AnalyticsLogger {

    private AnalyticsLogger() {
    }

    public static void logEvent(String eventName, HashMap<String, Object> params, Context context) {
        AnalyticsEventSender.INSTANCE.sendEvent(eventName, params, context);
    }
}
