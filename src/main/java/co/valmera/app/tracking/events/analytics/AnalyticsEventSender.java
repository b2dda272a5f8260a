package co.valmera.app.tracking.events.analytics;

import android.content.Context;

import co.valmera.app.utils.AnalyticsManager;

import java.util.HashMap;

/**
 * Sends a named event with its properties to the analytics client.
 */
public class AnalyticsEventSender {
    public static final AnalyticsEventSender INSTANCE = new AnalyticsEventSender();

    public void sendEvent(String eventName, HashMap<String, Object> props, Context context) {
        AnalyticsManager.getInstance().getClient(context).pushEvent(eventName, props);
    }
}
