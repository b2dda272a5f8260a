/*
 * Forwards named events unchanged to the AnalyticsEventSender singleton in the tracking package.
 * Every path ends in that one sendEvent call: the instance trackEvent, the static logEvent and
 * track, and Events.logEvent.
 */
package co.valmera.app.data.analytics.events;

import android.content.Context;

import java.util.HashMap;

/**
 * The app's analytics events (see tracking.events.analytics.AnalyticsEventSender).
 */
public class Analytics {
    public static final Analytics INSTANCE = new Analytics();

    public void trackEvent(String eventName, HashMap<String, Object> props, Context context) {
        AnalyticsEventSender.sendEvent(eventName, props, context);
    }

    public static class AnalyticsEventSender {

        public static void sendEvent(String eventName, HashMap<String, Object> props, Context context) {
            // Inside Analytics the simple name AnalyticsEventSender denotes this nested class,
            // which has no INSTANCE. The fully qualified name is therefore needed to reach the
            // tracking package's sender.
            co.valmera.app.tracking.events.analytics.AnalyticsEventSender.INSTANCE.sendEvent(eventName, props, context);
        }
    }

    public static void logEvent(String eventName, HashMap<String, Object> props, Context context) {
        co.valmera.app.tracking.events.analytics.AnalyticsEventSender.INSTANCE.sendEvent(eventName, props, context);
    }

    public static void track(String eventName, HashMap<String, Object> props, Context context) {
        AnalyticsEventSender.sendEvent(eventName, props, context);
    }


    // Tests

    public static class Events {

        public static void logEvent(String eventName, HashMap<String, Object> props, Context context) {
            Analytics.logEvent(eventName, props, context);
        }
    }
}
