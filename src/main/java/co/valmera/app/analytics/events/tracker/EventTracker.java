package co.valmera.app.analytics.events.tracker;

import android.content.Context;

import co.valmera.app.data.analytics.AnalyticsHelper;
import co.valmera.app.utils.AnalyticsManager;

import java.util.HashMap;

/**
 * Sends a named event with its properties, and what every event carries, to analytics.
 */
public final class EventTracker {

    private EventTracker() {
    }

    public static void logEvent(String eventName, HashMap<String, Object> params, Context context) {
        AnalyticsHelper.INSTANCE.addDefaultParams(params, context);
        AnalyticsManager.getInstance().getClient(context).pushEvent(eventName, params);
    }

    /**
     * The home screens' form: an event without properties of its own gets the default ones.
     */
    public static void logEvent(Context context, String eventName, HashMap<String, Object> params) {
        logEvent(eventName, params == null ? new HashMap<>() : params, context);
    }

    public static final Tracker INSTANCE = new Tracker();

    public static final class Tracker {
        /**
         * Sends an event named by the ACTION property.
         */
        public void track(HashMap<String, Object> params, Context context) {
            logEvent(String.valueOf(params.get("ACTION")), params, context);
        }
    }
}
