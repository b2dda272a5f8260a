package co.valmera.app.data.analytics;

import android.content.Context;

import co.valmera.app.tracking.events.analytics.AnalyticsEventSender;

import java.util.HashMap;

/**
 * Sends a user action: its name is the map's ACTION, the rest its properties, with the common
 * ones added.
 */
public class EventTracker {

    public static void sendEvent(HashMap<String, Object> params, Context context) {
        HashMap<String, Object> props = new HashMap<>(params);
        AnalyticsHelper.INSTANCE.addDefaultParams(props, context);
        AnalyticsEventSender.INSTANCE.sendEvent(String.valueOf(params.get("ACTION")), props, context);
    }
}
