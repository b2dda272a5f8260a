package co.valmera.app.data.analytics;

import android.content.Context;

import co.valmera.app.tracking.events.analytics.AnalyticsEventSender;

import java.util.HashMap;

/**
 * Sends an event that a web page or a screen built (see AnalyticsHelper).
 */
public final class EventTracker {

    private static final EventTracker instance = new EventTracker();

    private Context context;

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return instance;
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

    public static void trackEvent(HashMap<String, Object> props, Context context) {
        AnalyticsHelper.trackEvent(props, context);
    }

    /**
     * A user action: its name is the map's ACTION, the rest its properties, with the common ones
     * added.
     */
    public static void sendEvent(HashMap<String, Object> params, Context context) {
        HashMap<String, Object> props = new HashMap<>(params);
        AnalyticsHelper.INSTANCE.addDefaultParams(props, context);
        AnalyticsEventSender.INSTANCE.sendEvent(String.valueOf(params.get("ACTION")), props, context);
    }
}
