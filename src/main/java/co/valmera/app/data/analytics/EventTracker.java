package co.valmera.app.data.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * Sends the screens' events, with what every event carries (see AnalyticsHelper), to analytics.
 */
public final class EventTracker {

    public static final EventTracker INSTANCE = new EventTracker();

    private Context context;

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The screen that the actions tracked next come from.
     */
    public void track(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context != null ? context : co.valmera.app.ValmeraApplication.appContext;
    }

    /**
     * An event named by the ACTION property.
     */
    public static void track(HashMap<String, Object> params, Context context) {
        trackEvent(params, context);
    }

    /** Adds what every event carries to the params. */
    public static void addCommonProperties(HashMap<String, Object> params, Context context) {
        AnalyticsHelper.INSTANCE.addDefaultParams(params, context);
    }

    public static void trackEvent(HashMap<String, Object> props, Context context) {
        AnalyticsHelper.trackEvent(props, context);
    }

    public static void sendEvent(HashMap<String, Object> params, Context context) {
        trackEvent(params, context);
    }

    public static void logEvent(String eventName, HashMap<String, Object> params, Context context) {
        AnalyticsHelper.logEvent(eventName, params, context);
    }

    /**
     * An event without properties of its own gets the default ones.
     */
    public static void logEvent(Context context, String eventName, HashMap<String, Object> params) {
        logEvent(eventName, params == null ? new HashMap<>() : params, context);
    }

    /**
     * A profile event: its ACTION property names it, and userId says whose profile it was.
     */
    public static void logEvent(Context context, HashMap<String, Object> properties, int userId) {
        HashMap<String, Object> props = new HashMap<>(properties);
        props.put("userId", userId);
        Object action = properties.get("ACTION");
        logEvent(action != null ? action.toString() : "profile_event", props, context);
    }

    public static void logWebEngageEvent(String eventName, HashMap<String, Object> params, Context context) {
        logEvent(eventName, params, context);
    }
}
