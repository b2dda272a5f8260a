package co.valmera.app.data.analytics.events;

import android.content.Context;

import co.valmera.app.tracking.events.analytics.AnalyticsEventSender;

import java.util.HashMap;

/**
 * The app's growth events, sent like the others (AnalyticsEventSender).
 */
public class Analytics2 {

    public static class Tracker {

        public static void logEvent(String eventName, HashMap<String, Object> params, Context context) {
            AnalyticsEventSender.INSTANCE.sendEvent(eventName, params, context);
        }
    }

    public static class AnalyticsClasses {

        public static void logEvent(String eventName, HashMap<String, Object> params, Context context) {
            AnalyticsEventSender.INSTANCE.sendEvent(eventName, params, context);
        }
    }

    public static void logEvent(String eventName, HashMap<String, Object> params, Context context) {
        Tracker.logEvent(eventName, params, context);
    }

    public static class Analytics {

        public static void trackEvent(String eventName, HashMap<String, Object> params, Context context) {
            Tracker.logEvent(eventName, params, context);
        }

        public static void logEvent(String eventName, HashMap<String, Object> params, Context context) {
            Tracker.logEvent(eventName, params, context);
        }
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void track(String eventName, HashMap<String, Object> params, Context context) {
            Tracker.logEvent(eventName, params, context);
        }
    }

    public static final Analytics2 instance = new Analytics2();

    // Lists area: the chats list sends through the one instance
    public static final Analytics2 INSTANCE = instance;
}
